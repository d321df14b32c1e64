/**
 * Contract for items that run in phases, draw themselves and report when they are done.
 */
public interface Updatable {

	public void attachTo(Renderer renderer);

	public boolean isDone();

	public void drawOverlay(int phase);

	public void draw();
}
