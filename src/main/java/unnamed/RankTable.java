package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Per-group leaderboard. groupCount and dirty are static, so every instance shares them.
 */
public final class RankTable {

    /**
     * Stores one leaderboard row and supports comparator-based ordering inside a
     * vector.
     */
    private static final class Entry
    {

        public final int compare(Object obj) {
            return ((Entry) obj).value - value;
        }

        public int value;
        public String name;

    }

    /**
     * Sorts a vector of entries into descending value order with a
     * gap-shrinking insertion sort.
     */
    public static final void sortVector(Vector v) {
        // Shell sort with gaps n/2, n/4, ... ending at 1. The final plain insertion pass fully
        // sorts the vector, though equal values keep no fixed order.
        for (int gap = v.size() / 2; gap > 0; gap /= 2) {
            for (int i = 0; i < gap; i++) {
                sortSequence(v, gap, i);
            }

        }
    }

    /**
     * Sorts one interleaved sequence used by {@link #sortVector(Vector)}.
     */
    private static void sortSequence(Vector v, int gap, int start) {
        for (int i = start + gap; i < v.size(); i += gap) {
            // A compare of 0 or less means this value is at least the previous one, so larger
            // values move forward and the order is descending.
            for (int j = i; j >= gap && ((Entry) v.elementAt(j)).compare(v.elementAt(j - gap)) <= 0; j -= gap) {
                swapElements(v, j, j - gap);
            }

        }

    }

    /**
     * Swaps two elements of the vector.
     */
    private static void swapElements(Vector v, int left, int right) {
        Object tmp = v.elementAt(left);
        v.setElementAt(v.elementAt(right), left);
        v.setElementAt(tmp, right);
    }

    /**
     * Creates the requested row groups and seeds each group with five empty
     * entries.
     */
    public RankTable(int columns) {
        groupCount = columns;
        lists = new Vector[groupCount];
        for (int group = 0; group < groupCount; group++) {
            lists[group] = new Vector();
            // Each group starts with five rows of value 0 and a null name.
            for (int i = 0; i < 5; i++) {
                Entry entry = new Entry();
                entry.value = 0;
                lists[group].addElement(entry);
            }

        }

        dirty = true;
    }

    /**
     * Fills the first count groups from the given names and values and marks
     * the table dirty.
     */
    public final void fill(int count, String[] names, int[][] values) {
        // Rebuilds only the first count groups, unsorted. values[group] needs names.length
        // entries.
        for (int group = 0; group < count; group++) {
            lists[group].removeAllElements();
            for (int i = 0; i < names.length; i++) {
                int value = values[group][i];
                Entry entry = new Entry();
                entry.value = value;
                entry.name = names[i];
                lists[group].addElement(entry);
            }

        }

        dirty = true;
    }

    public final int sizeOf(int group) {
        return lists[group].size();
    }

    public final int valueAt(int group, int index) {
        return ((Entry) lists[group].elementAt(index)).value;
    }

    public final String nameAt(int group, int index) {
        return ((Entry) lists[group].elementAt(index)).name;
    }

    public final boolean isHigherThanLast(int group, int value) {
        // The last row is the lowest once the group is sorted. An empty group throws.
        if (value > valueAt(group, sizeOf(group) - 1)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns the first row with a strictly lower value, so a tie ranks after existing rows.
     * Returns -1 when none is lower.
     */
    public final int indexAbove(int group, int value) {
        for (int index = 0; index < sizeOf(group); index++) {
            if (value > valueAt(group, index)) {
                return index;
            }

        }

        return -1;
    }

    /**
     * Replaces the last row in a group, then re-sorts the group.
     */
    public final void insert(int group, int value, String name) {
        // Overwrites the lowest row even if the new value is lower, so the row count stays fixed.
        Entry lastEntry = (Entry) lists[group].elementAt(sizeOf(group) - 1);
        lastEntry.value = value;
        lastEntry.name = name;
        sortVector(lists[group]);
        dirty = true;
    }

    /**
     * Writes the group count, row count, and every row in the save format the
     * provided loader reads back.
     */
    public final void save(DataOutputStream outWriter) throws IOException
    {
        try {
            // Format: a group count, then per group a row count, then per row an int value and a
            // UTF name.
            outWriter.writeInt(groupCount);
            for (int i = 0; i < groupCount; i++) {
                int sz = sizeOf(i);
                outWriter.writeInt(sz);
                for (int j = 0; j < sz; j++) {
                    Entry entry = (Entry) lists[i].elementAt(j);
                    outWriter.writeInt(entry.value);
                    if (entry.name != null) {
                        outWriter.writeUTF(entry.name);
                    } else {
                        // A zero UTF length prefix, so a null name loads back as a zero-length
                        // string, not null.
                        outWriter.writeShort(0);
                    }

                }

            }

        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, runtime ones included, reaches the caller as an IOException.
            throw new IOException(e.toString());
        }
    }

    /**
     * Loads packed rank rows; a read error keeps the table's group count and is thrown on.
     */
    public final void load(DataInputStream inReader) throws IOException
    {
        try {
            // The stored group count must not exceed lists.length. dirty clears only after
            // everything has been read.
            groupCount = inReader.readInt();
            for (int i = 0; i < groupCount; i++) {
                int numSlots = inReader.readInt();
                lists[i].removeAllElements();
                for (int j = 0; j < numSlots; j++) {
                    int score = inReader.readInt();
                    Entry scoreObj = new Entry();
                    scoreObj.value = score;
                    scoreObj.name = inReader.readUTF();
                    lists[i].addElement(scoreObj);
                }

            }

            dirty = false;
        } catch (Exception e) {
            // Groups read before the failure stay replaced.
            groupCount = lists.length;
            throw new IOException(e.toString());
        }
    }

    public static boolean dirty;
    public static int groupCount;

    private Vector[] lists;
}
