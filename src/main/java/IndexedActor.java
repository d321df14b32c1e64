/**
 * Actor that looks up its sprite sheet in the shared registry by the given slot.
 */
public abstract class IndexedActor extends RadialPolygon {

    SpriteSheet sheet;

    public IndexedActor(int sheetIndex, float x, float y) {
        super(1, x, y);
        sheet = (SpriteSheet) SpriteSheet.registry[sheetIndex];
    }

}
