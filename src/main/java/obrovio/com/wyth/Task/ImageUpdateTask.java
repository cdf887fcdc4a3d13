/*
 * Uploads the locally stored profile picture to the server as a multipart PNG form, then rewrites
 * the stored profile image fields with server URLs. onPreExecute shows a spinner on the UI thread
 * that the user cannot cancel. doInBackground reads the id, auth key and image path from the
 * application's ProfileDBHelper, and onPostExecute dismisses the spinner. When the upload works
 * and the reply has a "data" object, the image and image type are stored as absolute server URLs
 * and a local broadcast announces the new picture.
 */
package obrovio.com.wyth.Task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.UnknownHostException;

import org.json.JSONException;
import org.json.JSONObject;

import obrovio.com.wyth.App.WythApplication;
import obrovio.com.wyth.Network.request.APIType;
import obrovio.com.wyth.Network.request.AbsRequest;
import obrovio.com.wyth.Pref.ProfileDBHelper;
import obrovio.com.wyth.R;

public class ImageUpdateTask extends AsyncTask<String, Void, Void> {
    private static final MediaType MEDIA_TYPE_PNG = MediaType.parse("image/png");
    private static final String IMGUR_CLIENT_ID = "...";
    private final OkHttpClient client;

    private Context mContext;
    private ProgressDialog mProgress;

    public ImageUpdateTask(Context context){
        mContext = context;
        client = new OkHttpClient();
    }

    @Override
    protected void onPreExecute() {
        // onPreExecute runs on the UI thread, so the dialog is built and shown there;
        // setCancelable(false) keeps it up until onPostExecute removes it.
        mProgress = new ProgressDialog(mContext, R.style.pro_trans);
        mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgress.setCancelable(false);
        mProgress.show();
        super.onPreExecute();
    }

    private String getBaseUrl() {
        // The endpoint is the server base URL followed by the profile image upload path;
        // doInBackground appends the query string to it.
        return AbsRequest.SERVER_URL + APIType.MEMBER_PROFILE_UP_IMAGE.getURL();
    }

    @Override
    protected Void doInBackground(String... params) {
        WythApplication app = (WythApplication)mContext.getApplicationContext();
        ProfileDBHelper profileDBHelper = app.getProfileDBHelper();
        // Credentials go in the query string, not the form body, and are not URL-encoded: id 42
        // and key abc give "?id=42&auth_key=abc".
        String get = "?id="+profileDBHelper.getId()+"&auth_key="+profileDBHelper.getAuth_key();

        ProfileDBHelper dbHelper = app.getProfileDBHelper();
        // The stored profile image value is used as a local file path; if no file exists there,
        // nothing is uploaded and the task just finishes.
        File file = new File(dbHelper.getProfile_img());
        if (file.exists()) {
            JSONObject object = uploadImage(getBaseUrl()+get, file.toString());
            // A null result means uploadImage caught an error; the stored profile fields are then
            // left as they were.
            if (object == null) {
                return null;
            }

            try {
                // The server returns a path under "data", and SERVER_URL is prefixed to it:
                // "/img/p.png" becomes SERVER_URL + "/img/p.png".
                String profile_img_url = object.getJSONObject("data").getString(AbsRequest.Key.PROFILE_IMG_URL.get());
                dbHelper.setProfile_img(AbsRequest.SERVER_URL+profile_img_url);
                String profile_img_type = object.getJSONObject("data").getString(AbsRequest.Key.PROFILE_IMG_TYPE.get());
                // Unlike the image URL, a "/" is put between the server URL and the type value.
                dbHelper.setProfile_img_type(AbsRequest.SERVER_URL+"/"+profile_img_type);

                // Reached only after both fields are stored; if reading the type throws, the image
                // URL is already saved but the type is not, and no broadcast goes out.
                app.sendLocalBroadcast("wyth.local.broadcast.update.pic", null);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void s) {
        super.onPostExecute(s);

        // Dismisses only a dialog still on screen; clearing the field makes a second pass do
        // nothing.
        if (mProgress != null && mProgress.isShowing()) {

            mProgress.dismiss();
            mProgress = null;
        }
    }
    /**
     * Posts the file in form field upload_profile_img as "profile.png", labelled image/png
     * whatever its real format, and parses the whole response body as JSON. execute() blocks, so
     * this must run off the main thread.
     */
    public static JSONObject uploadImage(String URL_UPLOAD_IMAGE, String sourceImageFile){
        try {
            File sourceFile = new File(sourceImageFile);

            RequestBody requestBody = new MultipartBuilder()
                    .type(MultipartBuilder.FORM)
                    .addFormDataPart("upload_profile_img", "profile.png",
                            RequestBody.create(MEDIA_TYPE_PNG, sourceFile))
                    .build();



            Request request = new Request.Builder()
                    .url(URL_UPLOAD_IMAGE)
                    .post(requestBody)
                    .build();

            // A new client is built on each call, since a static method cannot reach the
            // instance's client field.
            OkHttpClient client = new OkHttpClient();
            Response response = client.newCall(request).execute();

            // The body is parsed whatever the HTTP status, so an error reply that is valid JSON
            // still comes back as an object.
            return new JSONObject(response.body().string());
        }catch (UnknownHostException | UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Every failure, whether network, I/O or a non-JSON body, is logged and ends here as null.
        return null;
    }

}
