/*
 * Screen that shows the installed version name and code, makes the links in the privacy policy and
 * terms texts tappable, and has a button that opens the app's store listing. onCreate sets up the
 * toolbar with an up arrow that acts like Back. It then loads the version info into fields before
 * showing it.
 */
package at.dravevel.android.quotes.view.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import at.dravevel.android.quotes.R;

import app.util.LocaleHelper;

public class AppInfoActivity extends AppCompatActivity {

    /**
     * These defaults, an empty name and -1, are shown as they are when the package lookup fails.
     */
    String versionName = "";
    int versionCode = -1;

    private void showVersionInfo() {
        TextView versionNameView = (TextView) findViewById(R.id.versionName);
        versionNameView.setText(versionName);
        TextView versionCodeView = (TextView) findViewById(R.id.versionCode);
        versionCodeView.setText(String.valueOf(versionCode));
    }

    private void loadVersionInfo() {
        PackageInfo pInfo = null;
        try {
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionName = pInfo.versionName;
            versionCode = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
    }

    public void setupRateButton() {
        final Button button = findViewById(R.id.rateBtn);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The store app's market scheme is tried first.
                Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
                Intent i = new Intent(Intent.ACTION_VIEW, uri);
                // NO_HISTORY keeps the store page off the back stack, and NEW_DOCUMENT with
                // MULTIPLE_TASK opens it in its own task, apart from this app.
                i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);

                try {
                    startActivity(i);
                } catch (ActivityNotFoundException e) {
                    // When no activity handles the market scheme, the same listing is opened by
                    // web address in whatever handles it, such as a browser.
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName())));
                }
            }
        });
    }
    
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleHelper.wrapWithDefaultLanguage(base));
    }
    
     @Override
     protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_info);

        setTitle(getString(R.string.activity_app_info));

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // The toolbar's up arrow only calls onBackPressed.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        TextView tv = (TextView) findViewById(R.id.privacy_policy);
        // LinkMovementMethod makes the links inside these texts respond to taps.
        tv.setMovementMethod(LinkMovementMethod.getInstance());

        tv = (TextView) findViewById(R.id.terms_of_service);
        tv.setMovementMethod(LinkMovementMethod.getInstance());

        // The order matters, because showVersionInfo displays whatever loadVersionInfo left in the
        // fields.
        loadVersionInfo();
        showVersionInfo();
        setupRateButton();

    }
}
