package obrovio.com.wyth.Bluetooth.dfu;

import android.app.Activity;

import no.nordicsemi.android.dfu.DfuBaseService;

import obrovio.com.wyth.ble.beatroFirmUpdateActivity;

/**
 * The implementation of {@link DfuBaseService}.
 */
public class DfuService extends DfuBaseService
{
	/**
	 * Supplies the firmware update screen as the notification target for the base service.
	 */
	@Override
	protected Class<? extends Activity> getNotificationTarget()
	{
		return beatroFirmUpdateActivity.class;
	}
}
