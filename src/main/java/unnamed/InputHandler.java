/*
 * Fans each key and pointer event out to every registered InputListener, one call per listener in
 * the order they were added. Pointer coordinates go out raw, and each listener shifts and scales
 * them for its own game loop.
 */
package unnamed;

import java.util.Vector;

/**
 * Passes each input event to its listeners in the order they were added.
 */
public class InputHandler {
    /**
     * Delivery order is the order of addition, and a listener added twice receives each event
     * twice.
     */
    public Vector listeners = new Vector();

    public void addListener(InputListener listener) {
        this.listeners.addElement(listener);
    }

    public void keyDown(int keyCode) {
        for (int i = 0; i < this.listeners.size(); ++i) {
            ((InputListener)this.listeners.elementAt(i)).keyDown(keyCode);
        }
    }

    public void keyUp(int keyCode) {
        for (int i = 0; i < this.listeners.size(); ++i) {
            ((InputListener)this.listeners.elementAt(i)).keyUp(keyCode);
        }
    }

    public void keyTyped(char c) {
        for (int i = 0; i < this.listeners.size(); ++i) {
            ((InputListener)this.listeners.elementAt(i)).keyTyped(c);
        }
    }

    /**
     * size() is re-read on every pass, so a listener added during dispatch also gets the current
     * event.
     */
    public void touchDown(int x, int y) {
        for (int i = 0; i < this.listeners.size(); ++i) {
            ((InputListener)this.listeners.elementAt(i)).touchDown(x, y);
        }
    }

    public void touchDragged(int x, int y) {
        for (int i = 0; i < this.listeners.size(); ++i) {
            ((InputListener)this.listeners.elementAt(i)).touchDragged(x, y);
        }
    }

    public void touchUp(int x, int y) {
        for (int i = 0; i < this.listeners.size(); ++i) {
            ((InputListener)this.listeners.elementAt(i)).touchUp(x, y);
        }
    }
}
