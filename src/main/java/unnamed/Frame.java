package unnamed;

/**
 * One animation of a TwistedAnimator data file: per frame the frame's data
 * byte, where its parts start in the shared block arrays and how many parts it
 * has; then the animation's playback rate and loop flag.
 */
public final class Frame {

    public String name;
    /**
     * The types, offsets and sizes arrays share one index per frame.
     */
    public byte[] types;
    public short[] offsets;
    public byte[] sizes;
    public short count;
    public byte flag;
}
