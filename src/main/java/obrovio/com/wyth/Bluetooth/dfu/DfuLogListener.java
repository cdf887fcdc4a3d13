package obrovio.com.wyth.Bluetooth.dfu;

/**
 * Receives DFU log messages, each tagged with the device address.
 */
public interface DfuLogListener {

	/**
	 * Callback of the log event.
	 *
	 * @param deviceAddress
	 *            the target device address
	 * @param level
	 *            the logging level
	 * @param message
	 *            the message to be saved to the log.
	 */
	void onLogEvent(final String deviceAddress, final int level, String message);

}
