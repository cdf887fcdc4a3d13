/*
 * Keeps the BLE play activity and, on construction, builds five command byte arrays from
 * BleProtocol: four from SetColor with three numeric arguments and one from SetWhite(0). Its
 * background step does no work and returns null.
 */
package obrovio.com.wyth.Task;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.os.AsyncTask;

import obrovio.com.wyth.Bluetooth.BlePlayActivity;
import obrovio.com.wyth.Bluetooth.BleProtocol;

public class BleConnectTask extends AsyncTask<Void, Void, Void> {
	private BlePlayActivity mblePlayActivity;
	boolean check = false;
	BleProtocol bleProtocol=new BleProtocol();

	/**
	 * Filled in the constructor, in order from arr to arr4.
	 */
	byte [] arr;
	byte [] arr1;
	byte [] arr2;
	byte [] arr3;
	byte [] arr4;
	

	public BleConnectTask(BlePlayActivity blePlayActivity, Activity activity,BluetoothDevice m_bluetoothdevice) {

		mblePlayActivity = blePlayActivity;

		 arr=bleProtocol.SetColor(255, 255, 0);
		 arr1=bleProtocol.SetColor(0, 255, 0);
		 arr2=bleProtocol.SetColor(0, 0, 255);
		 arr3=bleProtocol.SetColor(255, 0, 0);
		 arr4=bleProtocol.SetWhite(0);		
		
	}

	@Override
	protected Void doInBackground(Void... params) {
		return null;

	}

}
