/*
 * Reads system settings from a reply that has no result code: major and minor version strings, an
 * anti-capture flag and an optional emergency notice with title and content. parseImpl always
 * reports success.
 */
package obrovio.com.wyth.Network.request;

import obrovio.com.wyth.Network.params.ReqParam;

public class SystemInfoRequest extends AbsRequest {
    private static final String TAG = SystemInfoRequest.class.getSimpleName();

    public String minor;
    public String major;

    public boolean anti_capture;

    public String emergency;
    public String title;
    public String content;

    public SystemInfoRequest(ReqParam.RequestType reqType, APIType apiType, ReqParam param) {
        super(reqType, apiType, param);
    }

    @Override
    protected boolean hasCodeInfo() {
        return false;
    }

    private void setAntiCapture() {
        String antiCapture = getObject(Key.ANTI_CAPTURE.get());
        // Only the exact string "0" turns anti_capture off; any other value, or a missing value,
        // turns it on.
        if (antiCapture != null) {
            if ("0".equals(antiCapture)) {
                this.anti_capture = false;
            } else {
                this.anti_capture = true;
            }
        } else {
            // 값이 없으면 true
            this.anti_capture = true;
        }
    }

    @Override
    protected boolean parseImpl() {
        boolean isSuccess = true;

        major = getObject(Key.MAJOR_VER.get());
        minor = getObject(Key.MINOR_VER.get());

        setAntiCapture();

        emergency = getObject(Key.EMERGENCY.get());
        // Title and content are read only when an emergency entry exists; otherwise they keep
        // their earlier values.
        if (emergency != null) {
            title = getObject(Key.EMERGENCY.get(), Key.TITLE.get());
            content = getObject(Key.EMERGENCY.get(), Key.CONTENTS.get());
        }
        return isSuccess;
    }
}
