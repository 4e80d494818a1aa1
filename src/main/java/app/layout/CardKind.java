package app.layout;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The card templates. The order is fixed: CardRenderer.renderScene and ModelCard switch on the
 * ordinal. key is the value saved under the "template" preference and the dump file tag; code is
 * the template mode WallpaperLoader picks its image URL by.
 */
public enum CardKind {
    SIMPLE("simple", "简约"),
    PURE("pure", "纯净"),
    CLASSIC_RIGHT("classic_right", "经典（右）"),
    CLASSIC_LEFT("classic_left", "经典（左）"),
    GLASS("glass", "玻璃"),
    GLASS_INFO("glass_info", "玻璃信息"),
    GLASS_FRAME("glass_frame", "玻璃相框");

    public static final List<CardKind> entries = Collections.unmodifiableList(Arrays.asList(values()));

    public final String key;
    public final String label;
    public final int code;

    CardKind(String key, String label) {
        this.key = key;
        this.label = label;
        this.code = ordinal();
    }
}
