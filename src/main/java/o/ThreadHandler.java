package o;

import android.os.Handler;
import android.os.Looper;

/**
 * Handler subclass with no added behaviour; its constructors pass on a looper and an optional
 * callback, or bind to the calling thread's looper.
 */
public class ThreadHandler extends Handler {
	
	// BASIC CONSTRUCTOR
	public ThreadHandler() {
	}
	
	public ThreadHandler(Looper looper) {
		super(looper);
		
	}
	
	public ThreadHandler(Looper looper, Callback callback) {
		super(looper, callback);
		
	}

}
