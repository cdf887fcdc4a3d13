/*
 * Parses the login response into public profile and push fields. For profile images of type "wyth"
 * it turns a bare image name into a full server address. parseImpl fills these fields only when
 * the code info is 1.
 */
package obrovio.com.wyth.Network.request;

import obrovio.com.wyth.Network.params.ReqParam;

public class LoginRequest extends AbsRequest {
    public String nickName;
    public String email;
    public String profileImg;
    public String profileImgType;
    public String gcmTocken;
    public String awsArn;

    public LoginRequest(ReqParam.RequestType type, APIType super_type, ReqParam param) {
        super(type, super_type, param);
    }

    private String getPrefixUrl() {
        return "/service/get-image?type=profile&name=";
    }

    private boolean isFullUrl(String url) {
        String [] arr = {"http://","https://"};
        for (String s : arr) {
            if (url.startsWith(s)) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected boolean parseImpl() {
        boolean ret = false;

        message = getObject(Key.MESSAGE.get());
        if (getCodeInfo() == 1) {
            ret = true;
            nickName = getDataStringObject(Key.NICKNAME.get());
            email = getDataStringObject(Key.EMAIL.get());
            profileImg = getDataStringObject(Key.PROFILE_IMG.get());
            profileImgType = getDataStringObject(Key.PROFILE_IMG_TYPE.get());
            gcmTocken = getDataStringObject(Key.REG_ID.get());
            awsArn = getDataStringObject(Key.END_POINT.get());

            // A bare name "abc.jpg" of type "wyth" becomes SERVER_URL +
            // "/service/get-image?type=profile&name=abc.jpg". Values already holding SERVER_URL or
            // a full http(s) address are left unchanged, and so are other types.
            if (profileImg != null && profileImg.length() > 0) {
                if (profileImgType.equals("wyth")) {
                    if (!profileImg.contains(SERVER_URL) && !isFullUrl(profileImg)) {
                        profileImg = SERVER_URL + getPrefixUrl() + profileImg;
                    }
                }
            }
        }

        return ret;
    }
}
