package unnamed;

/**
 * A portrait that player lists show beside a name (AppController.portraits); a blank placeholder
 * until its art is loaded.
 */
public class Portrait {
    public Sprite image;

    public Portrait(int imageId) {
        this.image = Sprite.load(imageId, 16, 16);
    }
}
