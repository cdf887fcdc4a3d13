/*
 * Shows a borderless, translucent dialog that dims the screen behind it and offers a gallery
 * button and a camera button. The caller supplies both click handlers; the constructor stores them
 * and onCreate attaches them once the layout is inflated.
 */
package obrovio.com.wyth.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import obrovio.com.wyth.R;

public class PictureChoiceDialog extends Dialog {

	private Button gallery, camera;
	private View.OnClickListener goGallery;
	private View.OnClickListener goCamera;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
		// FLAG_DIM_BEHIND is needed for dimAmount to have any effect. 0.8 dims the content behind
		// on a scale where 1 is fully dark.
		lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		lpWindow.dimAmount = 0.8f;
		getWindow().setAttributes(lpWindow);

		setContentView(R.layout.dialog_selectpicture);

		gallery = (Button) findViewById(R.id.go_gallery);
		camera = (Button) findViewById(R.id.go_camera);

		camera.setOnClickListener(goCamera);
		gallery.setOnClickListener(goGallery);

	}

	public PictureChoiceDialog(Context context, View.OnClickListener goGallery, View.OnClickListener goCamera) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		this.goGallery = goGallery;
		this.goCamera = goCamera;
	}

}
