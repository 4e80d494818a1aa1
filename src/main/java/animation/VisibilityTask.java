/*
 * Posted Runnable that hides its TextView by setting it GONE. Type 0 and every other taskType
 * reach the same call, so the type does not change the outcome.
 */
package animation;

import android.view.View;
import android.widget.TextView;

public final class VisibilityTask implements Runnable {
    public final int taskType;
    public final TextView textView;

    public VisibilityTask(TextView textView, int taskType) {
        this.taskType = taskType;
        this.textView = textView;
    }

    @Override
    public final void run() {
        View view = this.textView;
        switch (taskType) {
            case 0:
                view.setVisibility(View.GONE);
                return;
            default:
                view.setVisibility(View.GONE);
                return;
        }
    }
}
