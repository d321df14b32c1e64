/**
 * Contract for objects notified by a Renderer, queried for visibility, and drawn.
 */
public interface Updatable {

	public void valueChanged(Renderer renderer);

	public boolean isVisible();

	public void drawOverlay(int phase);

	public void draw();
}
