/*
 * Links a PurchaseView to billing's UpdateListener, and the constructor registers this presenter
 * with that listener. View requests pass straight through to billing. Each billing answer
 * refreshes the view and decides which dialog to show.
 */
package purchase;

import at.dravevel.android.quotes.R;

import billing.BillingHelper;

/**
 * Shows what billing answers on the premium screen, and passes its requests on to billing.
 */
public class PurchasePresenter {

    private final PurchaseView view;
    private final BillingHelper.UpdateListener billing;

    public PurchasePresenter(PurchaseView view, BillingHelper.UpdateListener billing) {
        this.view = view;
        this.billing = billing;
        billing.setPresenter(this);
    }

    /** Billing's last response code: -1 or lower while it is not ready, 0 when it is. */
    public int getResponseCode() {
        return billing.getResponseCode();
    }

    public void refresh() {
        billing.refresh();
    }

    public void purchase() {
        billing.purchase();
    }

    public void destroy() {
        billing.destroy();
    }

    public void onBillingResult(int responseCode) {
        // Every code lands here, including -1 for a lost connection, which falls through to the
        // error message.
        view.onPurchaseStateChanged();
        // On 0, a dialog that is already open is shown again so it picks up the new state.
        if (responseCode == 0) {
            if (view.isDialogShown()) {
                view.showPurchaseDialog();
            }
        } else if (responseCode != 1) {
            // 1 is the user cancelling, which needs no message
            view.showMessageDialog(R.string.billing_error, responseCode);
        }
    }
}
