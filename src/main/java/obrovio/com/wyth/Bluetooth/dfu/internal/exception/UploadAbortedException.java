package obrovio.com.wyth.Bluetooth.dfu.internal.exception;

/**
 * The exception that is thrown when an error occurs.
 */
public class UploadAbortedException extends Exception {

	/**
	 * A checked Exception rather than an IOException, so I/O handlers do not catch it.
	 */
	private static final long serialVersionUID = -6901728550661937942L;
}
