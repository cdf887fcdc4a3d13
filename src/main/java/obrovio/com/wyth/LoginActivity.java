/*
 * Signs the user in with two chained GET requests made through tManager. Both results come back to
 * onTaskResult, which tells them apart by apiname. The "auth" result gives an auth key and id,
 * which are stored in Constants and shared preferences before the "login" request is sent. The
 * "login" result gives the profile image and nickname, then opens either the first-run screen or
 * the concert choice screen. Runtime permissions are requested on create, and the back key goes to
 * BackPressCloseHandler.
 */
package obrovio.com.wyth;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import obrovio.com.wyth.common.BackPressCloseHandler;
import obrovio.com.wyth.common.BaseActivity;
import obrovio.com.wyth.common.Constants;
import obrovio.com.wyth.common.SharedPreferenceManager;
import obrovio.com.wyth.dialog.SmtownLoginDialog;
import obrovio.com.wyth.http.HttpTaskManager;

public class LoginActivity extends BaseActivity implements HttpTaskManager.OnTaskResult {

    private static final String TAG = LoginActivity.class.getSimpleName();
    private BackPressCloseHandler backPressCloseHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        setWindowCaptureStatus(getWindow());

        // Registered before any request is sent, so that both results reach onTaskResult.
        tManager.setOnTaskResult(this);
        backPressCloseHandler = new BackPressCloseHandler(this);

        // Permissions are requested on every onCreate, whatever was granted or denied before.
        tedPermission();    // 권한 처리 함수

    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "onPause");
    }

    // 로그인 버튼 클릭 => 다이얼로그 생성하여 로그인 처리
    public void login_btn_click(View view){
        SmtownLoginDialog smtownLoginDialog = new SmtownLoginDialog(LoginActivity.this, LoginActivity.this,
                new SmtownLoginDialog.ICustomDialogEventListener() {
                    @Override
                    public void customDialogEvent(String authId, String email) {
                        // authId and email are passed through Uri.encode so characters such as '&'
                        // or '@' cannot break the query string; countryCD and langCD are appended
                        // as they are.
                        String apiUrl = "https://api.ticket-app.example/member/auth?auth_type=smtown&device="+"android"+"&auth_id="+Uri.encode(authId);
                        apiUrl += "&email="+Uri.encode(email);
                        apiUrl += "&locale="+countryCD;
                        apiUrl += "&lang="+langCD;

                        // The "auth" tag is the apiname that onTaskResult checks to pick the
                        // branch.
                        tManager.execute_Get(apiUrl, "auth");

                    }
                });
        smtownLoginDialog.show();

    }


    @Override
    public void onTaskResult(String result, String apiname) {
        // The indicator is hidden for every result, including a null one.
        hideIndicator();
        Log.d(TAG, "apiname == "+apiname);

        // A null result is treated like a network failure and gets the same httpError toast as a
        // parse error.
        if(result != null){
            try {
                JSONObject jsonObject = new JSONObject(result);
                String resultCode = jsonObject.get("code").toString();
                String message = jsonObject.get("message").toString();

                // The code "1" means success; any other code shows the server's message.
                if(resultCode.equals("1")){
                    JSONObject data =  (JSONObject) jsonObject.get("data");
                    // Any apiname other than "auth" is handled as the login response.
                    if (apiname.equals("auth")){    // auth_key 가져오기
                        Constants.USER_AUTHKEY = data.getString("auth_key");
                        Constants.USER_SMID = data.getString("id");
                        SharedPreferenceManager.getInstance().setSharedPre(LoginActivity.this, "authKey", Constants.USER_AUTHKEY);
                        SharedPreferenceManager.getInstance().setSharedPre(LoginActivity.this, "smId", Constants.USER_SMID);
                        // The auth key and id are stored first, and then the login URL is built
                        // and sent; its result comes back here with apiname "login".
                        String nextUrl = httpRequest_user_login();
                        tManager.execute_Get(nextUrl, "login");
                        return;
                    }else{
                        String picName = data.getString("profile_img");
                        String nickName = data.getString("nickname");

                        // The profile URL is built from the host, the sub path and the file name.
                        // Only the file name is saved in preferences.
                        Constants.USER_PROFILE_PATH = "https://api.ticket-app.example" + Constants.USER_PROFILE_SUB_PATH + picName;
                        Constants.USER_NICKNAME = nickName;
                        SharedPreferenceManager.getInstance().setSharedPre(LoginActivity.this, "userProfile", picName);
                        SharedPreferenceManager.getInstance().setSharedPre(LoginActivity.this, "userName", nickName);

                        // An empty "appFirstOpen" value means first use, which sends the user to
                        // UserInfoActivity. LoginActivity is not finished, so it stays on the back
                        // stack.
                        String first = SharedPreferenceManager.getInstance().getSharedPre(LoginActivity.this, "appFirstOpen", "");

                        Intent intent;
                        if (first.length() == 0){   // 0이면 최초 실행
                            intent = new Intent(LoginActivity.this, UserInfoActivity.class);
                        }else{  // 이미 이용한 적 있는 application
                            intent = new Intent(LoginActivity.this, ConcertChoiceActivity.class);
                        }
                        startActivity(intent);
                    }

                    return;
                }else{
                    Toast.makeText(LoginActivity.this, message, Toast.LENGTH_LONG).show();
                }

            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(LoginActivity.this, R.string.httpError, Toast.LENGTH_LONG).show();
            }
        }else{
            Toast.makeText(LoginActivity.this, R.string.httpError, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Two permission lists are used. From Android 12 (S) onward, the scan, advertise and connect
     * Bluetooth permissions are requested; below that, BLUETOOTH_ADMIN is requested instead.
     */
    private void tedPermission() {
        PermissionListener permissionListener = new PermissionListener() {
            @Override
            public void onPermissionGranted() {
                // 권한 허용 성공
                Log.d(TAG, "onPermissionGranted");
            }

            @Override
            public void onPermissionDenied(List<String> deniedPermissions) {
                // 권한 허용 실패
                Log.d(TAG, "onPermissionGranted");
                // A denial stores "n". A grant writes nothing, so an "n" saved earlier is not
                // cleared here.
                SharedPreferenceManager.getInstance().setSharedPre(LoginActivity.this, "permissionGranted", "n");
            }
        };

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            TedPermission.with(this)
                    .setPermissionListener(permissionListener)
                    .setRationaleMessage(getResources().getString(R.string.permission_2))
                    .setDeniedMessage(getResources().getString(R.string.permission_1))
                    .setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.CAMERA,
                            Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.BLUETOOTH,
                            Manifest.permission.BLUETOOTH_SCAN,
                            Manifest.permission.BLUETOOTH_ADVERTISE,
                            Manifest.permission.BLUETOOTH_CONNECT
                    )
                    .check();
        } else {
            TedPermission.with(this)
                    .setPermissionListener(permissionListener)
                    .setRationaleMessage(getResources().getString(R.string.permission_2))
                    .setDeniedMessage(getResources().getString(R.string.permission_1))
                    .setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.CAMERA,
                            Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.BLUETOOTH,
                            Manifest.permission.BLUETOOTH_ADMIN
                    )
                    .check();
        }
    }

    @Override
    public void onBackPressed() {
        // The back key goes to the handler instead of the default finish.
        backPressCloseHandler.onBackPressed();
    }

}
