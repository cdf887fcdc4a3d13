/*
 * Downloads an image from a URL and shows it in a circular image view, with a spinner that cannot
 * be cancelled while loading. The URL is the first execute() argument. The bitmap is decoded in
 * the background, then set on the view 300 ms after onPostExecute, when the spinner is also
 * dismissed.
 */
package obrovio.com.wyth.Task;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.BufferedInputStream;
import java.net.URL;
import java.net.URLConnection;

import obrovio.com.wyth.R;

public class MyProfileImageTask extends AsyncTask<String, Void, Bitmap> {

    CircleImageView mcircleImageView;
	private Context mContext;
    private ProgressDialog mProgress;

    public MyProfileImageTask(Context context, CircleImageView circleImageView){
    	mcircleImageView = circleImageView;
    	mContext = context;
    	// Built here and only shown in onPreExecute; the delayed runnable dismisses it and clears
    	// the field.
    	mProgress = new ProgressDialog(mContext, R.style.pro_trans);
    }

    @Override
    protected void onPreExecute() {
    	mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    	mProgress.setCancelable(false);
    	mProgress.show();
        super.onPreExecute();
    }

    @Override
	protected Bitmap doInBackground(String... params) {
	
		// Only params[0] is used; execute() with no arguments throws
		// ArrayIndexOutOfBoundsException in the background.
		return GetImageFromURL(params[0]);
	}

    @Override
    protected void onPostExecute(final Bitmap bitmap) {
        super.onPostExecute(bitmap);
        // new Handler() binds to the calling thread's Looper, and onPostExecute runs on the UI
        // thread, so the view update also runs there. A null bitmap from a failed download is
        // still set, which clears the view.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mcircleImageView.setImageBitmap(bitmap);
                mProgress.dismiss();
                mProgress = null;
            }
        },300);
    }

	/**
	 * 이미지링크 변환
	 */
	
	private Bitmap GetImageFromURL(String strImageUrl) {
		Bitmap imgBitmap = null;
		try {
			URL url = new URL(strImageUrl);
			URLConnection conn = url.openConnection();
			conn.connect();
			int nSize = conn.getContentLength();
			// When Content-Length is missing, getContentLength() returns -1, and the buffer takes
			// a default size.
			BufferedInputStream bis = new BufferedInputStream(
					conn.getInputStream(), nSize > 0 ? nSize : 8192);
			// decodeStream returns null when the data is not a decodable image; any exception
			// above also leaves imgBitmap null.
			imgBitmap = BitmapFactory.decodeStream(bis);
			bis.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return imgBitmap;
	}
}
