package jalterix;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The objects a device loaded from its controller, by type number.
 */
public class DataManager {

    private HashMap<Integer, ArrayList> objects = new HashMap<Integer, ArrayList>();

    /** The loaded objects of a type; an empty list when none were loaded. */
    public synchronized ArrayList getEIObjects(int type) {
        ArrayList list = objects.get(type);
        // A type never loaded gets a fresh, unstored list, so edits to it are lost; a loaded list
        // is returned itself and is shared with every caller.
        return list == null ? new ArrayList() : list;
    }

    public synchronized void setEIObjects(int type, ArrayList list) {
        objects.put(type, list);
    }
}
