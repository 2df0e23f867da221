package o;

import java.util.Date;

public class CommonUtils {
    public static RuntimeException wrap(final String detail, final Throwable e) {
        // A null cause message appears as "detail: null". The cause is attached, so its stack
        // trace is kept.
        final String detailedMessage = e.getMessage();
        final RuntimeException wrappedEx = new RuntimeException(detail + ": " + detailedMessage);
        wrappedEx.initCause(e);
        return wrappedEx;
    }

    /**
     * returns truncated date (in Second).
     * @param thisDate the date to truncate.
     * @return the truncated date, or null if thisDate is null.
     */
    public static Date truncateToSecond(final Date thisDate) {
        Date newDate = null;
        if (null != thisDate) {
            // Before the epoch, getTime is negative and % keeps the sign, so -1500 becomes -1000,
            // rounding toward the epoch.
            final long thisTime = thisDate.getTime();
            // truncate to second.
            newDate = new Date(thisTime - (thisTime % 1000));
        }
        return newDate;
    }

}
