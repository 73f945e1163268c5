package unnamed;

/**
 * A hit or spell effect (Game.blocks): the animations it plays, each at its own offset and start
 * frame, and its outline style.
 */
public class Block {
    public BlockFrame[] frames = new BlockFrame[0];
    // above 2 the animations are outlined in colour maxLayers - 2
    public byte maxLayers;
}
