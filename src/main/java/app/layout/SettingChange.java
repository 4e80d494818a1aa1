package app.layout;

/**
 * Kinds of change passed to SettingsOverlay.settingChangeListener after a setting is written.
 */
public enum SettingChange {
    TEMPLATE, ORIENTATION, DWELL, SCALE, CACHE_CLEARED
}
