/*
 * Click handler for one settings row. It records the row's index as the selection, refreshes the
 * selection states, then runs the row's action.
 */
package app.layout;

import android.view.View;

import kotlin.jvm.functions.Function0;

public final class RowClickListener implements View.OnClickListener {

    public final SettingsOverlay self;
    public final int index;
    public final ItemRow row;

    public RowClickListener(SettingsOverlay self, int index, ItemRow row) {
        this.self = self;
        this.index = index;
        this.row = row;
    }

    @Override
    public void onClick(View v) {
        AutoHideController.showTemporarily();
        self.itemIndex = index;
        self.updateSelectionStates();
        // primaryAction is used first and fallbackAction next. If neither is set, the overlay
        // simply returns to the categories.
        Function0<Object> action = row.primaryAction != null ? row.primaryAction : row.fallbackAction;
        if (action != null) {
            action.invoke();
        } else {
            self.returnToCategories(true);
        }
    }
}
