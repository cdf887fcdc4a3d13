/*
 * Signs the user in on its own thread with two chained requests: a member auth call, then a login
 * call. The auth reply's key and id are written to the profile store before the login parameters
 * are built, because makeLoginParams reads those same two fields back. The login reply then fills
 * in the nickname and profile image fields. Exactly one message goes to the handler when run ends,
 * with REQUEST_OK only when both requests and both parses succeed.
 */
package obrovio.com.wyth.Task;

import android.os.Handler;
import android.os.Message;

import java.util.HashMap;
import java.util.Map;

import obrovio.com.wyth.App.WythApplication;
import obrovio.com.wyth.Network.ApiCreator;
import obrovio.com.wyth.Network.params.ReqParam;
import obrovio.com.wyth.Network.request.APIType;
import obrovio.com.wyth.Network.request.AbsRequest;
import obrovio.com.wyth.Network.request.AbsRequest.Key;
import obrovio.com.wyth.Network.request.LoginRequest;
import obrovio.com.wyth.Network.request.MemberAuthRequest;
import obrovio.com.wyth.Pref.ProfileDBHelper;
import obrovio.com.wyth.Pref.SystemInfoDBHelper;

public class UserAuthThread extends Thread {
    /**
     * The high prefix puts these codes in their own range, so REQUEST_OK is 0x78000001 and
     * REQUEST_FAIL is 0x78000002.
     */
    public static final int USER_AUTH_THREAD_PREFIX = 0x78000000;
    public static final int REQUEST_OK = USER_AUTH_THREAD_PREFIX + 1;
    public static final int REQUEST_FAIL = USER_AUTH_THREAD_PREFIX + 2;

    final String type;
    final Handler handler;
    final WythApplication app;

    public UserAuthThread(String type, Handler handler, WythApplication app) {
        this.type = type;
        this.handler = handler;
        this.app = app;
    }


    private ReqParam makeAuthParams() {
        Map<String, String> params = new HashMap<String, String>();
        params.put(Key.DEVICE.get(), Key.ANDROID.get());
        params.put(Key.AUTH_TYPE.get(), this.app.getProfileDBHelper().getLogin_type());
        params.put(Key.AUTH_ID.get(), this.app.getProfileDBHelper().getAuth_id());
        params.put(Key.LOCALE.get(), this.app.getProfileDBHelper().getLocale());
        params.put(Key.LANGUAGE.get(), this.app.getProfileDBHelper().getLanguage());

        // Email and name are sent only when the stored value is not empty; the other five keys are
        // always present.
        if (!this.app.getProfileDBHelper().getEmail().equals("")) {
            params.put(Key.EMAIL.get(), this.app.getProfileDBHelper().getEmail
                    ());
        }
        if (!this.app.getProfileDBHelper().getNickname().equals("")) {
            params.put(Key.NAME.get(), this.app.getProfileDBHelper().getNickname());
        }
        return new ReqParam(params);
    }

    /**
     * Depends on setAuth_key and setId having run first, so it must only be called after the auth
     * reply is parsed.
     */
    private ReqParam makeLoginParams() {
        Map<String, String> params = new HashMap<String, String>();
        params.put(Key.DEVICE.get(), Key.ANDROID.get());
        params.put(Key.AUTH_KEY.get(), this.app.getProfileDBHelper().getAuth_key());
        params.put(Key.ID.get(), this.app.getProfileDBHelper().getId());

        return new ReqParam(params);
    }


    @Override
    public void run() {
        super.run();

        ProfileDBHelper profileDBHelper = this.app.getProfileDBHelper();
        // The message is obtained before any network work and starts as a failure, so every early
        // exit still sends a fail result.
        Message msg = this.handler.obtainMessage();
        msg.what = REQUEST_FAIL;
        try {
            AbsRequest req = ApiCreator.createRequest(APIType.MEMBER_AUTH, makeAuthParams());
            if (req.request()) {
                if (req.parse()) {
                    // The request made for MEMBER_AUTH is cast to MemberAuthRequest; any other
                    // type would throw here and end in REQUEST_FAIL through the catch below.
                    MemberAuthRequest authReq = (MemberAuthRequest) req;
                    profileDBHelper.setAuth_key(authReq.authKey);
                    profileDBHelper.setId(authReq.id);

                    SystemInfoDBHelper systemInfoDBHelper = this.app.getSystemInfoDBHelper();
                    // The login check flag is set as soon as auth succeeds, so it stays true even
                    // if the following login request fails.
                    systemInfoDBHelper.setLogin_check(true);

                    req = ApiCreator.createRequest(APIType.MEMBER_LOGIN, makeLoginParams());
                    if (req.request()) {
                        if (req.parse()) {
                            LoginRequest loginReq = (LoginRequest) req;
                            profileDBHelper.setNickname(loginReq.nickName);
                            profileDBHelper.setProfile_img(loginReq.profileImg);
                            profileDBHelper.setProfile_img_type(loginReq.profileImgType);
                            msg.what = REQUEST_OK;
                        }
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
            msg.what = REQUEST_FAIL;
        }
        // Sent on every path, including after an exception, so the handler always gets one result
        // per run.
        msg.sendToTarget();
    }
}
