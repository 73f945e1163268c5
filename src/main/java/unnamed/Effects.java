package unnamed;

/**
 * The status effects' looks by effect id (a stun star, a shield, ...): each is a CellGroup of parts
 * drawn on the unit. The server fills the groups; an effect it sent no parts for shows nothing.
 */
public class Effects {
    private static Effects instance;
    // ids the status controls use go up to 451
    public CellGroup[] templates = new CellGroup[512];

    public Effects() {
        for (int i = 0; i < this.templates.length; ++i) {
            this.templates[i] = new CellGroup();
        }
    }

    public static Effects getInstance() {
        if (instance == null) {
            instance = new Effects();
        }
        return instance;
    }
}
