package unnamed;

import java.util.Vector;

/**
 * Base of text fields: the text, the placeholder, the cursor, the limits, and the key buffer that
 * the field reads while it has the focus. A tap gives the field the focus.
 */
public abstract class AbstractTextField extends Widget {
    // The field that has the focus, if any.
    public static AbstractTextField focus;
    public String content = "";
    public String defaultText = "";
    public int cursorLine;
    public int cursorPos;
    public int maxLength = 255;
    // 2 takes digits only
    public int inputType;
    public int actionId;
    public Scroller scroller;
    public Keys keys = new Keys();
    // a key code that the field did not use
    public int pendingKey;
    // A read-only field offers no touch area, so it cannot take the focus.
    public boolean editable = true;
    // A field without a border (set off for a field inside a bar) draws no box.
    public boolean bordered = true;
    // Enter raises the field's action on its window as a tap (like a send button) would.
    public boolean submitOnEnter;

    public AbstractTextField(int x, int y, int width, String content, Display parent, int actionId, int inputType) {
        this.content = content;
        this.parent = parent;
        this.listener = parent;
        this.actionId = actionId;
        this.inputType = inputType;
        this.setPosition(x, y);
    }

    public abstract void releaseResources();

    public abstract void processKeyInput();

    public abstract int getCursorOffset();

    public abstract void setText(String text);

    public abstract void replaceRange(String replace, int start, int end);

    protected abstract void deleteChar(boolean eraseBackwards);

    protected abstract void updateScroll();

    public String getText() {
        return this.content;
    }

    // The text as a whole number; 0 while it holds none.
    public int getNumber() {
        try {
            return Integer.parseInt(this.content.trim());
        }
        catch (NumberFormatException e) {
            return 0;
        }
    }

    public void setBordered(boolean bordered) {
        this.bordered = bordered;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
        if (!editable && focus == this) {
            focus = null;
            this.visible = false;
        }
    }

    /** Gives this field the focus: it shows its cursor and reads the scene's key buffer. */
    public void focus() {
        if (focus != null) {
            focus.visible = false;
        }
        focus = this;
        this.visible = true;
        this.keys = AppController.getInstance().scene.inputField;
        this.keys.clear();
        this.keys.digitsOnly = this.inputType == 2;
    }

    @Override
    public void prepare() {
        this.releaseResources();
        if (focus == this) {
            this.processKeyInput();
        }
    }

    @Override
    public Vector getChildren() {
        Vector v = new Vector();
        if (this.editable) {
            v.addElement(new Event(-1001, 0, 0, this.width, this.height, this.scroller, this));
        }
        return v;
    }

    /** The field's box: fill, then a border whose sides are the last values. */
    public void drawBox(FrameGraphics g, int x, int y, int w, int h, int kind, int shade, int border, int top, int bottom) {
        if (this.bordered)
        this.drawPanel(g, x, y, w, h, kind, shade, border, top, bottom);
    }
}
