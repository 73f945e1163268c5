package unnamed;

/**
 * One card of the character carousel (PageMenu): a character (unit) standing on the card, and the
 * view that stands in for it until its images are ready. dirty says the card has been loaded
 * since it was last laid out.
 */
public class ItemSlot {
    public Display owner;
    public PlayerUnit unit;
    public boolean dirty;
    public LoadingView view = new LoadingView();

    public ItemSlot(Display owner, PlayerUnit unit) {
        this.owner = owner;
        this.unit = unit;
    }

    // The character's images are made ready; the art is placeholder images that are made on
    // demand, so the card can be drawn at once.
    public void load() {
        this.view.ready = true;
    }

    /**
     * Called every update with the card's place (0-2 on the carousel, 3 the new character): the
     * wait view stands where the character stands, and the character's idle animation steps on
     * (the places step out of phase, so the cards do not move in step).
     */
    public void refresh(int place) {
        this.view.setPosition(this.unit.x, this.unit.y - this.unit.height / 2);
        if ((AppController.getInstance().tickCount + place) % 4 == 0) {
            this.unit.timer++;
        }
    }
}
