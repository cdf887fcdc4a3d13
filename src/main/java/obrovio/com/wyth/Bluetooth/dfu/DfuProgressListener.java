package obrovio.com.wyth.Bluetooth.dfu;

/** A simple interface that you can use to receive callbacks about state changes in the DFU process. */
public interface DfuProgressListener
{
	/**
	 * Callback of the upload progress.
	 *
	 * @param deviceAddress
	 *            the target device address
	 * @param percent
	 *            the current progress
	 * @param speed
	 *            the transfer speed
	 * @param avgSpeed
	 *            the average transfer speed
	 * @param currentPart
	 *            the index of the part being uploaded
	 * @param partsTotal
	 *            the number of parts
	 */
	void onProgressChanged(final String deviceAddress,
			final int percent,
			final float speed,
			final float avgSpeed,
			final int currentPart,
			final int partsTotal);

	/**
	 * Callback called when an error occurred.
	 *
	 * @param deviceAddress
	 *            the target device address
	 * @param error
	 *            the error number
	 * @param errorType
	 *            the type of error
	 * @param message
	 *            the detailed error message
	 */
	void onError(final String deviceAddress,
			final int error,
			final int errorType,
			final String message);

	/**
	 * Callback called when the service starts connecting to the remote device.
	 * 
	 * @param deviceAddress
	 *            the target device address
	 */
	void onDeviceConnecting(final String deviceAddress);

	/**
	 * Callback called when the service has connected to the remote device. Upload has not yet started.
	 *
	 * @param deviceAddress
	 *            the target device address
	 */
	void onDeviceConnected(final String deviceAddress);

	/**
	 * Method called when upload starting is initialized. Upload has not started yet.
	 *
	 * @param deviceAddress
	 *            the target device address
	 */
	void onDfuProcessStarting(final String deviceAddress);

	/**
	 * Method called when upload starts.
	 * 
	 * @param deviceAddress
	 *            the target device address
	 */
	void onDfuProcessStarted(final String deviceAddress);

	/**
	 * Callback called when the device needs to switch to bootloader mode.
	 * 
	 * @param deviceAddress
	 *            the target device address
	 */
	void onEnablingDfuMode(final String deviceAddress);

	/**
	 * Method called when file is being validated on target device.
	 * 
	 * @param deviceAddress
	 *            the target device address
	 */
	void onFirmwareValidating(final String deviceAddress);

	/**
	 * Callback called when disconnect signal has been sent to the remote peripheral.
	 * 
	 * @param deviceAddress
	 *            the target device address
	 */
	void onDeviceDisconnecting(final String deviceAddress);

	/**
	 * Callback called when service has disconnected from the remote peripheral.
	 * 
	 * @param deviceAddress
	 *            the target device address
	 */
	void onDeviceDisconnected(final String deviceAddress);

	/**
	 * Method called when the DFU process succeeds.
	 * 
	 * @param deviceAddress
	 *            the target device address
	 */
	void onDfuCompleted(final String deviceAddress);

	/**
	 * Method called when the DFU process is aborted.
	 * 
	 * @param deviceAddress
	 *            the target device address
	 */
	void onDfuAborted(final String deviceAddress);
}
