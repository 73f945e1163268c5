package unnamed;

import java.util.Vector;

public class ItemMenu extends WidgetBatch {
    private int mode;
    Button[] buttons;
    private Scroller focusButton;
    Item item;
    private Vector list = new Vector();
    private int highlightSlot = -1;
    private Badge attacker;

    /**
     * Upgrade text styles vary by level and draw order matters; a level at or below 0 prints only
     * the template name.
     */
    public void drawPortrait(Graphics2 g, int y, int fr) {
        if (item.upgrade > 0) {
            String txt = item.getTemplate().name + " (+" + ((int) item.upgrade) + ")";
            // Template types 11, 12 and 13 drop the "(+n)" suffix but keep the upgrade styling.
            if (item.getTemplate().type == 11 || item.getTemplate().type == 12 || item.getTemplate().type == 13) {
                txt = item.getTemplate().name;
            }
            // From 19 up, a copy offset by one pixel right and down is drawn first, so it sits
            // behind the main text as a shadow.
            if (item.upgrade >= 20) {
                TextStyle.drawStyled(TextStyle.modeItalic, g, txt, y + 1, fr + 1, 0, 0, 1, 0);
            }
            if (item.upgrade == 19) {
                TextStyle.drawStyled(TextStyle.modeItalic, g, txt, y + 1, fr + 1, 0, -14915496, 1, 0);
            }
            if (item.upgrade >= 18) {
                TextStyle.drawStyled(TextStyle.modeItalic, g, txt, y, fr, 0, rarityColor(item.upgrade), 2, 0);
            } else if (item.upgrade == 17) {
                TextStyle.drawStyled(TextStyle.modeItalic, g, txt, y, fr, 0, rarityColor(item.upgrade), 2, 0);
            } else if (item.upgrade >= 15) {
                TextStyle.drawStyled(TextStyle.modeItalic, g, txt, y, fr, 0, rarityColor(item.upgrade), 2, 0);
            } else if (item.upgrade >= 12) {
                TextStyle.drawStyled(TextStyle.modeItalic, g, txt, y, fr, 0, rarityColor(item.upgrade), 3, 0);
            } else if (item.upgrade >= 8) {
                TextStyle.drawStyled(TextStyle.modeItalic, g, txt, y, fr, 0, rarityColor(item.upgrade), 3, 0);
            } else {
                TextStyle.drawRight(TextStyle.modeItalic, g, txt, y, fr, 0, rarityColor(item.upgrade), 0);
            }
        } else {
            TextStyle.drawRight(TextStyle.modeItalic, g, item.getTemplate().name, y, fr, 0, -1, -16777216);
        }
    }

    /**
     * Returns the first button whose label equals any of the four active labels, or null when none
     * does.
     */
    public Button findActiveCard() {
        for (int i = 0; i < buttons.length; i++) {
            if (buttons[i].label.equals(Strings.activeLabel) || buttons[i].label.equals(Strings.activeLabelAlt) || buttons[i].label.equals(Strings.activeLabelExtra) || buttons[i].label.equals(Strings.activeLabelSpecial)) {
                return buttons[i];
            }
        }
        return null;
    }

    @Override
    public void drawBody(Graphics2 g2) {
        // The translation is saved before drawing so translateBy can pass it back before the
        // scroll bar and buttons are drawn.
        int transX = g2.translateX;
        int transY = g2.translateY;
        drawBackground(g2, 0, 0, this.width, height, -11, 55, 56);
        renderTo(g2, this.focusButton);
        if (this.attacker != null) {
            BaseWidget.drawIcon(g2, this.width - 58, 3, this.attacker.iconId, false);
        }
        drawPortrait(g2, 5, 7);
        int row;
        if (this.item.hasSlots() || this.item.upgrade > 0) {
            // From 17 up, the slot count grows with the level, e.g. 20 gives 12 slots. Below 17
            // there are always 8.
            if (this.item.upgrade >= 17) {
                row = this.item.upgrade - 8;
            } else {
                row = 8;
            }
            // One slot per two upgrade levels; an odd level shows a half-filled slot
            for (int t = 0; t < row; t++) {
                // Slots are 20 pixels apart, starting at 15: slot 0 at 15, slot 1 at 35.
                int y = (t * 20) + 15;
                Painter.drawImage(g2, 420, 0, y, 22, 3);
                if (this.item.upgrade >= 18) {
                    if (t == this.highlightSlot) {
                        Painter.drawImage(g2, 827, 0, y, 22, 3);
                    } else {
                        // Each level from 19 up matches exactly one pushGlow below. The popGlow
                        // guard must use the same lower bound, or the glow stack goes out of
                        // balance. Level 18 pushes nothing and pops nothing.
                        if (this.item.upgrade == 19) {
                            g2.pushGlow(10.0f);
                        }
                        if (this.item.upgrade >= 20 && this.item.upgrade <= 21) {
                            g2.pushGlow(50.0f);
                        }
                        if (this.item.upgrade >= 22 && this.item.upgrade <= 23) {
                            g2.pushGlow(300.0f);
                        }
                        if (this.item.upgrade >= 24 && this.item.upgrade <= 25) {
                            g2.pushGlow(600.0f);
                        }
                        if (this.item.upgrade >= 26 && this.item.upgrade <= 27) {
                            g2.pushGlow(900.0f);
                        }
                        if (this.item.upgrade >= 28) {
                            g2.pushGlow(1300.0f);
                        }
                        // The added offset cycles through five consecutive images as gameHeight
                        // changes.
                        Painter.drawImage(g2, (Game.getInstance().gameHeight / 3) % 5 + 545, 0, y, 22, 3);
                        if (this.item.upgrade >= 19) {
                            g2.popGlow();
                        }
                    }
                } else if (this.item.upgrade >= 17) {
                    if (t == this.highlightSlot) {
                        Painter.drawImage(g2, 827, 0, y, 22, 3);
                    } else {
                        Painter.drawImage(g2, (Game.getInstance().gameHeight / 5) % 5 + 822, 0, y, 22, 3);
                    }
                } else if (this.item.upgrade > 0) {
                    // Level 7 fills slots 0 to 2 here, and the block below draws slot 3 as a half
                    // slot.
                    if (this.item.upgrade >= 2 && this.item.upgrade / 2 > t) {
                        if (this.item.upgrade >= 16) {
                            if (t == this.highlightSlot) {
                                // The highlighted slot is dimmed. Alpha is reset after every image
                                // so that other slots are not affected.
                                g2.setAlpha(30);
                            }
                            Painter.drawImage(g2, 430, 0, y, 22, 3);
                            g2.resetAlpha();
                        } else if (this.item.upgrade >= 14) {
                            if (t == this.highlightSlot) {
                                g2.setAlpha(30);
                            }
                            Painter.drawImage(g2, 428, 0, y, 22, 3);
                            g2.resetAlpha();
                        } else if (this.item.upgrade >= 12) {
                            if (t == this.highlightSlot) {
                                g2.setAlpha(30);
                            }
                            Painter.drawImage(g2, 424, 0, y, 22, 3);
                            g2.resetAlpha();
                        } else if (this.item.upgrade >= 8) {
                            if (this.item.upgrade >= 10) {
                                g2.setTint(-184786);
                            } else {
                                g2.setTint(-93738);
                            }
                            if (t == this.highlightSlot) {
                                g2.setAlpha(30);
                            }
                            Painter.drawImage(g2, 426, 0, y, 22, 3);
                            g2.resetAlpha();
                            // The tint must be cleared after the draw, or it would carry over to
                            // later slots and text.
                            g2.clearTint();
                        } else if (this.item.upgrade >= 4) {
                            Painter.drawImage(g2, 422, 0, y, 22, 3);
                        } else {
                            Painter.drawImage(g2, 47, 0, y, 22, 3);
                        }
                    }
                    if (this.item.upgrade % 2 > 0 && this.item.upgrade / 2 == t) {
                        if (this.item.upgrade >= 16) {
                            if (t == this.highlightSlot) {
                                g2.setAlpha(30);
                            }
                            Painter.drawImage(g2, 431, 0, y, 22, 3);
                            g2.resetAlpha();
                        } else if (this.item.upgrade >= 14) {
                            if (t == this.highlightSlot) {
                                g2.setAlpha(30);
                            }
                            Painter.drawImage(g2, 429, 0, y, 22, 3);
                            g2.resetAlpha();
                        } else if (this.item.upgrade >= 12) {
                            if (t == this.highlightSlot) {
                                g2.setAlpha(30);
                            }
                            Painter.drawImage(g2, 425, 0, y, 22, 3);
                            g2.resetAlpha();
                        } else if (this.item.upgrade >= 8) {
                            if (this.item.upgrade >= 10) {
                                g2.setTint(-184786);
                            } else {
                                g2.setTint(-93738);
                            }
                            if (t == this.highlightSlot) {
                                g2.setAlpha(30);
                            }
                            Painter.drawImage(g2, 427, 0, y, 22, 3);
                            g2.resetAlpha();
                            g2.clearTint();
                        } else if (this.item.upgrade >= 4) {
                            Painter.drawImage(g2, 423, 0, y, 22, 3);
                        } else {
                            Painter.drawImage(g2, 48, 0, y, 22, 3);
                        }
                    }
                }
            }
        }
        int y2;
        int y3;
        int y4;
        for (int i = 0; i < this.list.size(); i++) {
            // Only rows the scroller reports as visible are drawn. Row i's text sits at cellSize +
            // 8 + cellSize * i.
            if (this.focusButton.isRowVisible(i)) {
                Label temp = (Label) this.list.elementAt(i);
                if (temp.color == -13176412) {
                    // These three colours get a copy one pixel lower drawn first, as a shadow. For
                    // -13313 the shadow uses a different colour from the text.
                    TextStyle.drawStyled(TextStyle.modeNormal, g2, temp.text, 5, this.focusButton.cellSize + 9 + (this.focusButton.cellSize * i), 0, -15106770, 2, 1);
                    y2 = this.focusButton.cellSize + 8 + (this.focusButton.cellSize * i);
                    TextStyle.drawStyled(TextStyle.modeNormal, g2, temp.text, 5, y2, 0, temp.color, 2, 1);
                } else {
                    temp = (Label) this.list.elementAt(i);
                    if (temp.color == -18377) {
                        TextStyle.drawStyled(TextStyle.modeNormal, g2, temp.text, 5, this.focusButton.cellSize + 9 + (this.focusButton.cellSize * i), 0, -18377, 2, 1);
                        y3 = this.focusButton.cellSize + 8 + (this.focusButton.cellSize * i);
                        TextStyle.drawStyled(TextStyle.modeNormal, g2, temp.text, 5, y3, 0, temp.color, 2, 1);
                    } else {
                        temp = (Label) this.list.elementAt(i);
                        if (temp.color == -13313) {
                            TextStyle.drawStyled(TextStyle.modeNormal, g2, temp.text, 5, this.focusButton.cellSize + 9 + (this.focusButton.cellSize * i), 0, -30080, 2, 1);
                            y4 = this.focusButton.cellSize + 8 + (this.focusButton.cellSize * i);
                            TextStyle.drawStyled(TextStyle.modeNormal, g2, temp.text, 5, y4, 0, temp.color, 2, 1);
                        } else {
                            TextStyle.drawAndMeasure(TextStyle.modeNormal, g2, temp.text, 5, this.focusButton.cellSize + 8 + (this.focusButton.cellSize * i), 0, temp.color, temp.style);
                        }
                    }
                }
            }
        }
        if (this.item.getTemplate().type == 99 && this.item.extraData != null && this.item.extraData.length() > 0) {
            // Assumes getFurniture() returns at least one entry. The image is drawn only when that
            // entry has a fifth sprite, index 4.
            int[] spriteIds = this.item.getFurniture()[0].spriteIds;
            if (spriteIds != null && spriteIds.length > 4) {
                // The image is placed two rows above the row count, at (list.size() - 2) *
                // cellSize.
                Painter.drawImageTransformed(g2, spriteIds[4], 0, 40, (this.list.size() - 2) * this.focusButton.cellSize, 0);
            }
        }
        // The frame is drawn while still translated. The scroll bar and buttons are drawn after
        // the saved offsets are passed back.
        drawFrame(g2);
        translateBy(g2, transX, transY);
        this.focusButton.drawScrollBar(g2);
        drawAll(g2, this.buttons, transX, transY);
    }
}
