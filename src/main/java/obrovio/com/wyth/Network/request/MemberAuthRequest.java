/*
 * Parses a member authentication response. On code info 1 it reads the id and auth key from the
 * data object into public fields and returns true; otherwise both stay null and it returns false.
 */
package obrovio.com.wyth.Network.request;

import obrovio.com.wyth.Network.params.ReqParam;

public class MemberAuthRequest extends AbsRequest {

    public String id;
    public String authKey;

    public MemberAuthRequest(ReqParam.RequestType type, APIType super_type, ReqParam param) {
        super(type, super_type, param);
    }

    @Override
    protected boolean parseImpl() {
        boolean ret = false;

        message = getObject(Key.MESSAGE.get());
        if (getCodeInfo() == 1) {
            ret = true;
            authKey = getDataStringObject(Key.AUTH_KEY.get());
            id = getDataStringObject(Key.ID.get());
        }

        return ret;
    }
}
