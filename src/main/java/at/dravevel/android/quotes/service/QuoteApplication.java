/*
 * Application class that holds process-wide statics (the application context and a QuoteStats
 * holder) and applies the saved night mode and the locale. On a first install or after an update,
 * it loads preference defaults and, if notifications are enabled, schedules the daily alarm.
 * checkFirstRun picks that path by comparing the build number saved in the private
 * "MotivationAndInspiration" preferences with the installed one. Startup also configures the
 * rating prompt.
 */
package at.dravevel.android.quotes.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import androidx.core.content.pm.PackageInfoCompat;
import androidx.preference.PreferenceManager;

import at.dravevel.android.quotes.R;
import at.dravevel.android.quotes.model.QuoteStats;
import at.dravevel.android.quotes.view.activity.PreferencesActivity;
import at.dravevel.android.quotes.view.support.ImageHelper;

import app.util.LocaleHelper;

import hotchemi.android.rate.AppRate;

import java.util.Locale;

import base.BaseApplication;

public class QuoteApplication extends BaseApplication {

    /**
     * This is null until onCreate runs, so getAppContext returns null before then.
     */
    private static Context appContext;
    
    /**
     * This process-wide holder is set from outside through setQuoteStore and is null until then.
     */
    private static QuoteStats quoteStore;
    private final AlarmReceiver alarmReceiver = new AlarmReceiver();
    
    /**
     * Checks if this is the first run of the app or the first run of a new version.
     *
     * @return 0 = no change, 1= first run, 2 = new version
     */
    private int checkFirstRun() {
        final SharedPreferences prefs = getSharedPreferences("MotivationAndInspiration", MODE_PRIVATE);

        PackageInfo packageInfo = null;
        try {
            packageInfo = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        final int buildNumber = (int) PackageInfoCompat.getLongVersionCode(packageInfo);

        // A saved 0 means no build was recorded yet. With saved 0 and installed 14, it stores 14
        // and returns 1. With saved 13 and installed 14, it stores 14 and returns 2. With saved 14
        // it returns 0 and writes nothing.
        final int savedBuildNumber = prefs.getInt("app_previously_run", 0);


        if (savedBuildNumber == buildNumber) {
            return 0;
        } else {
            prefs.edit().putInt("app_previously_run", buildNumber).apply();

            if (savedBuildNumber == 0) {
                return 1;
            } else {
                return 2;
            }
        }

    }

    public static Context getAppContext() {
        return appContext;
    }
    
    public static QuoteStats getQuoteStore() {
        return quoteStore;
    }
    
    private void configureRater() {
    	// The rating prompt conditions are 10 days after install and 10 launches, with a remind
    	// interval of 7, a "later" button and a dialog that is not cancelable. monitor() records
    	// this launch.
    	AppRate.with(this)
    	.setInstallDays(10)
    	.setLaunchTimes(10)
    	.setRemindInterval(7)
    	.setShowLaterButton(true)
    	.setCancelable(false)
    	.monitor();
    }
    
    public static void setQuoteStore(QuoteStats quoteStore) {
        QuoteApplication.quoteStore = quoteStore;       
    }
    
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleHelper.wrapWithLanguage(base, Locale.getDefault().getLanguage()));

    }
    
    @Override
    public void onCreate() {
        super.onCreate();
        // This must run before checkFirstRun, which reads appContext.
        QuoteApplication.appContext = this.getApplicationContext();

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(QuoteApplication.appContext);

        // get night mode preference
        final String nightMode = prefs.getString("pref_key_ui_mode", this.getResources().getStringArray(R.array.ui_mode_values)[0]);
        // The value read above defaults to the first entry of R.array.ui_mode_values.
        PreferencesActivity.setNightMode(nightMode);

 
        int appGetFirstTimeRun = checkFirstRun();

        switch (appGetFirstTimeRun) {
            case 0:
                // Normal run of the app
                break;
            // This case falls through, so a first run and a version change take the same path.
            // setDefaultValues with readAgain true fills in only the preferences that have no
            // value yet.
            case 1:
                // First run ever
            case 2:
                // New version
                // set up default preferences
                PreferenceManager.setDefaultValues(this, R.xml.preferences, true);
                // set up notification
                boolean notification = prefs.getBoolean("pref_key_notification", false);
                // Notifications default to off here, and the alarm is scheduled only on these two
                // paths.
                if (notification) {
                    alarmReceiver.scheduleAlarm(this);
                }
                break;
            default:
                break;

        }
  
        configureRater();

        ImageHelper.getInstance();    
 
    }
}
