/*
 * Drives the daily-quote path under Robolectric through the app's default preferences and the
 * system services. runService runs SchedulingService.onHandleWork off the main thread and returns
 * the first notification the manager then holds. The assertions read that notification's text, its
 * tap intents and the quote id stored back in the preferences. The alarm test goes the other way:
 * BootReceiver sets a repeating alarm from the stored time, and AlarmReceiver turns the alarm's
 * broadcast into a pending job.
 */
package at.dravevel.android.quotes.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;

import androidx.core.app.NotificationCompat;
import androidx.preference.PreferenceManager;

import at.dravevel.android.quotes.model.Quote;
import at.dravevel.android.quotes.view.activity.MainActivity;
import at.dravevel.android.quotes.view.activity.QuoteActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;
import java.util.Collections;

/** The daily quote: alarm, service, notification and reboot. */
@RunWith(RobolectricTestRunner.class)
public class DailyQuoteTest {

    /**
     * Robolectric's application for the current test; the tests steer the service and receivers
     * only through this default preference file.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    /** Runs the job on a worker thread, as JobIntentService does: the notification posted by the time it returns. */
    private Notification runService() throws InterruptedException {
        // create() runs the service's onCreate on the main thread before the worker calls
        // onHandleWork.
        SchedulingService service = Robolectric.buildService(SchedulingService.class).create().get();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // A one-element array because a lambda may only capture effectively final locals; the
        // worker fills slot 0 and the test reads it after the join.
        Notification[] posted = new Notification[1];
        Thread worker = new Thread(() -> {
            service.onHandleWork(new Intent(app, SchedulingService.class));
            // Read on the worker as soon as onHandleWork returns; null when nothing was posted,
            // for example on a weekday that was not chosen.
            posted[0] = shadowOf(manager).getAllNotifications().isEmpty() ? null : shadowOf(manager).getAllNotifications().get(0);
        });
        worker.start();
        // The main looper is drained every 10 ms while waiting, because anything the service posts
        // to the main thread would otherwise never run and the join could hang.
        while (worker.isAlive()) {
            shadowOf(Looper.getMainLooper()).idle();
            worker.join(10);
        }
        return posted[0];
    }

    /**
     * Day of week, as the string the weekday set holds, of today moved by plus days: Calendar
     * numbering, so '1' is Sunday and '7' Saturday, and today(1) never equals today(0).
     */
    private static String today(int plus) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_YEAR, plus);
        return String.valueOf(calendar.get(Calendar.DAY_OF_WEEK));
    }

    @Test
    public void onAChosenDayARandomQuoteOfTheLanguageIsPostedAndStored() throws InterruptedException {
        prefs.edit().putString("pref_key_language", "de")
                .putStringSet("pref_key_notification_weekday", Collections.singleton(today(0))).commit();
        Notification notification = runService();
        String text = notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
        // Quote and attribution are joined by ' - '; without premium no big-text style is set, so
        // the expanded text is null.
        assertTrue(text, text.contains(" - "));
        assertNull(notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT));
        String id = prefs.getString("todays_quote_id", null);
        // The posted quote's id is stored together with the time of the update; the seeded ids
        // begin with q.
        assertTrue(id.startsWith("q"));
        assertTrue(prefs.getLong("todays_quote_last_update", 0) > 0);

        // the tap opens the quote over the lists
        Intent[] intents = shadowOf(notification.contentIntent).getSavedIntents();
        // The tap's pending intent carries a back stack: MainActivity below, QuoteActivity on top,
        // flagged as coming from the notification and holding the stored quote, in German, as the
        // first entry of the 'data' list.
        assertEquals(new ComponentName(app, MainActivity.class), intents[0].getComponent());
        assertEquals(new ComponentName(app, QuoteActivity.class), intents[1].getComponent());
        assertTrue(intents[1].getBooleanExtra("notification", false));
        assertEquals(id, ((Quote) intents[1].getParcelableArrayListExtra("data").get(0)).getDocumentId());
        assertEquals("de", ((Quote) intents[1].getParcelableArrayListExtra("data").get(0)).getLocale());
    }

    @Test
    public void premiumGetsTheWholeTextAndOtherDaysGetNothing() throws InterruptedException {
        // Premium on today's weekday: the expanded text must equal the short text, the whole
        // quote.
        prefs.edit().putBoolean("premium", true)
                .putStringSet("pref_key_notification_weekday", Collections.singleton(today(0))).commit();
        Notification notification = runService();
        assertEquals(notification.extras.getCharSequence(Notification.EXTRA_TEXT),
                notification.extras.getCharSequence(NotificationCompat.EXTRA_BIG_TEXT));

        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        // The posted notification and the stored id are cleared and only tomorrow is chosen, so a
        // null from runService and a missing id show that the service skips days not chosen.
        prefs.edit().remove("todays_quote_id").putStringSet("pref_key_notification_weekday", Collections.singleton(today(1))).commit();
        assertNull(runService());
        assertNull(prefs.getString("todays_quote_id", null));
    }

    @Test
    public void theAlarmIsSetForTheNextTimeAndAgainAfterAReboot() {
        // Five minutes ago as an unpadded 'H:M' string, for example at 7:10 it writes '7:5'; that
        // time has already passed today.
        Calendar soon = Calendar.getInstance();
        soon.add(Calendar.MINUTE, -5);
        String past = soon.get(Calendar.HOUR_OF_DAY) + ":" + soon.get(Calendar.MINUTE);
        prefs.edit().putBoolean("pref_key_notification", true).putString("pref_key_notification_time", past).commit();

        // The boot broadcast is delivered by hand; the receiver reads the switch and the time and
        // sets the alarm.
        new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertNotNull(alarm);
        long inADay = alarm.getTriggerAtMs() - System.currentTimeMillis();
        // Five minutes back from now, moved to tomorrow, lies about 23 h 55 min ahead, so the
        // trigger must fall between 23 and 24 hours away.
        assertTrue("a time already past today moves to tomorrow: " + inADay, inADay > 23 * 3600_000L && inADay <= 24 * 3600_000L);
        // The alarm repeats daily, and the boot receiver stays enabled so that the alarm is set
        // again after the next reboot.
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, BootReceiver.class)));

        // the alarm's broadcast hands the work to the scheduling service
        new AlarmReceiver().onReceive(app, new Intent());
        // The receiver only enqueues work for the service: the one pending job has id 1000.
        assertEquals(1000, ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE))
                .getAllPendingJobs().get(0).getId());
    }
}
