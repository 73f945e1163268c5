package unnamed;

/**
 * Hands the window's mouse and key events to the game's InputHandler while it is active.
 */
public class AppInput {
    public InputHandler handler;
    public boolean active;
    public boolean visible;

    public void setInput(InputHandler handler) {
        this.handler = handler;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public InputHandler current() {
        return this.active ? this.handler : null;
    }
}
