package obrovio.com.wyth.Bluetooth.dfu.internal.exception;

import java.io.IOException;

/**
 * The exception that is thrown when an error occurs.
 */
public class SizeValidationException extends IOException {

	/**
	 * An IOException subclass, so it propagates through handlers written for ordinary I/O errors.
	 */
	private static final long serialVersionUID = -6467104024030837875L;

	/**
	 * Constructs an IOException with the specified detail message.
	 *
	 * @param message
	 *            The detail message (which is saved for later retrieval by the {@link #getMessage()} method)
	 */
	public SizeValidationException(String message) {

		super(message);
	}
}
