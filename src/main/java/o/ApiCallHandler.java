/*
 * Abstract contract for a call run against an ApiClient, with two ways to fail it and a completion
 * hook.
 */
package o;

import android.os.RemoteException;

import com.google.android.gms.common.api.Status;

public abstract class ApiCallHandler {	

	public abstract void execute(ApiClient apiClient) throws android.os.DeadObjectException;
	
	public abstract void setFailedResult(Status status);
	
	public abstract void setFailure(Exception e);

    public abstract void notifyOnComplete(ResultNotifier notifier, boolean succeeded);
	
	public final int callType;

	static Status toStatus(RemoteException e) {
		String simpleName = e.getClass().getSimpleName();
		String localizedMessage = e.getLocalizedMessage();
		// The message is the exception's simple class name, a colon and its localized message, so
		// a missing message shows as "null".
		return new Status(19, simpleName + ": " + localizedMessage);
	}
	
	public ApiCallHandler(int callType) {
		this.callType = callType;
	}
}
