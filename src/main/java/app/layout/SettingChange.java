package app.layout;

/**
 * Kinds of change passed to SettingsOverlay.libraryAccess after a setting is written.
 */
public enum SettingChange {
    TEMPLATE, ORIENTATION, DWELL, SCALE, CACHE_CLEARED
}
