/*
 * A request whose parse step keeps the reply's message for getMessage and succeeds only when the
 * reply's code is 1. The HTTP method and endpoint come from the constructor arguments.
 */
package obrovio.com.wyth.Network.request;

import obrovio.com.wyth.Network.params.ReqParam;

public class BleConnErrReportRequest extends AbsRequest {
    public BleConnErrReportRequest(ReqParam.RequestType reqType, APIType apiType, ReqParam param) {
        super(reqType, apiType, param);

    }

    public String timeout;

    @Override
    protected boolean parseImpl() {
        boolean success = false;
        message = getObject(Key.MESSAGE.get());

        if (getCodeInfo() == 1) {
            success = true;
        }

        return success;
    }
}
