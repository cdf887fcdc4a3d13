/*
 * Shows the signed-in account's stored email and lets the user sign out. onCreate reads the email
 * once from shared preferences. logout_btn_click blanks that same "userEmail" entry and reopens
 * the login screen, so the entry is the only state the two methods share.
 */
package obrovio.com.wyth;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import obrovio.com.wyth.common.BaseActivity;
import obrovio.com.wyth.common.SharedPreferenceManager;

public class AccountActivity extends BaseActivity {
    private static final String TAG = AccountActivity.class.getSimpleName();
    private ImageView img_aa_logintype;
    private TextView text_aa_useremail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);
        setWindowCaptureStatus(getWindow());

        // The views are looked up after setContentView because findViewById returns null until the
        // layout is inflated.
        img_aa_logintype = (ImageView) findViewById(R.id.img_aa_logintype);
        text_aa_useremail = (TextView) findViewById(R.id.text_aa_useremail);

        // The default is an empty string, so a missing entry shows a blank email field instead of
        // failing.
        String userEmail = SharedPreferenceManager.getInstance().getSharedPre(this, "userEmail", "");
        text_aa_useremail.setText(userEmail);
    }

    //----------------------------------------------------------------------------------------------
    // 상단 백버튼 클릭
    //----------------------------------------------------------------------------------------------
    public void back_btn_click(View view){
        // This only closes this screen, and the activity below it on the back stack, if there is
        // one, shows again.
        finish();
    }

    //----------------------------------------------------------------------------------------------
    // 로그아웃 버튼 클릭
    //----------------------------------------------------------------------------------------------
    public void logout_btn_click(View view){
        // 사용자 정보 삭제
        SharedPreferenceManager.getInstance().setSharedPre(this, "userEmail", "");

        // 로그인 액티비티로 이동
        Intent intent = new Intent(this, LoginActivity.class);
        // Only "userEmail" is cleared. The login screen starts a new task, so back leaves the app
        // instead of returning to the signed-in screens.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }
}
