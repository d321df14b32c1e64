/*
 * Builds a flat mesh, a strip of five quads ending in a triangle, and re-projects it whenever its
 * angles change. The constructor fills local vertices once. updateVertices then turns them into
 * the front and back face arrays that are passed to each ColoredFace child. step animates the
 * three angles from key state and timers and calls markAllDirty, and saveState recomputes the
 * geometry before saving. Back faces live in a separate group that is gathered in collectVisible
 * and drawn only through drawOverlay.
 */
import java.util.Vector;

/**
 * Node built from a strip of segments that is bent by sweep, tilted by elevation, turned by heading, and drawn
 * twice: front faces on this node, back faces on a separate group.
 */
public final class SpinningSphere extends GroupNode implements Updatable {
	/**
	 * Fixed at 6. The strip has segments - 1 quads and one closing triangle, and every per-segment
	 * array and colour step uses this count.
	 */
	private int segments = 6;
	private float scale;
	float sweep;
	private float centerX;
	private float centerY;
	private float centerZ;
	float elevation;
	float heading;
	/**
	 * Refilled on each collectVisible with the back group's visible nodes, which drawOverlay
	 * renders.
	 */
	private Vector items;
	private GroupNode group;
	private boolean rotating;
	private float rotMin;
	private float rotMax;
	private float rotStep;
	private boolean pulsing;
	private float pulsePeriod;
	private float pulseCount;
	private float pulseStep;
	boolean sweeping;
	float sweepMin;
	float sweepMax;
	private float sweepStep;
	private float[] vertX;
	private float[] vertY;
	private float[] vertZ;
	private float[] rotX;
	private float[] rotY;
	private float[] rotZ;
	/**
	 * Holds vertex numbers into the vert and rot arrays for each segment. frontFaces and backFaces
	 * hold 3 short coordinates per vertex, so 12 for a quad and 9 for the triangle.
	 */
	private short[][] faceIndices;
	private short[][] frontFaces;
	private short[][] backFaces;

	public SpinningSphere(float centerX, float centerY, float centerZ, short scale, short width, int spare, int frontStart, int frontEnd, int backColor, float elevation, float heading) {
		super(6);
		this.scale = scale;
		this.centerX = centerX;
		this.centerY = centerY;
		this.centerZ = centerZ;
		this.elevation = elevation;
		this.heading = heading;
		// This gives 45 slots, of which the constructor fills indices 0 to 14. vertY is never
		// written, so the unrotated strip lies in the y = 0 plane.
		int count = ((segments << 1) + 3) * 3;
		this.vertX = new float[count];
		this.vertY = new float[count];
		this.vertZ = new float[count];
		this.rotX = new float[count];
		this.rotY = new float[count];
		this.rotZ = new float[count];
		this.faceIndices = new short[segments][];
		this.frontFaces = new short[segments][];
		this.backFaces = new short[segments][];
		short height = (short)(width * 5);
		float angle = 0.0F;
		// Example: width 2 and scale 100 give height 10 and step 90/6 = 15. The loop runs five
		// times, so the last vertex pair sits at z = 75, the triangle base at z = 67 with x = ±5,
		// and the tip at z = 77.
		float step = (scale - height) / segments;
		float widthF = width;
		float heightF = height;
		int vi = 0;
		int ri;
		for (ri = 0; ri < segments - 1; ri++) {
			int base = ri + ri;
			this.faceIndices[ri] = new short[]{(short) base, (short)(base + 1), (short)(base + 2), (short)(base + 3)};
			this.frontFaces[ri] = new short[12];
			this.backFaces[ri] = new short[12];
			this.vertX[vi] = widthF;
			this.vertZ[vi++] = angle;
			this.vertX[vi] = -widthF;
			this.vertZ[vi++] = angle;
			angle = angle + step;
		}
		// ri is 5 here, so base is 12 and the triangle uses vertices 12, 13 and 14. Vertices 10
		// and 11 only close the last quad.
		int base = ri + ri + 2;
		this.faceIndices[ri] = new short[]{(short) base, (short)(base + 1), (short)(base + 2)};
		this.frontFaces[ri] = new short[9];
		this.backFaces[ri] = new short[9];
		this.vertX[vi] = widthF;
		this.vertZ[vi++] = angle;
		this.vertX[vi] = -widthF;
		this.vertZ[vi++] = angle;
		float baseZ = angle - 8.0F;
		this.vertX[vi] = heightF / 2.0F;
		this.vertZ[vi++] = baseZ;
		this.vertX[vi] = -(heightF / 2.0F);
		this.vertZ[vi++] = baseZ;
		this.vertZ[vi] = baseZ + heightF;
		// The face arrays are filled before addSegments hands them to the children.
		this.updateVertices();
		this.addSegments(this, this.frontFaces, frontStart, frontEnd);
		this.items = new Vector(segments);
		this.group = new GroupNode(segments);
		this.addSegments(this.group, this.backFaces, backColor, backColor);
		this.markAllDirty();
	}

	private void addSegments(GroupNode target, short[][] faces, int startColor, int endColor) {
		int startA = startColor >>> 24;
		int startR = startColor >> 16 & 0xFF;
		int startG = startColor >> 8 & 0xFF;
		int startB = startColor & 0xFF;
		int endA = endColor >>> 24;
		int endR = endColor >> 16 & 0xFF;
		int endG = endColor >> 8 & 0xFF;
		int endB = endColor & 0xFF;
		// Colours step in 10-bit fixed point. Example: alpha 0 to 255 gives dA = (255 << 10) / 6 =
		// 43520, so segment k gets 43520 * k >> 10, which reaches 212 at k = 5. The last segment
		// therefore never gets the end colour exactly.
		int dA = (endA - startA << 10) / segments;
		int dR = (endR - startR << 10) / segments;
		int dG = (endG - startG << 10) / segments;
		int dB = (endB - startB << 10) / segments;
		int curA = startA << 10;
		int curR = startR << 10;
		int curG = startG << 10;
		int curB = startB << 10;
		for (int k = 0; k < segments; k++) {
			SceneNode child = new ColoredFace(faces[k], (curA >> 10 << 24) + (curR >> 10 << 16) + (curG >> 10 << 8) + (curB >> 10));
			GroupNode node = target;
			// A child is attached only while the target's children array has room; otherwise that
			// face is dropped, though the colour still advances.
			if (target.childCount < node.children.length) {
				child.parent = node;
				node.children[node.childCount++] = child;
			}
			curA += dA;
			curR += dR;
			curG += dG;
			curB += dB;
		}
	}

	/**
	 * The back group is not a child of this node, so dispose and the other overrides forward to it
	 * explicitly.
	 */
	public final void dispose() {
		super.dispose();
		this.group.dispose();
	}

	private void updateVertices() {
		float elevationRad = -this.elevation * 0.017453292F;
		float headingRad = -this.heading * 0.017453292F;
		float sinElevation = (float)Math.sin(elevationRad);
		float cosElevation = (float)Math.cos(elevationRad);
		float sinHeading = (float)Math.sin(headingRad);
		float cosHeading = (float)Math.cos(headingRad);
		int length = this.vertX.length;
		// The bend angle grows with each vertex's original z. A vertex at z = scale turns by the
		// full sweep (negated), and one at z = 0 does not turn at all.
		float sweepRad = -this.sweep * 0.017453292F / this.scale;
		for (int i = 0; i < length; i++) {
			float y = this.vertY[i];
			float z = this.vertZ[i];
			float x = this.vertX[i];
			// Because vertY is 0, this reduces to rotY = -z sin e and t = z cos e, which tilts the
			// strip about the x axis before the bend.
			this.rotY[i] = y * cosElevation - z * sinElevation;
			float t = y * sinElevation + z * cosElevation;
			float angle;
			float cosA = (float)Math.cos(angle = z * sweepRad);
			float sinA = (float)Math.sin(angle);
			this.rotX[i] = x * cosA + t * sinA;
			this.rotZ[i] = x * -sinA + t * cosA;
		}
		for (int i = 0; i < segments; i++) {
			short[] faces = this.faceIndices[i];
			short[] front = this.frontFaces[i];
			short[] back = this.backFaces[i];
			int k = 0;
			for (short index : faces) {
				float px = this.rotX[index];
				float pz = this.rotZ[index];
				// Heading turns each point about the vertical axis around the centre, and the
				// results are truncated to short. Back faces get the same x and z, but their y
				// entries are never written and stay 0.
				front[k] = back[k++] = (short)(int)(this.centerX + (px * cosHeading + pz * sinHeading));
				front[k++] = (short)(int)(this.centerY + this.rotY[index]);
				front[k] = back[k++] = (short)(int)(this.centerZ - (-px * sinHeading + pz * cosHeading));
			}
		}
	}

	public final void saveState() {
		// Recomputes the coordinates from the current angles before either group saves, so the
		// saved state matches them.
		this.updateVertices();
		super.saveState();
		this.group.saveState();
	}

	public final void markAllDirty() {
		super.markAllDirty();
		this.group.markAllDirty();
	}

	public final void collectVisible(Vector list) {
		super.collectVisible(list);
		// Front faces go to the caller's list. Back faces are collected separately, so they render
		// only in drawOverlay.
		this.items.removeAllElements();
		this.group.collectVisible(this.items);
	}

	public final void step() {
		int changed = 0;
		if (this.rotating) {
			// Holding both keys cancels out the movement but still counts as a change.
			if (GameState.rightPressed && this.elevation < this.rotMax) {
				this.elevation += this.rotStep;
				changed = 1;
			}
			if (GameState.leftPressed && this.elevation > this.rotMin) {
				this.elevation -= this.rotStep;
				changed = 1;
			}
		}
		if (this.pulsing) {
			this.heading += this.pulseStep;
			// Heading swings back and forth, reversing direction every pulsePeriod steps.
			if ((this.pulseCount -= 1.0F) <= 0.0F) {
				this.pulseCount = this.pulsePeriod;
				this.pulseStep = -this.pulseStep;
			}
			changed = 1;
		}
		if (this.sweeping) {
			this.sweep += this.sweepStep;
			// Example: with range 0 to 30 and step 4, starting from 0, sweep runs 4, 8 ... 28.
			// Then 32 is clamped to 30 and the step becomes -4.
			if (this.sweep >= this.sweepMax) {
				this.sweep = this.sweepMax;
				this.sweepStep = -this.sweepStep;
			} else if (this.sweep <= this.sweepMin) {
				this.sweep = this.sweepMin;
				this.sweepStep = -this.sweepStep;
			}
			changed = 1;
		}
		// The geometry itself is recomputed later, in saveState.
		if (changed != 0) {
			this.markAllDirty();
		}
	}

	public final boolean isVisible() {
		return this.visible;
	}

	/**
	 * phase is ignored. Each node collected for the back group at the last collectVisible is
	 * rendered in order.
	 */
	public final void drawOverlay(int phase) {
		int size = this.items.size();
		for (int idx = 0; idx < size; idx++) {
			((SceneNode)this.items.elementAt(idx)).render();
		}
	}

	public final void setRotationRange(float minAngle, float maxAngle) {
		this.rotMin = minAngle;
		this.rotMax = maxAngle;
		// Elevation moves one degree per step while a key is held, and never moves beyond the range
		// given here.
		this.rotStep = 1.0F;
		this.rotating = true;
	}

	public final void stopRotation() {
		this.rotating = false;
	}

	public final void startPulse(float step, int period) {
		this.pulseStep = step;
		// The countdown restarts at period, so the first reversal comes after period steps.
		this.pulsePeriod = this.pulseCount = period;
		this.pulsing = true;
	}

	public final void stopPulse() {
		this.pulsing = false;
	}

	public final void startSweep(float min, float max, float step) {
		this.sweepStep = step;
		this.sweepMin = min;
		this.sweepMax = max;
		this.sweeping = true;
	}

	public final void stopSweep() {
		this.sweeping = false;
	}

    public final void valueChanged(Renderer r) {
    }

    public final void draw() {
    }
}
