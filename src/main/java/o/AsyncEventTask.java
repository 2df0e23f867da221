/*
 * Runnable that, when run, flushes the controller's delegate and then records the held event under
 * the stored name.
 */
package o;

import com.google.android.gms.measurement.internal.zzaw;

final class AsyncEventTask implements Runnable
{
    final ServiceController serviceController;
    final zzaw event;
    final String name;
    
    @Override
    public final void run() {
        // Flush runs before record, on the same delegate fetched again.
        ServiceController.getDelegate(serviceController).flush();

        ServiceController.getDelegate(serviceController)
                .record(event, name);
    }

AsyncEventTask(ServiceController controller, zzaw eventArg, String nameArg) {
	serviceController=controller;
	    event = eventArg;
	    name = nameArg;
}


}
