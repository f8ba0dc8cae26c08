package app.storage;

import android.util.Log;

import at.dravevel.android.quotes.service.QuoteApplication;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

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
        try (FileOutputStream out = new FileOutputStream(file(name))) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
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
        try (FileInputStream in = new FileInputStream(file(name))) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            return new JSONObject(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            if (!quiet) {
                Log.w(TAG, "Could not read " + name, e);
            }
            return null;
        }
    }
}
