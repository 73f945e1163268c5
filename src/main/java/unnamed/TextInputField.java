/*
 * A wrapping text field that keeps its text both as the flat string content and as the array
 * lines, wrapped to the field width minus 10 px, with the caret held as a row (cursorLine) and
 * column (cursorPos) in lines. Each edit (insertText, deleteChar) joins the rows back into one
 * string, counts a flat caret index, and hands both to placeCursor. placeCursor calls setText to
 * re-wrap, then maps the index back to a row and column. processKeyInput turns keys into these
 * edits. drawBody and drawPart draw the rows and place the caret by touch. When content is empty,
 * lines holds the wrapped defaultText placeholder instead.
 */
package unnamed;

public class TextInputField extends AbstractTextField {

    // field
    private int rows;
    /**
     * Row height in pixels; text and caret y positions are counted from it as lineHeight * row +
     * lineHeight / 2.
     */
    private int lineHeight;
    /**
     * The wrapped rows of content, or of defaultText while content is empty, so its length is the
     * row count either way.
     */
    private String[] lines;

    // method
    public TextInputField(int x, int y, int width, String content, Display parent, int type, int rows) {

        super(x, y, width, content, parent, -11, 0);
        defaultText = content;
        inputType = type;
        this.parent = parent;
        actionId = -11;
        this.rows = rows;

        // A single-row field gets 18 px rows and a taller field 14 px rows; with 3 rows the field
        // is 14 * 3 + 4 = 46 px high.
        lineHeight = (rows == 1) ? 18 : 14;
        setPosition(x, y);
        setSize(width, lineHeight * rows + 4);
        scroller = new Scroller((byte) 1, 0, 2, this.width, lineHeight * rows, lineHeight, rows);
        lines = TextStyle.wrapToArray(TextStyle.modeNormal, content, this.width - 10);
        // The field starts empty, so the constructor's content, kept as defaultText, only ever
        // shows as the placeholder.
        setText("");
    }


    /**
     * setText runs first so the loop walks the new wrapping. With rows "hello" and "world" and
     * caretIndex 7, row 0 counts as "hello " (6), leaving 1, which lands at row 1, column 1. An
     * index past the end leaves the caret at the end of the last row.
     */
    private void placeCursor(String text, int caretIndex) {
        setText(sanitize(text));
        for(int i = 0; i < lines.length; ++i) {
            String currentLine = lines[i];
            // Rows other than the last get back a trailing space when they lack one, to match the
            // joined form built by insertText and deleteChar.
            if( i < lines.length - 1 && !currentLine.endsWith(" ") )
                currentLine += " ";

            if( caretIndex < currentLine.length() ) {
                cursorLine = i;
                cursorPos = caretIndex;
                return;
            }

            caretIndex -= currentLine.length();
            cursorLine = i;
            cursorPos = currentLine.length();
        }
    }

    /**
     * Cuts s to maxLength. For inputType 2 the text is kept only as a parsed integer, so "007"
     * becomes "7", and "12a" or "-" becomes "".
     */
    private String sanitize(String s) {

        String result = "";
        if(s != null && s.length() > maxLength)
            s = s.substring(0, maxLength);

        // validate input type
        if( inputType == 2 ) {
            try {
                result += Integer.parseInt(s);
            } catch (Exception e) {}
        } else
            result = s;
        return result;
    }

    /**
     * caretIndex sums the lengths of the joined rows before the caret row, then adds cursorPos and
     * the inserted length. With rows "ab","cd", the caret at row 1 column 1 and s "x", the text
     * becomes "ab cxd" and the index 3 + 1 + 1 = 5, which placeCursor maps to row 1, column 2.
     */
    private void insertText(String s) {
        String result = "";
        String[] lines;
        int caretIndex = 0;

        // fetch lines
        if( content.length() > 0 )
            lines = this.lines;
        else
            lines = new String[] { "" };

        // modify all lines
        for(int i = 0; i < lines.length; ++i) {
            String currentLine = lines[i];
            if( i < lines.length - 1 && !currentLine.endsWith(" ") )
                currentLine += " ";

            // add character to correct position
            if( cursorLine == i ) {
                currentLine = currentLine.substring(0, cursorPos) + s + currentLine.substring(cursorPos, currentLine.length());
                caretIndex += cursorPos + s.length();
            } else if( i < cursorLine )
                caretIndex += currentLine.length();
            result += currentLine;
        }

        // handle result
        placeCursor(result, caretIndex);
    }

    /**
     * Pulls the caret back into lines after a re-wrap or an up/down move: the row goes to
     * 0..length-1, then the column goes to 0..that row's length.
     */
    private void clampCursor() {
        if( cursorLine <= 0 || lines == null )
            cursorLine = 0;
        if( cursorLine >= lines.length )
            cursorLine = lines.length - 1;
        if( cursorPos <= 0 )
            cursorPos = 0;
        if( cursorPos >= lines[cursorLine].length() )
            cursorPos = lines[cursorLine].length();
    }

    @Override
    public void drawBody(FrameGraphics g) {

        // set background
        if( visible )
            g.setTint(0xFFD0D9DE);
        // With the tint set only while visible, the box is drawn tinted while the field is visible
        // and plain otherwise.
        drawBox(g, 0, 0, width, height, -14, 84, 5, 0x1, 0x1);
        g.resetTint();

        renderTo(g, scroller);
        boolean isEmpty = content.equals("");

        // draw text
        if( !isEmpty ) {
            for(int i = 0; i < lines.length; ++i) {
                // Rows the scroller does not report as near are skipped rather than drawn.
                if( !scroller.isNear(i) ) continue;
                // For 18 px rows the text y is 8 for row 0 and 26 for row 1.
                TextStyle.drawRight(TextStyle.modeNormal, g, lines[i], 6, lineHeight * i + lineHeight / 2 - 1, 0, 0xFFFFFFFF, 0xFF000000);
            }
        } else if( !visible ) {
            for(int i = 0; i < lines.length; ++i) {
                if( !scroller.isNear(i) ) continue;
                // The placeholder is drawn in grey only while not visible; an empty, visible field
                // shows only the caret.
                TextStyle.drawRight(TextStyle.modeNormal, g, lines[i], 6, lineHeight * i + lineHeight / 2 - 1, 0, 0xFFB7B1AD, 0x0000000);
            }
        }

        // draw cursor
        if( visible && AppController.getInstance().tickCount % 20 > 15 ) {
            // Cursor blinks: drawn only while tickCount % 20 is 16 to 19. It sits at the width of
            // the text before it plus the same 6 px text inset, 16 px tall centred on the row.
            try {
                g.setColor(0xADADAD);
                String currentLine = lines[cursorLine];
                currentLine = currentLine.substring(0, cursorPos);
                int cursorX = TextStyle.measureUnits(TextStyle.modeNormal, currentLine);
                if( cursorX < 0 ) cursorX = 0;
                cursorX += 6;
                // For 18 px rows this top is 9 - 8 = 1, so the 16 px bar covers rows 1 to 17 of
                // the first line.
                g.fillRect(cursorX, lineHeight * cursorLine + lineHeight / 2 - 8 , 1, 16);
            } catch(Exception e) {}
        }

        drawFrame(g);
    }

    @Override
    public void drawPart(Event event, int x, int y) {

        // The touch x is shifted by 5 px to line up with the text, which is drawn 6 px in.
        x -= 5;
        try {
            if( event.id == -1001 ) {

                // open the editor while the field is empty
                if( content.equals("") ) {
                    BarRenderer.openEditor(this, content, defaultText, maxLength, inputType, false);
                    return;
                }

                // move cursor on touch
                int index = event.source.pendingIndex;
                // pendingIndex, taken from the touched event's source, is used as the touched row.
                if( index >= 0 ) {

                    // find line
                    cursorLine = index;
                    String line = lines[cursorLine];

                    // find character
                    int previous = 0;
                    for(int i = 0; i < line.length(); ++i) {
                        // current is the midpoint of character i: the width of the text before it
                        // plus half its own width. With 8-unit characters, x 3 falls in 0..4 and
                        // gives column 0, and x 10 falls in 4..12 and gives column 1.
                        int current = TextStyle.measureUnits(TextStyle.modeNormal, line.substring(0, i)) + TextStyle.measureUnits(TextStyle.modeNormal, "" + line.charAt(i)) / 2;
                        if( previous <= x && x <= current ) {
                            cursorPos = i;
                            break;
                        }
                        previous = current;

                        // last character
                        if( i == line.length() - 1 )
                            cursorPos = line.length();
                    }

                    // The editor opens only after the caret has been placed by the touch.
                    BarRenderer.openEditor(this, content, defaultText, maxLength, inputType, false);
                }
            }
        } catch( Exception e ) { Log.logException(e); }
    }

    @Override
    public void releaseResources() {
        // Each call moves the scroller's animation on by one step.
        scroller.animate();
    }

    @Override
    public void processKeyInput() {

        // refresh: 1 refreshes the text, 2 also clears the key state
        int refresh = 0;
        int typed;

        // read typed character
        try {
            // Integer.MIN_VALUE from readChar means no character is waiting, and control moves on
            // to the key code path.
            typed = keys.readChar();
        } catch(Exception e) {
            return;
        }

        // process typed character
        if( typed != Integer.MIN_VALUE ) {
            char k = (char) typed;
            // Character 22 edits nothing; it only re-applies content, clamps the caret and clears
            // the keys.
            if( typed == 22 ) {
                setText(content);
                clampCursor();
                keys.clear();
            }
            try {
                if( typed != 22 ) {
                    if( k == '\u007f' )
                        deleteChar(false);
                    else if( k == '\b' )
                        deleteChar(true);
                    else if( content.length() >= 0 && content.length() < maxLength )
                        insertText(String.valueOf(k));
                }
            } catch(Exception e) {
            } finally {
                // Whether the edit worked or threw, the text is re-wrapped, the caret clamped and
                // the keys cleared, so a key is never handled twice.
                setText(content);
                clampCursor();
                keys.clear();
            }
            return;
        }

        // process key code
        int code = keys.keyCode;
        if( code == Integer.MIN_VALUE )
            return;
        // With submitOnEnter, Enter sends an action event to the parent and returns before any
        // refresh.
        if( code == '\n' && submitOnEnter ) {
            keys.clear();
            parent.onEvent(new Event(actionId, 0, 0, width, height, null, this), 0, 0);
            return;
        }
        // From here on every code at least re-wraps and clamps in the finally block, even the
        // early returns for codes 3 and 132.
        refresh = 1;
        try {
            // Without submitOnEnter, Enter goes to the parent as a layer setting instead of being
            // typed.
            if( code == '\n' ) {
                parent.onLayerSetting(actionId, null, this);
                keys.clear();
            } else if( code == '\u007f' ) {
                deleteChar(false);
                refresh = 2;
            } else if( code == 3 ) {
                // The return still runs the finally block with refresh 1, so text and cursor
                // get refreshed.
                cursorLine = 0;
                cursorPos = 0;
                return;
            } else if( code == 132 ) {
                // Code 132 moves the caret to the end of the last row, as code 3 moves it to the
                // start.
                cursorLine = lines.length - 1;
                cursorPos = lines[cursorLine].length();
                return;
            }
            // a delete code deletes only; from ' ' up the other codes are characters, typed into
            // an empty field too, as on the character path
            if( code == '\b' || code == -8 || code == 204 ) {
                deleteChar(true);
                refresh = 2;
            } else if( code >= ' ' && code != '\u007f' ) {
                if( content.length() < maxLength )
                    insertText(String.valueOf((char) code));
                refresh = 2;
            }

            // move cursor
            pendingKey = 0x80000000;
            boolean[] pressed = keys.pressed;
            // pressed[4] and pressed[6] step the column back and forward, wrapping across row
            // ends. pressed[2] and pressed[8] change only the row, and clampCursor in the finally
            // block then fits the column to the new row.
            if( pressed[4] ) {
                if( cursorPos > 0 )
                    cursorPos--;
                else if( cursorLine > 0 ) {
                    cursorLine--;
                    cursorPos = lines[cursorLine].length();
                }
            } else if( pressed[6] ) {
                if( cursorPos < lines[cursorLine].length() )
                    cursorPos++;
                else if( cursorLine < lines.length - 1 ) {
                    cursorLine++;
                    cursorPos = 0;
                }
            } else if( pressed[2] )
                cursorLine--;
            else if( pressed[8] )
                cursorLine++;
            else if( code == 19 ) {
                deleteChar(true);
                refresh = 2;
            } else
                pendingKey = code;
        } catch(Exception e) {
        } finally {
            // Refresh 2 (an edit) also clears the keys; refresh 1 leaves the key state for the
            // caller.
            if( refresh == 2 ) {
                setText(content);
                clampCursor();
                keys.clear();
            } else if( refresh == 1 ) {
                setText(content);
                clampCursor();
            }
        }
    }

    @Override
    public int getCursorOffset() {

        // offset of the first character of the cursor line
        int index = 0;
        // Each earlier row adds its length plus one for the break between rows. For rows
        // "ab","cd","e" and cursorLine 2, this gives 3 + 3 = 6.
        for(int i = 0; i < cursorLine; ++i) {
            index += lines[i].length();
            index++;
        }
        return index;
    }

    // the range that setValue keeps a number field in (a quantity field: 1 to 9999)
    public int minValue = Integer.MIN_VALUE;
    public int maxValue = Integer.MAX_VALUE;

    // The number typed in, 0 when the field holds none.
    public int getValue() {
        try {
            // Whitespace around the number is ignored; any text that does not parse, the empty
            // field included, yields 0.
            return Integer.parseInt(this.content.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public void setValue(int value) {
        // The value is clamped before it is written: with 1 and 9999 as the bounds, 0 becomes "1"
        // and 12000 becomes "9999".
        this.setText(String.valueOf(Math.max(this.minValue, Math.min(this.maxValue, value))));
    }

    @Override
    public void setText(String text) {

        // set string
        if( text.equals("") ) {
            // Clearing resets the caret to 0,0, shows the wrapped placeholder and scrolls to the
            // top.
            cursorLine = 0;
            cursorPos = 0;
            content = "";
            lines = TextStyle.wrapToArray(TextStyle.modeNormal, defaultText, width - 10);
            scroller.position = 0;
            scroller.clampPosition();
        } else {
            content = text;
            if( !text.equals("") ) {
                lines = TextStyle.wrapToArray(TextStyle.modeNormal, text, width - 10);
                // The scroller is pointed at the caret row, resized to the new row count by
                // updateScroll, and only then clamped.
                scroller.position = cursorLine;
                updateScroll();
                scroller.clampPosition();
            } else {
                lines = TextStyle.wrapToArray(TextStyle.modeNormal, defaultText, width - 10);
                scroller.position = 0;
                scroller.clampPosition();
            }
        }
    }

    @Override
    public void replaceRange(String replace, int start, int end) {
        // An empty replacement clears the whole field, not just the range.
        if( replace.equals("") ) {
            cursorPos = 0;
            content = "";
            lines = TextStyle.wrapToArray(TextStyle.modeNormal, defaultText, width - 10);
            scroller.position = 0;
            scroller.clampPosition();
        } else {

            // replace marked characters
            content = content.substring(0, getCursorOffset() + start) + replace + content.substring(getCursorOffset() + cursorPos, content.length());

            // rewrap field
            if( !content.equals("") ) {
                lines = TextStyle.wrapToArray(TextStyle.modeNormal, content, width - 10);
                cursorPos = end;
                // If end runs past the caret row, the caret moves to the next row, less that row's
                // length and one break: with a 5-character row, end 7 becomes column 1 of the next
                // row. At most one row is crossed.
                if( cursorPos > lines[cursorLine].length() ) {
                    cursorPos -= lines[cursorLine].length();
                    cursorPos--;
                    cursorLine++;
                }
                scroller.position = cursorLine;
                updateScroll();
                scroller.clampPosition();
            } else {
                lines = TextStyle.wrapToArray(TextStyle.modeNormal, defaultText, width - 10);
                scroller.position = 0;
                scroller.clampPosition();
            }
        }
    }

    @Override
    protected void deleteChar(boolean eraseBackwards) {

        try {

            // variables
            String result = "";
            int index;
            // break erase skips the backward path once the forward delete is done.
            erase : {

                // check if string is empty
                if( content.equals("") ) return;
                String currentLine;
                String[] lines;
                index = 0;

                // A forward delete removes the character under the caret and leaves the flat index
                // where it was. In the joined form this can be the restored trailing space, which
                // merges two rows.
                if( !eraseBackwards ) {

                    // remove forward character
                    if( content.length() > 0 )
                        lines = this.lines;
                    else
                        lines = new String[] { "" };

                    // modify all lines
                    for(int i = 0; i < lines.length; ++i) {
                        currentLine = lines[i];
                        if( i < lines.length - 1 && !currentLine.endsWith(" ") )
                            currentLine += " ";

                        // remove character at correct position
                        if( cursorLine == i ) {
                            // At the very end of the last row, substring(cursorPos + 1) throws and
                            // the outer catch leaves the text unchanged.
                            currentLine = currentLine.substring(0, cursorPos) + currentLine.substring(cursorPos + 1, currentLine.length());
                            index += cursorPos;
                        } else if( i < cursorLine )
                            index += currentLine.length();
                        result += currentLine;
                    }

                    // handle result
                    placeCursor(sanitize(result), index);
                    break erase;
                }

                // remove backward character
                if( content.length() > 0 )
                    lines = this.lines;
                else
                    lines = new String[] { "" };

                // modify all lines
                for(int i = 0; i < lines.length; ++i) {
                    currentLine = lines[i];
                    if( i < lines.length - 1 && !currentLine.endsWith(" ") )
                        currentLine += " ";

                    // remove character at correct position
                    if( cursorLine == i ) {
                        // At column 0 nothing is removed, yet the index still drops by one, so the
                        // caret steps back over the row break.
                        if( cursorPos > 0 )
                            currentLine = currentLine.substring(0, cursorPos - 1) + currentLine.substring(cursorPos, currentLine.length());
                        index += cursorPos - 1;
                    } else if( i < cursorLine )
                        index += currentLine.length();
                    result += currentLine;
                }

                // handle result
                if( index < 0 ) index = 0;
                placeCursor(result, index);
            }  // erase
        } catch(Exception e) {}
    }

    @Override
    protected void updateScroll() {
        // Keeps the scroller's item size at lineHeight and its item count at the current number of
        // rows.
        scroller.configure(scroller.direction, lineHeight, lines.length);
    }
}
