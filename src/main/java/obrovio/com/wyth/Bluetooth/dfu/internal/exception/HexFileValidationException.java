package obrovio.com.wyth.Bluetooth.dfu.internal.exception;

import java.io.IOException;

/**
 * The exception that is thrown when an error occurs.
 */
public class HexFileValidationException extends IOException {

	/**
	 * An IOException subclass, so any handler already written for I/O failures also catches it.
	 */
	private static final long serialVersionUID = -6467104024030837875L;

	/**
	 * Constructs an IOException with the specified detail message.
	 *
	 * @param message
	 *            The detail message (which is saved for later retrieval by the {@link #getMessage()} method)
	 */
	public HexFileValidationException(String message) {

		super(message);
	}
}
