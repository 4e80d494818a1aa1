/*
 * Calls MainActivity.fadeOutUp on nine views in a fixed order, from the title through to the info
 * text. The third argument rises from 0 to 230 down the list. Text views and the panel pass scale
 * times 6 to 12 as the second argument, while the bars, logo and footer pass 0; for example, a
 * scale of 1.5 gives the date view 18. Only the logo passes a nonzero fourth argument, 0.94, and
 * the bars and footer pass true with 32 as the last argument.
 */
package animation;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zenledor.landpixel.tv.MainActivity;

import kotlin.jvm.functions.Function0;

import kotlin.Unit;

public final class ViewFadeInTask implements Function0<Object> {
    public final TextView titleView;
    public final LinearLayout panel;
    public final View leftBar;
    public final View rightBar;
    public final TextView subtitleView;
    public final TextView dateView;
    public final ImageView logoView;
    public final View footerView;
    public final TextView infoView;
    public final float scale;

    public ViewFadeInTask(TextView titleView, LinearLayout panel, View leftBar, View rightBar, TextView subtitleView, TextView dateView, ImageView logoView, View footerView, TextView infoView, float scale) {
        this.titleView = titleView;
        this.panel = panel;
        this.leftBar = leftBar;
        this.rightBar = rightBar;
        this.subtitleView = subtitleView;
        this.dateView = dateView;
        this.logoView = logoView;
        this.footerView = footerView;
        this.infoView = infoView;
        this.scale = scale;
    }

    @Override
    public final Object invoke() {
        float currentScale = scale;
        MainActivity.fadeOutUp(titleView, currentScale * 6f, 0L, 0f, false, 56);
        MainActivity.fadeOutUp(panel, currentScale * 8f, 40L, 0f, false, 56);
        MainActivity.fadeOutUp(leftBar, 0f, 60L, 0f, true, 32);
        MainActivity.fadeOutUp(rightBar, 0f, 80L, 0f, true, 32);
        MainActivity.fadeOutUp(subtitleView, currentScale * 10f, 110L, 0f, false, 56);
        MainActivity.fadeOutUp(dateView, currentScale * 12f, 140L, 0f, false, 56);
        MainActivity.fadeOutUp(logoView, 0f, 170L, 0.94f, false, 48);
        MainActivity.fadeOutUp(footerView, 0f, 200L, 0f, true, 32);
        MainActivity.fadeOutUp(infoView, currentScale * 8f, 230L, 0f, false, 56);
        return Unit.INSTANCE;
    }
}
