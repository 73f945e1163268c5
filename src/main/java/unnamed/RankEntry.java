package unnamed;

/**
 * The sort keys of a drawn part for one facing: lower rank draws first, then higher tier, then
 * higher score.
 */
public class RankEntry {
    public byte rank;
    public byte tier;
    public int score;
}
