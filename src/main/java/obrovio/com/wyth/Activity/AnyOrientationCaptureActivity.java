package obrovio.com.wyth.Activity;

import com.journeyapps.barcodescanner.CaptureActivity;

/**
 * The barcode scanner's screen, which the manifest lets turn with the phone.
 */
public class AnyOrientationCaptureActivity extends CaptureActivity {
}
