/*
 * A pop-up message dialog that takes over from its parent's open pop-ups and wraps its text into
 * lines for the box. paint stacks those lines around the middle of the content area; the picture
 * and the mode choose where they go and how they are drawn. onUpdate rewrites the lines on every
 * tick while a countdown runs. onEvent maps event ids to actions: closing, sending packets,
 * leaving the game, disconnecting, or sending typed text through sendText.
 */
package unnamed;

import java.util.Vector;

/**
 * Message dialog with a single button. Modes 3 and 4 count down from startSeconds, and mode 4
 * holds its button back until fewer than 5 seconds remain.
 */
public class CountdownScreen extends Display {
    public int startSeconds;
    private Button button;
    public Sprite picture;
    public byte mode;
    public String[] lines;
    public byte kind;
    public AbstractLayer child;
    public int startTime;
    public String text;
    public String label;
    // colour of the text in the plain (mode 0) box
    public int color = -1;

    /**
     * Closes the parent's pop-up, and the pop-up of the parent's own dialog if it has one, before
     * this dialog takes over.
     */
    public CountdownScreen(String text, Display parent, int mode) {
        this.label = Strings.messageTitle;
        parent.closePopup(parent.popup);
        Display dialog = parent.dialog;
        if (dialog != null) {
            dialog.closePopup(dialog.popup);
        }
        this.dialogType = 4;
        this.parent = parent;
        this.mode = (byte) mode;
        this.text = text;
        setSize(200, 140);
        // modes 3 and 4 show a countdown in place of the placeholder
        if (mode == 3 || mode == 4) {
            // Whole seconds since the epoch; onUpdate subtracts this from the current second to
            // find the time that has passed.
            this.startTime = (int) (Log.currentTimeMillis() / 1000L);
            // The constructor never assigns startSeconds, so this first text uses the value the
            // field holds at this point; onUpdate replaces these lines on its first tick.
            this.lines = TextStyle.wrapToArray(TextStyle.modeNormal, Log.format(text, "" + this.startSeconds), this.width - 30);
        } else {
            this.lines = TextStyle.wrapToArray(TextStyle.modeNormal, text, this.width - 30);
        }
        this.button = addButton(Strings.buttonLabel, -7);
        // mode 4 holds its button back until onUpdate frees it
        this.button.setDisabled(mode == 4);
    }

    @Override
    public void paint(FrameGraphics g) {
        // Each branch places line i at a y of half the content height plus i*12 minus
        // lines.length*6, which centres a block of 12-pixel rows. For example, three lines with a
        // content height of 100 land at y 28, 40 and 52 in the plain layout.
        int i;
        drawFrame(g, this.x, this.y, this.width, this.height, this.label, (byte) 2, this.closable);
        fillArea(g, 6, 33, this.width - 12, this.height - 48, -11, 55, 56);
        translateBy(g, this.x + 4, this.y + getContentTop());
        Sprite sprite = this.picture;
        // With a picture, the image is centred at the top and the text sits left-aligned 25 pixels
        // lower; the early return means mode has no effect here.
        if (sprite != null) {
            g.drawRegion(sprite, 0, 0, sprite.width, sprite.height, 0, this.width / 2, 23, 3);
            i = 0;
            while (i < this.lines.length) {
                TextStyle.drawAndMeasure(TextStyle.modeNormal, g, this.lines[i], 10, (getContentHeight() / 2) + 25 + (i * 12) - (this.lines.length * 6), 0, -1, -16777216);
                i++;
            }
            return;
        }
        // Mode 1 draws centred styled text in a fixed colour, mode 2 draws left-aligned text at x
        // 15, and every other mode draws centred text in the color field.
        if (this.mode != 1) {
            if (this.mode != 2) {
                i = 0;
                while (i < this.lines.length) {
                    TextStyle.drawAndMeasure(TextStyle.modeNormal, g, this.lines[i], (this.width - 8) / 2, (getContentHeight() / 2) - 4 + (i * 12) - (this.lines.length * 6), 2, this.color, -16777216);
                    i++;
                }
            } else {
                i = 0;
                while (i < this.lines.length) {
                    TextStyle.drawAndMeasure(TextStyle.modeNormal, g, this.lines[i], 15, (getContentHeight() / 2) - 4 + (i * 12) - (this.lines.length * 6), 0, -1, -16777216);
                    i++;
                }
            }
        } else {
            i = 0;
            while (i < this.lines.length) {
                TextStyle.drawStyled(TextStyle.modeNormal, g, this.lines[i], (this.width - 8) / 2, (getContentHeight() / 2) - 4 + (i * 12) - (this.lines.length * 6), 2, -7812062, 3, 0);
                i++;
            }
        }
    }

    @Override
    public void onEvent(Event e, int x, int y) {
        // Ids 2000 to 3000 close this dialog and pass the event on to child. Id 20000 empties the
        // named panel in the parent and asks for a refresh without closing.
        if (e.id >= 2000 && e.id <= 3000) {
            close();
            this.child.drawPart(e, x, y);
        } else if (e.id == 20000) {
            this.parent.findByName(Strings.clearedPanelName).children.clear();
            Flags.refreshNeeded = true;
            ClientContext.getInstance().timer = 50;
        } else {
            switch (e.id) {
                case 10000:
                    close();
                    return;
                case 10001:
                    close();
                    return;
                // The dialog closes even when building or sending the packet throws.
                case 10002:
                    try {
                        Packet.create(this.kind).send();
                    } catch (Exception ex) {
                        Log.logException(ex);
                    }
                    close();
                    return;
                case 10003:
                    close();
                    // The dialog closes first and then passes the same event to the parent's
                    // dialog when that dialog is a Screen.
                    Display dialog = this.parent.dialog;
                    if (dialog instanceof Screen) {
                        ((Screen) dialog).onEvent(e, x, y);
                        return;
                    }
                    return;
                default:
                    switch (e.id) {
                        // Ids 10004 and 10005 send the typed text with packet types -128 and -127,
                        // and they leave the dialog open.
                        case 10004:
                            sendText((byte) -128);
                            return;
                        case 10005:
                            sendText((byte) -127);
                            return;
                        case 10006:
                            try {
                                // The exit packet goes out before the local game is left. If
                                // either step throws, the dialog still closes.
                                Packet.create((byte) -122).send();
                                if (AppController.getInstance().scene instanceof Game) {
                                    ((Game) AppController.getInstance().scene).exitGame();
                                }
                            } catch (Exception ex) {
                                Log.logException(ex);
                            }
                            close();
                            return;
                        case 10007:
                            if (this.parent instanceof Game) {
                                ((Game) this.parent).exitGame();
                            } else if (this.parent instanceof MenuScene) {
                                ((MenuScene) this.parent).goBack();
                            }
                            close();
                            return;
                        case 10008:
                            close();
                            // The disconnecting flag is raised before the connection drops, and
                            // only when the connection is still up.
                            if (Connection.getInstance().isConnected()) {
                                AppController.getInstance().disconnecting = true;
                                Connection.getInstance().disconnect();
                                return;
                            }
                            return;
                        case 10009:
                            close();
                            Placeable.resetAll();
                            return;
                        case 10010:
                            close();
                            AppController.counter = 0;
                            return;
                        default:
                            super.onEvent(e, x, y);
                            return;
                    }
            }
        }
    }

    @Override
    public void onUpdate() {
        if (this.mode == 3 || this.mode == 4) {
            // Remaining seconds are startSeconds minus the whole seconds that have passed, floored
            // at 0. For example, startSeconds 30 with startTime 1000 and a current second of 1027
            // gives 3. Since 3 < 5, mode 4 enables its button. Nothing disables the button again.
            int rem = (int) (this.startSeconds - ((Log.currentTimeMillis() / 1000) - this.startTime));
            if (rem < 0) {
                rem = 0;
            }
            if (this.mode == 4 && rem < 5) {
                this.button.setDisabled(false);
            }
            // The text is re-wrapped at width - 20, which is wider than the width - 30 used in the
            // constructor.
            this.lines = TextStyle.wrapToArray(TextStyle.modeNormal, Log.format(this.text, "" + rem), this.width - 20);
        }
    }

    @Override
    public Vector getChildren() {
        return super.getChildren();
    }

    @Override
    public void onLayerSetting(int i, Object obj, AbstractLayer abstractLayer) {
    }

    /**
     * Sends the text of the first text field as a string in a packet of the given type, and clears
     * the field. With no field, an empty string is sent. Failures are logged and not thrown.
     */
    public void sendText(byte type) {
        try {
            TextInputField textField = findTextField();
            String result = "";
            if (textField != null) {
                result = textField.getText();
                textField.setText("");
            }
            Packet p = Packet.create(type);
            p.writeString(result);
            p.send();
        } catch (Exception ex) {
            Log.logException(ex);
        }
    }

    /**
     * Linear scan over children; returns the first TextInputField found, or null when there is
     * none.
     */
    public TextInputField findTextField() {
        for (int i = 0; i < this.children.size(); i++) {
            if (this.children.get(i) instanceof TextInputField) {
                return (TextInputField) this.children.get(i);
            }
        }
        return null;
    }
}
