package animation;

import android.view.View;

import app.layout.AutoHideController;

import kotlin.jvm.functions.Function0;

/**
 * Kinds 0 and 1 run target as a Function0. Any other kind hides target as a View, unless
 * AutoHideController.visible is set when it fires. INVISIBLE keeps its layout space.
 */
public final class DeferredAction implements Runnable {
    public final int kind;
    public final Object target;

    public DeferredAction(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                ((Function0<?>) this.target).invoke();
                return;
            }
            case 1: {
                ((Function0<?>) this.target).invoke();
                return;
            }
            default: {
                if (AutoHideController.visible) return;
                ((View) this.target).setVisibility(View.INVISIBLE);
            }
        }
    }
}
