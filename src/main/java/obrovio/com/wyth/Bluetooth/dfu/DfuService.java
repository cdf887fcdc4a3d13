package obrovio.com.wyth.Bluetooth.dfu;

import android.app.Activity;

/**
 * The implementation of {@link DfuBaseService}.
 */
public class DfuService extends DfuBaseService
{
	/**
	 * Supplies NotificationActivity as the notification target for the base service.
	 */
	@Override
	protected Class<? extends Activity> getNotificationTarget()
	{
		return NotificationActivity.class;
	}
}
