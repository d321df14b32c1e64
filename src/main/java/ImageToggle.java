import javax.microedition.lcdui.Image;

// ImageToggle.java - A soft-key button drawn from a two-frame image strip.
public final class ImageToggle extends AbstractEntity {
	private boolean pressed = false;
	private Image icon;
	private int                 	  halfWidth;
	
		  
	public ImageToggle(GameScreen2 screen, int index, Image icon) {
		super(screen, index);
		this.icon = icon;
		// The strip holds two frames side by side, so each frame is half the image width.
		this.halfWidth = this.icon.getWidth() >> 1;
  	  int xPos = 0;
  	  // Kind 0 sits in the right corner of the 128-pixel screen; any other kind sits at x = 0.
  	  if (this.kind == 0){
  		  xPos = 128 - halfWidth;
  	  }
		this.bounds.setBounds(xPos,149,xPos + halfWidth,160);
		this.owner.items.addElement(this);
	}

	// Draws the icon, offset left by half its width when pressed.
	public final void paint() {
		int x = this.bounds.left;
		if (this.pressed) {
			// Shifting left by one frame width shows the second frame through the clip.
			x -= this.halfWidth;
		}
		this.bounds.applyClip(this.graphics);
		this.graphics.drawImage(this.icon, x, this.bounds.top, 20);
	}

	// On a change of key state marks dirty; returns the button id on release.
	// Held (unchanged) input produces no new event.
	public final int handleInput() {
		if (this.active) {
			boolean on = GameState.softKey1Pressed;
			if (this.kind == 0) {
				on = GameState.softKey2Pressed;
			}
			// An event is returned only on release, i.e. when the state changes to not held.
			if (this.pressed != on) {
				this.pressed = on;
				this.dirty = true;
				if (!this.pressed) {
					return this.kind;
				}
			}
		}
		return -1;
	}
}
