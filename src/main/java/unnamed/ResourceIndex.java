/*
 * Loads two kinds of data. One is a binary resource holding a skeleton file name, per-animation
 * frame tables and a list of positioned sprite blocks. The other is a text file describing a bone
 * hierarchy. parse has readLines fill the shared lines vector, takes the first non-zero number as
 * the node count, builds Bone objects line by line with parseNode, and finally collects the
 * indices of root nodes. nodeIndex, rootCount and isRoot are scratch state shared by parse and
 * parseNode.
 */
package unnamed;

import com.dorbeno.j2me.lib.sys.Application;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public final class ResourceIndex {

    public String skeletonFile;
    public Frame[] animations;
    public byte[] layers;
    public short[] spriteIndices;
    public short[] xs;
    public short[] ys;
    public Bone[] nodes;
    public int[] rootIndices;
    private Vector lines = new Vector();
    private int rootCount = 0;
    private boolean[] isRoot;
    private int nodeIndex;
    public final void loadFromResource(String fileName) {
        InputStream is = Application.instance.getClass().getResourceAsStream("/" + fileName);
        DataInputStream dis = new DataInputStream(is);
        try {
            // The first UTF string is read and discarded; the second is kept as the skeleton file
            // name.
            dis.readUTF();
            skeletonFile = dis.readUTF();

            // The animation count is a signed byte, so the format holds at most 127 animations.
            animations = new Frame[dis.readByte()];
            for (int i = 0; i < animations.length; i++) {
                Frame frame = new Frame();
                animations[i] = frame;
                frame.name = dis.readUTF();
                // Each animation stores a short count n, then n type bytes, n offset shorts and n
                // size bytes as three parallel arrays, followed by a count byte and a flag byte.
                short sz = dis.readShort();
                frame.offsets = new short[sz];
                frame.types = new byte[sz];
                frame.sizes = new byte[sz];
                for (int j = 0; j < frame.types.length; j++) {
                    frame.types[j] = dis.readByte();
                }
                for (int j = 0; j < frame.offsets.length; j++) {
                    frame.offsets[j] = dis.readShort();
                }
                for (int j = 0; j < frame.sizes.length; j++) {
                    frame.sizes[j] = dis.readByte();
                }
                frame.count = dis.readByte();
                frame.flag = dis.readByte();
            }
            // Each block record is a layer byte, a sprite index short and x and y shorts, spread
            // across four arrays that share the block index.
            short numBlocks = dis.readShort();
            layers = new byte[numBlocks];
            spriteIndices = new short[numBlocks];
            xs = new short[numBlocks];
            ys = new short[numBlocks];
            for (int i = 0; i < numBlocks; i++) {
                layers[i] = dis.readByte();
                spriteIndices[i] = dis.readShort();
                xs[i] = dis.readShort();
                ys[i] = dis.readShort();
            }
        }
        catch (IOException iex) {
            // Any IOException, including EOFException from truncated data, is rethrown unchecked
            // with the file name attached.
            throw new RuntimeException(fileName + ": " + iex);
        }
        finally {
            try {
                // Errors from close are ignored so they do not replace the result or the exception
                // from the try block.
                dis.close();
            } catch (Exception ex) {
            }
        }
    }
    public final void parse(String fileName) {
        readLines(fileName);
        boolean readCount = true;
        nodeIndex = 0;
        for (int i = 0; i < lines.size(); ++i) {
            try {
                String line;
                // Blank lines and lines that are only a comment are skipped before any counting.
                if ((line = stripComment((String)lines.elementAt(i))).length() == 0) {
                    continue;
                }
                if (readCount) {
                    int count;
                    // A count of zero leaves readCount set, so the next non-empty line is again
                    // read as the count.
                    if ((count = Integer.parseInt(line)) != 0) {
                        nodes = new Bone[count];
                        isRoot = new boolean[count];
                        readCount = false;
                    }
                } else {
                    parseNode(line);
                }
            } catch (Exception ex) {
                // A failing line, such as a non-numeric count or more node lines than the count
                // allows, is printed and skipped, and parsing goes on with the next line.
                ex.printStackTrace();
            }
        }
        // For example, the lines "3", "hip:2", "hip:leg:0", "hip:arm:0" give nodes hip, leg and
        // arm, with hip holding both children and rootIndices equal to {0}.
        rootIndices = new int[rootCount];
        int counter = 0;
        for (int i = 0; i < nodeIndex; i++) {
            if (isRoot[i]) {
                rootIndices[counter++] = i;
            }
        }
        // Lines are cleared so a later parse starts from an empty vector.
        lines.removeAllElements();
    }

    /**
     * "name:count" creates a root node, and "parent:name:count" creates a child with room for
     * count children of its own. Lines with any other number of fields add nothing.
     */
    private void parseNode(String line) {

        String[] tokens;
        if ((tokens = split(line, ":")) != null) {
            if (tokens.length == 2) {
                String name = tokens[0].trim();
                int childCount = Integer.parseInt(tokens[1].trim());
                nodes[nodeIndex] = new Bone(name, childCount);
                isRoot[nodeIndex] = true;
                nodeIndex++;
                rootCount++;
            } else if (tokens.length == 3) {
                String parent = tokens[0].trim();
                String name = tokens[1].trim();
                int childCount = Integer.parseInt(tokens[2].trim());

                nodes[nodeIndex] = new Bone(name, childCount);
                // Only nodes already created are searched, so a parent must appear above its
                // children. The outer loop does not stop at a match, so with duplicate names the
                // child is added to every matching node and its parent field ends as the last one.
                // A parent whose children array is already full is not linked here.
                for(int i = 0; i < nodeIndex; i++) {
                    if (nodes[i].name.equals(parent)) {
                        for(int j = 0; j < nodes[i].children.length; j++) {
                            if (nodes[i].children[j] == null) {
                                nodes[i].children[j] = nodes[nodeIndex];
                                nodes[nodeIndex].parent = nodes[i];
                                break;
                            }
                        }
                    }
                }
                // The index advances even when no parent matched, leaving that node neither a root
                // nor anyone's child.
                nodeIndex++;
            }
        }
    }

    private String stripComment(String line) {
        int index;
        // Everything from the first "//" on is cut; readLines has already trimmed the line, so an
        // indented comment line becomes empty too.
        if ((index = line.indexOf("//")) != -1) {
            if (index == 0) {
                line = "";
            } else {
                line = line.substring(0, index).trim();
            }
        }
        return line;
    }

    /**
     * The first pass counts non-overlapping delimiters to size the array, and the second pass cuts
     * the pieces. For example, "a::b" gives "a", "" and "b", and a trailing delimiter adds an
     * empty last piece. Any exception yields null, which parseNode treats as an unusable line.
     */
    private String[] split(String s, String delim) {
        try {
            int delimCount = 0;
            int last = 0;
            int pos = 0;
            for (pos = s.indexOf(delim, pos); pos != -1;
                 pos = s.indexOf(delim, pos + delim.length())) {
                delimCount++;
            }
            String[] result = new String[delimCount + 1];
            int j = 0;
            int i = 0;
            for (pos = s.indexOf(delim, 0); pos != -1;
                 pos = s.indexOf(delim, i)) {
                result[j] = s.substring(i, pos);
                i = pos + delim.length();
                j++;
            }
            result[j] = s.substring(i, s.length());
            return result;
        } catch (Exception e) {
            return null;
        }
    }

    private void readLines(String fileName) {
        byte data[] = Application.readResource("/" + fileName);
        // The bytes are decoded with the platform default encoding.
        String text = new String(data);
        try {
            int pos = 0;

            for (int index;
                    (index = text.indexOf("\n", pos)) != -1;
                    pos += (index - pos) + 1) {
                String line = new String(text.toCharArray(), pos, index - pos);
                // Trimming each line also drops the carriage return of CRLF line endings.
                lines.addElement(line.trim());
            }
            // A final line without a newline is still added.
            if (pos < text.length()) {
                lines.addElement(text.substring(pos).trim());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
