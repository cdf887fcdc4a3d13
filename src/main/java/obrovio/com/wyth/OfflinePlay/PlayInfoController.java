/*
 * Keeps the list of saved offline plays held in one folder on external storage. The constructor
 * creates the folder, or loads it if it exists. loadFiles decodes each file in the folder into a
 * PlayInfo and sorts the list by creation time. saveFile stamps, writes and lists a new play, and
 * getPlayInfo reads one by position.
 */
package obrovio.com.wyth.OfflinePlay;

import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import obrovio.com.wyth.Bluetooth.BleStick;

public class PlayInfoController {

    private ArrayList<PlayInfo> infos = new ArrayList<>();
    private BleStick bleStick;

    /**
     * Computed once, at class load, from the external storage root.
     */
    public static final String PLAYINFO_FILE_DIRS = Environment.getExternalStorageDirectory() + "/" + "Wyth/SinglePlay";

    public PlayInfoController () {
        File dir = new File(PLAYINFO_FILE_DIRS);
        // A newly made folder is empty, so loading is skipped.
        if (!dir.exists()) {
            // 디렉토리가 존재하지 않는 경우
            dir.mkdirs();
        } else {
            // 디렉토리가 존재하는 경우
            loadFiles();
        }
    }

    public void setBleStick(BleStick bleStick) {
        this.bleStick = bleStick;
    }

    public void loadFiles() {
        File fileDirectory = new File(PLAYINFO_FILE_DIRS);
        File[] files = fileDirectory.listFiles();
        // The list is cleared first so a reload replaces it instead of adding to it.
        infos.clear();

        if (files != null && files.length != 0) {
                for(int i=0; i<files.length; i++) {
                    // The full file path becomes the file name, which is the path decodeInfo reads
                    // from.
                    PlayInfo info = new PlayInfo(files[i].toString());
                    info.setDirName(PLAYINFO_FILE_DIRS);
                    info.decodeInfo();
                    infos.add(info);
                }
        }
        sortInfos();
    }

    private void sortInfos() {
        // 오름차 순
        Collections.sort(infos, new Comparator<PlayInfo>() {
            @Override
            public int compare(PlayInfo obj1, PlayInfo obj2) {
                // The time format uses fixed-width, zero-padded fields from year down to second,
                // so text order matches time order.
                return obj1.getMakeTime().compareToIgnoreCase(obj2.getMakeTime());
            }
        });
    }

    private String getPlayInfoSDF() {
            //현재시간을 구한다.
            Date now = new Date();
            //현재 시간을 정한 포맷의 문자열로 변환한다.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            return sdf.format(now);
    }

    /** False when the file could not be written; the play is then not listed. */
    public boolean saveFile(PlayInfo info){
        // The stamp is set before encodeInfo so that it is written to the file; the new play is
        // appended without re-sorting.
        info.setDirName(PLAYINFO_FILE_DIRS);
        info.setMakeTime(getPlayInfoSDF());
        if (!info.encodeInfo()) return false;
        infos.add(info);
        return true;
    }

    private boolean isValidIndex(int index) {
        return (index >=0 && index < infos.size());
    }

    public PlayInfo getPlayInfo(int index) {
        return isValidIndex(index) ? infos.get(index): null;
    }
}
