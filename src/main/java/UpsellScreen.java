/**
 * Built by GameState when the demo is off; the upsell itself is the front end's menu entry.
 */
public final class UpsellScreen {
    /**
     * Holds no state; constructing it has no other effect.
     */
    public UpsellScreen() {
    }
}
