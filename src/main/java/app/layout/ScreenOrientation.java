package app.layout;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * How the TV hangs. key is the value saved under the "screen_orientation" preference, name the
 * label shown in settings, width:height the screen's aspect seen by the viewer, rotation the
 * degrees the root view turns.
 */
public enum ScreenOrientation {
    UP("up", "横屏", 16, 9, 0f),
    LEFT("left", "竖屏（向左旋转）", 9, 16, 270f),
    RIGHT("right", "竖屏（向右旋转）", 9, 16, 90f);

    public static final List<ScreenOrientation> entries = Collections.unmodifiableList(Arrays.asList(values()));

    public final String key;
    public final String name;
    public final int width;
    public final int height;
    public final float rotation;

    ScreenOrientation(String key, String name, int width, int height, float rotation) {
        this.key = key;
        this.name = name;
        this.width = width;
        this.height = height;
        this.rotation = rotation;
    }

    /** True when the layout is turned a quarter, so width and height swap. */
    public boolean isRotated() {
        return rotation == 90f || rotation == 270f;
    }
}
