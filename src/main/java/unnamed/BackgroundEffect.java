package unnamed;

/**
 * A soft light drifting over the backdrop. Each of count effects starts at its own place across
 * the screen and moves by dx, dy every frame, wrapping at the edges.
 */
public class BackgroundEffect {
    public int x;
    public int y;
    public int dx;
    public int dy;
    public int size;
    public int alpha;
    public int width;
    public int height;

    public BackgroundEffect(int size, int dx, int dy, int alpha, int index, int count, int width, int height) {
        this.size = size * 8;
        this.dx = dx;
        this.dy = dy;
        this.alpha = alpha * 20;
        this.width = Math.max(1, width);
        this.height = Math.max(1, height);
        this.x = this.width * index / count;
        this.y = this.height * (index * 2 + 1) / (count * 2);
    }

    public void animate() {
        this.x = (this.x + this.dx + this.width) % this.width;
        this.y = (this.y + this.dy + this.height) % this.height;
    }

    public void draw(FrameGraphics g) {
        g.setColor(this.alpha << 24 | 0xFFFFFF);
        g.fillRect(this.x - this.size / 2, this.y - this.size / 2, this.size, this.size);
    }
}
