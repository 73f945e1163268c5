package unnamed;

import java.util.Vector;

/**
 * The one window base. As a scene (AppController.scene) it holds the open windows in canvases,
 * bottom first, and routes pointer and key input to the top one. As a window it has a position
 * (x, y), a size, its widgets in children (buttons, check boxes, fields, popups) and the hooks
 * that subclasses override: paint, onEvent, onUpdate, getChildren, onLayerSetting.
 */
public abstract class Display extends AbstractLayer {
    // scene role
    public Vector canvases = new Vector();
    public Display screen = this;
    public Keys inputField = new Keys();
    // window role
    public Vector children = new Vector();
    // the same list under the names that list views and tab strips use
    public Vector widgets = this.children;
    public Vector items = this.children;
    public boolean childrenHidden;
    public int depth;
    public int dx;
    public int dy;
    public Display display;
    public Display owner;
    public Display parent;
    public Display context;
    public int dialogType;
    public int style;
    public boolean closable;
    public boolean closed;
    public String name;
    // the popup widget open on this window, and the window that holds this one's dialogs
    public Widget popup;
    public Display dialog;
    private Event pressed;
    private int pressX;
    private int pressY;

    public Display() {
        // a scene covers the view; a dialog sets its own size
        this.setScreenSize(AppController.getInstance().width, AppController.getInstance().height);
        this.canvases.addElement(this);
    }

    public abstract void paint(FrameGraphics g);

    public void onEvent(Event event, int x, int y) {
        // -7 is the close button of a message box
        if (event.id == -7) {
            this.onBack();
        }
    }

    // The back button or key: by default the window closes (a scene may step back instead).
    public void onBack() {
        this.close();
    }

    // The window's own per-frame work; its widgets are ticked by update().
    public void onUpdate() {
    }

    public Vector getChildren() {
        return new Vector();
    }

    public void onLayerSetting(int id, Object value, AbstractLayer layer) {
        Log.warn("unhandled " + id);
    }

    public void onSetting(int id, Object value) {
        this.onLayerSetting(id, value, null);
    }

    // Called when the window closes.
    public void onDispose() {
        this.children.removeAllElements();
    }

    // Called when this scene becomes the current one.
    public void onResume() {
        GameInputHandler.lastInputTime = System.currentTimeMillis();
    }

    // Called when another scene replaces this one.
    public void onPause() {
        this.pressed = null;
    }

    @Override
    public void release() {
        this.onDispose();
    }

    @Override
    public void prepare() {
        this.onUpdate();
    }

    @Override
    public void drawBody(FrameGraphics g) {
        this.paint(g);
    }

    @Override
    public void drawPart(Event event, int x, int y) {
        this.onEvent(event, x, y);
    }

    // A window's draw origin is its position.
    @Override
    public int getWidth() {
        return this.x;
    }

    @Override
    public int getHeight() {
        return this.y;
    }

    // --- the canvas steps that GameInputHandler runs every frame

    public void update() {
        // Widgets tick here, not in onUpdate, so windows that override onUpdate (most do) still
        // run their fields' key input and their buttons' hover state.
        for (int i = 0; i < this.children.size(); ++i) {
            ((BaseWidget)this.children.elementAt(i)).prepare();
        }
        this.prepare();
    }

    public void updateLayout() {
        sortByDepth(this.canvases);
    }

    // Windows closed during the last frame leave the scene before the next one runs.
    public void onFrameStart() {
        for (int i = this.canvases.size() - 1; i >= 0; --i) {
            if (((Display)this.canvases.elementAt(i)).closed) {
                this.canvases.removeElementAt(i);
            }
        }
    }

    // --- windows

    public Display top() {
        return (Display)this.canvases.lastElement();
    }

    public void showDialog(Display window) {
        if (window.display == null) {
            window.display = this;
        }
        window.closed = false;
        window.depth = this.canvases.size();
        this.canvases.addElement(window);
    }

    public void popScreen() {
        if (this.canvases.size() > 1) {
            Display top = this.top();
            top.close();
            this.canvases.removeElement(top);
        }
    }

    public void closePopup(Widget p) {
        if (p != null) {
            this.children.removeElement(p);
            this.popup = null;
        }
    }

    // Takes a widget off the window; an open popup is closed.
    public void removeChild(BaseWidget widget) {
        if (widget == this.popup) {
            this.closePopup(this.popup);
        }
        this.popLayer(widget);
    }

    public void popLayer(BaseWidget layer) {
        this.children.removeElement(layer);
    }

    /** A popup menu's pick: its value is the action id that goes back to this window. */
    public void dispatch(Object value, Message message, Display source) {
        this.onLayerSetting(Integer.parseInt(String.valueOf(value)), message, source);
    }

    public Display findByName(String name) {
        for (int i = 0; i < this.canvases.size(); ++i) {
            Display d = (Display)this.canvases.elementAt(i);
            if (name.equals(d.name)) {
                return d;
            }
        }
        return null;
    }

    public void close() {
        this.closed = true;
        this.onDispose();
        AppController.getInstance().scene.canvases.removeElement(this);
    }

    /** A message box with the text and two buttons whose events go back to listener. */
    public void showMenu(String text, int okId, int cancelId, AbstractLayer listener) {
        CountdownScreen box = new CountdownScreen(text, this, 1);
        box.child = listener;
        box.setLeftButton(Strings.ok, okId);
        box.setRightButton(Strings.cancel, cancelId);
        this.showDialog(box);
    }

    /** A message box with the text and one button that closes it; color is the text colour. */
    public void showMessage(String text, int color) {
        CountdownScreen box = new CountdownScreen(text, this, 0);
        box.color = color;
        this.showDialog(box);
    }

    /** A yes/no box under a title: yes sends okId, no sends cancelId to listener. */
    public void showConfirm(String text, String title, int okId, int cancelId, AbstractLayer listener) {
        this.showMenu(title + ": " + text, okId, cancelId, listener);
    }

    /** A yes/no box: yes sends okId to listener, no (10001) only closes the box. */
    public void showConfirm(String text, int okId, AbstractLayer listener) {
        this.showMenu(text, okId, 10001, listener);
    }

    public void showDialog(String text, int okId, AbstractLayer listener) {
        this.showConfirm(text, okId, listener);
    }

    // --- size and position

    public void setSize(int width, int height) {
        this.setScreenSize(width, height);
        this.setPosition((AppController.getInstance().width - width) / 2, (AppController.getInstance().height - height) / 2);
    }

    public void setPosition(int x, int y) {
        this.setDimensions(x, y);
    }

    public int getContentTop() {
        return 28;
    }

    public int getContentHeight() {
        return this.height - this.getContentTop() - 30;
    }

    // --- widgets

    public BaseWidget addWidget(BaseWidget widget) {
        widget.parent = this;
        // a widget that a factory (addTextField) already added is not added twice
        this.children.removeElement(widget);
        this.children.addElement(widget);
        return widget;
    }

    public Button addButton(int x, int y, String label, Display listener, int id, int style) {
        // a button without a label shows only its icon, which style names
        if (label.length() == 0) {
            return this.createButton(x, y, label, listener, id, style);
        }
        Button b = (Button)this.addWidget(new Button(x, y, label, listener, id));
        // a small button (-8), which rows lay 65 apart, keeps its size whatever its label
        if (style == -8) {
            b.setSize(60, b.height);
        }
        return b;
    }

    // A button in the bottom row, centred.
    public Button addButton(String label, int id) {
        return this.addButton(this.width / 2 - 35, this.height - 28, label, this, id, 0);
    }

    // Adds a widget that is not on the window yet.
    public void addComponent(BaseWidget widget) {
        if (!this.children.contains(widget)) {
            this.addWidget(widget);
        }
    }

    // The bottom row holds two buttons, left and right, in place of the centred one.
    public Button setLeftButton(String label, int id) {
        this.removeBottomButtons();
        return this.addButton(this.width / 2 - 75, this.height - 28, label, this, id, 0);
    }

    public Button setRightButton(String label, int id) {
        return this.addButton(this.width / 2 + 5, this.height - 28, label, this, id, 0);
    }

    private void removeBottomButtons() {
        for (int i = this.children.size() - 1; i >= 0; --i) {
            BaseWidget w = (BaseWidget)this.children.elementAt(i);
            if (w instanceof Button && w.y == this.height - 28) {
                this.children.removeElementAt(i);
            }
        }
    }

    public Button createButton(int x, int y, String label, Display listener, int id, int icon) {
        return (Button)this.addWidget(new Button(x, y, 0, 0, label, listener, id, icon));
    }

    public ToggleButton createCheckBox(int x, int y, String label, Display listener, int id) {
        return (ToggleButton)this.addWidget(new ToggleButton(x, y, label, listener, id));
    }

    public TextInputField createTextField(int x, int y, int w, String text, Display listener, int id, int type) {
        TextInputField f = this.addTextField(x, y, w, text, listener, type);
        f.actionId = id;
        return f;
    }

    // Gives a field the key input, as a tap on it does.
    public void requestFocus(AbstractTextField field) {
        field.focus();
    }

    public ToggleButton createMenuItem(int x, int y, String label, int id) {
        return (ToggleButton)this.addWidget(new ToggleButton(x, y, label, this, id));
    }

    public RadioButton createWidget(int x, int y, String label, Display listener, IntSetting setting) {
        return (RadioButton)this.addWidget(new RadioButton(x, y, label, listener, setting));
    }

    /** A drop-down list of model's entries; a pick comes back as onLayerSetting(model.id, model, list). */
    public OptionList addOptionList(int x, int y, int w, int rows, Message model, Display listener, int alignMode) {
        return (OptionList)this.addWidget(new OptionList(x, y, w, rows, model, listener, alignMode, true));
    }

    // A one-row text field; type 2 takes digits only.
    public TextInputField addTextField(int x, int y, int w, String text, Display listener, int type) {
        return (TextInputField)this.addWidget(new TextInputField(x, y, w, text, listener, type, 1));
    }

    // --- drawing

    /** The titled window frame at x, y; later drawing is relative to the window. */
    public void drawFrame(FrameGraphics g, int x, int y, int w, int h, String title, byte style, boolean closable) {
        this.translateBy(g, x, y);
        g.setColor(0xFF203040);
        g.fillRect(0, 0, w, h);
        g.setColor(0xFF6080A0);
        g.fillRect(0, 0, w, 1);
        g.fillRect(0, h - 1, w, 1);
        g.fillRect(0, 0, 1, h);
        g.fillRect(w - 1, 0, 1, h);
        g.setColor(0xFF304860);
        g.fillRect(1, 1, w - 2, 20);
        TextStyle.drawAligned(TextStyle.modeBold, g, title, w / 2, 11, 2, -1);
        // a closable frame has a close box in its title bar (see hit)
        this.closable = closable;
        if (closable) {
            g.setColor(0xFF804040);
            g.fillRect(w - 18, 4, 14, 14);
            TextStyle.drawAligned(TextStyle.modeBold, g, "x", w - 11, 11, 2, -1);
        }
    }

    /** A plain filled panel inside the window; the last three values pick its shade. */
    public void fillArea(FrameGraphics g, int x, int y, int w, int h, int kind, int shade, int edge) {
        // kinds 80 and -11 are a window's or a popup's own panel, which hides what lies under it;
        // the other kinds shade
        g.setColor((kind == 80 || kind == -11 ? 0xFF000000 : 0x40000000) | (shade << 16) | (shade << 8) | edge);
        g.fillRect(x, y, w, h);
    }

    // The same two under the name the dialogs use: a plain panel, or the titled frame.
    public void drawBackground(FrameGraphics g, int x, int y, int w, int h, int kind, int shade, int edge) {
        this.fillArea(g, x, y, w, h, kind, shade, edge);
    }

    public void drawBackground(FrameGraphics g, int x, int y, int w, int h, String title, byte style, boolean closable) {
        this.drawFrame(g, x, y, w, h, title, style, closable);
    }

    /** A framed row or box inside the window: fill, border and a lighter top band. */
    public void drawPanel(FrameGraphics g, int x, int y, int w, int h, int kind, int shade, int border, int top, int bottom) {
        g.setColor(0xE0000000 | (shade << 16) | (shade << 8) | shade);
        g.fillRect(x, y, w, h);
        g.setColor(kind == -14 ? 0xFFA0C0E0 : 0xFF6080A0);
        g.fillRect(x, y, w, border > 0 ? 1 : 0);
        g.fillRect(x, y + h - bottom, w, bottom);
        g.fillRect(x, y, top, h);
        g.fillRect(x + w - 1, y, 1, h);
    }

    // A list's header strip: a plain panel (fillArea) under the name the room list uses.
    public void drawPanel(FrameGraphics g, int x, int y, int w, int h, int kind, int shade, int edge) {
        this.fillArea(g, x, y, w, h, kind, shade, edge);
    }

    // --- input, on the scene

    /** The event under x, y in window w: widgets first, topmost first, then the window's own. */
    private Event hit(Display w, int x, int y) {
        // the close box of a closable window's title bar; it has no layer: the window goes back
        if (w != this && w.closable && x - w.x >= w.width - 20 && x - w.x < w.width && y - w.y >= 0 && y - w.y < 22) {
            return new Event(-7, w.width - 20, 0, w.width, 22, null, null);
        }
        for (int i = w.children.size() - 1; i >= 0; --i) {
            BaseWidget b = (BaseWidget)w.children.elementAt(i);
            Vector v = b.getChildren();
            for (int j = 0; v != null && j < v.size(); ++j) {
                Event e = (Event)v.elementAt(j);
                if (e.contains(x - w.x - b.x, y - w.y - b.y)) {
                    return e;
                }
            }
            // a tap on a popup's blank part stays with the popup
            if (b == w.popup && x - w.x - b.x >= 0 && x - w.x - b.x < b.width && y - w.y - b.y >= 0 && y - w.y - b.y < b.height) {
                return null;
            }
        }
        // the HUD's panels lie over the scene (not over the windows or the popups opened on it) and
        // take its taps before the scene's own
        Event hud = w == this ? HudLayer.getInstance().hit(x, y) : null;
        if (hud != null) {
            return hud;
        }
        Vector own = w.getChildren();
        for (int j = 0; own != null && j < own.size(); ++j) {
            Event e = (Event)own.elementAt(j);
            if (e.contains(x - w.x, y - w.y)) {
                return e;
            }
        }
        return null;
    }

    // The pointer position relative to the event's own top-left corner.
    private int localX(Event e, int x) {
        Display w = this.top();
        int ox = w.x + e.left;
        if (e.layer instanceof BaseWidget && e.layer != w) {
            ox += ((BaseWidget)e.layer).x;
        }
        return x - ox;
    }

    private int localY(Event e, int y) {
        Display w = this.top();
        int oy = w.y + e.top;
        if (e.layer instanceof BaseWidget && e.layer != w) {
            oy += ((BaseWidget)e.layer).y;
        }
        return y - oy;
    }

    public void onPointerPressed(int x, int y) {
        this.pressed = this.hit(this.top(), x, y);
        this.pressX = x;
        this.pressY = y;
        Widget.focused = this.pressed == null ? null : this.pressed.layer;
        if (this.pressed != null && this.pressed.source != null) {
            this.pressed.source.selectAt(this.localX(this.pressed, x), this.localY(this.pressed, y));
        }
    }

    public void onPointerDragged(int x, int y) {
        if (this.pressed != null && this.pressed.source != null) {
            this.pressed.source.updatePositionFromDelta(x - this.pressX, y - this.pressY);
        }
    }

    public void onPointerReleased(int x, int y) {
        Event e = this.pressed;
        this.pressed = null;
        Widget.focused = null;
        if (e == null) {
            return;
        }
        int lx = this.localX(e, x);
        int ly = this.localY(e, y);
        if (e.source != null) {
            e.source.updateSelection(lx, ly);
            e.source.consumeChange();
        }
        if (lx >= 0 && ly >= 0 && lx < e.right - e.left && ly < e.bottom - e.top && e.layer == null) {
            this.top().onBack();
        }
        else if (lx >= 0 && ly >= 0 && lx < e.right - e.left && ly < e.bottom - e.top) {
            e.layer.drawPart(e, lx, ly);
        }
    }

    // Escape is the back key: the top window goes back (by default it closes), closable or not.
    public boolean acceptKeyPress(int keyCode) {
        if (keyCode == java.awt.event.KeyEvent.VK_ESCAPE && this.top() != this) {
            this.top().onBack();
            return true;
        }
        // with no window open, it closes the scene's open popup (a hint takes no taps)
        if (keyCode == java.awt.event.KeyEvent.VK_ESCAPE && this.popup != null) {
            this.closePopup(this.popup);
            return true;
        }
        return false;
    }

    public boolean acceptKeyRelease(int keyCode) {
        return false;
    }

    // Characters always go to the key buffer, which the focused text field reads.
    public boolean acceptChar(char c) {
        return c == java.awt.event.KeyEvent.CHAR_UNDEFINED;
    }
}
