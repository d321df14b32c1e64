import java.io.DataInputStream;
import java.io.IOException;

/**
 * A map scene that loads and renders a tiled level background.
 * 
 * <p>Loads tilemap data and the tileset from .bin files. The tileset
 * palette is assembled from several source palettes chosen by the
 * level parameters.</p>
 * 
 * @see Scene
 * @see Renderer
 */
public final class LevelScene extends Scene {

	/** Remaining countdown steps. */
	private int phase;

	/** Tick at which the countdown started. */
	private int startTick;

	/** Countdown step length in ticks. */
	private int interval;

	/** Current flip state. */
	private boolean flipped;

	/**
	 * No-op.
	 */
	public final void draw() {}

	/**
	 * Creates a LevelScene with two renderers.
	 */
	public LevelScene() {
		// The second renderer steps through frames 0 to 2 at the given timings and starts right
		// away.
		sequences = new Renderer[]{
				new Renderer(this, 1, Renderer.ramp01Table,
						Renderer.ramp1024Table, false, false),
				new Renderer(this, 1, new short[][]{{0, 1, 2}},
						new short[][]{{1024, 2048, 3072}}, true, false)
		};
		sequences[1].addStep(0, 1, 0, 0,
				Renderer.signExtend10(128));
		sequences[1].start();
	}

	/**
	 * Loads the level map and tileset from .bin files.
	 * 
	 * @param pull       selects the palette block copied to offset 144
	 * @param variant    selects the palette block copied to offset 240
	 * @param paletteRow row within both palette blocks
	 * @param flags      tint mode (1 to 3), 0 for none
	 * @throws IOException if data load fails
	 */
	public final void loadLevel(int pull, int variant, int paletteRow, int flags) throws IOException {
		final float ORIGIN_Y = 386.0F;
		final float ORIGIN_X = 540.0F;
		// Level map data
		DataInputStream in = new DataInputStream(openStream("tilesmap.bin"));
		columns = in.readUnsignedByte();
		rows = in.readUnsignedByte();
		tileWidth = in.readUnsignedShort();
		tileHeight = in.readUnsignedShort();
		tileCount = in.readUnsignedShort();
		frameColumns = in.readUnsignedShort();
		tileMap = (byte[]) readArray(0, 0, in);
		sequenceCount = in.readUnsignedByte();
		frameCounts = new byte[sequenceCount];
		copyRanges = new short[sequenceCount][];
		frameData = new byte[sequenceCount][][];

		for (int i = 0; i < sequenceCount; i++) {
			copyRanges[i] = (short[]) readArray(0, 1, in);
			// The shape count is a signed byte, so counts above 127 become negative and new
			// byte[shapes][] throws.
			byte shapes = in.readByte();
			frameCounts[i] = shapes;
			frameData[i] = new byte[shapes][];

			for (int j = 0; j < frameCounts[i]; j++) {
				frameData[i][j] = (byte[]) readArray(0, 0, in);
			}
		}

		rawData = (byte[]) readArray(0, 0, in);
		tileTransforms = (byte[]) readArray(0, 0, in);
		in.close();
		System.gc();
		int mapWidth = frameColumns * columns;
		width = mapWidth;
		// Height in pixels comes from the total strip data size divided by the map width.
		height = tileMap.length * columns * rows / mapWidth;
		originX = ORIGIN_X - Stage.viewCenterX;
		originY = ORIGIN_Y - Stage.viewCenterY;

		// Assemble tileset palette
		DataInputStream dataInput = new DataInputStream(openStream("tilepals.bin"));
		byte[][] pal = (byte[][]) readArray(2, 0, dataInput);
		dataInput.close();
		// Block sizes 144 + 96 + 15 fill the 255-byte palette exactly.
		byte[] resultPal = new byte[255];
		System.arraycopy(pal[20], 0, resultPal, 0, 144);
		// Each palette group holds four rows: pull 1 with paletteRow 2 reads pal[6]. Variant
		// blocks start at 12, after the pull blocks.
		System.arraycopy(pal[0 + (pull << 2) + paletteRow], 0, resultPal, 144, 96);
		System.arraycopy(pal[12 + (variant << 2) + paletteRow], 0, resultPal, 240, 15);
		TintFilter tint = null;

		switch (flags) {
		case 1:
			tint = new TintFilter(49152);
			break;
		case 2:
			tint = new TintFilter(8192, 716, 819, 102, 102, 102, 819, 102, 102, 102, 1024);
			break;
		case 3:
			tint = new TintFilter(12288, 256, 2048, 512, 512, 512, 2048, 512, 512, 512, 2048);
		}

		// Flags other than 1 to 3 leave the palette untinted.
		if (tint != null) {
			tint.tintBytes(resultPal);
		}

		load("tiles.bin", resultPal, null);
	}

	/**
	 * Draws the scene, deriving the scroll position from the camera
	 * offset and clamping it to fixed bounds.
	 */
	public final void render() {
		float x = camX - posX;
		float y = camY - posY;
		float z = camZ - posZ;
		screenX = originX + (x - z) * scaleX;
		screenY = originY + (x + z) * scaleDepth - y * scaleY;

		// The scroll position stays within 0 to 952 horizontally and 0 to 612 vertically.
		if (screenX < 0.0F) screenX = 0.0F;
		if (screenX > 952.0F) screenX = 952.0F;
		if (screenY < 0.0F) screenY = 0.0F;
		if (screenY > 612.0F) screenY = 612.0F;

		super.render();
	}

	/**
	 * No-op.
	 */
	public final void saveState() {}

	/**
	 * Places decoration entities at fixed positions.
	 */
	public final void buildEntities() {
		// Corner X positions
		float[] cornerX = {2440.0F, -2440.0F, 2440.0F, -2440.0F};
		// Corner Z positions
		float[] cornerZ = {4016.0F, 4016.0F, -4016.0F, -4016.0F};

		// Four identical decorations, one at each map corner, mirrored in X and Z.
		for (int i = 0; i < 4; i++) {
			Decoration decoration;
			decoration = new Decoration(3, 12.0F, 18.0F);
			decoration.posX = cornerX[i];
			decoration.posZ = cornerZ[i];
			Stage.world.add(decoration);
		}

		short[][] sequences = new short[][]{
			{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13}
		};
		// Prop X positions
		float[] propX = {
			351.0F, 351.0F, -351.0F, -351.0F, -311.0F, -233.7F, -156.4F, -79.099976F, -1.7999878F, 75.5F, 152.80002F, 230.10004F, 307.40002F, 351.0F,
			-351.0F, 351.0F, -351.0F, -311.0F, -233.7F, -156.4F, -79.099976F, -1.7999878F, 75.5F, 152.80002F, 230.10004F, 305.40002F, 351.0F, 351.0F,
			-351.0F, -351.0F, -327.0F, -249.7F, -172.4F, -95.09999F, -17.799988F, 59.5F, 136.80002F, 214.10004F, 291.40002F, 351.0F, -351.0F, 351.0F,
			-351.0F, -305.0F, -227.7F, -150.4F, -73.099976F, 4.200012F, 81.5F, 158.80002F, 236.10004F, 311.40002F
		};
		// Prop Y positions
		float[] propY = {
			122.0F, 122.0F, 122.0F, 122.0F, 122.0F, 122.0F, 122.0F, 122.0F, 122.0F, 122.0F, 122.0F, 122.0F, 122.0F, 122.0F, 122.0F, 134.0F, 134.0F, 253.0F,
			253.0F, 253.0F, 253.0F, 253.0F, 253.0F, 253.0F, 253.0F, 253.0F, 122.0F, 122.0F, 122.0F, 122.0F, 122.0F, 122.0F, 122.0F, 122.0F, 122.0F, 122.0F,
			122.0F, 122.0F, 122.0F, 122.0F, 122.0F, 134.0F, 134.0F, 253.0F, 253.0F, 253.0F, 253.0F, 253.0F, 253.0F, 253.0F, 253.0F, 253.0F
		};
		// Prop Z positions
		float[] propZ = {
			-4064.0F, -4141.3F, -4064.0F, -4141.3F, -4179.6F, -4179.6F, -4179.6F, -4179.6F, -4179.6F, -4179.6F, -4179.6F, -4179.6F, -4179.6F, -4016.0F,
			-4016.0F, -4210.6F, -4210.6F, -4061.0F, -4103.0F, -4103.0F, -4103.0F, -4103.0F, -4103.0F, -4103.0F, -4103.0F, -4158.0F, 4064.0F, 4141.3F,
			4064.0F, 4141.3F, 4179.6F, 4179.6F, 4179.6F, 4179.6F, 4179.6F, 4179.6F, 4179.6F, 4179.6F, 4179.6F, 4016.0F, 4016.0F, 4224.6F, 4224.6F, 4158.0F,
			4103.0F, 4103.0F, 4103.0F, 4103.0F, 4103.0F, 4103.0F, 4103.0F, 4061.0F
		};
		// Frame index for each prop
		int[] shadowIndices = {
			3, 3, 3, 3, 6, 6, 6, 6, 6, 6, 6, 6, 6, 4, 4, 5,
			5, 0, 1, 1, 1, 1, 1, 1, 1, 2, 10, 10, 10, 10, 13,
			13, 13, 13, 13, 13, 13, 13, 13, 11, 11, 12, 12, 9, 8, 8,
			8, 8, 8, 8, 8, 7
		};

		// The prop X, Y, Z and frame arrays must all have the same length; the loop runs over
		// propX.
		for (int i = 0; i < propX.length; i++) {
			Decoration decoration;
			decoration = new Decoration(7, 7.0F, 16.0F);
			// Each prop gets its own renderer held at one fixed frame of the single sequence.
			decoration.animation = new Renderer(null, 1, sequences, Renderer.constTable, false, false);
			decoration.animation.stepIndex = shadowIndices[i];
			decoration.posX = propX[i];
			decoration.posY = propY[i];
			decoration.posZ = propZ[i];
			Stage.world.add(decoration);
		}

		setFlipped(true);
	}

	/** Sets up the countdown timer. */
	public final void initTimers() {
		phase = 2;
		// One tick before now, so the first step falls interval ticks after the start minus one.
		startTick = frameTicks - 1;
		interval = 120;
	}

	/**
	 * Sets whether tiles are drawn with the alternate frame.
	 * 
	 * @param flip <code>true</code> to flip, <code>false</code> for normal
	 */
	public final void setFlipped(boolean flip) {
		// The global flag is set on every call, even when the flip state does not change.
		GameState.normalTiles = !flip;
		if (flipped != flip) {
			flipped = flip;
			if (flipped) {
				sequences[0].stepIndex = 1;
			} else {
				sequences[0].stepIndex = 0;
			}
			sequences[0].dirty = true;
		}
	}

	/**
	 * Ticks the scene, counting the countdown down once per interval.
	 */
	public final void step() {
		// Counts down once each time the elapsed ticks reach a multiple of interval, until phase
		// is 0.
		if (phase > 0 && (frameTicks - startTick) % interval == 0) {
			phase--;
		}

		super.step();
	}
}
