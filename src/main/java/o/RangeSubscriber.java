package o;

import java.math.BigDecimal;
import java.util.EnumSet;

/**
 * Subscription to the environment reports of an ANT+ sensor: the listener the reports go to and
 * the source that sends them.
 */
public interface RangeSubscriber {

    /**
     * Receives one report: its timestamp, event flags, count, operating time, measurement and the
     * source that sent it.
     */
    interface ReportListener {
        void onReportReceived(long timestamp, EnumSet<EnvironmentFlag> flags, int count, long operatingTime, BigDecimal state, ReportSource listener);
    }

    /**
     * The sender of reports, passed on with each report.
     */
    interface ReportSource {
    }
}
