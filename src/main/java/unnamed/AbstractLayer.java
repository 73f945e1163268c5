/*
 * Abstract base for drawable layers. Subclasses supply the children and the body and part drawing.
 * This class copies the children into a PieceList buffer and paints each buffered piece as a
 * filled rectangle. If the layer is a BaseWidget, each child is shifted by its parent's dx/dy as
 * it is copied. translateBy sets an absolute origin, so draw methods save originX/originY first
 * and restore them afterward. The buffer starts null, so updateChildren must run before drawPieces
 * or hasPieces find anything.
 */
package unnamed;

import java.util.Vector;

public abstract class AbstractLayer extends Placeable {
    
    public Transform transform = new Transform();
    
    public abstract void release();
    public abstract void prepare();
    public abstract Vector getChildren();
    
    // Sorts the elements in place by ascending depth
    public static void sortByDepth(Vector vector) {
        try {
            int j = 0;
            for (int i = 0; i < vector.size()-1; i = j) {
                Display e1 = (Display)vector.elementAt(i);
                // j is set inside the body, so the outer loop advances one slot at a time.
                j = i+1;
                for (int k = j; k < vector.size(); k++) {
                    Display e2 = (Display)vector.elementAt(k);
                    if (e2.depth < e1.depth) {
                        vector.setElementAt(e2, i);
                        vector.setElementAt(e1, k);
                        // Keeps e1 as the element now in slot i, so later comparisons use the new
                        // minimum.
                        e1 = e2;
                    } 
                }
            }
        } catch (Exception e) {}
    } 
    
    public PieceList buffer; // Pieces copied from getChildren()
    
    public void updateChildren() {
        int i = 0;
        try {
            if (buffer == null) {
                buffer = new PieceList();
            }
            Vector vector = getChildren();
            if (vector == null) {
                // Array has no content
                buffer.pieces = new Event[0];
            } else {
                buffer.pieces = new Event[vector.size()];
                // Non-widget layers copy the children unchanged and stop here.
                if (!(this instanceof BaseWidget)) {
                    while (i < vector.size()) {
                        buffer.pieces[i] = (Event)vector.elementAt(i);
                        i++;
                    }
                    return;
                }
                BaseWidget widget = (BaseWidget) this;
                while (i < vector.size()) {
                    buffer.pieces[i] = (Event)vector.elementAt(i);
                    Event p = buffer.pieces[i];
                    // Shifts the bounds of the Event objects themselves, so a piece with left 5
                    // and dx 10 ends with left 15.
                    p.left += widget.parent.dx;
                    p.right += widget.parent.dx;
                    p.top += widget.parent.dy;
                    p.bottom += widget.parent.dy;
                    i++;
                }
            }
        } catch (Exception e) {
            // If copying fails partway, the array keeps null slots, which drawPieces skips.
            Log.logException(e);
        }
    }
    
    public abstract void drawBody(FrameGraphics g);
    
    public void renderTo(FrameGraphics g, Scroller s) {
        s.drawScrolled(g, getWidth(), getHeight(), s.width, s.height);
    }
    
    public void drawFrame(FrameGraphics g) {
        translateBy(g, 0, 0);
        // Clips to the whole app area before moving the origin to (width, height).
        g.setClip(0, 0, AppController.getInstance().width, AppController.getInstance().height);
        g.translate(getWidth(), getHeight());
    }
    
    public void drawChild(FrameGraphics g, Scroller s) {
        s.drawOffset(g, getWidth(), getHeight(), s.width, s.height);
    }
    
    public int getWidth() {
        return width;
    }
    
    public void paintNested(FrameGraphics g) {
        int ox = g.originX;
        int oy = g.originY;
        translateBy(g, getWidth(), getHeight());
        drawBody(g);
        // Restore previous coords
        translateBy(g, ox, oy);
    }
    
    public int getHeight() {
        return height;
    }

    public void drawPieces(FrameGraphics g) {
        // Save coord origin for later
        int originX = g.originX;
        int originY = g.originY;
        translateBy(g, width, height);
        g.setColor(0xffff0000);
        if (buffer != null) {
            Event piece;
            for (int i = 0; i < buffer.pieces.length; i++) {
                piece = buffer.pieces[i];
                if (piece != null) {
                    g.fillRect(piece.left, piece.top, piece.right-piece.left, piece.bottom-piece.top);
                }
            }
        }
        // Restore coords
        translateBy(g, originX, originY);
    }
    
    public abstract void drawPart(Event piece, int x, int y);
    
    public boolean hasPieces(int index) {
        // Returns false until updateChildren has created the buffer.
        return (buffer != null && buffer.has(index));
    }
    
    public void reset() {
    }
    
    @Override
    public void translateBy(FrameGraphics g, int x, int y) {
        // Cancels the current origin first, so the final origin is exactly (x, y) rather than an
        // offset from the old one.
        g.translate(-g.originX, -g.originY);
        g.translate(x, y);
    }
}
