package app.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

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

    @Test
    public void savesListsNewestFirstAndDeletes() {
        new ErrorLog("boom").save();
        FileStore.write("error_log_100.json", "{\"timestamp\":100,\"error_message\":\"old\"}");
        FileStore.write("error_log_broken.json", "not json");

        File[] files = new File(QuoteApplication.getAppContext().getFilesDir(), "store").listFiles();
        List<ErrorLog> logs = new ArrayList<>();
        for (File file : files) {
            ErrorLog log = new ErrorLog(file);
            if (log.isValid()) logs.add(log);
        }
        logs.sort(ErrorLog::compareByTimestamp);
        assertEquals(2, logs.size());
        assertEquals("boom", logs.get(0).toJson().optString("error_message"));
        assertEquals(100, logs.get(1).toJson().optLong("timestamp"));

        assertNull(FileStore.readJson("error_log_broken.json", true));
        logs.get(0).delete();
        assertEquals(files.length - 1, files[0].getParentFile().listFiles().length);
        assertTrue(FileStore.readJson("error_log_100.json", false).has("timestamp"));
    }
}
