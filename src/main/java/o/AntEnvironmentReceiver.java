/*
 * Receives environment readings from a plugin service and passes them to one registered listener.
 * Each static bind method creates a new receiver and hands it to a TelemetryHandler binding
 * helper, which returns a PendingTask for that receiver. After binding, setListener asks the
 * handler for message 201 or cancels that request. handleMessage unpacks each 201 message's Bundle
 * into typed values and calls the listener; every other message goes to the superclass.
 */
package o;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import java.math.BigDecimal;
import java.util.EnumSet;

import o.PluginConnection.Callback;
import o.PluginConnection.Listener;

public class AntEnvironmentReceiver extends TelemetryHandler {

	/**
	 * The receiver is created inside each bind overload because the constructor is private.
	 * crashResistantMode and crashLogParser pass through unchanged.
	 */
	public static PendingTask<AntEnvironmentReceiver> bind(Activity activity, Context context, boolean crashResistantMode, int crashLogParser,
			Callback<AntEnvironmentReceiver> protocolFactory, final Listener onDisconnected) {
		return TelemetryHandler.bindTo(activity, context, crashResistantMode, crashLogParser, new AntEnvironmentReceiver(), protocolFactory, onDisconnected);
	}

	public static PendingTask<AntEnvironmentReceiver> bind(Activity activity, Context context, Callback<AntEnvironmentReceiver> protocolFactory,
			final Listener onDisconnected) {
		// Fills in false and -1 for the two options this shorter overload leaves out.
		return bind(activity, context, false, -1, protocolFactory, onDisconnected);
	}

	public static PendingTask<AntEnvironmentReceiver> bind(Context context, int crashLogParser, int deviceType, Callback<AntEnvironmentReceiver> protocolFactory,
			final Listener onDisconnected) {
		return TelemetryHandler.bindPlugin(context, crashLogParser, deviceType, new AntEnvironmentReceiver(), protocolFactory, onDisconnected);
	}

	public static interface EnvironmentListener {
		void onEnvironment(long estimatedTimestamp, EnumSet<EnvironmentFlag> eventFlags, BigDecimal currentTemperature, long eventCount,
				BigDecimal lowLast24Hours, BigDecimal highLast24Hours);
	}

	/**
	 * Read on every message 201. While it is null, those messages are dropped without decoding the
	 * bundle.
	 */
	EnvironmentListener listener;

	private AntEnvironmentReceiver() {
	}

	@Override
	protected int getServiceVersion() {
		return 0;
	}

	@Override
	protected Intent createIntent() {
		Intent i = new Intent();
		// An explicit component makes the intent name one exact service class instead of relying
		// on intent resolution.
		i.setComponent(new ComponentName("com.dsi.ant.plugins.antplus", "com.dsi.ant.plugins.antplus.environment.EnvironmentService"));
		return i;
	}

	@Override
	protected void handleMessage(Message msg) {
		// 201 is the event carrying the environment data
		if (msg.arg1 != 201) {
			super.handleMessage(msg);
			return;
		}
		if (listener != null) {
			Bundle b = msg.getData();
			long estimatedTimestamp = b.getLong("long_EstTimestamp");
			// The raw bit mask becomes a set. Any bits that match no named flag add
			// UNRECOGNIZED_FLAG_PRESENT.
			EnumSet<EnvironmentFlag> eventFlags = EnvironmentFlag.decode(b.getLong("long_EventFlags"));
			// Temperatures arrive as serialized BigDecimal values and are cast back. A missing key
			// yields null, which is passed on unchanged.
			BigDecimal currentTemperature = (BigDecimal) b.getSerializable("decimal_currentTemperature");
			long eventCount = b.getLong("long_eventCount");
			BigDecimal lowLast24Hours = (BigDecimal) b.getSerializable("decimal_lowLast24Hours");
			BigDecimal highLast24Hours = (BigDecimal) b.getSerializable("decimal_highLast24Hours");
			listener.onEnvironment(estimatedTimestamp, eventFlags, currentTemperature, eventCount, lowLast24Hours, highLast24Hours);
		}
	}

	public void setListener(EnvironmentListener listener) {
		this.listener = listener;
		// A listener subscribes to message 201 and null unsubscribes. Clearing it with null
		// therefore also stops delivery from the handler.
		if (listener != null) {
			requestMessage(201);
		} else {
			cancelRequest(201);
		}
	}

}
