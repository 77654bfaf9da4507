/*
 * Receives HDMI plug broadcasts, stores the plugged state on the app instance and passes it to a
 * single static listener if one is set. Intents with any other action are ignored.
 */
package nz.co.obretor.ondemand.support.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Objects;

import nz.co.obretor.ondemand.OnDemandApp;

/**
 * A broadcast receiver that listens for changes to a HDMI connection state.
 */
public final class HdmiListener extends BroadcastReceiver {

	public static HdmiStateListener stateListener;

	public interface HdmiStateListener {
		void onStateChanged(boolean isConnected);
	}

	public static final class HdmiListenerCompanion {
		private HdmiListenerCompanion() { }
	}

	public static final HdmiListenerCompanion companion = new HdmiListenerCompanion();

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Objects.equals(intent.getAction(), "android.intent.action.HDMI_PLUGGED")) {
			// A missing extra counts as unplugged.
			boolean isPlugged = intent.getBooleanExtra("state", false);
			OnDemandApp.instance.hdmiConnected = isPlugged;
			// Read once into a local so the null check and the call use the same listener, even if
			// the static field changes in between.
			HdmiStateListener listener = stateListener;

			if (listener != null) {
				listener.onStateChanged(isPlugged);
			}
		}
	}

}
