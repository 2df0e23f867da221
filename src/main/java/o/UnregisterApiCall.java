/*
 * Call that removes a listener registration by key. doExecute takes the RegistrationHolder out of
 * the client's registration map, runs its registerMethod with this call's task source, and clears
 * the listener. With no registration, the task gets false. Required features and auto-resolve come
 * from the stored listener method, or null and false when the key is absent.
 */
package o;

import com.google.android.gms.common.Feature;

public final class UnregisterApiCall extends ApiCallAdapter {

	public final ListenerHolder.ListenerKey listenerKey;

	public UnregisterApiCall(ListenerHolder.ListenerKey listenerKey, TaskCompletionSource2 taskSource) {
		super(4, taskSource);
		this.listenerKey = listenerKey;
	}

	@Override
	public final void doExecute(ApiClient apiClient) {
		// The entry is removed before the method runs, so a second unregister for the same key
		// finds nothing and yields false.
		RegistrationHolder holder = (RegistrationHolder) apiClient.getRegistrationMap().remove(this.listenerKey);
		if (holder != null) {
			holder.registerMethod.execute(apiClient.getClient(), this.taskSource);
			holder.listenerMethod.clear();
		}
		else {
			taskSource.trySetResult(false);
		}
	}

	@Override
	public final Feature[] getRequiredFeatures(ApiClient apiClient) {
		RegistrationHolder holder = (RegistrationHolder) apiClient.getRegistrationMap().get(this.listenerKey);
		if (holder == null) {
			return null;
		}
		return holder.listenerMethod.getRequiredFeatures();
	}

	@Override
	public final boolean autoResolve(ApiClient apiClient) {
		RegistrationHolder holder = (RegistrationHolder) apiClient.getRegistrationMap().get(this.listenerKey);
		if (holder == null) {
			return false;
		}
		return holder.listenerMethod.shouldAutoResolve();
	}

	@Override
	public final void notifyOnComplete(ResultNotifier notifier, boolean succeeded) {}
}
