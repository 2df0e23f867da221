/*
 * Holds a listener and a response, so that a later call to run() reports READY with the response's
 * value to that listener.
 */
package o;

public final class StatusNotifyTask implements Runnable
{
	public final TrackStatusListener listener;
	public final StatusResponse result;
	
	@Override
	public final void run() {
		listener.onStatus(TrackStatus.READY,result.getValue());
	}
	
	public StatusNotifyTask(TrackStatusListener listener,StatusResponse result) {
		super();
		this.listener = listener;
		this.result = result;
	}
}
