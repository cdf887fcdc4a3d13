/*
 * Parses the reply to a profile image update, keeping the message and, only when the code info is
 * 1, the returned image type and image URL; otherwise both stay null and parseImpl returns false.
 */
package obrovio.com.wyth.Network.request;

import obrovio.com.wyth.Network.params.ReqParam;

public class MemProfileImageUpdateRequest extends AbsRequest {
    public String profileImgType;
    public String profileImgUrl;

    public MemProfileImageUpdateRequest(ReqParam.RequestType type, APIType super_type, ReqParam param) {
        super(type, super_type, param);
    }

    @Override
    protected boolean parseImpl() {
        boolean ret = false;

        message = getObject(Key.MESSAGE.get());
        if (getCodeInfo() == 1) {
            ret = true;
            profileImgType = getDataStringObject(Key.PROFILE_IMG_TYPE.get());
            profileImgUrl = getDataStringObject(Key.PROFILE_IMG_URL.get());
        }

        return ret;
    }
}
