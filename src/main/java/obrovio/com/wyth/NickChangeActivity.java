/*
 * Lets the member change their nickname. Typing resets the hint text and updates the save button
 * state. Save checks the length and a character pattern, then asks the server whether the nickname
 * is free. A free name triggers a second request that updates the member record, and that reply
 * stores the new name in Constants and preferences; both replies arrive in onTaskResult and are
 * told apart by apiname.
 */
package obrovio.com.wyth;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.regex.Matcher;

import org.json.JSONException;
import org.json.JSONObject;

import obrovio.com.wyth.common.BaseActivity;
import obrovio.com.wyth.common.Constants;
import obrovio.com.wyth.common.SharedPreferenceManager;
import obrovio.com.wyth.http.HttpTaskManager;

public class NickChangeActivity extends BaseActivity implements HttpTaskManager.OnTaskResult {
    private static final String TAG = NickChangeActivity.class.getSimpleName();

    private Button btn_uia_save;
    private EditText edit_uia_nickname;
    private TextView text_uia_nick_ment;
    /**
     * Set when the text is non-empty and differs from Constants.USER_NICKNAME.
     */
    boolean isNickNameChange=false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_nickchange);
        setWindowCaptureStatus(getWindow());

        tManager.setOnTaskResult(this);

        edit_uia_nickname=(EditText)findViewById(R.id.edit_uia_nickname);
        text_uia_nick_ment=(TextView)findViewById(R.id.text_uia_nick_ment);
        btn_uia_save=(Button)findViewById(R.id.btn_uia_save);

        // The watcher is registered before the saved name is set below, so it also runs for that
        // initial text.
        edit_uia_nickname.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit replaces a previous in-use warning with the constraint hint in the hint
                // colour.
                text_uia_nick_ment.setTextColor(Color.parseColor("#40ffffff"));
                text_uia_nick_ment.setText(R.string.nicknameConstraints);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Example: re-entering the current name leaves the flag false, and any other
                // non-empty text sets it true; empty text leaves the flag as it was.
                if(edit_uia_nickname.getText().toString().length()>0){
                    isNickNameChange=true;
                }
                if(edit_uia_nickname.getText().toString().length()!=0){
                    if(edit_uia_nickname.getText().toString().equals(Constants.USER_NICKNAME)){
                        isNickNameChange=false;
                    }
                }
                edit_check();
            }
        });

        // Filling the field with the stored name runs the watcher, so the button starts selected
        // whenever a name is saved.
        edit_uia_nickname.setText(SharedPreferenceManager.getInstance().getSharedPre (NickChangeActivity.this,"userName",""));
    }

    /**
     * The selected state only reflects whether there is text; the real checks happen in
     * save_btn_click.
     */
    public void edit_check(){
        if(edit_uia_nickname.getText().toString().length()>0){
            btn_uia_save.setSelected(true);
        }else{
            btn_uia_save.setSelected(false);
        }
    }

    public void save_btn_click(View v){
        // Names shorter than two characters, and any text in which pattern finds a match, are
        // rejected with a toast before any request is sent.
        if(edit_uia_nickname.getText().toString().length()<2){
            Toast.makeText(this, R.string.inputNicknameEditHint, Toast.LENGTH_LONG).show();
            return;
        }

        Matcher match=pattern.matcher(edit_uia_nickname.getText().toString());
        if(match.find()){
            Toast.makeText(this, R.string.notSpecialCharacter, Toast.LENGTH_LONG).show();
            return;
        }

        String getUrl="https://concerts.example/member/duplicate-nickname?nickname="+edit_uia_nickname.getText().toString();
        // The apiname passed here is how onTaskResult recognises the duplicate-check reply.
        tManager.execute_Get(getUrl,"/member/duplicate-nickname");
    }

    /**
     * A "1" code means the name is free (duplicate check) or saved (update). "-23" means the name
     * is taken and is shown in red, and any other code shows the server's message.
     */
    @Override
    public void onTaskResult(String result,String apiname) {
        hideIndicator();
        Log.d(TAG, "apiname == "+apiname+"\nontaskresult ===>" + result);
        if (result != null) {
            try {
                JSONObject responsObj = new JSONObject(result);
                String code = responsObj.get("code").toString();
                String message = responsObj.get("message").toString();
                if (code.equals("1")) {
                    // The name is read from the field when the reply arrives, so any text typed in
                    // the meantime is what gets sent or stored.
                    String nickName=edit_uia_nickname.getText().toString();
                    if(apiname.equals("/member/duplicate-nickname")){
                        String authKey=SharedPreferenceManager.getInstance().getSharedPre (NickChangeActivity.this,"authKey","");
                        String smId=SharedPreferenceManager.getInstance().getSharedPre (NickChangeActivity.this,"smId","");
                        // The indicator shown for the update request is hidden again by
                        // hideIndicator at the top of this method when that reply arrives.
                        showIndicator();
                        // The update request carries the saved auth key and member id from
                        // preferences together with the new nickname.
                        String updateUrl="https://concerts.example/member/update?auth_key="+authKey;
                        updateUrl+="&id="+smId;
                        updateUrl+="&nickname="+nickName;
                        tManager.execute_Get(updateUrl,"/member/update");
                    }else{
                        // This branch is only reached for the update reply. The name is kept both
                        // in Constants and in preferences under userName, which MyStoryActivity
                        // shows on resume.
                        Constants.USER_NICKNAME=nickName;
                        SharedPreferenceManager.getInstance().setSharedPre (NickChangeActivity.this,"userName",nickName);
                        Toast.makeText(this, R.string.nickChangeSuccess, Toast.LENGTH_LONG).show();
                    }
                }else if(code.equals("-23")){//-23 닉네임 사용중
                    Toast.makeText(this, R.string.nickInUse, Toast.LENGTH_LONG).show();
                    text_uia_nick_ment.setTextColor(Color.RED);
                    text_uia_nick_ment.setText(R.string.nickInUse);
                }else{
                    Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(this, R.string.httpError, Toast.LENGTH_LONG).show();

            }
        }else{
            Toast.makeText(this, R.string.httpError, Toast.LENGTH_LONG).show();
        }
    }

    public void back_btn_click(View v){
        finish();
    }


}
