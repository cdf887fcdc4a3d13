/*
 * Holds one offline play: its title, creator, creation time, play time and an ordered list of
 * light patterns, saved and loaded as a JSON file. encodeInfo writes the metadata and each
 * pattern's encode output to dir/fileName under the PlayInfoJsonKey tags. decodeInfo reads the
 * file named by fileName and rebuilds the patterns with decode. decodeInfo appends to the pattern
 * list, so init must clear the list before a reload. Read and write failures are printed rather
 * than thrown.
 */
package obrovio.com.wyth.OfflinePlay;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlayInfo {

    /**
     * decodeInfo uses this as the read path as it stands, while encodeInfo joins it after dir to
     * get the write path.
     */
    private String fileName;
    private String dir;


    private String title;
    private String creator;
    private String makeTime;
    /**
     * Stored and saved as given; nothing here derives it from the pattern durations.
     */
    private double playTime;

    private List<PatternInfo> patternList;

    /**
     * One step of a play: a color, white, strobe and duration. The id field is neither written by
     * encode nor read by decode.
     */
    public static class PatternInfo {
        private int id;
        private int color;
        private int white;
        private int strobe;
        private double duration;

        public PatternInfo() {

        }

        public PatternInfo(int color, int white, int strobe, double duration) {
            this.color = color;
            this.white = white;
            this.strobe = strobe;
            this.duration = duration;
        }

        public int getColor() {
            return color;
        }

        public void setColor(int color) {
            this.color = color;
        }

        public int getWhite() {
            return white;
        }

        public void setWhite(int white) {
            this.white = white;
        }

        public int getStrobe() {
            return strobe;
        }

        public void setStrobe(int strobe) {
            this.strobe = strobe;
        }

        public double getDuration() {
            return duration;
        }

        public void setDuration(double duration) {
            this.duration = duration;
        }

        /**
         * Writes the four values under their tags; for example, color 0xFF0000, white 0, strobe 2
         * and duration 1.5 give color 16711680, white 0, strobe 2 and duration 1.5.
         */
        public JSONObject encode() throws JSONException {
            JSONObject jsonObj = new JSONObject();

            jsonObj.put(PlayInfoJsonKey.COLOR.getTag(), color);
            jsonObj.put(PlayInfoJsonKey.WHITE.getTag(), white);
            jsonObj.put(PlayInfoJsonKey.STROBE.getTag(), strobe);
            jsonObj.put(PlayInfoJsonKey.DURATION.getTag(), duration);

            return jsonObj;
        }

        /**
         * getInt and getDouble throw when a key is missing or not numeric, so an incomplete object
         * ends decoding with a JSONException to the caller.
         */
        public void decode(JSONObject jsonObj) throws JSONException {
            color = jsonObj.getInt(PlayInfoJsonKey.COLOR.getTag());
            white = jsonObj.getInt(PlayInfoJsonKey.WHITE.getTag());
            strobe = jsonObj.getInt(PlayInfoJsonKey.STROBE.getTag());
            duration = jsonObj.getDouble(PlayInfoJsonKey.DURATION.getTag());
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append(" ============PatternInfo================== \n")
                    .append(String.format("%s = 0x%08X \n",PlayInfoJsonKey.COLOR.getTag(), color))
                    .append(String.format("%s = %d \n",PlayInfoJsonKey.WHITE.getTag(), white))
                    .append(String.format("%s = %d \n",PlayInfoJsonKey.STROBE.getTag(), strobe))
                    .append(String.format("%s = %f \n",PlayInfoJsonKey.DURATION.getTag(), duration));

            return sb.toString();
        }
    }


    /**
     * Takes duration as an int, which the constructor widens to double; fractional durations need
     * the constructor instead.
     */
    public static PatternInfo createPattern(int color, int white, int strobe, int duration) {
        return new PatternInfo(color, white, strobe, duration);
    }

    public PlayInfo(String fileName) {
        this.fileName = fileName;
        init();
    }

    /**
     * Creates the list on first use and empties it on later calls, so calling init before
     * decodeInfo avoids duplicate patterns.
     */
    public void init() {
        if (patternList == null) {
            patternList = new ArrayList<PatternInfo>();
        }
        patternList.clear();
    }

    public String getDirName() {
        return dir;
    }

    public void setDirName(String dir) {
        this.dir =  dir;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public String getMakeTime() {
        return makeTime;
    }

    public void setMakeTime(String makeTime) {
        this.makeTime = makeTime;
    }

    public double getPlayTime() {
        return playTime;
    }

    public void setPlayTime(double playTime) {
        this.playTime = playTime;
    }


    /**
     * An index is valid when it is at least 0 and below the list size; with 3 patterns, both 3 and
     * -1 make getPatternInfo return null.
     */
    private boolean isValidIndex(int index) {
        return (index >=0 && patternList.size() > index);
    }

    public PatternInfo getPatternInfo(int index) {
        return isValidIndex(index)? patternList.get(index) : null;
    }

    /**
     * Appends at the end, so the play order is the insertion order.
     */
    public void addPatternInfo(PatternInfo info) {
            this.patternList.add(info);
    }

    /**
     * setDirName must be called first; otherwise string concatenation makes the path start with
     * "null".
     */
    private String getFilePath() {
        return dir + "/" + fileName;
    }

    /**
     * Errors are printed and false is returned, so the caller knows the file was not written.
     */
    public boolean encodeInfo() {
        try
        {
            // All metadata goes into one object that becomes the whole file.
            JSONObject jsonObj = new JSONObject();

            jsonObj.put(PlayInfoJsonKey.NAME.getTag(), title);
            jsonObj.put(PlayInfoJsonKey.CREATOR.getTag(), creator);
            jsonObj.put(PlayInfoJsonKey.CREAT_TIME.getTag(), makeTime);
            jsonObj.put(PlayInfoJsonKey.PLAY_TIME.getTag(), playTime);
            jsonObj.put(PlayInfoJsonKey.SEQUENCE.getTag(), creator);

            JSONArray ptJobjArr = new JSONArray();
            // Patterns are encoded in list order. An encode error skips the write and returns
            // false before any file is opened.
            for (PatternInfo ptInfo : patternList) {
                ptJobjArr.put(ptInfo.encode());
            }
            // This put replaces the sequence value set earlier, so the file holds the pattern
            // array under that key.
            jsonObj.put(PlayInfoJsonKey.SEQUENCE.getTag(), ptJobjArr);

            // The writer is closed on a failed write too.
            try (FileWriter fw = new FileWriter(getFilePath())) {
                // The JSON text is written in one call; FileWriter replaces any existing file at
                // the path.
                fw.write(jsonObj.toString());
                fw.flush();
            }
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Reads fileName directly as the path, without dir. Any failure is printed and returns
     * nothing, leaving whatever fields and patterns were set before it.
     */
    public void decodeInfo() {
        try {
            JSONObject jsonObject = new JSONObject(readFileAsString(fileName));
            // These casts need the values to be JSON strings.
            title = (String) jsonObject.get(PlayInfoJsonKey.NAME.getTag());
            creator = (String) jsonObject.get(PlayInfoJsonKey.CREATOR.getTag());
            makeTime = (String) jsonObject.get(PlayInfoJsonKey.CREAT_TIME.getTag());
            playTime = jsonObject.getDouble(PlayInfoJsonKey.PLAY_TIME.getTag());

            // Decoded patterns are added after any already in the list.
            JSONArray sequence = jsonObject.getJSONArray(PlayInfoJsonKey.SEQUENCE.getTag());

            for (int i = 0; i < sequence.length(); i++) {
                JSONObject object = sequence.getJSONObject(i);

                PatternInfo pattern = new PatternInfo();
                pattern.decode(object);

                addPatternInfo(pattern);
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads 5120 characters at a time until end of file and joins the chunks; FileReader decodes
     * with the platform default charset.
     */
    private String readFileAsString(String filePath) throws java.io.IOException {
        StringBuffer fileData = new StringBuffer();
        // The reader is closed on a read error too.
        try (BufferedReader reader = new BufferedReader(new FileReader(filePath))) {
            char[] buf = new char[1024*5];
            int numRead;
            while ((numRead = reader.read(buf)) != -1) {
                String readData = String.valueOf(buf, 0, numRead);
                fileData.append(readData);
            }
        }
        return fileData.toString();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();

        sb.append(" ============PatternInfo START================== \n")
              .append(String.format("fileName = %s \n", fileName))
              .append(String.format("title = %s \n", title))
              .append(String.format("creator = %s \n", creator))
              .append(String.format("makeTime = %s \n", makeTime))
              .append(String.format("duration = %f \n", playTime))
              .append(getPaternString())
              .append(" ============PatternInfo END================== \n");
        return sb.toString();
    }

    private String getPaternString() {
        StringBuilder sb = new StringBuilder();

       for (PatternInfo pattern : patternList) {
           sb.append(pattern.toString());
       }
        return sb.toString();
    }
}
