/*
 * Base for API calls whose result goes into a shared task source. execute runs the subclass's
 * doExecute and turns its failures into task exceptions. A RemoteException becomes a status
 * wrapped in an ApiException, and any RuntimeException is passed to the task unchanged.
 */
package o;

import android.os.DeadObjectException;
import android.os.RemoteException;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;

abstract class ApiCallAdapter extends ApiCall {

	protected final TaskCompletionSource2 taskSource;

	public ApiCallAdapter(int callType, TaskCompletionSource2 taskSource) {
		super(callType);
		this.taskSource = taskSource;
	}

	@Override
	public final void execute(ApiClient apiClient) throws DeadObjectException {
		try {
			// Never taken; lets the checked catch clauses below compile.
			if (false) {
				throw (DeadObjectException) null;
			}
			this.doExecute(apiClient);
		} catch (DeadObjectException error) {
			setFailedResult(ApiCallHandler.toStatus(error));
			// A DeadObjectException first fails the task like any remote error, then is rethrown
			// so the caller also learns the binder is dead.
			throw error;
		} catch (RemoteException remoteEx) {
			setFailedResult(ApiCallHandler.toStatus(remoteEx));
		} catch (RuntimeException runtimeEx) {
			setFailure(runtimeEx);
		}
	}

	@Override
	public final void setFailedResult(Status status) {
		this.taskSource.setException(new ApiException(status));
	}

	@Override
	public final void setFailure(Exception e) {
		this.taskSource.setException(e);
	}

	@Override
	public void notifyOnComplete(ResultNotifier notifier, boolean succeeded) {}

	protected abstract void doExecute(ApiClient apiClient);
}
