/*
 * Orders saved record files by the timestamp field in their JSON, oldest first, so
 * InstallTrackingThread resends them in save order.
 */
package net.jalnedor.appdriver.sdk.asia.compress;

import java.io.File;
import java.util.Comparator;

import org.json.JSONException;
import org.json.JSONObject;

final class TimestampComparator implements Comparator {
    TimestampComparator(InstallTrackingThread installTrackingThread) {
    }

    /**
     * Returns 1, -1 or 0; for example, timestamps 2000 and 1000 give 1. An unreadable file or a
     * missing field makes the pair compare equal.
     */
    private static int compareTimestamps(File first, File second) {
        int result = 0;
        try {
            JSONObject obj1 = new JSONObject(SdkUtils.readFile(first.getName()));
            JSONObject obj2 = new JSONObject(SdkUtils.readFile(second.getName()));
            if (obj1.getLong("timestamp") > obj2.getLong("timestamp")) {
                result = 1;
            } else if (obj1.getLong("timestamp") < obj2.getLong("timestamp")) {
                result = -1;
            }
        } catch (JSONException e) {
        } catch (NullPointerException e) {
        }
        return result;
    }

    @Override
    public final int compare(Object obj1, Object obj2) {
        return compareTimestamps((File) obj1, (File) obj2);
    }
}
