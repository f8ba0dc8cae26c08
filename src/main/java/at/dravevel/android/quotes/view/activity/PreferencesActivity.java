/*
 * Runs the settings screen: onCreate mounts a PreferencesFragment built from an XML resource and
 * records the language, ad consent and Firebase user id, and finish compares those with the
 * current values to return a "requiresReload" flag to the caller. While the activity is resumed it
 * listens to the default SharedPreferences and reacts per key: it schedules or cancels the
 * notification alarm (asking for the notification permission on Android 13 and up), clears today's
 * quote and restarts on a language change, refreshes wallpapers, or switches night mode. The
 * fragment assigns the static notificationPreference, and the activity unchecks it whenever
 * notifications cannot be shown.
 */
package at.dravevel.android.quotes.view.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceDialogFragmentCompat;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.SwitchPreference;

import at.dravevel.android.quotes.R;
import at.dravevel.android.quotes.service.AlarmReceiver;
import at.dravevel.android.quotes.view.preference.FontPreference;
import at.dravevel.android.quotes.view.preference.TimePreference;
import at.dravevel.android.quotes.view.preference.WallpaperPreference;
import at.dravevel.android.quotes.view.preference.WeekdayPreference;
import at.dravevel.android.quotes.view.support.ConsentManager;
import at.dravevel.android.quotes.view.support.ImageHelper;

import com.google.ads.consent.ConsentStatus;
import com.google.ads.consent.CustomConsentForm;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import selection.MultiSelectPreferenceDialog;
import app.util.LocaleHelper;
import app.util.SignInHelper;

public class PreferencesActivity extends AppCompatActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    private static final String TAG = PreferencesActivity.class.getSimpleName();

    /**
     * These three values are read once in onCreate and compared in finish. userId stays null when
     * no Firebase user exists.
     */
    private String language;
    private String advertisingConsent;
    private String userId;

    /**
     * Created in onCreate and used for every schedule and cancel call, so no preference callback
     * may run before onCreate.
     */
    private AlarmReceiver alarmReceiver;

    // The launcher we use to request the permission.
    private ActivityResultLauncher<String> permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(),
            isGranted -> onNotificationPermissionResult(isGranted));

    private PreferencesFragment preferencesFragment;
    /**
     * Set by the fragment's onCreatePreferences. onResume and the permission paths dereference it,
     * so they depend on the fragment having built its preferences first.
     */
    static SwitchPreference notificationPreference;


    /**
     * Handles the answer to the permission request launched from onSharedPreferenceChanged. On a
     * denial, unchecking the switch writes false to "pref_key_notification". While the listener is
     * registered, that write leads back to the cancelAlarm branch.
     */
    private void onNotificationPermissionResult(Boolean isGranted) {
        Log.d(TAG,"requestPermissionLauncher "+isGranted);
        if (isGranted) {
            alarmReceiver.scheduleAlarm(this);
        } else {
            showNotificationsDisabledSnackbar();
            notificationPreference.setChecked(false);
        }
    }

    /**
     * Reuses the launching intent. finish runs first and sets the requiresReload result for the
     * original caller before the new instance starts.
     */
    private void restartActivity(){
        Intent intent = getIntent();
        finish();
        startActivity(intent);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Every resource lookup in this activity goes through the context returned by LocaleHelper
        // rather than the raw base context.
        Context context = LocaleHelper.wrapWithDefaultLanguage(newBase);
        super.attachBaseContext(context);
    }

    /**
     * Reflection looks up the static int field of AppCompatDelegate whose name equals the stored
     * string and applies its value, for example "MODE_NIGHT_YES". A name with no such field is
     * swallowed and leaves the mode unchanged, so the ui_mode values must be constant names.
     */
    @SuppressLint("NewApi")
    public static void setNightMode(String nightMode) {
        Class desiredClass = AppCompatDelegate.class;
        try {
            Field desiredField = desiredClass.getDeclaredField(nightMode);
            int desiredInt = (int) desiredField.get(desiredClass);
            AppCompatDelegate.setDefaultNightMode(desiredInt);
        } catch (NoSuchFieldException e) {
        } catch (IllegalAccessException e) {
        }
    }

    /**
     * Builds the result for the caller. requiresReload is true when the language, the consent or
     * the user id differs from the values recorded in onCreate. For example, changing from "en" to
     * "de" gives true. Signing out while no one was signed in gives "" against null, and null
     * counts as "", so that gives false.
     */
    @Override
    public void finish() {

        String newLanguage;
        String newAdvertisingConsent;
        String newUserId;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        newLanguage = prefs.getString( "pref_key_language","en");
        newAdvertisingConsent = prefs.getString( "consent",ConsentStatus.UNKNOWN.name());
        // A missing user becomes "" so that it can be compared with a null userId recorded in
        // onCreate.
        if (FirebaseAuth.getInstance().getUid() == null) {
            newUserId = "";
        } else {
            newUserId = FirebaseAuth.getInstance().getUid();
        }
        Log.d(TAG,language+" "+advertisingConsent+" "+userId);
        Log.d(TAG,newLanguage+" "+newAdvertisingConsent+" "+newUserId);

        Intent intent = new Intent();
        // The defaults match those in onCreate, so an unset key never counts as a change.
        intent.putExtra("requiresReload",!newLanguage.equals(language) || !newAdvertisingConsent.equals(advertisingConsent) || !newUserId.equals(userId == null ? "" : userId));
        setResult(Activity.RESULT_OK, intent);

        super.finish();
    }

    /**
     * The action opens this app's system settings page, where the user can turn notifications back
     * on after refusing them.
     */
    public void showNotificationsDisabledSnackbar() {
        Snackbar.make(findViewById(android.R.id.content),
                R.string.pref_notifications_enable, Snackbar.LENGTH_LONG)
                .setAction(R.string.activity_settings, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openAppSettings(PreferencesActivity.this);
                    }
                })
                .show();
    }

    /**
     * Does nothing for a null activity. The "package:" URI targets this app's details page. The
     * flags start it in a new task that stays out of history and recents.
     */
    private static void openAppSettings(final Activity activity) {
        if (activity == null) return;
        Intent intent = new Intent();
        intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setData(Uri.parse("package:" + activity.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        activity.startActivity(intent);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the sign-in request code is handled here. SignInHelper processes its result.
        if (requestCode == MainActivity.REQUEST_SIGN_IN) {
            SignInHelper.handleSignInResult(this,resultCode, data);
        }
    }

    /**
     * Static nested fragment. It shares state with the activity only through preferences,
     * getActivity() and the static notificationPreference.
     */
    public static class PreferencesFragment extends PreferenceFragmentCompat {


        /**
         * Builds the font selector in code because its key and defaults depend on the current
         * language. For "de" the key is "pref_key_pretty_fonts_de" and the defaults come from the
         * array "fonts_default_de". Each language therefore keeps its own selection and needs a
         * matching array resource.
         */
        private Preference createFontPreference() {
            FontPreference fontPreference = new FontPreference(getActivity(),null);
            fontPreference.setOrder(1);
            fontPreference.setKey("pref_key_pretty_fonts_"+LocaleHelper.getLanguage(getActivity()));
            fontPreference.setTitle(R.string.pref_pretty_fonts_sel);
            fontPreference.setIconSpaceReserved(false);

            String resourcename = "fonts_default_" + LocaleHelper.getLanguage(getActivity());
            // getIdentifier returns 0 when no array has this name, and getStringArray then throws
            // Resources.NotFoundException.
            int arrayid = getResources().getIdentifier(resourcename, "array", getActivity().getPackageName());
            String[] pretty_fonts = getResources().getStringArray(arrayid);
            Set<String> default_values = new HashSet<>();
            Collections.addAll(default_values, pretty_fonts);
            fontPreference.setDefaultValue(default_values);
            
            return fontPreference;
        }

        @Override
        public void onDisplayPreferenceDialog(Preference preference) {

            PreferenceDialogFragmentCompat dialogFragment = null;
            if(preference instanceof FontPreference) {
                dialogFragment = FontPreference.FontPreferenceDialog.newInstance(preference.getKey());
            }
            if(preference instanceof TimePreference) {
                dialogFragment = TimePreference.TimePreferenceDialog.newInstance(preference.getKey());
            }
            if(preference instanceof WallpaperPreference ||  preference instanceof WeekdayPreference) {
                dialogFragment = MultiSelectPreferenceDialog.newInstance(preference.getKey());
            }

            if(dialogFragment != null) {
                dialogFragment.setTargetFragment(this, 0);
                dialogFragment.show(getParentFragmentManager(), "CustomPreference");
            }
            else {
                super.onDisplayPreferenceDialog(preference);
            }
        }

        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onCreatePreferences(final Bundle savedInstanceState, final String rootKey) {

            setPreferencesFromResource(R.xml.preferences, rootKey);

            final ConsentManager consentManager = new ConsentManager(getActivity());

            final FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();

            final SharedPreferences preferences= PreferenceManager.getDefaultSharedPreferences(getActivity());

            final Preference accountInfoPreference =  findPreference("pref_key_account_info");
            final Preference accountSingInOrOutPreference = findPreference("pref_key_account_singInOrOut");

            final PreferenceCategory privacyCat = (PreferenceCategory) findPreference("pref_key_cat_privacy");
            final Preference consentPreference = findPreference("pref_key_advertising_consent") ;

            PreferenceCategory fontsCat = (PreferenceCategory) findPreference("pref_key_cat_fonts");
            notificationPreference = (SwitchPreference) findPreference("pref_key_notification");
			Preference notTimePreference = findPreference("pref_key_notification_time");
            Preference prettyFontPreference =createFontPreference();
            fontsCat.addPreference(prettyFontPreference);

            // The font selector is enabled only while the "pref_key_pretty_fonts" switch is on.
            prettyFontPreference.setDependency("pref_key_pretty_fonts");


            // A missing flag reads as false, so the privacy category stays hidden unless the flag
            // was stored as true.
            if ( !preferences.getBoolean("isRequestLocationInEeaOrUnknown",false))
            {
                privacyCat.setVisible(false);
            }

            // Each click builds a new consent form that offers personalized and non-personalized
            // ads in the current language, gives it to the ConsentManager and requests a consent
            // info update. Returning true marks the click as handled.
            consentPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {

                    CustomConsentForm form = new CustomConsentForm.Builder(getActivity(), consentManager.getPrivacyPolicyUrl())
                            .withPersonalizedAdsOption()
                            .withNonPersonalizedAdsOption()
                            .forLocale(LocaleHelper.getLanguage(getActivity()))
                            .withListener(consentManager.new ConsentFormCallback())
                            .build();

                    consentManager.setConsentForm(form);
                    consentManager.requestDefaultConsentInfoUpdate();

                    
                    return true;
                }
            });

            // Acts as a toggle. A signed-in, non-anonymous user is signed out, and a missing or
            // anonymous user starts sign-in.
            accountSingInOrOutPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {

                    if(firebaseAuth.getCurrentUser() != null && !firebaseAuth.getCurrentUser().isAnonymous()) {
                        //user is signed in
                        SignInHelper.signOut();
                    }
                    else
                    {
                        SignInHelper.startSignIn(getActivity());
                    }
                    return true;
                }
            });

            // Firebase calls this listener when it is registered and on each auth change, so the
            // account rows are filled at once. isAdded guards the getString calls, which need an
            // attached fragment. An anonymous user shows its uid as the summary.
            firebaseAuth.addAuthStateListener(new FirebaseAuth.AuthStateListener(){
                @Override
                public void onAuthStateChanged(FirebaseAuth firebaseAuth) {
                    Log.d(TAG,"firebaseAuth.getCurrentUser(): "+firebaseAuth.getCurrentUser());

                    if (isAdded()) {
                        if (firebaseAuth.getCurrentUser() != null && !firebaseAuth.getCurrentUser().isAnonymous()) {
                            //user is signed in
                            FirebaseUser user = firebaseAuth.getCurrentUser();

                            accountInfoPreference.setTitle(user.getDisplayName());
                            accountInfoPreference.setSummary(user.getEmail());

                            accountSingInOrOutPreference.setTitle(getString(R.string.sign_out));
                        } else {
                            accountInfoPreference.setTitle(getString(R.string.anonymous));
                            accountInfoPreference.setSummary(firebaseAuth.getUid());

                            accountSingInOrOutPreference.setTitle(getString(R.string.sign_in));
                        }
                    }
                }
            });

        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // The fragment replaces the content view, so this activity has no layout of its own.
        super.onCreate(savedInstanceState);

        SharedPreferences preferences= PreferenceManager.getDefaultSharedPreferences(this);

        preferencesFragment = new PreferencesFragment();
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, preferencesFragment).commit();

        language = preferences.getString( "pref_key_language","en");
        advertisingConsent = preferences.getString( "consent",ConsentStatus.UNKNOWN.name());
        // May be null. finish treats null as "".
        userId = FirebaseAuth.getInstance().getUid();

        alarmReceiver = new AlarmReceiver();

    }


    @Override
    protected void onPause() {
        // The listener is active only between onResume and onPause, so changes made while paused
        // trigger no alarms or restarts.
        PreferenceManager.getDefaultSharedPreferences(this)
                .unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        PreferenceManager.getDefaultSharedPreferences(this)
                .registerOnSharedPreferenceChangeListener(this);
        // On Android 13 and up, notifications turned off in system settings uncheck the switch.
        // Because the listener is already registered, a switch that flips from on to off also
        // cancels the alarm.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            boolean areNotificationsEnabled = NotificationManagerCompat.from(this).areNotificationsEnabled();
            Log.d(TAG,"areNotificationsEnabled "+areNotificationsEnabled);
            if(!areNotificationsEnabled){
                notificationPreference.setChecked(false);
            }
        }
    }


    @Override
    public void onSharedPreferenceChanged(final SharedPreferences prefs, final String key) {

        if(key.equals("pref_key_notification") ) {
            boolean enabled = prefs.getBoolean(key,  false);
            Log.d(TAG,"pref_key_notification"+" "+enabled);
            if(enabled) {
                // Before Android 13 no runtime permission exists, so enabling schedules the alarm
                // directly.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                    // older android versions need no runtime permission
                    // Create and schedule a new notification
                    alarmReceiver.scheduleAlarm(this);
                }
                else{
                    // The permission is granted, the rationale case shows the snackbar and reverts
                    // the switch, or else the system prompt is launched and
                    // onNotificationPermissionResult receives the answer.
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) ==
                        PackageManager.PERMISSION_GRANTED) {
                        // create and schedule notification when permission is granted
                        alarmReceiver.scheduleAlarm(this);
                    }
                     else if (shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)) {
                        // Some extra UI explaining the importance of the permission
                        showNotificationsDisabledSnackbar();
                        notificationPreference.setChecked(false);
                    }
                    else {
                            // request permission to show notifications
                        permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
                    }
                }
            }
            else{
                // Turning notifications off always cancels the alarm, whatever the permission
                // state.
                alarmReceiver.cancelAlarm(this);
            }
        }

        if(key.equals("pref_key_notification_time")) {
            // The value read here, with the default "07:30", is only logged before the alarm is
            // rescheduled.
            String notificationTime = prefs.getString(key,"07:30");
            Log.d(TAG, "pref_key_notification_time"+" "+notificationTime);
            alarmReceiver.scheduleAlarm(this);
        }

        if(key.equals("pref_key_language")) {

            // also reset today's quote to be loaded in the correct language
            prefs.edit().remove("todays_quote_id").apply();
            prefs.edit().remove("todays_quote_last_update").apply();

            // The restart reloads the screen's resources. finish sends requiresReload true because
            // the language now differs from the recorded one.
            restartActivity();
        }

        if(key.equals("pref_key_wallpapers_cat")){
            ImageHelper.getInstance().refresh();
        }

        if(key.equals("pref_key_ui_mode")) {
            // Without a stored value, the first entry of ui_mode_values is used.
            String mode = prefs.getString(key,getResources().getStringArray(R.array.ui_mode_values)[0]);
            setNightMode(mode);
        }
    }
}
