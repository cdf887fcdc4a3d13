/*
 * Drives the profile screen: it preloads the stored name and shows the current picture. The text
 * watcher keeps isNickNameChange and the save button in step with the field. Saving checks the
 * length and pattern, then either asks the server about duplicates or sends the profile at once.
 * onTaskResult sends the profile once the duplicate check answers "1". The picture goes from
 * camera or gallery through a crop and a resize into tempFile, which the send uses.
 */
package obrovio.com.wyth;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.soundcloud.android.crop.Crop;

import org.json.JSONException;
import org.json.JSONObject;

import obrovio.com.wyth.common.BackPressCloseHandler;
import obrovio.com.wyth.common.BaseActivity;
import obrovio.com.wyth.common.Constants;
import obrovio.com.wyth.common.ImageResizeUtils;
import obrovio.com.wyth.common.SharedPreferenceManager;
import obrovio.com.wyth.http.HttpTaskManager;

/**
 * First-run profile: nickname and picture. A changed nickname is checked for duplicates first;
 * then HttpMultiPart("userInfo") sends both, and its result opens the artist choice.
 */
public class UserInfoActivity extends BaseActivity implements HttpTaskManager.OnTaskResult {
    private static final String TAG = UserInfoActivity.class.getSimpleName();

    private Button btn_uia_save;
    private EditText edit_uia_nickname;
    private TextView text_uia_nick_ment;
    private ImageView img_uia_user_pic;
    private BackPressCloseHandler backPressCloseHandler;
    /**
     * Decides in save_btn_click whether the duplicate check runs before sending.
     */
    boolean isNickNameChange = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userinfo);
        setWindowCaptureStatus(getWindow());
        // Records that first-run setup has reached the profile stage.
        SharedPreferenceManager.getInstance().setSharedPre(this, "appFirstOpen", "profile");
        backPressCloseHandler = new BackPressCloseHandler(this);
        // Results of tManager requests come back to onTaskResult.
        tManager.setOnTaskResult(this);

        edit_uia_nickname = (EditText) findViewById(R.id.edit_uia_nickname);
        text_uia_nick_ment = (TextView) findViewById(R.id.text_uia_nick_ment);
        btn_uia_save = (Button) findViewById(R.id.btn_uia_save);
        img_uia_user_pic = (ImageView) findViewById(R.id.img_uia_user_pic);
        setCircleImageGlide(Constants.USER_PROFILE_PATH, img_uia_user_pic, R.drawable.profile_photo_default);

        edit_uia_nickname.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit brings the hint back to its plain grey text, which clears a red "in
                // use" warning.
                text_uia_nick_ment.setTextColor(Color.parseColor("#40ffffff"));
                text_uia_nick_ment.setText(R.string.nicknameConstraints);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only a nickname other than the one the server gave at login is sent.
                isNickNameChange = s.length() > 0 && !s.toString().equals(Constants.USER_NICKNAME);
                // The save button only looks selected while there is text; it can still be pressed
                // when empty.
                btn_uia_save.setSelected(s.length() > 0);
            }
        });
        // setText fires the watcher, so the flag and the button already match the preloaded name.
        edit_uia_nickname.setText(SharedPreferenceManager.getInstance().getSharedPre(this, "userName", ""));
    }

    public void pic_btn_click(View v) {
        pic_choice_dialog();
    }

    public void save_btn_click(View v) {
        String nickName = edit_uia_nickname.getText().toString();
        // Names shorter than 2 characters are refused before any request.
        if (nickName.length() < 2) {
            Toast.makeText(this, R.string.inputNicknameEditHint, Toast.LENGTH_LONG).show();
            return;
        }
        // Any match of pattern refuses the name.
        if (pattern.matcher(nickName).find()) {
            Toast.makeText(this, R.string.notSpecialCharacter, Toast.LENGTH_LONG).show();
            return;
        }
        // A changed name waits for the duplicate check. An unchanged name is sent with an empty
        // nickname, and the picture goes alone.
        if (isNickNameChange) {
            tManager.execute_Get("https://concerts.example/member/duplicate-nickname?nickname=" + nickName, "/member/duplicate-nickname");
        } else {
            HttpMultiPart("userInfo", "", tempFile);
        }
    }

    @Override
    public void onTaskResult(String result, String apiname) {
        Log.d(TAG, "apiname == " + apiname + "\nontaskresult ===>" + result);
        // A null result means the request itself failed.
        if (result == null) {
            Toast.makeText(this, R.string.httpError, Toast.LENGTH_LONG).show();
            return;
        }
        try {
            JSONObject responsObj = new JSONObject(result);
            String code = responsObj.get("code").toString();
            // "1" means the name is free, so the profile is sent now with the typed name.
            if (code.equals("1")) {
                HttpMultiPart("userInfo", edit_uia_nickname.getText().toString(), tempFile);
            } else if (code.equals("-23")) {//-23 닉네임 사용중
                Toast.makeText(this, R.string.nickInUse, Toast.LENGTH_LONG).show();
                text_uia_nick_ment.setTextColor(Color.RED);
                text_uia_nick_ment.setText(R.string.nickInUse);
            } else {
                // Other codes show the server's message. If the reply has no "message", a
                // JSONException falls to the generic error below.
                Toast.makeText(this, responsObj.get("message").toString(), Toast.LENGTH_LONG).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.httpError, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or crop deletes the half-made temp file. The reference is cleared only
        // if the delete worked.
        if (resultCode != Activity.RESULT_OK) {
            Toast.makeText(this, R.string.cancel_ment, Toast.LENGTH_SHORT).show();
            if (tempFile != null && tempFile.delete()) {
                tempFile = null;
            }
        } else if (requestCode == PICK_FROM_CAMERA) {
            // A camera shot has already been written to tempFile, so that file is cropped.
            cropImage(Uri.fromFile(tempFile));
        } else if (requestCode == Crop.REQUEST_CROP) {
            // Shrinks the cropped file in place to at most 1280, then shows it.
            ImageResizeUtils.resizeFile(tempFile, tempFile, 1280, isCamera);
            setCircleImageGlide(tempFile.getAbsolutePath(), img_uia_user_pic, R.drawable.profile_photo_default);
        } else {
            // Any other successful request is treated as a gallery pick and crops the chosen Uri.
            cropImage(data.getData());
        }
    }

    @Override
    public void onBackPressed() {
        // The handler decides what back does.
        backPressCloseHandler.onBackPressed();
    }
}
