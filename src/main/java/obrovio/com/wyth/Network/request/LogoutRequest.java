/*
 * Handles the logout response: it keeps the message and reports success only when the code info is
 * 1, reading no other data.
 */
package obrovio.com.wyth.Network.request;

import obrovio.com.wyth.Network.params.ReqParam;

public class LogoutRequest extends AbsRequest {
    public LogoutRequest(ReqParam.RequestType type, APIType super_type, ReqParam param) {
        super(type, super_type, param);
    }

    @Override
    protected boolean parseImpl() {
        boolean ret = false;

        message = getObject(Key.MESSAGE.get());
        if (getCodeInfo() == 1) {
            ret = true;
        }

        return ret;
    }
}
