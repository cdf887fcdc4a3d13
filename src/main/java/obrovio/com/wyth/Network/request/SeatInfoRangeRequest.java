/*
 * Parses a list of floors, each with optional lists of zones, blocks, rows and columns, and turns
 * it into choice lists for seat entry. parseImpl builds the floors map, and each Floor.parse also
 * raises the shared maxFieldCount. A caller then supplies a label-to-key map through
 * setSeatFieldMap and asks getFields for one floor. getFields returns the choice lists in that
 * map's order. Both setSeatFieldMap and a successful parse with a list must come before getFields.
 */
package obrovio.com.wyth.Network.request;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import obrovio.com.wyth.Network.params.ReqParam;

public class SeatInfoRangeRequest extends AbsRequest {

    /**
     * This is a TreeMap keyed by floor name, so iteration and getFloorNames follow ascending
     * string order. It stays null until a successful parse finds a list.
     */
    public Map<String, Floor> floors;
    /**
     * Largest number of fields found on any one floor, counting the name as one; for example, a
     * floor with only zones and rows gives 3.
     */
    public int maxFieldCount;

    public SeatInfoRangeRequest(ReqParam.RequestType reqType, APIType apiType, ReqParam param) {
        super(reqType, apiType, param);
    }

    @Override
    protected boolean parseImpl() {
        boolean isSuccess = false;

        message = getObject(Key.MESSAGE.get());
        if (getCodeInfo() == 1) {
            isSuccess = true;

            JSONArray array = getDataObjectArray(Key.LIST.get());
            // A missing list still counts as success but leaves floors null.
            if (array == null) {
                return isSuccess;
            }

            floors = new TreeMap<>();
            for (int i = 0; i < array.length(); i++) {
                // A bad entry is logged and skipped so the remaining floors still load.
                try {
                    Floor floor = new Floor();
                    floor.parse(array.getJSONObject(i));
                    // Floors sharing a name overwrite each other, so the last one in the array
                    // wins.
                    floors.put(floor.name, floor);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return isSuccess;
    }

    /**
     * Returns a fresh list on each call, empty when nothing was parsed.
     */
    public ArrayList<String> getFloorNames() {
        ArrayList<String> names = new ArrayList<>();
        if (floors != null) {
            Set<String> keys = floors.keySet();
            for (String k : keys) {
                names.add(k);
            }
        }
        return names;
    }

    /**
     * Maps a display label to one of the keys floor, zone, block, row or col. Its iteration order
     * sets the order of getFields' result.
     */
    public Map<String, String> seatFieldMap;

    public void setSeatFieldMap(Map<String, String> map) {
        this.seatFieldMap = map;
    }

    public Map<String, ArrayList<String>> getFields(String floorName) {
        // LinkedHashMap keeps the labels in seatFieldMap's iteration order.
        Map<String, ArrayList<String>> map = new LinkedHashMap<>();
        Set<String> names = seatFieldMap.keySet();

        Floor floor = floors.get(floorName);
        for (String name : names) {
            String key = seatFieldMap.get(name);
            // The floor key gets every floor name, not values from the chosen floor.
            if (key.equals("floor")) {
                map.put(name, getFloorNames());
                continue;
            }
            ArrayList<String> fields = floor.getFields(key);
            // Labels whose list is absent on this floor, or whose key is none of the known ones,
            // are left out of the result.
            if (fields != null) {
                map.put(name, fields);
            }
        }
        return map;
    }

    public class Floor {
        public String name;
        public ArrayList<String> zones;
        public ArrayList<String> blocks;
        public ArrayList<String> rows;
        public ArrayList<String> cols;

        /**
         * Returns null for a missing array, so callers can tell an absent list from an empty one;
         * entries that fail to read are logged and skipped.
         */
        private ArrayList<String> parseFields(JSONArray array) {
            ArrayList<String> fields = null;
            if (array == null) {
                return fields;
            }
            fields = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                try {
                    fields.add(array.getString(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return fields;
        }

        /**
         * Returns the parsed list itself, not a copy, or null for any other key.
         */
        public ArrayList<String> getFields(String key) {
            if (key.equals("zone")) {
                return zones;
            } else if (key.equals("block")) {
                return blocks;
            } else if (key.equals("row")) {
                return rows;
            } else if (key.equals("col")) {
                return cols;
            } else {
                return null;
            }
        }

        private void parse(JSONObject object) {
            // Starts at 1 for the floor name; each list that is present adds one, up to 5.
            int fieldCount = 1;
            name = getObjectString(object, Key.FLOOR_LIST.get());
            zones = parseFields(getObjectArray(object, Key.ZONE_LIST.get()));
            if (zones != null) {
                fieldCount++;
            }
            blocks = parseFields(getObjectArray(object, Key.BLOCK_LIST.get()));
            if (blocks != null) {
                fieldCount++;
            }
            rows = parseFields(getObjectArray(object, Key.ROW_LIST.get()));
            if (rows != null) {
                fieldCount++;
            }
            cols = parseFields(getObjectArray(object, Key.COL_LIST.get()));
            if (cols != null) {
                fieldCount++;
            }

            if (maxFieldCount < fieldCount) {
                maxFieldCount = fieldCount;
            }
        }
    }

}
