package unnamed;

/**
 * The view over the map: its left top corner; while follow is set it keeps the player in the
 * middle, inside the map. The view rectangle is kept in AppController (viewLeft, viewTop, viewRight, viewBottom).
 */
public class Camera {
    public boolean follow = true;
    public int x;
    public int y;

    public void update() {
        AppController app = AppController.getInstance();
        if (this.follow) {
            PlayerUnit p = PlayerUnit.getInstance();
            this.x = p.x - app.screenWidth / 2;
            this.y = p.y - app.screenHeight / 2;
            // the view stays on the map where the map is wider than the view
            GameMap map = Game.getInstance().map;
            this.x = Math.max(0, Math.min(this.x, map.width - app.screenWidth));
            this.y = Math.max(0, Math.min(this.y, map.height - app.screenHeight));
        }
        app.setView(this.x, this.y, this.x + app.screenWidth, this.y + app.screenHeight);
    }
}
