package app.layout;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The settings categories, in the order the category list shows them. */
public enum PageItem {
    TEMPLATE("画面模板"),
    CONTENT("播放内容"),
    DWELL("切换间隔"),
    SCALE("文字大小"),
    ORIENTATION("屏幕方向"),
    CACHE("清除缓存");

    public static final List<PageItem> PAGES = Collections.unmodifiableList(Arrays.asList(values()));

    public final String label;

    PageItem(String label) {
        this.label = label;
    }
}
