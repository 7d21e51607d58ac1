package jalterix.data;

/**
 * A plex of a VDS LUN, known by its index within the LUN.
 */
public class VdsLunPlex {

    /**
     * Kept as given; no range check is made.
     */
    public int index;

    public VdsLunPlex(int index) {
        this.index = index;
    }
}
