/*
 * Fixes the JSON key for each saved play field; toString returns the key itself, so a constant
 * prints as its tag.
 */
package obrovio.com.wyth.OfflinePlay;

public enum PlayInfoJsonKey {
    NAME("name"),
    CREATOR("creator"),
    CREAT_TIME("created"),
    PLAY_TIME("play_time"),
    SEQUENCE("sequence"),
    COLOR("color"),
    WHITE("white"),
    STROBE("strobe"),
    DURATION("duration");

    String tag;
    PlayInfoJsonKey(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }
    @Override
    public String toString() {
        return getTag();
    }
}
