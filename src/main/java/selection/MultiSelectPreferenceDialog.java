/*
 * newInstance stores the key argument. onStart replaces the OK button's click listener, which
 * skips the alert's automatic dismiss, so an empty selection leaves the dialog open. With
 * something checked, OK goes through the fragment's own onClick before dismissing, and that path
 * saves the chosen values.
 */
package selection;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.MultiSelectListPreferenceDialogFragmentCompat;

/**
 * The multi-select dialog of a MultiSelectListPreference (wallpaper categories, weekdays). Like
 * the font dialog, it stays open if OK is pressed with nothing checked.
 */
public class MultiSelectPreferenceDialog extends MultiSelectListPreferenceDialogFragmentCompat {

    /**
     * The preference key travels in the "key" argument, which the base dialog fragment reads to
     * find its preference.
     */
    public static MultiSelectPreferenceDialog newInstance(String key) {
        final MultiSelectPreferenceDialog fragment = new MultiSelectPreferenceDialog();
        final Bundle b = new Bundle();
        b.putString("key", key);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onStart() {
        // super.onStart shows the dialog, and the button and list views exist only after that.
        super.onStart();
        final AlertDialog dialog = (AlertDialog) getDialog();
        final ListView listView = dialog.getListView();
        // only close the dialog when at least one entry is selected
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listView.getCheckedItemCount() < 1) {
                    return;
                }
                // This records the positive button as pressed, so closing the dialog commits the
                // checked values instead of discarding them.
                MultiSelectPreferenceDialog.super.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                dialog.dismiss();
            }
        });
    }
}
