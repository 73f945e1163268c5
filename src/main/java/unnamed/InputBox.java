package unnamed;

/**
 * The chat line of the game: while it is open, typing goes into it and the player does not walk
 * on its own.
 */
public class InputBox {
    public boolean open;
    public String text = "";

    public void show() {
        this.open = true;
        this.text = "";
    }

    public void hide() {
        this.open = false;
    }
}
