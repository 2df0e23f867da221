/*
 * API call that wraps an ApiMethod with its own task source and a StatusExceptionConverter.
 * execute runs the method on the client's underlying client. A RemoteException fails the task with
 * a converted status, and a RuntimeException fails it directly. A DeadObjectException fails
 * nothing and goes back to the caller. Required features and auto-resolve come from the method,
 * and completion is reported to a ResultNotifier together with the task source.
 */
package o;

import android.os.DeadObjectException;
import android.os.RemoteException;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.Status;

public final class RegisteredApiCall extends ApiCall {

    private final ApiMethod method;
    private final TaskCompletionSource2 taskSource;
    private final StatusExceptionConverter converter;
	
    public RegisteredApiCall(int type, ApiMethod method, TaskCompletionSource2 taskSource, StatusExceptionConverter converter) {
    	super(type);
    	this.taskSource = taskSource;
    	this.method = method;
    	this.converter = converter;
    	// Call type 2 may not carry a method that auto-resolves missing features. The check runs
    	// after the fields are set, so the construction simply fails.
    	if (type == 2 && method.shouldAutoResolve()) {
    		throw new IllegalArgumentException("Best-effort write calls cannot pass methods that should auto-resolve missing features.");
    	}
    }
    
    @Override
    public final void execute(ApiClient apiClient) {
		try {
			try {
				// Never taken; lets the checked catch clauses below compile.
				if (false) {
					throw (DeadObjectException) null;
				}
				this.method.execute(apiClient.getClient(), this.taskSource);
			} catch (DeadObjectException error) {
				throw error;
			} catch (RemoteException remoteEx) {
				setFailedResult(ApiCallHandler.toStatus(remoteEx));
			} catch (RuntimeException runtimeEx) {
				setFailure(runtimeEx);
			}
		} catch (Throwable thrown) {
			// Rethrows DeadObjectException without declaring it.
			throw sneakyThrow(thrown);
		}
	}


    @Override
    public final void notifyOnComplete(ResultNotifier notifier, boolean succeeded) {
    	// The notifier gets the task source itself, so it can act on the same task this call
    	// completes.
    	notifier.notifyComplete(this.taskSource, succeeded);
	}

    @Override
    public final boolean autoResolve(ApiClient apiClient) {
		return this.method.shouldAutoResolve();
	}
	
    @Override
    public final Feature[] getRequiredFeatures(ApiClient apiClient) {
		return this.method.getRequiredFeatures();
	}

	@Override
	public final void setFailedResult(Status status) {
		// Unlike ApiCallAdapter, the status goes through the converter, so the exception type the
		// task sees depends on it.
		this.taskSource.setException(this.converter.convert(status));
	}

	@Override
	public final void setFailure(Exception e) {
		this.taskSource.setException(e);
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
