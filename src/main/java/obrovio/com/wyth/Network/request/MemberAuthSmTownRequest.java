/*
 * Parses a response of the same shape as MemberAuthRequest: the message is always kept, and only
 * code info 1 fills the public id and auth key and makes parseImpl return true.
 */
package obrovio.com.wyth.Network.request;

import obrovio.com.wyth.Network.params.ReqParam;

public class MemberAuthSmTownRequest extends AbsRequest {

    public String id;
    public String authKey;

    public MemberAuthSmTownRequest(ReqParam.RequestType type, APIType super_type, ReqParam param) {
        super(type, super_type, param);
    }

    @Override
    protected boolean parseImpl() {
        boolean ret = false;

        message = getObject(Key.MESSAGE.get());
        if (getCodeInfo() == 1) {
            ret = true;
            id = getDataStringObject(Key.ID.get());
            authKey = getDataStringObject(Key.AUTH_KEY.get());
        }

        return ret;
    }
}
