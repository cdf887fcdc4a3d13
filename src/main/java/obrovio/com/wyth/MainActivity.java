/*
 * Runs the launch screen: it saves a push registration token in the background and, 1.5 seconds
 * after creation, asks the server for system settings. That reply either raises an emergency or
 * update dialog, or hands over to next_process. next_process opens the login screen or, when an
 * e-mail is saved and the check passed, sends a login request through tManager. The login reply
 * comes back to onTaskResult, which saves the member's profile picture and nickname and picks the
 * next screen from the stored appFirstOpen value. Access keys and the update status are written to
 * static Constants fields.
 */
package obrovio.com.wyth;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.iid.InstanceID;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import obrovio.com.wyth.common.BaseActivity;
import obrovio.com.wyth.common.Constants;
import obrovio.com.wyth.common.SharedPreferenceManager;
import obrovio.com.wyth.http.HttpTaskManager;

public class MainActivity extends BaseActivity implements HttpTaskManager.OnTaskResult {
    private static final String TAG = MainActivity.class.getSimpleName();

    private BroadcastReceiver mReceiver = null;

    /**
     * Passed to InstanceID.getToken as the sender whose token is requested.
     */
    String senderId="YOUR_GCM_SENDER_ID";
    private BroadcastReceiver gcmBR;

    /**
     * Created anew by each sendRequest call and kept here so onDestroy can stop it; it stays null
     * until the delayed request has run, hence the null check there.
     */
    public RequestQueue requestQueue=null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        setWindowCaptureStatus(getWindow());

        // Routes replies of requests sent through tManager, such as the login request from
        // next_process, to onTaskResult below.
        tManager.setOnTaskResult(this);

        // The Handler is built on the main thread, so sendRequest runs there 1500 ms later and the
        // splash layout shows for that time before the check starts.
        new Handler().postDelayed(new splashhandler(),1500);

        // The permission is only asked for on API level S and later, where BLUETOOTH_CONNECT is a
        // runtime permission, with request code 2. The request does not wait for an answer, so
        // regist and the delayed request go on at once.
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED && android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
            ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.BLUETOOTH_CONNECT}, 2);
        }

        regist();
    }

    /**
     * Runnable for the delayed post; its only job is to start sendRequest.
     */
    class splashhandler implements Runnable{
        public void run(){
            sendRequest();
        }
    }

    /**
     * Fetches the registration token off the main thread, because InstanceID.getToken blocks on
     * network work, and saves it under the fcmToken key.
     */
    private void regist(){
        AsyncTask<Void, Void, String> asyncTask = new AsyncTask<Void, Void, String>() {
            //백그라운드작업수행-비동기적 처리작업
            @Override
            protected String doInBackground(Void... params) {
                Log.d(TAG,"");
                // On success msg holds the token text, on IOException the error text; it is only
                // returned, and nothing is saved when the call fails.
                String msg = "";
                try {

                    InstanceID instanceId = InstanceID.getInstance(getApplicationContext());
                    //gcm정보가져옴
                    String regId = instanceId.getToken(senderId, "GCM", null);

                    msg = "Device registered, registration ID= " + regId;
                    Log.d(TAG, msg);

                    SharedPreferenceManager.getInstance().setSharedPre(MainActivity.this,"fcmToken",regId);

                }catch (IOException ex){
                    msg = "Error :"+ex.getMessage();
                }
                return msg;

            }
        };
        // Runs on the AsyncTask default executor; the three nulls fill the Void varargs.
        asyncTask.execute(null,null,null);
    }


    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG,"onPause");
    }

    @Override
    protected void onDestroy() {
        // The system request's queue ends with this screen; a recreated splash sends its own.
        if (requestQueue != null) requestQueue.stop();
        super.onDestroy();
    }

    /**
     * Asks the server for system settings and decides whether the app may go on. Any failure,
     * whether a network error, a code other than "1" or malformed JSON, ends in next_process(1),
     * which always opens the login screen.
     */
    public void sendRequest(){
        String url = "https://concerts.example/service/system?device="+"android";


        requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            Log.d(TAG,url);
                            JSONObject responsObj = new JSONObject(response);

                            // A code of "1" is success; the data object then carries the access
                            // credentials and the server's version numbers.
                            String code = responsObj.get("code").toString();
                            String message = responsObj.get("message").toString();

                            if (code.equals("1")) {
                                JSONObject jsonObject = (JSONObject) responsObj.get("data");

                                // The access id and key are kept in static Constants fields rather
                                // than in preferences.
                                Constants.ACCESS_ID=jsonObject.get("access_id").toString();
                                Constants.ACCESS_KEY=jsonObject.get("access_key").toString();
                                String serverMajorVer=jsonObject.get("major_version").toString();
                                String serverMinorVer=jsonObject.get("minor_version").toString();

                                // Example: major "2" and minor "4.1" give "2.4.1", which is saved
                                // as serverVer and put into the update message below.
                                String serverVer=serverMajorVer+"."+serverMinorVer;
                                SharedPreferenceManager.getInstance().setSharedPre(MainActivity.this,"serverVer",serverVer);
                                String appVer=null;

                                try {
                                    PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                                    appVer = pInfo.versionName;
                                } catch (PackageManager.NameNotFoundException e) {

                                }

                                String alertMent=String.format(getResources().getString(R.string.appupdatement),serverVer);

                                // An emergency notice takes priority. Its title and contents are
                                // shown with flag 0, and neither the version comparison nor
                                // next_process runs from this branch.
                                if(jsonObject.has("emergency")){
                                    jsonObject=(JSONObject)jsonObject.get("emergency");
                                    String title_value=jsonObject.get("title").toString();
                                    String ment_value=jsonObject.get("contents").toString();
                                    basic_alert_dialog(title_value,ment_value,false,0);
                                }else{

                                    // Expects the app versionName to have three dot-separated
                                    // parts and the server minor version two; the major numbers
                                    // are compared as integers first.
                                    String[] appVerArr=appVer.split("[.]");
                                    String[] serverVerArr=serverMinorVer.split("[.]");
                                    int majorVerInt=Integer.valueOf(appVerArr[0]);
                                    int serverMajorVerInt=Integer.valueOf(serverMajorVer);
                                    if(majorVerInt==serverMajorVerInt){
                                        String appFinalVer="";
                                        String appVer1=appVerArr[1];
                                        String appVer2=appVerArr[2];

                                        // Each part is padded to two digits so that joining keeps
                                        // place value. App "2.3.15" gives "03"+"15" = 315, and
                                        // server minor "4.1" gives "04"+"01" = 401.
                                        if(appVer1.length()==1){
                                            appVer1="0"+appVer1;
                                        }
                                        if(appVer2.length()==1){
                                            appVer2="0"+appVer2;
                                        }
                                        appFinalVer=appVer1+appVer2;

                                        String serverVer1=serverVerArr[0];
                                        String serverVer2=serverVerArr[1];

                                        if(serverVer1.length()==1){
                                            serverVer1="0"+serverVer1;
                                        }
                                        if(serverVer2.length()==1){
                                            serverVer2="0"+serverVer2;
                                        }

                                        String serverFinalVer=serverVer1+serverVer2;

                                        int appFinalVerInt=Integer.valueOf(appFinalVer);
                                        int serverFinalVerInt=Integer.valueOf(serverFinalVer);

                                        // In the example 315 < 401, so the update status becomes 1
                                        // and the update dialog opens with flag 1; an equal or
                                        // newer app goes on to next_process(0).
                                        if(appFinalVerInt<serverFinalVerInt){
                                            Constants.APP_UPDATE_STATUS=1;
                                            basic_alert_dialog(getResources().getString(R.string.alert),alertMent,false,1);
                                        }else{
                                            next_process(0);
                                        }

                                    }else{
                                        // A different major number, older or newer, raises the
                                        // same update dialog with flag 1, here without setting
                                        // APP_UPDATE_STATUS.
                                        basic_alert_dialog(getResources().getString(R.string.alert),alertMent,false,1);
                                    }
                                }
                            }else{
                                next_process(1);
                            }
                        }catch (JSONException e){
                            e.printStackTrace();
                            next_process(1);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                next_process(1);
            }
        });

        requestQueue.add(stringRequest);
        // Once the request finishes, with success or error, Volley's whole cache is cleared, so a
        // later system request is not answered from a stored copy.
        requestQueue.addRequestFinishedListener(new RequestQueue.RequestFinishedListener<Object>() {
            @Override
            public void onRequestFinished(Request<Object> request) {
                System.out.print("==== cache clear");
                requestQueue.getCache().clear();
            }
        });
    }



    /**
     * Handles replies from tManager. A null result, a code other than "1" or unparsable JSON all
     * send the user to login through next_process(1). Only replies whose apiname is not
     * "/service/system", such as the "login" request, store profile data and move on.
     */
    @Override
    public void onTaskResult(String result,String apiname) {
        hideIndicator();
        Log.d(TAG,"apiname == "+apiname+"\nontaskresult ===>"+result);
        if(result!=null){
            try {
                JSONObject responsObj = new JSONObject(result);
                String code = responsObj.get("code").toString();
                String message = responsObj.get("message").toString();

                if (code.equals("1")) {
                    JSONObject jsonObject = (JSONObject) responsObj.get("data");

                    if(!apiname.equals("/service/system")){
                        String userProfile=jsonObject.getString("profile_img");
                        String userNickName=jsonObject.getString("nickname");

                        // The profile URL is the site root, then USER_PROFILE_SUB_PATH, then the
                        // file name returned by the server.
                        Constants.USER_PROFILE_PATH="https://concerts.example"+Constants.USER_PROFILE_SUB_PATH+userProfile;
                        Constants.USER_NICKNAME=userNickName;

                        SharedPreferenceManager.getInstance().setSharedPre(MainActivity.this,"userProfile",userProfile);
                        SharedPreferenceManager.getInstance().setSharedPre(MainActivity.this,"userName",userNickName);

                        String appFirstOpen=SharedPreferenceManager.getInstance().getSharedPre(MainActivity.this,"appFirstOpen","");



                        Intent intent;
                        // The appFirstOpen value picks the next screen. An empty value (the
                        // default when never saved) or "profile" opens UserInfoActivity, and
                        // "artistChoice" opens ArtistChoiceActivity with BACK_BTN_HIDDEN set to
                        // "y". Any other value opens ConcertChoiceActivity with ACT_FLAG
                        // "back_main".
                        if(appFirstOpen.length()==0 || appFirstOpen.equals("profile")){
                            intent=new Intent(MainActivity.this,UserInfoActivity.class);
                        }else{
                            if(appFirstOpen.equals("artistChoice")){
                                intent=new Intent(MainActivity.this,ArtistChoiceActivity.class);
                                intent.putExtra(Constants.BACK_BTN_HIDDEN,"y");
                            }else{
                                intent=new Intent(MainActivity.this,ConcertChoiceActivity.class);
                                intent.putExtra(Constants.ACT_FLAG,"back_main");
                            }
                        }
                        startActivity(intent);
                    }

                } else {
                    next_process(1);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                next_process(1);
            }
        }else{
            next_process(1);
        }
    }

    /**
     * Flag 1 forces the login screen. Flag 0 tries an automatic login, but only when a user e-mail
     * has been saved, and its reply arrives in onTaskResult under apiname "login".
     */
    public void next_process(int flag){
        String userEmail=SharedPreferenceManager.getInstance().getSharedPre(this,"userEmail","");

        if(userEmail.length()==0||flag==1){
            Intent intent=new Intent(MainActivity.this,LoginActivity.class);
            startActivity(intent);
        }else{
            String getUrl=httpRequest_user_login();
            tManager.execute_Get(getUrl,"login");
        }
    }

}
