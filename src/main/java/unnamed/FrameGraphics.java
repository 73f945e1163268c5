package unnamed;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;

/**
 * Draws on the frame image through Java2D. Positions are logical units: the frame is scaled by
 * AppController.drawScale, and originX/originY is the current translation. Colours are ARGB ints;
 * a colour with no alpha byte is opaque. Anchors: 1 centre x, 2 centre y, 4 left, 8 right, 16 top,
 * 32 bottom.
 */
// A drawing context is also the Graphics that world code (PlayerUnit's overhead texts) draws with.
public class FrameGraphics extends Graphics {
    public Painter painter = new Painter();
    public FrameBuffer frameBuffer;
    // context.config.texture: the texture bound for this frame; the graphics is its own context
    public FrameGraphics context = this;
    public FrameGraphics config = this;
    public Sprite texture = new Sprite(1, 1);
    public boolean enabled;
    public float opacity = 1.0F;
    // while set, Graphics.drawPart reads its transform as an angle: the sprite is drawn turned
    public boolean rotationMode;
    public int originX;
    public int originY;
    public int width;
    public int height;
    public int savedX;
    public int savedY;
    // the world's sprite alpha (PlayerUnit's afterimages), on top of opacity; 1 is opaque
    public float alpha = 1.0F;
    // originX/originY as the world code reads them (kept equal by translate and restore)
    public int translateX;
    public int translateY;
    private int[] tints = new int[8];
    private int tintDepth;
    private int clipX;
    private int clipY;
    private int color = 0xFF000000;
    private int tint;
    private int nextTint;
    private Graphics2D g;
    private GameLoop loop;
    private int[] saved;
    // the tints that the open glows replaced
    private java.util.Stack glows = new java.util.Stack();

    public FrameGraphics(GameLoop loop) {
        this.loop = loop;
    }

    // Draws into the image of s instead of the frame, at the frame's scale (Sprite.create makes s
    // in frame pixels), so a panel can keep what it drew and show it again each frame.
    public FrameGraphics(Sprite s) {
        this.g = s.image.createGraphics();
        this.g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        this.enabled = true;
        this.setClip(0, 0, s.width / scale(), s.height / scale());
    }

    /** How drawn pixels mix with those under them (the Java2D rule of each). */
    public enum Composite {
        SourceOver(AlphaComposite.SRC_OVER);

        public final int rule;

        Composite(int rule) {
            this.rule = rule;
        }
    }

    // the mode that drawing uses until it is set back
    public Composite composite = Composite.SourceOver;

    public Painter getPainter() {
        return this.painter;
    }

    public static boolean isBusy() {
        return GameContext.display == null;
    }

    public static void reset() {
        AppController c = AppController.getInstance();
        c.screenWidth = c.width = getViewWidth() / c.drawScale;
        c.screenHeight = c.height = getViewHeight() / c.drawScale;
    }

    public static int getViewWidth() {
        return GameContext.display.getWidth();
    }

    public static int getViewHeight() {
        return GameContext.display.getHeight();
    }

    private static int scale() {
        return AppController.getInstance().drawScale;
    }

    // Starts the alternate render path into an image of its own.
    public void start() {
        this.frameBuffer = new FrameBuffer(getViewWidth(), getViewHeight());
    }

    public boolean isDone() {
        return !this.enabled;
    }

    // Begins a frame: a fresh Java2D context on the frame image, origin and clip reset.
    public void resetState() {
        if (this.g != null) {
            this.g.dispose();
        }
        this.g = GameContext.display.frame.createGraphics();
        // tints pushed and not popped do not outlive the frame
        this.tint = 0;
        this.nextTint = 0;
        this.g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        this.enabled = true;
        this.opacity = 1.0F;
        this.originX = 0;
        this.originY = 0;
        this.translateX = 0;
        this.translateY = 0;
        this.alpha = 1.0F;
        this.setClip(0, 0, AppController.getInstance().width, AppController.getInstance().height);
    }

    private Graphics2D gfx() {
        if (this.g == null) {
            this.resetState();
        }
        AffineTransform t = new AffineTransform();
        t.scale(scale(), scale());
        t.translate(this.originX, this.originY);
        this.g.setTransform(t);
        this.g.setComposite(AlphaComposite.getInstance(this.composite.rule, Math.max(0.0F, Math.min(1.0F, this.opacity * this.alpha))));
        return this.g;
    }

    public void translate(int dx, int dy) {
        this.originX += dx;
        this.originY += dy;
        this.translateX = this.originX;
        this.translateY = this.originY;
    }

    public void setClip(int x, int y, int w, int h) {
        this.clipX = x + this.originX;
        this.clipY = y + this.originY;
        this.width = w;
        this.height = h;
        if (this.g != null) {
            this.g.setTransform(new AffineTransform());
            this.g.setClip(this.clipX * scale(), this.clipY * scale(), w * scale(), h * scale());
        }
    }

    public int getClipX() {
        return this.clipX - this.originX;
    }

    public int getClipY() {
        return this.clipY - this.originY;
    }

    public void save() {
        this.saved = new int[] { this.originX, this.originY, this.clipX, this.clipY, this.width, this.height };
        this.savedX = this.originX;
        this.savedY = this.originY;
    }

    public void restore() {
        this.opacity = 1.0F;
        if (this.saved != null) {
            this.originX = this.translateX = this.saved[0];
            this.originY = this.translateY = this.saved[1];
            this.setClip(this.saved[2] - this.originX, this.saved[3] - this.originY, this.saved[4], this.saved[5]);
        }
    }

    public void setColor(int argb) {
        this.color = argb;
    }

    // Opacity in percent.
    public void setAlpha(int percent) {
        this.opacity = percent / 100.0F;
    }

    public void setOpacity(int percent) {
        this.opacity = percent / 100.0F;
    }

    private static Color toColor(int argb) {
        return (argb >>> 24) == 0 ? new Color(argb | 0xFF000000, true) : new Color(argb, true);
    }

    public void resetAlpha() {
        this.opacity = 1.0F;
    }

    /**
     * Draws lighter until popGlow: a glow of the given strength (10 faint to 1300 full) lays a
     * white tint of that share over the fills. Calls pair up; pushes nest.
     */
    public void pushGlow(float strength) {
        this.glows.push(new int[] { this.tint });
        this.tint = ((int)(Math.min(1.0F, strength / 1300.0F) * 255.0F) << 24) | 0xFFFFFF;
    }

    public void popGlow() {
        if (!this.glows.isEmpty()) {
            this.tint = ((int[])this.glows.pop())[0];
        }
    }

    // A tint replaces the colour of the next fill only (a highlighted box), so it cannot leak into
    // what is drawn after it; resetTint drops one that was not used.
    public void setTint(int argb) {
        this.nextTint = argb;
    }

    public void resetTint() {
        this.nextTint = 0;
    }

    // The colour of the next fill: a one-off tint, else the pushed tint, else the colour.
    private int fillColor() {
        int c = this.nextTint != 0 ? this.nextTint : this.tint != 0 ? this.tint : this.color;
        this.nextTint = 0;
        return c;
    }

    // A tint for a few draws; popTint brings back the one before it.
    public void pushTint(int argb) {
        if (this.tintDepth == this.tints.length) {
            int[] grown = new int[this.tints.length * 2];
            System.arraycopy(this.tints, 0, grown, 0, this.tints.length);
            this.tints = grown;
        }
        this.tints[this.tintDepth++] = this.tint;
        this.tint = argb;
    }

    public void popTint() {
        this.tint = this.tintDepth > 0 ? this.tints[--this.tintDepth] : 0;
    }

    // The world's sprite alpha in percent (alpha).
    public void setAlphaPercent(int percent) {
        this.alpha = percent / 100.0F;
    }

    // Effect 30 draws lighter, for a pressed control.
    public void beginEffect(int effect) {
        this.opacity = effect == 30 ? 0.7F : 1.0F;
    }

    public void endEffect() {
        this.opacity = 1.0F;
    }

    public void fillRect(int x, int y, int w, int h) {
        Graphics2D g2 = this.gfx();
        g2.setColor(toColor(this.fillColor()));
        g2.fillRect(x, y, w, h);
    }

    // The outline of a rectangle, one unit wide, w by h.
    public void drawRect(int x, int y, int w, int h) {
        Graphics2D g2 = this.gfx();
        g2.setColor(toColor(this.fillColor()));
        g2.drawRect(x, y, w, h);
    }

    // A filled bar of the current colour.
    public void drawImage(int x, int y, int w, int h) {
        this.fillRect(x, y, w, h);
    }

    private static int anchorX(int x, int w, int anchor) {
        if ((anchor & 1) != 0) {
            return x - w / 2;
        }
        return (anchor & 8) != 0 ? x - w : x;
    }

    private static int anchorY(int y, int h, int anchor) {
        if ((anchor & 2) != 0) {
            return y - h / 2;
        }
        return (anchor & 32) != 0 ? y - h : y;
    }

    public void drawRegion(Sprite s, int sx, int sy, int sw, int sh, int transform, int x, int y, int anchor) {
        this.drawRegion(s, sx, sy, sw, sh, transform, x, y, sw * scale(), sh * scale(), anchor);
    }

    // dw and dh are in frame pixels.
    public void drawRegion(Sprite s, int sx, int sy, int sw, int sh, int transform, int x, int y, int dw, int dh, int anchor) {
        if (s == null || s.image == null) {
            return;
        }
        s.lastUsed = System.currentTimeMillis();
        int w = dw / scale();
        int h = dh / scale();
        int left = anchorX(x, w, anchor);
        int top = anchorY(y, h, anchor);
        Graphics2D g2 = this.gfx();
        // transform 2 mirrors the region
        if (transform == 2) {
            g2.drawImage(s.image, left + w, top, left, top + h, sx, sy, sx + sw, sy + sh, null);
        }
        else {
            g2.drawImage(s.image, left, top, left + w, top + h, sx, sy, sx + sw, sy + sh, null);
        }
    }

    public void drawSprite(Sprite s, int sx, int sy, int sw, int sh, int transform, int x, int y, int dw, int dh, int anchor) {
        this.drawRegion(s, sx, sy, sw, sh, transform, x, y, dw, dh, anchor);
    }

    /** Draws text at x, y (the middle of its line); align 0 left, 1 right, 2 centre; outline draws a dark edge. */
    public void drawString(int style, Font font, String text, int x, int y, int align, int color, float outline) {
        if (text == null) {
            return;
        }
        Graphics2D g2 = this.gfx();
        java.awt.Font f = (font == null ? Font.DEFAULT : font).awt;
        g2.setFont(f);
        java.awt.FontMetrics m = g2.getFontMetrics();
        int w = m.stringWidth(text);
        int left = align == 2 ? x - w / 2 : align == 1 ? x - w : x;
        // y is the middle of the text line
        int base = y - (m.getAscent() + m.getDescent()) / 2 + m.getAscent();
        if (outline > 0.0F) {
            g2.setColor(Color.BLACK);
            g2.drawString(text, left + 1, base + 1);
        }
        g2.setColor(toColor(color));
        g2.drawString(text, left, base);
    }

    // A plain font of the given size, made once per size. The game gives the size in a phone's
    // pixels, two to a logical unit (its tab labels ask 23 for a box 19 units high).
    public static Font fontOfSize(float size) {
        Font f = (Font)sizedFonts.get(Float.valueOf(size));
        if (f == null) {
            f = new Font("Default", java.awt.Font.PLAIN, (int)(size / 2));
            sizedFonts.put(Float.valueOf(size), f);
        }
        return f;
    }

    private static java.util.Hashtable sizedFonts = new java.util.Hashtable();

    public static Font fontFor(int style) {
        return TextMetrics.fonts[style < 0 || style >= TextMetrics.fonts.length ? 0 : style];
    }

    public static Font fontById(int id) {
        // 75 is the small face of the short labels and the calendar's cells, which space their
        // lines by it
        return id == 75 ? TextRenderer.smallFont : fontFor(id % TextMetrics.fonts.length);
    }

    // Width in frame pixels.
    public static int textWidth(int style, String text) {
        return TextMetrics.metricsOf(fontFor(style).scaled()).stringWidth(text);
    }

    public static java.awt.Dimension measure(int style, Font font, String text) {
        java.awt.FontMetrics m = TextMetrics.metricsOf((font == null ? fontFor(style) : font).scaled());
        return new java.awt.Dimension(m.stringWidth(text), m.getHeight());
    }
}
