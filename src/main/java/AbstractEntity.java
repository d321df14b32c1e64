/**
 * Base for screen elements owned by a GameScreen2: each starts active and dirty with a new Painter
 * as bounds. Subclasses supply input handling and painting, remove() drops it from the owner's
 * items, and refresh() restores the background under its bounds.
 */
public abstract class AbstractEntity extends Component {
    GameScreen2 owner;
    int kind;
    boolean active;
    Painter bounds;
    boolean dirty;

    public AbstractEntity(GameScreen2 screen, int kind) {
        this.bounds = new Painter();
        this.owner = screen;
        this.kind = kind;
        this.active = true;
        this.dirty = true;
    }

    public abstract int handleInput();

    public abstract void paint();

    public void remove() {
        this.owner.items.removeElement(this);
        System.gc();
    }

    public void markDirty() {
        this.dirty = true;
    }

    public void refresh() {
        GameScreen2.restoreBackground(this.bounds);
    }
}
