/*
 * Holds a WorkDatabase and a DTDParseException named taskExecutor, both fixed at construction. It
 * implements CdcAcmSerialDriver$CdcAcmSerialPort and declares no methods.
 */
package o;

public class WorkProgressUpdater implements CdcAcmSerialDriver$CdcAcmSerialPort{

    static final String TAG = probe.write("WorkProgressUpdater");
    final androidx.work.impl.WorkDatabase workDatabase;
    final DTDParseException taskExecutor;

    public WorkProgressUpdater(androidx.work.impl.WorkDatabase workDatabase, DTDParseException taskExecutor) {
        this.workDatabase = workDatabase;
        this.taskExecutor = taskExecutor;
    }
}
