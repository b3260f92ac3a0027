/*
 * Decides whether a new fix should replace the current best one, weighing age, accuracy radius in
 * meters and provider.
 */
package com.dravilix.calltracerandlocationtracker.location;

import android.location.Location;

public class LocationFilter {

    private final static int TWO_MINUTES = 1000 * 60 * 2;
    private final static int _MIN_ACCURACY_FILTER = 100;
    private final static int _MIN_ACCURACY_DIFFERENCE = 100;

    /*---This filters inaccurate GPS coordinates---*/
    public static boolean isBetterLocation(Location location, Location currentBestLocation) {

        // With no current best, a radius of exactly 100 m is rejected here. When a current best
        // exists, the same radius passes on to the checks that follow.
        if (currentBestLocation == null) {
            return location.getAccuracy() < _MIN_ACCURACY_FILTER;
        }
        // Reject a new location whose accuracy is worse than _MIN_ACCURACY_FILTER meters
        if (location.getAccuracy() > _MIN_ACCURACY_FILTER) {
            return false;
        }

        long timeDelta = location.getTime() - currentBestLocation.getTime();
        boolean isSignificantlyNewer = timeDelta > TWO_MINUTES;
        // Two minutes is 120,000 ms. A fix that much older is dropped whatever its accuracy.
        boolean isSignificantlyOlder = timeDelta < -TWO_MINUTES;
        boolean isNewer = timeDelta > 0;

        if (isSignificantlyNewer) {
            return true;
        } else if (isSignificantlyOlder) {
            return false;
        }

        // The cast truncates toward zero, so a 0.7 m difference becomes 0 and counts as neither
        // more nor less accurate.
        int deltaAccuracy = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
        boolean isLessAccurate = deltaAccuracy > 0;
        boolean isMoreAccurate = deltaAccuracy < 0;
        boolean isSignificantlyLessAccurate = deltaAccuracy > _MIN_ACCURACY_DIFFERENCE;

        boolean isFromSameProvider = isSameProvider(location.getProvider(), currentBestLocation.getProvider());

        // Example: a fix 30 s newer with radius 40 against 20 has a delta of 20. It is less
        // accurate, but not by more than 100, so it wins only when it comes from the same
        // provider.
        if (isMoreAccurate) {
            return true;
        } else if (isNewer && !isLessAccurate) {
            return true;
        } else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
            return true;
        }

        return false;

    }

    /**
     * Two null providers count as the same.
     */
    public static boolean isSameProvider(String provider1, String provider2) {
        if (provider1 == null) {
            return provider2 == null;
        }
        return provider1.equals(provider2);
    }

}
