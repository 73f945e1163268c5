package unnamed;

/**
 * A value shared by a group of option buttons: the index of the one that is picked.
 */
public class IntSetting {
    public int id;
    public int value;

    public IntSetting(int id) {
        this.id = id;
    }

    // A group whose option value starts picked.
    public IntSetting(int id, int value) {
        this.id = id;
        this.value = value;
    }
}
