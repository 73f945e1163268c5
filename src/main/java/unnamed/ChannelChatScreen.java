package unnamed;

/**
 * The chat window opened on one channel of its selector (6: the private channel), without
 * notification pages. Menus build it to talk to one player: Game.openChat names the player.
 */
public class ChannelChatScreen extends GameScreen {
    public ChannelChatScreen(Display display, int channel) {
        super(display, channel, null);
        // the window's own start picks its tab's channel; the channel asked for is set after it
        this.selector.setSelection((byte) channel);
    }
}
