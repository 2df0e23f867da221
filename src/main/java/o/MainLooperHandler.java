package o;

import android.os.Handler;
import android.os.Looper;

/**
 * Handler subclass with no added behaviour. The no-argument constructor binds to the calling
 * thread's looper, which is not necessarily the main looper.
 */
public class MainLooperHandler extends Handler {
	
	// reference to Looper
	private final Looper mainLooper = Looper.getMainLooper();

	// BASIC CONSTRUCTOR
	public MainLooperHandler() {
		
	}
	
	public MainLooperHandler(Looper looper) {
		super(looper);
	}
	
	public MainLooperHandler(Looper looper, Callback callback) {
		super(looper, callback);
	}

}
