/*
 * Parses the reply to a stick registration movie request. The message is always kept; the link and
 * image strings come from the data object only when the reply code is 1.
 */
package obrovio.com.wyth.Network.request;

import obrovio.com.wyth.Network.params.ReqParam;

public class StickRegistMovieRequest extends AbsRequest {

    /**
     * Stays null unless the reply code was 1.
     */
    public String linkUrl;
    public String img;

    public StickRegistMovieRequest(ReqParam.RequestType reqType, APIType apiType, ReqParam param) {
        super(reqType, apiType, param);
    }

    @Override
    protected boolean parseImpl() {
        boolean isSuccess = false;

        message = getObject(Key.MESSAGE.get());
        if (getCodeInfo() == 1) {
            isSuccess = true;
            linkUrl = getDataStringObject(Key.STICK_REG_MOVIE_LINK.get());
            img = getDataStringObject(Key.STICK_REG_MOVIE_IMG.get());
        }
        return isSuccess;
    }

}
