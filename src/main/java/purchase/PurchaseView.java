/*
 * Lists the calls PurchasePresenter makes on its screen: state queries, dialog requests and a
 * change notice.
 */
package purchase;

/**
 * The premium screen, as its presenter sees it.
 */
public interface PurchaseView {

    boolean isPurchased();

    PurchasePresenter getPresenter();

    void showPurchaseDialog();

    void onPurchaseStateChanged();

    void showMessageDialog(int messageId, Object arg);

    boolean isDialogShown();
}
