/*
 * Runs a Bluetooth LE device scan and reports each sighting, along with start and stop, to a
 * single Listener. The constructor picks the scan API once: if the adapter gives a
 * BluetoothLeScanner, the API 21 scanner is used, otherwise the legacy adapter scan is used.
 * startScan can arm an optional timeout on a Handler, which stops the scan and reports
 * onStopped(true). stopScan reports onStopped(false) and clears every pending Handler task. The
 * mScanning flag gates both methods so repeated calls do nothing.
 */
package obrovio.com.wyth.Bluetooth;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

@TargetApi(21)
public class BtScanner {
    private static final String TAG = "Scanner";

    public interface Listener {
        void onStarted();
        void onStopped(boolean timeout);
        void onLeScan(BluetoothDevice device, int rssi);
    }

    private BluetoothLeScanner mBluetoothLeScanner;
    private final BluetoothAdapter mBtAdapter;
    private boolean mScanning;
    /**
     * The no-argument Handler binds to the constructing thread's Looper, so timeout tasks and
     * their listener calls run on that thread.
     */
    private final Handler mHandler = new Handler();
    private final Listener mListener;

    /**
     * Legacy callback used when mBluetoothLeScanner is null. The raw scan record is dropped and
     * only device and RSSI are forwarded.
     */
    private BluetoothAdapter.LeScanCallback mScanCallbackOld = new BluetoothAdapter.LeScanCallback() {
        @Override public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            mListener.onLeScan(device, rssi);
        }
    };

    private ScanCallback mScanCallback = new ScanCallback() {
        @Override public void onScanResult(int callbackType, ScanResult result) {
            mListener.onLeScan(result.getDevice(), result.getRssi());
        }
    };

    public BtScanner(Context context, Listener listener) {
        mListener = listener;
        mBtAdapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        // Below API 21 the field stays null, and that null is what selects the legacy branch in
        // startScan and stopScan.
        if (android.os.Build.VERSION.SDK_INT >= 21) mBluetoothLeScanner = mBtAdapter.getBluetoothLeScanner();
    }

    public boolean isScanning() {
        return mScanning;
    }

    /**
     * stopTimeout is a delay in milliseconds, and zero or a negative value means the scan runs
     * until stopScan. A call while already scanning is ignored, so the first timeout stays in
     * force.
     */
    public void startScan(int stopTimeout) {
        if (!mScanning) {
            Log.i(TAG, "~ Starting Scan");
            if (mBluetoothLeScanner == null) { // Android API <= 20
                // Run timer if timeout time was given
                if (stopTimeout > 0) {
                    mHandler.postDelayed(new Runnable() {
                        @Override public void run() {
                            // The check covers an earlier stopScan whose cleanup did not run
                            // first, so onStopped is never reported twice for one scan.
                            if (mScanning) {
                                Log.i(TAG, "~ Stopping Scan (timeout)");
                                mScanning = false;
                                mBtAdapter.stopLeScan(mScanCallbackOld);
                                mListener.onStopped(true);
                            }
                        }
                    }, stopTimeout);
                }
                // Start legacy scan
                mScanning = true;
                mBtAdapter.startLeScan(mScanCallbackOld);
                mListener.onStarted();
            } else { // Android API >= 21
                // Run timer if timeout time was given
                if (stopTimeout > 0) {
                    mHandler.postDelayed(new Runnable() {
                        @Override public void run() {
                            if (mScanning) {
                                Log.i(TAG, "~ Stopping Scan (timeout)");
                                mScanning = false;
                                mBluetoothLeScanner.stopScan(mScanCallback);
                                mListener.onStopped(true);
                            }
                        }
                    }, stopTimeout);
                }
                // Start lollipop scan
                mScanning = true;
                mBluetoothLeScanner.startScan(mScanCallback);
                mListener.onStarted();
            }
        }
    }

    public void stopScan() {
        if (mScanning) {
            Log.i(TAG, "~ Stopping Scan");
            mScanning = false;
            if (mBluetoothLeScanner == null)
                mBtAdapter.stopLeScan(mScanCallbackOld);
            else
                mBluetoothLeScanner.stopScan(mScanCallback);
            mListener.onStopped(false);
            // Removing all callbacks cancels the pending timeout, so it cannot stop a later scan
            // started before the old deadline.
            mHandler.removeCallbacksAndMessages(null);
        }
    }

}
