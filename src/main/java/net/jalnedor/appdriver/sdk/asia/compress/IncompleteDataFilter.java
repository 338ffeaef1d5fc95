/*
 * Accepts only names that match appdriver_, then any text, then incomplete_data as a whole. These
 * are the pending records TrackingSender saves.
 */
package net.jalnedor.appdriver.sdk.asia.compress;

import java.io.File;
import java.io.FilenameFilter;

final class IncompleteDataFilter implements FilenameFilter {
    IncompleteDataFilter(InstallTrackingThread installTrackingThread) {
    }

    @Override
    public final boolean accept(File dir, String filename) {
        return filename.matches("appdriver_.*incomplete_data");
    }
}
