/*
 * Handles the reply to a seat info update, which carries no data: success means reply code 1, and
 * the message is kept either way.
 */
package obrovio.com.wyth.Network.request;

import obrovio.com.wyth.Network.params.ReqParam;

public class SeatInfoUpdateRequest extends AbsRequest {

    public SeatInfoUpdateRequest(ReqParam.RequestType reqType, APIType apiType, ReqParam param) {
        super(reqType, apiType, param);
    }

    @Override
    protected boolean parseImpl() {
        boolean isSuccess = false;

        message = getObject(Key.MESSAGE.get());
        if (getCodeInfo() == 1) {
            isSuccess = true;
        }
        return isSuccess;
    }
}
