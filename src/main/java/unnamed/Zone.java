package unnamed;

/**
 * A sector of a spin wheel, from start to end degrees; the wheel stops inside the sector that the
 * server picked.
 */
public class Zone {
    public Display wheel;
    public int start;
    public int end;

    public Zone(Display wheel, int start, int end) {
        this.wheel = wheel;
        this.start = start;
        this.end = end;
    }
}
