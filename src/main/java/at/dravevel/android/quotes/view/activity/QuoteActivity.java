package at.dravevel.android.quotes.view.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import at.dravevel.android.quotes.R;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import hotchemi.android.rate.AppRate;
import hotchemi.android.rate.OnClickButtonListener;
import app.util.AdConsentManager;
import app.util.LocaleHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * The Activity for displaying quotes
 */
public class QuoteActivity extends AppCompatActivity {

    private final static String TAG = QuoteActivity.class.getSimpleName();

    //preferences related
    private SharedPreferences prefs;
    /**
     * Determines if prettyfonts are enabled.
     */
    protected boolean prettyFontsEnabled;

    /**
     * Determines if wallpapers are enabled.
     */
    protected boolean wallpapersEnabled;

    private boolean authorHintShown;
    private boolean swipeHintShown;

    /**
     * Typefaces available for the quotes, to be selected
     * via the preferences.
     */
    protected HashMap typefaces;

    /**
     * The quotes shown by this activity
     */
    private List quotes;

    private AdView adView;
    private FrameLayout adContainer;
    private InterstitialAd interstitialAd;


    private boolean isPremium;

    /**
     * indicates if a notification started this activity or
     * - if not - this activity was started by the app
     */
    private boolean fromNotification;

    /**
     * counts the sessions in which the user viewed quotes,
     * ie only activities with fromNotification = false are counted
     */
    private static int sessionCount = 0;

    private static Handler handler = new Handler();

    private ViewPager2 viewPager;

    /**
     * the Adapter to manage the data of the quotes
     */
    private RecyclerView.Adapter adapter;

    private Toolbar toolbar;

    private boolean bookmarksChanged;

    /**
     * Hides the toolbar; posted delayed via the handler
     */
    private Runnable hideToolbarTask = new Runnable() {
        public void run() {
            // Moving up by the toolbar's bottom edge slides it fully off the top.
            // onUserInteraction moves it back to 0.
            toolbar.animate().translationY(-toolbar.getBottom()).setInterpolator(new AccelerateInterpolator()).start();
        }
    };

    /**
     * Adaptive banners take their width in dp, so the container's pixel width is divided by the
     * screen density. Before layout the container reports a width of 0, so the full screen width
     * is used instead. For example, 1080 px at density 2.625 gives 411 dp.
     */
    private AdSize computeAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float density = outMetrics.density;
        float adWidthPixels = adContainer.getWidth();
        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }
        int adWidth = (int) (adWidthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * The counter is static, so it counts across instances in the same process and starts again at
     * 0 in a new process. Notification launches are never counted.
     */
    private void countSession() {
        if (!fromNotification) {
            sessionCount++;
        }
    }

    private void loadFonts() {
        //get all possible typefaces
        typefaces = new HashMap();
        int fontsId;
        // The resource name depends on the current language. If no array exists for it,
        // getIdentifier returns 0 and getStringArray throws Resources.NotFoundException.
        fontsId = getResources().getIdentifier("fonts_default_" + LocaleHelper.getLanguage(this), "array", this.getPackageName());
        String[] fontsDefaultArray = this.getResources().getStringArray(fontsId);
        HashSet defaultFontsHashSet = new HashSet(Arrays.asList(fontsDefaultArray));
        //get fonts according to language -> if nothing defined -> the default array
        Set<String> fonts = prefs.getStringSet("pref_key_pretty_fonts_"+LocaleHelper.getLanguage(this), defaultFontsHashSet);
        for (String fontInfo : fonts) {
            // The same "fonts/" path serves as the map key and as the asset path, so a key can be
            // used to find its typeface.
            typefaces.put("fonts/"+fontInfo, Typeface.createFromAsset(getAssets(), "fonts/" + fontInfo));
        }
    }


    private void loadBannerAd() {
        //create ad view
        adView = new AdView(this);
        //set ad unit ID
        adView.setAdUnitId(getString(R.string.smart_banner_ad_unit_id));
        //show ad
        adContainer.removeAllViews();
        adContainer.addView(adView);
        // The size is set after the view is attached and before loadAd, because the AdView needs
        // both its unit ID and its size before it loads.
        adView.setAdSize(computeAdSize());
        //load ad
        AdRequest adRequest = AdConsentManager.createAdRequest(this);
        adView.loadAd(adRequest);

        //check if ad loading succeeded
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
            }

            @Override
            public void onAdClosed() {
            }
        });


    }

    private void loadInterstitialAd() {
        AdRequest adRequest = AdConsentManager.createAdRequest(this);
        InterstitialAd.load(this, "ca-app-pub-0000000000000000/0000000000", adRequest,
            new InterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(InterstitialAd ad) {
                    interstitialAd = ad;
                }

                @Override
                public void onAdFailedToLoad(LoadAdError adError) {
                    // null means "nothing to show", which makes showInterstitial do nothing until
                    // a later load succeeds.
                    interstitialAd = null;
                }
            });
    }

    private void setupAuthorHint() {
        final View authorHintView = findViewById(R.id.authorHint);
        // The hint stays until it is tapped once. The stored flag then hides it on every later
        // creation.
        if (!authorHintShown) {
            authorHintView.bringToFront();
            authorHintView.setVisibility(View.VISIBLE);
            authorHintView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    authorHintView.setVisibility(View.GONE);
                    prefs.edit().putBoolean("author_hint_shown", true).apply();
                }
            });
        } else {
            authorHintView.setVisibility(View.GONE);
        }
    }

    private void setupSwipeHint() {
        final View swipeHintView = findViewById(R.id.swipeHint);
        if (!swipeHintShown) {
            swipeHintView.bringToFront();
            swipeHintView.setVisibility(View.VISIBLE);
            swipeHintView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    swipeHintView.setVisibility(View.GONE);
                    prefs.edit().putBoolean("swipe_hint_shown", true).apply();
                }
            });
        } else {
            swipeHintView.setVisibility(View.GONE);
        }
    }

    public List getQuotes() {
        return quotes;
    }

    private class QuoteFragmentAdapter extends FragmentStateAdapter {
        public QuoteFragmentAdapter(FragmentActivity fm) {
            super(fm);
        }

        @Override
        public int getItemCount() {
            return quotes.size();
        }

        @Override
        public androidx.fragment.app.Fragment createFragment(int position) {
            // Only the index travels to the fragment. The quote itself stays in this activity's
            // list.
            androidx.fragment.app.Fragment fragment = new QuoteFragment();

            Bundle bundle = new Bundle();
            bundle.putInt("position", position);
            fragment.setArguments(bundle);

            return fragment;
        }
    }

    private List fontKeys;

    /**
     * to have different fonts for the next and previous Quotes, we keep a list
     * of the available keys (ie. the available fontfiles).
     * If this list has not been loaded so far, load it now. Then randomly select
     * one of the fonts.
     *
     * @return a key for the random font to be used
     */
    public String pickRandomFont() {
        // Each call returns the first key of the shuffled list, so that key is the previous pick.
        // With more than one font the list is reshuffled until a different key comes first, so two
        // calls in a row never return the same font. With exactly one font that font is always
        // returned. With none, get(0) throws.
        String result;

        //if fontFiles list is not preset, get it now
        if (fontKeys == null) {
            loadFonts();
            // The keys keep the "fonts/" prefix added in loadFonts, so they can be used directly
            // as keys into typefaces.
            fontKeys = new LinkedList(typefaces.keySet());
        }

        //pick a random key
        if (fontKeys.size() > 1) {
            String prev = (String) fontKeys.get(0);

            //shuffle the list, until its first key is different from the previous selection
            do {
                Collections.<String>shuffle(fontKeys);
            } while (((String) fontKeys.get(0)).equals(prev));
        }
        result = (String) fontKeys.get(0);

        return result;
    }

    /**
     * Get the Toolbar of the QuoteActivity
     *
     * @return the activity's Toolbar
     */
    public Toolbar getToolbar() {
        return toolbar;
    }

    /**
     * Get the ViewPager of the QuoteActivity
     *
     * @return the activity's ViewPager
     */
    public ViewPager2 getViewPager() {
        return viewPager;
    }

    /**
     * Loading ads in app, if not premium
     */
    void loadAdsIfNotPremium() {
        if (!isPremium) {
            // Posting to the container delays the banner until the container has been laid out, so
            // computeAdSize can read its real width instead of falling back to the screen width.
            adContainer.post(new Runnable() {
                @Override
                public void run() {
                    loadBannerAd();
                }
            });
            loadInterstitialAd();
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The app's locale is applied before any resource is read. loadFonts depends on it to pick
        // the language-specific font array and preference key.
        super.attachBaseContext(LocaleHelper.wrapWithDefaultLanguage(newBase));
    }

    /**
     * Call this to let the hide toolbar timer become reset.
     * In practice, this means that the old timer is cancelled and a new one is started.
     */
    public void resetHideToolbarTimer() {
        // The pending task is removed before a new one is posted, so at most one hide is queued.
        // The toolbar then hides 3 s after the last interaction, not the first.
        cancelHideToolbar();
        scheduleHideToolbar();
    }

    public void setBookmarksChanged(boolean bookmarksChanged) {
        this.bookmarksChanged = bookmarksChanged;
    }

    /**
     * Overriding finish(), so that the correct data can be sent back to the
     * calling activity.
     */
    @Override
    public void finish() {
        // The current page, the launch origin, the bookmark flag and the quote list go back to the
        // caller. The cast needs quotes to be an ArrayList, which getParcelableArrayListExtra
        // returns.
        Intent data = new Intent();
        data.putExtra("position", viewPager.getCurrentItem());
        data.putExtra("notification", fromNotification);
        data.putExtra("bookmarksChanged", bookmarksChanged);
        data.putParcelableArrayListExtra("data", (ArrayList) quotes);
        setResult(RESULT_OK, data);
        super.finish();
    }

    protected void showInterstitial() {
        if (interstitialAd != null) {
            interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    // Called when fullscreen content is dismissed.
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    // Called when fullscreen content failed to show.
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    // Called when fullscreen content is shown.
                    // Make sure to set your reference to null so you don't
                    // show it a second time.
                    interstitialAd = null;
                    // The reference is cleared once the ad has shown, so the same ad is never
                    // shown twice, and the next one starts loading right away.
                    loadInterstitialAd();
                }
            });
            interstitialAd.show(this);
        }
    }

    /**
     * Call this to schedule the hiding of the Toolbar after 3s.
     */
    public void scheduleHideToolbar() {
        // The delay is in milliseconds: 3000 ms is 3 s.
        handler.postDelayed(hideToolbarTask, 3000);
    }

    /**
     * Call this to cancel the scheduled hiding of the Toolbar
     */
    public void cancelHideToolbar() {
        handler.removeCallbacks(hideToolbarTask);
    }

    /**
     * Received results from other activities called by the user.
     *
     * @param requestCode can be used to identify the calling activity
     * @param resultCode  the result code determines if the result was positive or
     *                    negative
     * @param data        can attach additional information
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only returns from request codes 1, 2 and 3 can trigger an interstitial. Other results
        // are only passed to super.
        if (requestCode == 1 || requestCode == 2 || requestCode == 3) {
            showInterstitial();
        }
    }

    @Override
    public void onBackPressed() {
        AppRate.with(this)
            .setOnClickButtonListener(new OnClickButtonListener() {
                @Override
                public void onClickButton(int which) {
                    finish();
                }
        });

        // The listener is set before asking, because the dialog's buttons end in finish(). If no
        // dialog is needed, the activity closes immediately after offering an interstitial.
        if (!AppRate.showRateDialogIfMeetsConditions(this)) {
            showInterstitial();
            finish();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_quote);
        // With readAgain false, the XML defaults are written only once, so values the user has
        // changed are never overwritten.
        PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        //get, if these hints have been shown before
        swipeHintShown = prefs.getBoolean("swipe_hint_shown", false);
        authorHintShown = prefs.getBoolean("author_hint_shown", false);

        //get preferences
        wallpapersEnabled = prefs.getBoolean("pref_key_wallpapers", false);
        prettyFontsEnabled = prefs.getBoolean("pref_key_pretty_fonts", false);

        adContainer = findViewById(R.id.ad_view_container);

        viewPager = (ViewPager2) findViewById(R.id.viewPager);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
              onBackPressed();
          }
        });

        loadFonts();

        //get the info from the calling intent
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // Callers must supply extras, because getExtras returns null for an intent without any. A
        // missing "position" reads as 0.
        int pos = bundle.getInt("position");
        fromNotification = intent.getBooleanExtra("notification", false);
        // The quote list has to come from the caller. The adapter's item count and finish() both
        // read it.
        quotes = intent.getParcelableArrayListExtra("data");
        // The toolbar auto-hides unless the caller explicitly passes false.
        boolean hideToolbar = intent.getBooleanExtra("hideToolbar", true);

        //if this is a notification, we can show the title of the date here also
        setTitle(fromNotification ? DateUtils.formatDateTime(this, new Date().getTime(), DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_NO_YEAR | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_WEEKDAY | DateUtils.FORMAT_ABBREV_MONTH) : "");

        isPremium = prefs.getBoolean("premium", false);

        // Set up the ViewPager.
        viewPager = (ViewPager2) findViewById(R.id.viewPager);
        // Three pages on each side of the current one stay alive, so nearby quotes do not need to
        // be recreated.
        viewPager.setOffscreenPageLimit(3);

        adapter = new QuoteFragmentAdapter(this);
        viewPager.setAdapter(adapter);
        // false jumps straight to the requested quote without a smooth-scroll animation.
        viewPager.setCurrentItem(pos, false);
        // ViewPager2 1.0.0 gives the options menu to the current page only once the data changes
        // or a page is selected after the pages exist; until then every page builds the menu.
        viewPager.post(adapter::notifyDataSetChanged);
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        setupAuthorHint();
        setupSwipeHint();

        loadAdsIfNotPremium();
        //count this as a session
        countSession();

        //by starting the Timer to hide the action bar after 3s
        View contentView = getWindow().getDecorView().findViewById(android.R.id.content).getRootView();
        if (hideToolbar) {
            // Only callers that pass hideToolbar=false keep the toolbar up. Otherwise hiding is
            // scheduled once the content view processes its queue.
            contentView.post(new Runnable() {
                @Override
                public void run() {
                    scheduleHideToolbar();
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        cancelHideToolbar();
        // adView stays null for premium users, and until the posted banner load has run.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    /**
     * Called every time the user interacts with the screen: shows the
     * toolbar again and restarts the timer that hides it.
     */
    @Override
    public void onUserInteraction() {
        // Every touch slides the toolbar back into view and restarts the 3 s hide timer.
        toolbar.animate().translationY(0).setInterpolator(new DecelerateInterpolator()).start();
        resetHideToolbarTimer();
    }
}
