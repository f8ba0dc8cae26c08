package app.storage;

import android.util.Log;

import at.dravevel.android.quotes.service.QuoteApplication;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Text files by bare name, all in one folder of the app: files/store.
 */
public abstract class FileStore {

    private static final String TAG = "FileStore";

    private static File file(String name) {
        File dir = new File(QuoteApplication.getAppContext().getFilesDir(), "store");
        dir.mkdirs();
        return new File(dir, name);
    }

    public static void write(String name, String content) {
        try {
            Files.write(file(name).toPath(), content.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            Log.e(TAG, "Could not write " + name, e);
        }
    }

    public static void delete(String name) {
        file(name).delete();
    }

    /**
     * The file's JSON object, or null when it can't be read or parsed; quiet leaves that unlogged.
     */
    public static JSONObject readJson(String name, boolean quiet) {
        try {
            return new JSONObject(new String(Files.readAllBytes(file(name).toPath()), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            if (!quiet) {
                Log.w(TAG, "Could not read " + name, e);
            }
            return null;
        }
    }
}
