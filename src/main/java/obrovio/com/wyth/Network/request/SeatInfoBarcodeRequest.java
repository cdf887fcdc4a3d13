/*
 * Reuses SeatInfoManualRequest's parsing: the message is kept and, for code info 1 only, the
 * parent parseImpl fills the fields.
 */
package obrovio.com.wyth.Network.request;

import obrovio.com.wyth.Network.params.ReqParam;

public class SeatInfoBarcodeRequest extends SeatInfoManualRequest {


    public SeatInfoBarcodeRequest(ReqParam.RequestType type, APIType super_type, ReqParam param) {
        super(type, super_type, param);
    }
    @Override
    protected boolean parseImpl() {
        boolean ret = false;

        message = getObject(Key.MESSAGE.get());
        if (getCodeInfo() == 1) {
            ret = true;
            // The parent's result is ignored; this method returns true for code 1 whatever the
            // parent returns.
            super.parseImpl();

        }

        return ret;
    }
}
