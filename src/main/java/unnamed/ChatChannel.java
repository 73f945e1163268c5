package unnamed;

import java.util.Vector;

/**
 * One tab of the chat window by its label: messages are the lines of that tab (GameState.lines),
 * so clearing them empties the tab.
 */
public class ChatChannel {
    public String name;
    public Vector messages;

    public ChatChannel(String name, Vector messages) {
        this.name = name;
        this.messages = messages;
    }
}
