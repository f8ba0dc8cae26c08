/*
 * Shows premium's state in a dialog built in code: one message and a buy button. The PurchaseView
 * arrives through onPresenterReady, which may come before or after onCreateView. Both call
 * refreshViews, which does nothing until the widgets exist, so either order ends with the right
 * text. Buy forwards to the presenter's purchase.
 */
package dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import at.dravevel.android.quotes.R;

import purchase.PurchaseView;

/**
 * Offers premium for purchase once billing is ready; it says so when premium is already bought.
 */
public class PurchaseDialog extends DialogFragment {

    private PurchaseView view;
    private TextView message;
    private Button buy;

    public PurchaseDialog() {
    }

    public void onPresenterReady(PurchaseView view) {
        this.view = view;
        refreshViews();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This converts 24 dp to pixels; a density of 2.0 gives 48.
        int padding = Math.round(24 * getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);
        message = new TextView(getContext());
        buy = new Button(getContext());
        buy.setText(R.string.upgrade_now);
        // refreshViews enables the button only once view is set and runs before the layout is
        // returned, so a click always has a view.
        buy.setOnClickListener(v -> view.getPresenter().purchase());
        root.addView(message);
        root.addView(buy);
        getDialog().setTitle(R.string.premium_title);
        refreshViews();
        return root;
    }

    public void refreshViews() {
        if (message == null) {
            return;
        }
        boolean ready = view != null;
        boolean purchased = ready && view.isPurchased();
        message.setText(!ready ? R.string.billing_loading : purchased ? R.string.premium_unlocked : R.string.premium_offer);
        // Buying is offered only when billing is ready and premium is not yet bought.
        buy.setEnabled(ready && !purchased);
    }
}
