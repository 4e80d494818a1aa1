/*
 * Holds one settings row: the views that make it up, its size, its selected and enabled flags, and
 * the actions for a click. All fields are final and set once in the constructor. RowClickListener
 * reads primaryAction and fallbackAction from it.
 */
package app.layout;

import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

/**
 * 设置面板中的一行及其绘制所需的状态。
 */
public final class ItemRow {

    public final LinearLayout container;
    public final int width;
    public final int height;
    public final TextView label;
    public final View divider;
    public final View badge;
    public final GradientDrawable background;
    public final boolean selected;
    public final boolean enabled;
    public final Function0<Object> primaryAction;
    public final Function0<Object> secondaryAction;
    public final Function0<Object> fallbackAction;

    /**
     * defaults is a bit mask. Bits 0x08, 0x10, 0x20, 0x40 and 0x80 replace label, divider, badge,
     * background and selected with null or false. Lower bits have no effect here, and the other
     * parameters are always taken as passed.
     */
    public ItemRow(
            LinearLayout view,
            int width,
            int height,
            TextView label,
            View divider,
            View badge,
            GradientDrawable background,
            boolean selected,
            boolean enabled,
            Function0<Object> primaryAction,
            int defaults
    ) {
        // view is the only argument checked for null, so label, divider, badge, background and the
        // actions may be null.
        Intrinsics.checkNotNullParameter(view, "view");
        // defaults 中置位的参数取默认值（null / false）
        TextView labelValue = (defaults & 0x08) != 0 ? null : label;
        // For example, defaults 0x30 sets bits 0x10 and 0x20, so divider and badge become null
        // while label, background and selected keep their arguments.
        View dividerValue = (defaults & 0x10) != 0 ? null : divider;
        View badgeValue = (defaults & 0x20) != 0 ? null : badge;
        GradientDrawable backgroundValue = (defaults & 0x40) != 0 ? null : background;
        boolean selectedValue = (defaults & 0x80) != 0 ? false : selected;
        this.container = view;
        this.width = width;
        this.height = height;
        this.label = labelValue;
        this.divider = dividerValue;
        this.badge = badgeValue;
        this.background = backgroundValue;
        this.selected = selectedValue;
        this.enabled = enabled;
        this.primaryAction = primaryAction;
        // No constructor argument feeds secondaryAction or fallbackAction, so both start null.
        this.secondaryAction = null;
        this.fallbackAction = null;
    }
}
