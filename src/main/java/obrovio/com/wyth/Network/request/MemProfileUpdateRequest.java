/*
 * Holds the member fields of a profile update reply behind getters. parseImpl stores the message
 * and returns true for any code info.
 */
package obrovio.com.wyth.Network.request;

import obrovio.com.wyth.Network.params.ReqParam;

public class MemProfileUpdateRequest extends AbsRequest {

    private String nickname;
    private String email;
    private String regid;
    private String profileImg;
    private String profileImgType;
    private String profileImgUrl;

    public String getEmail() {
        return email;
    }

    public String getNickname() {
        return nickname;
    }

    public String getProfileImg() {
        return profileImg;
    }

    public String getProfileImgType() {
        return profileImgType;
    }

    public String getProfileImgUrl() {
        return profileImgUrl;
    }

    public String getRegid() {
        return regid;
    }

    public MemProfileUpdateRequest(ReqParam.RequestType type, APIType super_type, ReqParam param) {
        super(type, super_type, param);
    }

    @Override
    protected boolean parseImpl() {
        boolean ret = true;

        message = getObject(Key.MESSAGE.get());
        if (getCodeInfo() == 1) {

        }

        return ret;
    }
}
