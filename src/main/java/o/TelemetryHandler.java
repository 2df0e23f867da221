/*
 * Decodes incoming messages whose arg1 selects an event type, reading each event's fields from the
 * message Bundle under typed keys. Only code 102 (battery) hands its decoded values to a callback.
 * Codes 100, 101, 103 and 109 read their fields only when the matching listener field is non-null.
 * Code 107 ends a pending request by clearing requestCallback and returning the single semaphore
 * permit. setBatteryCallback keeps event 102's subscription in step with whether a battery
 * callback is set.
 */
package o;

import android.os.Bundle;
import android.os.Message;

import java.math.BigDecimal;
import java.util.EnumSet;
import java.util.concurrent.Semaphore;

public abstract class TelemetryHandler extends AccessResult {
    /**
     * One permit, so at most one holder at a time; case 107 is where the permit is given back.
     */
    protected Semaphore semaphore = new Semaphore(1);
    protected RequestListener requestCallback;
    RssiListener rssiCallback;
    RegistryDirectory batteryCallback;
    ProductInformationListener revisionCallback;
    RawDataListener rawDataCallback;
    ManufacturerIdentificationListener eventCallback;

    public TelemetryHandler() {
    }

    @Override
    protected void onMessageReceived(Message async) {
        // Codes 100 and 101 are handled here; every other code goes to the nested switch under
        // default.
        switch(async.arg1) {
            case 100: {
                if (this.eventCallback != null) {
                    Bundle emptyUUID = async.getData();
                    emptyUUID.getLong("long_EstTimestamp");
                    EnvironmentFlag.fromFlags(emptyUUID.getLong("long_EventFlags"));
                    emptyUUID.getInt("int_hardwareRevision");
                    emptyUUID.getInt("int_manufacturerID");
                    emptyUUID.getInt("int_modelNumber");
                }
                break;
            }
            case 101: {
                if (this.revisionCallback != null) {
                    Bundle emptyUUID1 = async.getData();
                    emptyUUID1.getLong("long_EstTimestamp");
                    EnvironmentFlag.fromFlags(emptyUUID1.getLong("long_EventFlags"));
                    emptyUUID1.getInt("int_softwareRevision");
                    // Bundle.getInt returns the given default, -2, when the key is absent, so -2
                    // stands for a missing supplementary revision.
                    emptyUUID1.getInt("int_supplementaryRevision", -2);
                    emptyUUID1.getLong("long_serialNumber");
                }
                break;
            }
            default: {
                switch(async.arg1) {
                    case 107: {
                        // A pending request has finished: free the request slot before reporting its status
                        RequestListener requestCallback = this.requestCallback;
                        this.requestCallback = null;
                        // The permit is returned whether or not a callback was stored.
                        this.semaphore.release();
                        if (requestCallback != null) {
                            StatusLogger.fromCode(async.getData().getInt("int_requestStatus"));
                        }
                        break;
                    }
                    case 109: {
                        if (this.rssiCallback != null) {
                            Bundle emptyUUID2 = async.getData();
                            emptyUUID2.getLong("long_EstTimestamp");
                            EnvironmentFlag.fromFlags(emptyUUID2.getLong("long_EventFlags"));
                            emptyUUID2.getInt("int_rssi");
                        }
                        break;
                    }
                    case 102: {
                        if (this.batteryCallback != null) {
                            Bundle state = async.getData();
                            // Each Bundle field is unpacked and converted to its typed form, for
                            // example the event flag bits into an EnumSet via
                            // EnvironmentFlag.fromFlags and the status int via
                            // BatteryStatus.fromCode.
                            long timestamp = state.getLong("long_EstTimestamp");
                            EnumSet<EnvironmentFlag> eventFlags = EnvironmentFlag.fromFlags(state.getLong("long_EventFlags"));
                            long cumulativeOperatingTime = state.getLong("long_cumulativeOperatingTime");
                            // Bundle.getSerializable returns null for a missing key, so voltage
                            // can reach the callback as null.
                            BigDecimal voltage = (BigDecimal) (state.getSerializable("decimal_batteryVoltage"));
                            BatteryStatus status = BatteryStatus.fromCode(state.getInt("int_batteryStatusCode"));
                            int timeResolution = state.getInt("int_cumulativeOperatingTimeResolution");
                            // Both counts default to -2 when the Bundle lacks the key, letting the
                            // callback tell absent from zero.
                            int numberOfBatteries = state.getInt("int_numberOfBatteries", -2);
                            int batteryIdentifier = state.getInt("int_batteryIdentifier", -2);
                            this.batteryCallback.onBatteryData(timestamp, eventFlags, cumulativeOperatingTime, voltage, status, timeResolution, numberOfBatteries, batteryIdentifier);
                        }
                        break;
                    }
                    case 103: {
                        if (this.rawDataCallback != null) {
                            Bundle rawDataBytes = async.getData();
                            rawDataBytes.getLong("long_EstTimestamp");
                            EnvironmentFlag.fromFlags(rawDataBytes.getLong("long_EventFlags"));
                            rawDataBytes.getByteArray("arrayByte_rawDataBytes");
                        }
                        break;
                    }
                    default: {
                        // Any other action id falls through with no effect.
                        int actionId = async.arg1;
                        break;
                    }
                }
                break;
            }
        }
    }

    /**
     * A non-null callback subscribes to event 102, the code the message switch treats as battery
     * data. null unsubscribes, so replacing one callback with another keeps the subscription.
     */
    public void setBatteryCallback(RegistryDirectory callback) {
        this.batteryCallback = callback;
        if (callback != null) {
            this.subscribeToEvent(102);
        } else {
            this.unsubscribeFromEvent(102);
        }
    }

    /**
     * Receives the fully unpacked battery event from case 102.
     */
    public interface RegistryDirectory {
        void onBatteryData(long timestamp, EnumSet<EnvironmentFlag> eventFlags, long cumulativeOperatingTime, BigDecimal voltage, BatteryStatus status, int timeResolution, int numberOfBatteries, int batteryIdentifier);
    }

    /**
     * These listener types declare no methods; the handler only checks their fields for null.
     */
    public interface ManufacturerIdentificationListener {}

    public interface RawDataListener {}

    public interface ProductInformationListener {}

    public interface RequestListener {}

    public interface RssiListener {}
}
