/*
 * Background job that, on the selected weekdays, fetches a random quote in the app's language,
 * posts it as a notification and records it as today's quote. Work arrives through enqueueWork
 * from the alarm receiver. onHandleWork checks the weekday set and then blocks on the quote Task.
 * The Task's success listener builds the tap PendingIntent with createContentIntent and posts
 * through showNotification. The channel is created at most once per service instance on Android O
 * and later, and every notification uses the same channel id and notification id.
 */
package at.dravevel.android.quotes.service;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;

import androidx.core.app.JobIntentService;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import at.dravevel.android.quotes.R;
import at.dravevel.android.quotes.model.Quote;
import at.dravevel.android.quotes.view.activity.MainActivity;

import app.util.LocaleHelper;

import quotes.repository.QuoteRepository;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutionException;

public class SchedulingService extends JobIntentService {

    /**
     * The builder is rebuilt on each showNotification call.
     */
    NotificationCompat.Builder notificationBuilder;
    private NotificationManager notificationManager;
    /**
     * The channel is cached after it is first created, so it is registered once per service
     * instance.
     */
    private NotificationChannel notificationChannel;

    /**
     * Creates a PendingIntent that opens the quote in MainActivity on top of the main screen.
     *
     * @return  a PendingIntent to create a notification containing the quote
     */
    public static PendingIntent createContentIntent(Context context, Quote quote, int position, boolean fromNotification) {

        Intent intent = MainActivity.createQuoteIntent(context, quote, fromNotification);

        // This intent is the back stack under the quote screen: the main list, started in a new
        // task that clears any existing one.
        Intent quoteslistIntent = new Intent(context, MainActivity.class);
        quoteslistIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        quoteslistIntent.putExtra("position", 0);

        Intent[] intents = {quoteslistIntent, intent};
        // The request code is the position, so PendingIntents for different positions stay
        // separate. FLAG_UPDATE_CURRENT replaces the extras of an existing one with the same code.
        // Notifications pass 0, so each one reuses that PendingIntent with new extras.
        return PendingIntent.getActivities(context, position, intents, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    @TargetApi(Build.VERSION_CODES.O)
    private NotificationChannel createNotificationChannel() {

        String channelName = getString(R.string.app_name);
        String channelDescription = getString(R.string.pref_notifications_header);
        // The id "channel_01" must match the one given to the builder in showNotification.
        NotificationChannel notificationChannel = new NotificationChannel("channel_01",
                channelName, NotificationManager.IMPORTANCE_HIGH);
        notificationChannel.setDescription(channelDescription);
        notificationChannel.enableLights(true);
        notificationChannel.setLightColor(Color.parseColor("#ff9800"));
        notificationChannel.enableVibration(true);
        notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400});
        return notificationChannel;
    }

    static void enqueueWork(Context context, Intent work) {
        // Job id 1000 identifies this service's work, and every enqueue for this class uses it.
        JobIntentService.enqueueWork(context, SchedulingService.class, 1000, work);
    }

    private void showNotification(String title, String text, PendingIntent contentIntent) {

        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // The SDK check keeps the NotificationChannel API off older devices, where
        // NotificationCompat ignores the channel id.
        if (notificationChannel == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationChannel = createNotificationChannel();
            notificationManager.createNotificationChannel(notificationChannel);
        }

        notificationBuilder = new NotificationCompat.Builder(this, "channel_01")
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                .setSmallIcon(R.drawable.ic_stat_quote)
                .setColor(ContextCompat.getColor(this, R.color.colorPrimaryDark))
                .setContentTitle(title)
                .setContentText(text)
                .setChannelId("channel_01")
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setAutoCancel(true);

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Premium users get the expandable big-text style that shows the full quote, while others
        // get only the standard content text.
        boolean isPremium = prefs.getBoolean("premium", false);
        if (isPremium) {
            notificationBuilder.setStyle(
                    new NotificationCompat.BigTextStyle()
                            .bigText(text));
        }

        notificationBuilder.setContentIntent(contentIntent);

        // Because the id is fixed at 101, each new quote replaces the previous notification
        // instead of adding another.
        notificationManager.notify(101, notificationBuilder.build());
    }

    @Override
    protected void onHandleWork(Intent work) {

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday). On a Monday the saved set must contain
        // "2" for a notification to be posted.
        final int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);

        final String[] weekdays = getResources().getStringArray(R.array.weekdays);
        final Set<String> defaultDays = new HashSet<String>(Arrays.asList(weekdays));
        // If the user never saved a selection, every entry of R.array.weekdays counts as allowed.
        final Set<String> notificationDays = prefs.getStringSet("pref_key_notification_weekday", defaultDays);
        if (!notificationDays.contains(String.valueOf(today))) {
            return;
        }


        // get today's quote
        final Task<Quote> quoteTask = QuoteRepository.getRandomQuote(LocaleHelper.getLanguage(this));
        // The listener runs on the thread that completes the task, before the wait below ends, so
        // the job counts as done only once the notification is posted. Failures are ignored.
        quoteTask.addOnSuccessListener(Runnable::run, new OnSuccessListener<Quote>() {
            @Override
            public void onSuccess(Quote quote) {
                if (quote != null) {

                    final PendingIntent contentIntent = createContentIntent(SchedulingService.this, quote, 0, true);
                    // For example, "Keep going" with attribution "Anon" becomes "Keep going -
                    // Anon", and with a null attribution it stays "Keep going".
                    final String text = quote.getQuote() + (quote.getAttribution() == null ? "" : (" - " + quote.getAttribution()));
                    final String title = getString(R.string.notification_title);
                    showNotification(title, text, contentIntent);

                    // save todays quote and update date
                    final Date today = new Date(System.currentTimeMillis());
                    // The quote id and the post time are written in two separate edits, each
                    // applied asynchronously.
                    prefs.edit().putString("todays_quote_id", quote.getDocumentId()).apply();
                    prefs.edit().putLong("todays_quote_last_update", today.getTime()).apply();

                }
            }
        });
        try {
            // onHandleWork runs on a background thread, so blocking here does not stall the UI.
            Tasks.await(quoteTask);
        } catch (ExecutionException | InterruptedException ignored) {
        }
    }

}
