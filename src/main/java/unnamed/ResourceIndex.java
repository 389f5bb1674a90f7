package unnamed;

import com.dorbeno.j2me.lib.sys.Application;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public final class ResourceIndex {

    public String title;
    public Frame[] frames;
    public byte[] types;
    public short[] ids;
    public short[] xs;
    public short[] ys;
    public Bone[] nodes;
    public int[] selectedIndices;
    private Vector lines = new Vector();
    private int nodeCount = 0;
    private boolean[] selected;
    private int lineIndex;
    public final void loadFromResource(String fileName) {
        InputStream is = Application.instance.getClass().getResourceAsStream("/" + fileName);
        DataInputStream dis = new DataInputStream(is);
        try {
            dis.readUTF();
            title = dis.readUTF();

            frames = new Frame[dis.readByte()];
            for (int i = 0; i < frames.length; i++) {
                Frame frame = new Frame();
                frames[i] = frame;
                frame.name = dis.readUTF();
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
            short numBlocks = dis.readShort();
            types = new byte[numBlocks];
            ids = new short[numBlocks];
            xs = new short[numBlocks];
            ys = new short[numBlocks];
            for (int i = 0; i < numBlocks; i++) {
                types[i] = dis.readByte();
                ids[i] = dis.readShort();
                xs[i] = dis.readShort();
                ys[i] = dis.readShort();
            }
        }
        catch (IOException iex) {
            throw new RuntimeException(fileName + ": " + iex);
        }
        finally {
            try {
                dis.close();
            } catch (Exception ex) {
            }
        }
    }
    public final void parse(String fileName) {
        readLines(fileName);
        boolean readCount = true;
        lineIndex = 0;
        for (int i = 0; i < lines.size(); ++i) {
            try {
                String line;
                if ((line = stripComment((String)lines.elementAt(i))).length() == 0) {
                    continue;
                }
                if (readCount) {
                    int count;
                    if ((count = Integer.parseInt(line)) != 0) {
                        nodes = new Bone[count];
                        selected = new boolean[count];
                        readCount = false;
                    }
                } else {
                    parseNode(line);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        selectedIndices = new int[nodeCount];
        int counter = 0;
        for (int i = 0; i < lineIndex; i++) {
            if (selected[i]) {
                selectedIndices[counter++] = i;
            }
        }
        lines.removeAllElements();
    }

    private void parseNode(String line) {

        String[] tokens;
        if ((tokens = split(line, ":")) != null) {
            if (tokens.length == 2) {
                String name = tokens[0].trim();
                int key = Integer.parseInt(tokens[1].trim());
                nodes[lineIndex] = new Bone(name, key);
                selected[lineIndex] = true;
                lineIndex++;
                nodeCount++;
            } else if (tokens.length == 3) {
                String parent = tokens[0].trim();
                String name = tokens[1].trim();
                int key = Integer.parseInt(tokens[2].trim());

                nodes[lineIndex] = new Bone(name, key);
                for(int i = 0; i < lineIndex; i++) {
                    if (nodes[i].name.equals(parent)) {
                        for(int j = 0; j < nodes[i].children.length; j++) {
                            if (nodes[i].children[j] == null) {
                                nodes[i].children[j] = nodes[lineIndex];
                                nodes[lineIndex].parent = nodes[i];
                                break;
                            }
                        }
                    }
                }
                lineIndex++;
            }
        }
    }

    private String stripComment(String line) {
        int index;
        if ((index = line.indexOf("//")) != -1) {
            if (index == 0) {
                line = "";
            } else {
                line = line.substring(0, index).trim();
            }
        }
        return line;
    }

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
        String nbr = new String(data);
        try {
            int pos = 0;

            for (int index;
                    (index = nbr.indexOf("\n", pos)) != -1;
                    pos += (index - pos) + 1) {
                String line = new String(nbr.toCharArray(), pos, index - pos);
                lines.addElement(line.trim());
            }
            if (pos < nbr.length()) {
                lines.addElement(nbr.substring(pos).trim());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
