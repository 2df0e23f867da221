/*
 * Pairs a cached report with a later metric value. onReportReceived overwrites the cached
 * timestamp, flags, count, operating time and source on every call. report forwards that cache,
 * plus its own BigDecimal, to the delegate only when its timestamp equals the cached one. The
 * flags passed to report are not forwarded.
 */
package o;

import java.math.BigDecimal;
import java.util.EnumSet;

public class ReportAccumulator implements RangeSubscriber.ReportListener {
    /**
     * Starts at -1 and is replaced by each onReportReceived; report matches against it.
     */
    private long timestamp = -1L;
    private EnumSet<EnvironmentFlag> flags;
    private int count;
    private long operatingTime;
    private RangeSubscriber.ReportListener delegate;
    private RangeSubscriber.ReportSource listener;

    public ReportAccumulator(RangeSubscriber.ReportListener delegate) {
        // Operating time also starts at -1 until a report is cached.
        this.operatingTime = -1L;
        this.delegate = delegate;
    }

    // Forwards the stored report together with the given data once the timestamps match
    public void report(long timestamp, EnumSet<EnvironmentFlag> flags, BigDecimal metricData) {
        if (timestamp == this.timestamp) {
            this.delegate.onReportReceived(this.timestamp, this.flags, this.count, this.operatingTime, metricData, this.listener);
        }
    }

    @Override
    public void onReportReceived(long timestamp, EnumSet<EnvironmentFlag> flags, int count, long operatingTime, BigDecimal state, RangeSubscriber.ReportSource listener) {
        this.timestamp = timestamp;
        this.flags = flags;
        this.count = count;
        this.operatingTime = operatingTime;
        this.listener = listener;
    }
}
