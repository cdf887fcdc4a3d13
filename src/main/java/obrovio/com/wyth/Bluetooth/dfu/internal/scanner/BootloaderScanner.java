package obrovio.com.wyth.Bluetooth.dfu.internal.scanner;

public interface BootloaderScanner{

	/**
	 * Interface fields are implicitly public static final and shared by every implementation.
	 */
	int ADDRESS_DIFF = 1;
	long TIMEOUT = 5000l;

	/**
	 * @param baseAddress address of peripheral in normal mode
	 * @return bootloader Bluetooth address
	 */
	String searchFor(String baseAddress);
}
