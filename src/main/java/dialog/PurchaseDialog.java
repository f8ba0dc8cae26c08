package dialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import at.dravevel.android.quotes.R;

import purchase.PurchaseView;

/**
 * Offers premium for purchase once billing is ready; it says so when premium is already bought.
 */
public class PurchaseDialog extends DialogFragment {

    private PurchaseView view;

    public PurchaseDialog() {
    }

    public void onPresenterReady(PurchaseView view) {
        this.view = view;
        refreshViews();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog dialog = new AlertDialog.Builder(requireContext())
                .setTitle(R.string.premium_title)
                .setMessage(R.string.billing_loading)
                .setPositiveButton(R.string.upgrade_now, null)
                .setNegativeButton(R.string.negative_btn, null)
                .create();
        dialog.setOnShowListener(d -> {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> view.getPresenter().purchase());
            refreshViews();
        });
        return dialog;
    }

    public void refreshViews() {
        AlertDialog dialog = (AlertDialog) getDialog();
        if (dialog == null || dialog.getButton(AlertDialog.BUTTON_POSITIVE) == null) {
            return;
        }
        boolean ready = view != null;
        boolean purchased = ready && view.isPurchased();
        dialog.setMessage(getString(!ready ? R.string.billing_loading : purchased ? R.string.premium_unlocked : R.string.premium_offer));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(ready && !purchased);
    }
}
