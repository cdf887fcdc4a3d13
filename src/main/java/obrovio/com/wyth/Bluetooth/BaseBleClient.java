/*
 * Wraps one GATT connection: connect opens it with the private callback. Each callback the stack
 * delivers off the main thread is reposted to the main looper and passed to the matching abstract
 * hook. The connected flag is set and cleared inside those posted runnables and by disconnect.
 * Subclasses talk to the device through enableNotification and writeCharacteristic. mBluetoothGatt
 * is null before connect and after disconnect.
 */
package obrovio.com.wyth.Bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.UUID;

/**
 * A GATT client: connects to a device and hands the stack's callbacks to the hooks a stick
 * implements, on the main looper, so the hooks and what they post may touch views.
 */
public abstract class BaseBleClient {
    /**
     * The standard Client Characteristic Configuration descriptor (0x2902), which a device reads
     * to decide whether to send notifications.
     */
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    protected final Context mContext;
    protected final Handler mHandler = new Handler(Looper.getMainLooper());
    protected BluetoothGatt mBluetoothGatt;
    private boolean connected;

    public BaseBleClient(Context context) {
        mContext = context;
    }

    public void connect(BluetoothDevice device) {
        // With autoConnect false, the stack tries the device directly now rather than waiting for
        // it in the background.
        mBluetoothGatt = device.connectGatt(mContext, false, callback);
    }

    /**
     * Closing releases the client and clearing the field makes a second call a no-op; connected is
     * cleared here rather than by waiting for a state callback.
     */
    public void disconnect() {
        if (mBluetoothGatt == null) return;
        mBluetoothGatt.disconnect();
        mBluetoothGatt.close();
        mBluetoothGatt = null;
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    /** Turns on the characteristic's notifications, on the phone and on the device. */
    protected boolean enableNotification(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        // Returns false on a null argument or when the phone-side enable fails.
        if (gatt == null || characteristic == null || !gatt.setCharacteristicNotification(characteristic, true)) return false;
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CCCD);
        // A characteristic without the descriptor counts as enabled by the phone-side step alone.
        if (descriptor == null) return true;
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        // The result only tells whether the write was started; its outcome comes later through
        // onDescriptorWrite.
        return gatt.writeDescriptor(descriptor);
    }

    protected boolean writeCharacteristic(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
        if (gatt == null || characteristic == null) return false;
        characteristic.setValue(value);
        return gatt.writeCharacteristic(characteristic);
    }

    protected abstract void onConnecting(BluetoothDevice device);

    protected abstract void onConnected(BluetoothDevice device);

    protected abstract void onDisconnecting();

    protected abstract void onDisconnected(BluetoothDevice device);

    protected abstract void onServicesDiscovered(List<BluetoothGattService> services);

    protected abstract void onCharacteristicWrite(BluetoothGattCharacteristic characteristic, int status);

    protected abstract void onCharacteristicRead(BluetoothGattCharacteristic characteristic, int status);

    protected abstract void onDescriptorWrite(BluetoothGattDescriptor descriptor, int status);

    protected abstract void onCharacteristicChanged(BluetoothGattCharacteristic characteristic);

    protected abstract void onReadRemoteRssi(int rssi, int status);

    private final BluetoothGattCallback callback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, int status, final int newState) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The status is not looked at; any state other than the three named ones, that
                    // is disconnected, clears connected.
                    switch (newState) {
                        case BluetoothProfile.STATE_CONNECTING:
                            onConnecting(gatt.getDevice());
                            break;
                        case BluetoothProfile.STATE_CONNECTED:
                            // Set before the hook, so onConnected already sees isConnected true;
                            // the discovery it starts reports through onServicesDiscovered.
                            connected = true;
                            onConnected(gatt.getDevice());
                            gatt.discoverServices();
                            break;
                        case BluetoothProfile.STATE_DISCONNECTING:
                            onDisconnecting();
                            break;
                        default:
                            connected = false;
                            onDisconnected(gatt.getDevice());
                    }
                }
            });
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt gatt, int status) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    BaseBleClient.this.onServicesDiscovered(gatt.getServices());
                }
            });
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, final int status) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    BaseBleClient.this.onCharacteristicWrite(characteristic, status);
                }
            });
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, final int status) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    BaseBleClient.this.onCharacteristicRead(characteristic, status);
                }
            });
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, final BluetoothGattDescriptor descriptor, final int status) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    BaseBleClient.this.onDescriptorWrite(descriptor, status);
                }
            });
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) {
            // Copied on the stack's thread and put back just before the hook, so a later
            // notification that overwrites the same characteristic object cannot change the bytes
            // this call sees.
            final byte[] value = characteristic.getValue().clone();
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    characteristic.setValue(value);
                    BaseBleClient.this.onCharacteristicChanged(characteristic);
                }
            });
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, final int rssi, final int status) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    BaseBleClient.this.onReadRemoteRssi(rssi, status);
                }
            });
        }
    };
}
