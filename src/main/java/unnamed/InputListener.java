package unnamed;

/**
 * Forwards input to the game loop, pointer positions shifted by the given offset and divided by
 * the draw scale. A listener without a loop (the world stage) takes no input.
 */
public class InputListener {
    public GameLoop loop;
    public int offsetX;
    public int offsetY;

    public InputListener(GameLoop loop, int offsetX, int offsetY) {
        this.loop = loop;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    private int scale() {
        return AppController.getInstance().drawScale > 0 ? AppController.getInstance().drawScale : 1;
    }

    public void keyDown(int keyCode) {
        if (this.loop != null) this.loop.onKeyPressed(keyCode);
    }

    public void keyUp(int keyCode) {
        if (this.loop != null) this.loop.onKeyReleased(keyCode);
    }

    public void keyTyped(char c) {
        if (this.loop != null) this.loop.onKeyTyped(c);
    }

    public void touchDown(int x, int y) {
        if (this.loop != null) this.loop.onPointerPressed((x + this.offsetX) / scale(), (y + this.offsetY) / scale());
    }

    public void touchDragged(int x, int y) {
        if (this.loop != null) this.loop.onPointerDragged((x + this.offsetX) / scale(), (y + this.offsetY) / scale());
    }

    public void touchUp(int x, int y) {
        if (this.loop != null) this.loop.onPointerReleased((x + this.offsetX) / scale(), (y + this.offsetY) / scale());
    }
}
