package unnamed;

/**
 * The key buffer of a screen: the last typed character and key code, and which keys are held.
 * The focused text field reads it and clears it.
 */
public class Keys {
    public static boolean[] pressed = new boolean[256];
    // Integer.MIN_VALUE when there is none
    public int typed = Integer.MIN_VALUE;
    public int keyCode = Integer.MIN_VALUE;
    public boolean digitsOnly;

    // Enter and other control keys come as key codes; backspace and delete also as characters.
    public void typeChar(char c) {
        if ((c >= ' ' && c != 127 && (!this.digitsOnly || Character.isDigit(c))) || c == '\b' || c == 127) {
            this.typed = c;
        }
    }

    // The arrow keys are held in slots 4 (left), 6 (right), 2 (up) and 8 (down).
    private static int slot(int code) {
        switch (code) {
            case java.awt.event.KeyEvent.VK_LEFT: return 4;
            case java.awt.event.KeyEvent.VK_RIGHT: return 6;
            case java.awt.event.KeyEvent.VK_UP: return 2;
            case java.awt.event.KeyEvent.VK_DOWN: return 8;
            default: return code;
        }
    }

    public void pressKey(int code) {
        this.keyCode = slot(code) == code ? code : 0;
        if (slot(code) >= 0 && slot(code) < pressed.length) {
            pressed[slot(code)] = true;
        }
    }

    public void releaseKey(int code) {
        if (slot(code) >= 0 && slot(code) < pressed.length) {
            pressed[slot(code)] = false;
        }
    }

    public int readChar() {
        return this.typed;
    }

    public void clear() {
        this.typed = Integer.MIN_VALUE;
        this.keyCode = Integer.MIN_VALUE;
    }
}
