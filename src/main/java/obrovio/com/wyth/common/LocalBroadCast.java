/*
 * Wraps LocalBroadcastManager with one fixed action so in-process components exchange typed
 * messages. Each registered receiver gets every message and tells them apart by the TYPE extra,
 * which holds the enum constant's name, with an optional payload under DATA.
 */
package obrovio.com.wyth.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Parcelable;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.Serializable;

public class LocalBroadCast {
	public static final String TAG = "Log.LocalBroadCast";

	public enum TYPE {
		USER_LOGIN_PROCESS,
	}

	public static final String Type = "TYPE";
	public static final String Data = "DATA";

	public static void registerReceiver(Context context, BroadcastReceiver receiver) {
		LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter("LocalBroadcast"));
	}

	public static void unregisterReceiver(Context context, BroadcastReceiver receiver) {
		LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
	}

	public static void sendMessage(Context context, TYPE type) {
		// Sends with no payload, so the DATA extra is absent.
		sendMessage(context, type, null);
	}

	public static void sendMessage(Context context, TYPE type, Object obj) {
		Intent intent = new Intent("LocalBroadcast");
		intent.putExtra(Type, type.toString());
		// The payload travels under DATA when it can be put in an intent.
		if (obj instanceof Serializable) intent.putExtra(Data, (Serializable) obj);
		else if (obj instanceof Parcelable) intent.putExtra(Data, (Parcelable) obj);

		// A payload that is null, or neither Serializable nor Parcelable, is left out without
		// error.
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}
}
