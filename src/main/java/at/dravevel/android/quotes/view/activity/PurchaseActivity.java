/*
 * Shows the premium upgrade screen. onCreate sets up the toolbar, a BillingHelper with its update
 * listener and a PurchasePresenter, fills a bulleted feature list and shows the unlocked or
 * upgrade text from billingHelper.isPremium(). The upgrade button opens a PurchaseDialog tagged
 * "dialog", so it can be found again after the activity is recreated. The activity is handed to
 * the dialog once the presenter has a response code. The public callbacks switch the loading
 * screen, refresh the texts and the dialog, and show message dialogs.
 */
package at.dravevel.android.quotes.view.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.BulletSpan;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;

import at.dravevel.android.quotes.R;

import billing.BillingHelper;
import dialog.PurchaseDialog;
import purchase.PurchasePresenter;
import purchase.PurchaseView;
import app.util.LocaleHelper;

public class PurchaseActivity extends AppCompatActivity implements PurchaseView {

    private TextView featuresText;
    private TextView unlockedText;
    private TextView upgradeRequestText;
    private View mainScreen;
    private View waitScreen;

    private PurchasePresenter presenter;
    private BillingHelper billingHelper;

    /**
     * Splits the text on newlines and gives each line a BulletSpan with a 10dp gap in the primary
     * color. Lines are joined with a blank line, with none after the last. For example, "A\nB"
     * becomes "A\n\nB" with two bullets. An empty string yields one empty bullet line.
     */
    private SpannableStringBuilder buildBulletedText(String s){
        String[] split = s.split("\n");
        int length = split.length;
        float margin = dpToPx(10);
        SpannableStringBuilder string = new SpannableStringBuilder();
        for (int i = 0; i < length; i++) {
            String subString = split[i];
            SpannableString spannableString = new SpannableString(subString);
            spannableString.setSpan(new BulletSpan((int) margin, ResourcesCompat.getColor(this.getResources(), R.color.colorPrimary,null)),
                    0, subString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            string.append(spannableString);
            if (i < split.length - 1) {
                string.append("\n\n");
            }
        }
        return string;
    }

    private float dpToPx(int i) {
        // With a display density of 2.0, 10dp gives 20px.
        return i * getResources().getDisplayMetrics().density;
    }

    private void setLoadingState(boolean isLoading) {
        // Exactly one of the two screens is visible at a time.
        mainScreen.setVisibility(isLoading ? View.GONE : View.VISIBLE);
        waitScreen.setVisibility(isLoading ? View.VISIBLE : View.GONE);
    }

    private void updateUi() {
        Log.d("PurchaseActivity", "Updating the UI. Thread: " + Thread.currentThread().getName());
        if (isPurchased()) {

            unlockedText.setVisibility(View.VISIBLE);
            upgradeRequestText.setVisibility(View.GONE);
        } else {

            unlockedText.setVisibility(View.GONE);
            upgradeRequestText.setVisibility(View.VISIBLE);
        }
    }

    PurchaseDialog purchaseDialog;

    /**
     * Must be called on the main thread, or it throws. A null arg uses the message resource as is.
     * Otherwise the resource is a format string that takes arg.
     */
    public void showMessageDialog(int messageId, Object arg) {
        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            throw new RuntimeException("Dialog could be shown only from the main thread");
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setPositiveButton("OK", null);

        if (arg == null) {
            builder.setMessage(messageId);
        } else {
            String message = getString(messageId, arg);
            builder.setMessage(message);
        }

        builder.create().show();
    }

    public boolean isDialogShown() {
        return purchaseDialog != null && purchaseDialog.isVisible();
    }

    public void showPurchaseDialog() {
        // Does nothing until onPurchaseButtonClicked or a restored state has created the dialog.
        if (purchaseDialog != null) {
            purchaseDialog.onPresenterReady(this);
        }
    }

    /**
     * Hides the wait screen and refreshes the unlocked or upgrade texts and any open dialog from
     * the current premium state.
     */
    public void onPurchaseStateChanged() {
        setLoadingState(false);
        updateUi();

        if (purchaseDialog != null) {
            purchaseDialog.refreshViews();
        }
    }

    @Override
    public boolean isPurchased() {
        return billingHelper.isPremium();
    }

    @Override
    public void finish() {
        // The result is always RESULT_OK with an empty intent, whether or not anything was bought.
        Intent intent = new Intent();
        setResult(Activity.RESULT_OK, intent);
        super.finish();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        Context context = LocaleHelper.wrapWithDefaultLanguage(newBase);
        super.attachBaseContext(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        billingHelper = new BillingHelper(this);
        // The update listener is set before the presenter is created, because the presenter
        // receives it through getUpdateListener().
        billingHelper.setUpdateListener(billingHelper.new UpdateListener());

        if (savedInstanceState != null) {
            // After recreation the fragment manager restores the dialog under the tag "dialog",
            // and this reattaches the field to it.
            purchaseDialog = (PurchaseDialog) getSupportFragmentManager().findFragmentByTag("dialog");
        }

        presenter = new PurchasePresenter(this, billingHelper.getUpdateListener());

        waitScreen = findViewById(R.id.screen_wait);
        mainScreen = findViewById(R.id.screen_main);
        featuresText = (TextView) findViewById(R.id.premium_features);
        upgradeRequestText = (TextView) findViewById(R.id.premium_upgrade_request);
        unlockedText = (TextView) findViewById(R.id.premium_unlocked);

        findViewById(R.id.upgrade_now).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onPurchaseButtonClicked(view);
            }
        });

        featuresText.setText(buildBulletedText(getString(R.string.premium_features)));
        updateUi();
    }

    @Override
    public void onDestroy() {
        if (presenter != null) {
            presenter.destroy();
        }
        super.onDestroy();
    }

    @Override
    public PurchasePresenter getPresenter() {
        return presenter;
    }

    /**
     * Creates the dialog lazily and shows it only if it is not already visible. When the
     * presenter's response code is above -1, the dialog gets the activity at once. Otherwise
     * showPurchaseDialog can do it later.
     */
    public void onPurchaseButtonClicked(View view){
        if (purchaseDialog == null) {
            purchaseDialog = new PurchaseDialog();
        }

        if (!isDialogShown()) {
            purchaseDialog.show(getSupportFragmentManager(), "dialog");

            if (presenter != null && presenter.getResponseCode() > -1) {
                purchaseDialog.onPresenterReady(PurchaseActivity.this);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The presenter refreshes on resume only when its response code is exactly 0.
        if (presenter != null && presenter.getResponseCode() == 0) {
            presenter.refresh();
        }
    }
}
