/*
 * Collects one connection result per API key and settles its task once pendingCount reaches zero.
 * If any result failed, the task fails with an AvailabilityException over all results; otherwise
 * it succeeds with the message map.
 */
package o;

import androidx.collection.ArrayMap;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.AvailabilityException;
import com.google.android.gms.common.api.internal.ApiKey;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.Set;

public final class AvailabilityResultCollector {
	private ArrayMap results; // Maps API key to connection result.
	private ArrayMap messages; // Maps API key to string message.
	private TaskCompletionSource taskSource;
	private int pendingCount;
	private boolean hasError;
	
	public final void onResult(ApiKey key, ConnectionResult result, String message) {
		this.results.put(key, result);
		this.messages.put(key, message);
		this.pendingCount--;
		if (!result.isSuccess()) {
			this.hasError = true;
		}

		// With pendingCount 2, the first call drops it to 1 and settles nothing; the second drops
		// it to 0 and completes the task.
		if (this.pendingCount == 0) {
			if (this.hasError) {
				AvailabilityException e = new AvailabilityException(this.results);
				this.taskSource.trySetException(e);
				return;
			}
			this.taskSource.setResult(this.messages);
		}
	}

	public final Set getKeys() {
		return this.results.keySet();
	}

}
