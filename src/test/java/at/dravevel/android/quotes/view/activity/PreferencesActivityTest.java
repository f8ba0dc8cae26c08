/*
 * Drives the settings screen through its preference objects. open builds the activity through to
 * resume and drains the looper with MainActivityTest.idle, pref finds a key in the fragment hosted
 * in the content view, and the tests change values on those objects directly. requiresReload
 * finishes the activity and reads the boolean handed back to the caller. The other checks look at
 * effects outside the screen: the shared preferences, the alarm manager, the boot receiver's
 * enabled state, the default night mode and the signed-in user.
 */
package at.dravevel.android.quotes.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceManager;
import androidx.preference.SwitchPreference;

import at.dravevel.android.quotes.R;
import at.dravevel.android.quotes.service.BootReceiver;
import at.dravevel.android.quotes.view.preference.FontPreference;
import at.dravevel.android.quotes.view.preference.WeekdayPreference;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;

/** The settings screen, as a user changes it. */
@RunWith(RobolectricTestRunner.class)
public class PreferencesActivityTest {

    /**
     * The controller is returned so a test can later pause, stop and destroy this screen.
     */
    static ActivityController<PreferencesActivity> open() {
        ActivityController<PreferencesActivity> controller = Robolectric.buildActivity(PreferencesActivity.class).setup();
        MainActivityTest.idle();
        return controller;
    }

    static Preference pref(PreferencesActivity activity, String key) {
        PreferencesActivity.PreferencesFragment fragment = (PreferencesActivity.PreferencesFragment)
                activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        return fragment.findPreference(key);
    }

    static boolean requiresReload(PreferencesActivity activity) {
        activity.finish();
        // Finishing the activity sets the result; the flag reads false when the extra is absent.
        return shadowOf(activity).getResultIntent().getBooleanExtra("requiresReload", false);
    }

    @Test
    public void languageRestartsTheScreenAndAsksTheCallerToReload() {
        PreferencesActivity activity = open().get();
        // A second screen, closed without any change, asks for no reload.
        assertFalse("nothing changed", requiresReload(open().get()));
        ((ListPreference) pref(activity, "pref_key_language")).setValue("de");
        // A new language finishes the screen, asks the caller to reload and starts the screen
        // again, so that the next screen uses German.
        assertTrue(activity.isFinishing());
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("requiresReload", false));
        assertEquals(new ComponentName(activity, PreferencesActivity.class), shadowOf(activity).getNextStartedActivity().getComponent());
        PreferencesActivity german = open().get();
        assertEquals("de", german.getResources().getConfiguration().getLocales().get(0).getLanguage());
        ((ListPreference) pref(german, "pref_key_language")).setValue("en");
    }

    @Test
    public void nightModeFollowsItsList() {
        PreferencesActivity activity = open().get();
        ((ListPreference) pref(activity, "pref_key_ui_mode")).setValue("MODE_NIGHT_YES");
        // The list value's name is applied as the AppCompat constant to the default night mode.
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
    }

    @Test
    public void notificationsScheduleMoveAndCancelTheAlarm() {
        ActivityController<PreferencesActivity> first = open();
        PreferencesActivity activity = first.get();
        // Granted before the switch is turned on, so the switch stays on.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        AlarmManager alarms = (AlarmManager) activity.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        ComponentName boot = new ComponentName(activity, BootReceiver.class);

        ((SwitchPreference) pref(activity, "pref_key_notification")).setChecked(true);
        // Turning the switch on sets an alarm and enables the boot receiver, so the alarm comes
        // back after a reboot.
        assertNotNull(shadowOf(alarms).peekNextScheduledAlarm());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, activity.getPackageManager().getComponentEnabledSetting(boot));

        // The time shows the default 07:30 before any change.
        assertEquals("07:30", pref(activity, "pref_key_notification_time").getSummary().toString());
        // The time is written straight into the preferences, not through the preference object,
        // and the alarm still moves to 23:59.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("pref_key_notification_time", "23:59").commit();
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(shadowOf(alarms).peekNextScheduledAlarm().getTriggerAtMs());
        assertEquals(23, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(59, at.get(Calendar.MINUTE));

        // turned off on a later visit
        first.pause().stop().destroy();
        ((SwitchPreference) pref(open().get(), "pref_key_notification")).setChecked(false);
        // Turned off on a later screen, the switch cancels the alarm and disables the boot
        // receiver.
        assertNull(shadowOf(alarms).peekNextScheduledAlarm());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, activity.getPackageManager().getComponentEnabledSetting(boot));
    }

    @Test
    public void deniedNotificationsTurnTheSwitchOffWithTheSnackbar() {
        PreferencesActivity activity = open().get();
        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // Denied, with a rationale to show: turning the switch on must flip it back off and show a
        // snackbar.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS, true);
        SwitchPreference notification = (SwitchPreference) pref(activity, "pref_key_notification");
        notification.setChecked(true);
        assertFalse(notification.isChecked());
        MainActivityTest.idle();
        Snackbar.SnackbarLayout bar = null;
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The snackbar is added as a child of the content view, so the children are scanned for
        // it.
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof Snackbar.SnackbarLayout) {
                bar = (Snackbar.SnackbarLayout) content.getChildAt(i);
            }
        }
        assertNotNull("the snackbar asks to allow notifications", bar);
    }

    /** Opens the preference's dialog, unticks every entry and presses OK. */
    static AlertDialog openAndUntickAll(Preference preference) {
        preference.performClick();
        MainActivityTest.idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.getListView();
        // Clicks only the checked rows so that every row ends unchecked; getChildAt relies on all
        // rows being laid out.
        for (int i = 0; i < list.getCount(); i++) {
            if (list.isItemChecked(i)) list.performItemClick(list.getChildAt(i), i, i);
        }
        // OK is pressed with nothing chosen; the callers check whether the dialog stays open.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        MainActivityTest.idle();
        return dialog;
    }

    @Test
    public void fontsWeekdaysConsentAndAccountEntries() {
        PreferencesActivity activity = open().get();
        FontPreference fonts = (FontPreference) pref(activity, "pref_key_pretty_fonts_en");
        // Two fonts for English, and the entry depends on the pretty-fonts switch.
        assertEquals(2, fonts.getEntries().length);
        assertTrue(fonts.getDependency().equals("pref_key_pretty_fonts"));
        AlertDialog fontDialog = openAndUntickAll(fonts);
        assertTrue("no font chosen: the dialog stays", fontDialog.isShowing());
        assertTrue("no image category chosen: the dialog stays", openAndUntickAll(pref(activity, "pref_key_wallpapers_cat")).isShowing());
        ListView fontList = fontDialog.getListView();
        // Ticking the first font lets OK close the dialog and store that one value.
        fontList.performItemClick(fontList.getChildAt(0), 0, 0);
        fontDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        MainActivityTest.idle();
        assertFalse(fontDialog.isShowing());
        assertEquals(1, fonts.getValues().size());

        WeekdayPreference weekdays = (WeekdayPreference) pref(activity, "pref_key_notification_weekday");
        // Weekday values follow Calendar numbering from '1' for Sunday, so '2' and '4' sum up as
        // Mon Wed.
        assertEquals("1", weekdays.getEntryValues()[0]);
        weekdays.setValues(new HashSet<>(Arrays.asList("2", "4")));
        assertEquals("Mon Wed", weekdays.getSummary().toString());

        pref(activity, "pref_key_advertising_consent").performClick();
        MainActivityTest.idle();
        Dialog form = ShadowDialog.getLatestDialog();
        ((AlertDialog) form).getListView().performItemClick(null, 1, 1);
        MainActivityTest.idle();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        assertEquals("NON_PERSONALIZED", prefs.getString("consent", null));
        assertTrue("a new consent asks the caller to reload", requiresReload(activity));

        FirebaseAuth.getInstance().signOut();
        PreferencesActivity account = open().get();
        // Signed out, the account entry is titled sign in; once signed in, the info entry shows
        // the user's name and email.
        assertEquals(account.getString(R.string.sign_in), pref(account, "pref_key_account_singInOrOut").getTitle().toString());
        MainActivityTest.await(FirebaseAuth.getInstance().signInWithCredential(new AuthCredential("ada@example.org", "Ada", null)));
        assertEquals("Ada", pref(account, "pref_key_account_info").getTitle().toString());
        assertEquals("ada@example.org", pref(account, "pref_key_account_info").getSummary().toString());
        // A click while signed in signs out at once and the title returns to sign in; the next
        // click starts sign-in with request code 9001.
        pref(account, "pref_key_account_singInOrOut").performClick();
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals(account.getString(R.string.sign_in), pref(account, "pref_key_account_singInOrOut").getTitle().toString());
        pref(account, "pref_key_account_singInOrOut").performClick();
        assertEquals(9001, shadowOf(account).getNextStartedActivityForResult().requestCode);
    }
}
