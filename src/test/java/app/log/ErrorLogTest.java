/*
 * Checks three things: saved error logs read back from the store folder in newest-first order,
 * files that fail isValid are skipped, and delete removes only its own log.
 */
package app.log;

import static org.junit.Assert.assertEquals;

import app.storage.FileStore;

import at.dravevel.android.quotes.service.QuoteApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ErrorLogTest {

    /** The messages of the valid logs in the folder, newest first. */
    private static List<String> messages() {
        List<ErrorLog> logs = new ArrayList<>();
        // The store folder is listed directly, so the test depends on ErrorLog.save and
        // FileStore.write using that same folder.
        for (File file : new File(QuoteApplication.getAppContext().getFilesDir(), "store").listFiles()) {
            ErrorLog log = new ErrorLog(file);
            if (log.isValid()) logs.add(log);
        }
        logs.sort(ErrorLog::compareByTimestamp);
        List<String> messages = new ArrayList<>();
        for (ErrorLog log : logs) messages.add(log.toJson().optString("error_message"));
        return messages;
    }

    @Test
    public void savesReadsBackNewestFirstAndDeletes() {
        ErrorLog log = new ErrorLog("boom");
        log.save();
        // an older log and a broken file, as earlier runs could have left them
        FileStore.write("error_log_100.json", "{\"timestamp\":100,\"error_message\":\"old\"}");
        FileStore.write("error_log_broken.json", "not json");
        // Newest first puts "boom" ahead of the log stamped 100, and "not json" fails isValid so
        // it is left out.
        assertEquals(List.of("boom", "old"), messages());

        log.delete();
        assertEquals(List.of("old"), messages());
    }
}
