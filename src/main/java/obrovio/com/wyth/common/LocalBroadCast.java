package obrovio.com.wyth.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class LocalBroadCast {
	public static final String TAG = "Log.LocalBroadCast";

	public enum TYPE {
		USER_LOGIN_PROCESS,
	}

	public static final String Type = "TYPE";

	/**
	 * Every message uses the single action "LocalBroadcast", so a receiver gets all types and must
	 * branch on the TYPE extra.
	 */
	public static void registerReceiver(Context context, BroadcastReceiver receiver) {
		LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter("LocalBroadcast"));
	}

	public static void unregisterReceiver(Context context, BroadcastReceiver receiver) {
		LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
	}

	public static void sendMessage(Context context, TYPE type) {
		sendMessage(context, type, null);
	}

	public static void sendMessage(Context context, TYPE type, Object obj) {
		Intent intent = new Intent("LocalBroadcast");
		// The enum name travels as a string, so receivers compare against the TYPE value's
		// toString(). Delivery stays inside this process.
		intent.putExtra(Type, type.toString());

		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}
}
