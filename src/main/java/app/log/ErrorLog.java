/*
 * Holds one error message with a timestamp in seconds and stores it as a small JSON file through
 * FileStore. A log built from a message derives its file name from that timestamp, and save()
 * writes the toString() output there only while isValid() holds; delete() removes the same name. A
 * log built from an existing File reads the JSON back under that file's name, so both constructors
 * and the store depend on the same naming.
 */
package app.log;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

import app.storage.FileStore;

public final class ErrorLog {
    private String errorMessage;
    private String fileName;
    private Long timestamp;

    public ErrorLog(String message) {
        this.timestamp = Long.valueOf(System.currentTimeMillis() / 1000);
        this.errorMessage = message;
        // Two logs created within the same second get the same name, e.g. timestamp 1700 gives
        // error_log_1700.json for both.
        this.fileName = "error_log_" + this.timestamp + ".json";
    }

    public void delete() {
        FileStore.delete(this.fileName);
    }

    /**
     * Puts newer logs first: own timestamp 100 against another's 200 gives 200.compareTo(100) = 1,
     * so the 200 log sorts ahead. A null own timestamp returns -1 even when the other is null too.
     */
    public int compareByTimestamp(ErrorLog anotherLog) {
        if (this.timestamp == null) {
            return -1;
        }
        if (anotherLog.timestamp == null) {
            return 1;
        }
        return anotherLog.timestamp.compareTo(this.timestamp);
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            if (this.timestamp != null) {
                json.put("timestamp", this.timestamp);
            }
            json.put("error_message", this.errorMessage);
            return json;
        } catch (JSONException e) {
            return null;
        }
    }

    public boolean isValid() {
        return this.errorMessage != null && this.timestamp != null;
    }

    public void save() {
        if (isValid()) {
            FileStore.write(this.fileName, toString());
        }
    }

    public String toString() {
        JSONObject asJson = toJson();
        if (asJson == null) {
            return null;
        }
        return asJson.toString();
    }

    /**
     * If the JSON can't be read, both fields stay null and isValid() is false. A readable file
     * without "timestamp" gets 0, and a missing message stays null.
     */
    public ErrorLog(File file) {
        this.fileName = file.getName();
        JSONObject json = FileStore.readJson(this.fileName,true);
        if (json != null) {
            this.timestamp = Long.valueOf(json.optLong("timestamp", 0));
            this.errorMessage = json.optString("error_message", null);
        }
    }
}
