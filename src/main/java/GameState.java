/*
 * Runs the game's main canvas: startGame launches a thread whose run loop switches between the
 * screens in the screens array, ticks the active one, and paces frames to about 33 ms in
 * updateFrame before drawing through renderFrame. The platform's key callbacks set static pressed
 * flags, which screens read and which consumeConfirmInput and clearInputFlags reset. gameState
 * gates the frame loop, with 0 for stopped, 1 for running and 2 for paused. A separate paused flag
 * swaps rendering for a scrolling banner until fire is pressed. The fixed Component game area is
 * centred in the canvas with black bars around it, and shutdownGame saves the options screen's
 * data and releases audio.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class GameState extends GameCanvas implements Runnable {
	public static midlet app;
	GameScreen2 screens[];
	GameScreen2 currentScreen;
	/**
	 * Is 0 before startGame and after shutdownGame, 1 while running, and 2 after pauseGame;
	 * updateFrame only lets a frame through at 1.
	 */
	private static int gameState = 0;
	private Thread gameThread = null;
	static AudioPlayer soundManager;
	/**
	 * Frames left before a soft key press lapses: a press or repeat sets 8, and tickKeyTimers
	 * counts down once per frame, clearing the pressed flag at zero.
	 */
	private static int softKey1Hold = 0;
	private static int softKey2Hold = 0;
	public static boolean hashPressed;
	public static boolean starPressed;
	public static boolean firePressed;
	public static boolean leftPressed;
	public static boolean rightPressed;
	public static boolean upPressed;
	public static boolean downPressed;
	public static boolean softKey1Pressed;
	public static boolean softKey2Pressed;
	public static boolean zeroPressed;
	public static boolean onePressed;
	public static boolean threePressed;
	public static boolean sevenPressed;
	public static boolean ninePressed;
	public static boolean upRepeated;
	public static boolean downRepeated;
	private static long startTime;
	private static long lastFrameTime;
	/**
	 * Set when the whole area must be repainted, as after a screen switch, paint, resize or
	 * resume; renderFrame passes it to updateAll, uses it to repaint the letterbox bars, then
	 * clears it.
	 */
	boolean needsRedraw;
	private int canvasWidth;
	private int canvasHeight;
	private int offsetX;
	private int offsetY;
	private int gameAreaRight;
	private int gameAreaBottom;
	/**
	 * True when the canvas is larger than the game area on either axis, so renderFrame must
	 * translate drawing and fill the borders.
	 */
	private boolean letterboxed;
	/**
	 * Set by sizeChanged on the event thread and consumed by renderFrame on the game thread, so
	 * layout is only recomputed where drawing happens.
	 */
	private boolean sizePending;
	/**
	 * Shows the pause banner; enterPauseScreen sets it and only a fire press in updateFrame clears
	 * it, so resumeGame alone does not clear it.
	 */
	private boolean paused;
	private Font pauseFont;
	private int pauseTextX;
	private int pauseTextY;
	private int pauseTextWidth;
	private static final String PAUSE_TEXT = "Game paused. Press 'fire' to continue.";
	private int currentScreenIndex;
	/**
	 * Screen index asked for by setRequestedScreen; run loads it on its next pass when it differs
	 * from currentScreenIndex, which starts at -1 so that screen 0 loads first.
	 */
	private int requestedScreen;

	/**
	 * super(false) keeps key events flowing to keyPressed, keyRepeated and keyReleased, and a
	 * canvasWidth of 0 makes the first initLayout measure the canvas.
	 */
	public GameState(midlet game) {
		super(false);
		canvasWidth = 0;
		currentScreenIndex = -1;
		setFullScreenMode(true);
		app = game;
		Component.canvas = this;
	}

	private static void clearInputFlags() {
		hashPressed = false;
		starPressed = false;
		firePressed = false;
		leftPressed = false;
		rightPressed = false;
		upPressed = false;
		downPressed = false;
		softKey1Pressed = false;
		softKey2Pressed = false;
		zeroPressed = false;
		onePressed = false;
		threePressed = false;
		sevenPressed = false;
		ninePressed = false;
		upRepeated = false;
		downRepeated = false;
		softKey1Hold = 0;
		softKey2Hold = 0;
	}

	protected final void keyPressed(int keyCode) {
		// Soft keys are matched by key name rather than by code, and each press also arms an
		// 8-frame hold.
		String keyName = getKeyName(keyCode);

		if (keyName.equals("SOFT1")) {
			softKey1Pressed = true;
			softKey1Hold = 8;
			return;
		}
		if (keyName.equals("SOFT2")) {
			softKey2Pressed = true;
			softKey2Hold = 8;
			return;
		}

		// Pound, star and zero return at once; the digit keys break so they can also map to a game
		// action below.
		switch (keyCode) {
		case KEY_POUND:
			hashPressed = true;
			return;
		case KEY_STAR:
			starPressed = true;
			return;
		case KEY_NUM0:
			zeroPressed = true;
			return;
		case KEY_NUM1:
			onePressed = true;
			break;
		case KEY_NUM3:
			threePressed = true;
			break;
		case KEY_NUM7:
			sevenPressed = true;
			break;
		case KEY_NUM9:
			ninePressed = true;
			break;
		}

		// Reached for keys 1, 3, 7 and 9 and for any unlisted key; the mapped action sets one
		// direction or fire flag.
		switch (getGameAction(keyCode)) {
		case UP:
			upPressed = true;
			return;
		case LEFT:
			leftPressed = true;
			return;
		case RIGHT:
			rightPressed = true;
			return;
		case DOWN:
			downPressed = true;
			return;
		case FIRE:
			firePressed = true;
			return;
		}
	}

	/**
	 * Repeats refresh the soft key hold so that a held soft key stays pressed; among the other
	 * keys, only up and down record a repeat.
	 */
	protected final void keyRepeated(int keyCode) {
		String keyName = getKeyName(keyCode);

		if (keyName.equals("SOFT1")) {
			softKey1Hold = 8;
			return;
		}

		if (keyName.equals("SOFT2")) {
			softKey2Hold = 8;
			return;
		}

		// Repeats of star, pound and zero are dropped before the game action lookup.
		switch (keyCode) {
		case KEY_STAR:
			return;
		case KEY_POUND:
			return;
		case KEY_NUM0:
			return;
		}
		switch(getGameAction(keyCode))
		{
		case UP: 
			upRepeated = true;
			return;
		case DOWN:
			downRepeated = true;
			return;
		}
		return;
	}

	protected final void keyReleased(int keyCode) {
		String keyName = getKeyName(keyCode);

		if (keyName.equals("SOFT1")) {
			softKey1Pressed = false;
			return;
		}

		if (keyName.equals("SOFT2")) {
			softKey2Pressed = false;
			return;
		}

		switch (keyCode) {
		case KEY_STAR:
			starPressed = false;
			return;
		case KEY_POUND:
			hashPressed = false;
			return;
		case KEY_NUM0:
			zeroPressed = false;
			return;
		case KEY_NUM1:
			onePressed = false;
			break;
		case KEY_NUM3:
			threePressed = false;
			break;
		case KEY_NUM7:
			sevenPressed = false;
			break;
		case KEY_NUM9:
			ninePressed = false;
			break;
		}

		// Releasing up or down also ends its repeat flag.
		switch (getGameAction(keyCode)) {
		case UP:
			upRepeated = false;
			upPressed = false;
			return;
		case LEFT:
			leftPressed = false;
			return;
		case RIGHT:
			rightPressed = false;
			return;
		case DOWN:
			downRepeated = false;
			downPressed = false;
			return;
		case FIRE:
			firePressed = false;
			return;
		}
	}

	/**
	 * Marks the game running, seeds Component.random from the start time, initialises Component
	 * with any exception ignored, and builds an idle AudioPlayer sized to its track list. It then
	 * starts the thread whose run drives the game.
	 */
	public final void startGame() {
		gameState = 1;
		startTime = lastFrameTime = System.currentTimeMillis();
		Component.random = new Random(startTime);
		try 
		{
			Component.init();
		} catch (Exception e) {
		}
		soundManager = new AudioPlayer();
		// one player and volume control slot per sound, nothing playing yet
		AudioPlayer audio = soundManager;
		audio.trackCount = AudioPlayer.trackNames.length;
		audio.players = new Player[audio.trackCount];
		audio.volumeControls = new VolumeControl[audio.trackCount];
		audio.currentTrack = -1;
		audio.loopCount = 0;
		audio.pendingEvents.removeAllElements();
		needsRedraw = true;
		gameThread = new Thread(this);
		gameThread.start();
	}

	/**
	 * Called by the platform when the canvas leaves the screen; showNotify below is its
	 * counterpart, and the two forward to pause and resume.
	 */
	public final synchronized void hideNotify() {
		pauseGame();
	}

	public final synchronized void showNotify() {
		resumeGame();
	}

	/**
	 * Repeated calls do nothing while already paused, so the audio is stopped and the banner reset
	 * only once.
	 */
	public final synchronized void pauseGame() {
		if (gameState != 2) {
			gameState = 2;
			enterPauseScreen();
		}
	}

	/**
	 * Sets state 1 but leaves paused true, so the banner stays up until fire is pressed; notifyAll
	 * wakes updateFrame from its timed wait.
	 */
	public final synchronized void resumeGame() {
		if (gameState != 1) {
			initCanvasAndClearInput();
			gameState = 1;
		}
		notifyAll();
	}

	private synchronized void enterPauseScreen() {
		if (soundManager != null) {
			soundManager.stopTrack(soundManager.currentTrack);
		}
		pauseFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		// Centres the text vertically in the game area; it scrolls in from the right edge.
		pauseTextY = (Component.screenHeight - pauseFont.getHeight()) >> 1;
		pauseTextX = Component.screenWidth;
		pauseTextWidth = pauseFont.stringWidth(PAUSE_TEXT);
		paused = true;
	}

	private synchronized void initCanvasAndClearInput() {
		// initLayout only re-measures while canvasWidth is 0, but it always refreshes
		// Component.graphics.
		initLayout(getGraphics());
		clearInputFlags();
	}

	/**
	 * Writes the options screen in slot 2 to a byte buffer and stores it with Component.saveData;
	 * any failure is ignored, so shutdown still goes on to release audio and Component.
	 */
	public final synchronized void shutdownGame() {
		if (screens != null) {
			OptionsScreen options = (OptionsScreen) screens[2];
			if (null != options) {
				ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
				DataOutputStream dataStream = new DataOutputStream(
						byteStream);
				try {
					options.writeTo(dataStream);
					Component.saveData("en_PF2011CFG",
							byteStream.toByteArray());
				} catch (Exception e) {
				} finally {
					try {
						byteStream.close();
					} catch (Exception e) {
					}
					try {
						dataStream.close();
					} catch (Exception e) {
					}
				}
			}
		}
		if (soundManager != null) {
			soundManager.dispose();
			soundManager = null;
		}
		// With state 0, the game thread stays in updateFrame's wait loop and renders no more
		// frames.
		gameState = 0;
		Component.shutdown();
		java.lang.System.gc();
	}

	/**
	 * Blocks until the next frame is due and the game is running, then renders and handles either
	 * pause input or due sounds.
	 */
	private void updateFrame() {
		while (true) {
			try {
				// Frame budget of 33 ms: if the last frame began 20 ms ago it waits 13 ms, and
				// when already late it only yields. The loop repeats while gameState is not 1, so
				// a paused or stopped game idles here.
				long delay = 33L - (System.currentTimeMillis() - lastFrameTime);
				if (delay > 0L) {
					synchronized (this) {
						wait(delay);
					}
				} else {
					Thread.yield();
				}
			} catch (Exception e) {
			}
			lastFrameTime = System.currentTimeMillis();
			if (gameState == 1) {
				break;
			}
		}
		renderFrame();
		// Counts down the soft key holds once per rendered frame.
		tickKeyTimers();
		AudioPlayer audio;
		if (paused) {
			// Waiting for the release keeps the same fire press from reaching the screen after
			// resume; after one second the game resumes anyway.
			if (firePressed) {
				long now = System.currentTimeMillis();
				long deadline = now + 1000L;
				// wait up to a second for fire to be released before resuming
				do {
					try {
						synchronized (this) {
							wait(50L);
						}
					} catch (Exception e) {
					}
					tickKeyTimers();
					now = System.currentTimeMillis();
				} while ((firePressed) && (now < deadline));
				firePressed = false;

				pauseFont = null;
				paused = false;
				// Clears every flag so that keys held while paused do not act after resume.
				clearInputFlags();
				if (soundManager != null) {
					audio = soundManager;
					// Replays the track that enterPauseScreen stopped, with its loop count.
					audio.play(audio.currentTrack, audio.loopCount);
				}
				needsRedraw = true;
			}
		} else {
			if (soundManager != null) {
				audio = soundManager;
				// entries are (time, track, loops) triples; play those that are due
				for (int i = 0; i < audio.pendingEvents.size(); i += 3) {
					if (Component.frameTicks < ((Integer) audio.pendingEvents
							.elementAt(i)).intValue()) {
						continue;
					}
					audio.play(((Integer) audio.pendingEvents
							.elementAt(i + 1)).intValue(),
							((Integer) audio.pendingEvents.elementAt(i + 2))
									.intValue());
					audio.pendingEvents.removeElementAt(i);
					audio.pendingEvents.removeElementAt(i);
					audio.pendingEvents.removeElementAt(i);
					// Steps back so that the next triple, now shifted into slot i, is checked
					// after the loop's i += 3. For example, with triples at 0 and 3 and the first
					// one due, i goes from 0 to -3 and back to 0.
					i -= 3;
				}
			}
		}
	}

	/**
	 * A soft key's hold counts down only while the key is still down, and a release clears the
	 * hold. Without repeat events, a press lasts 8 frames, about 264 ms at 33 ms per frame.
	 */
	private static void tickKeyTimers() {
		if (softKey2Hold > 0) {
			if (softKey2Pressed) {
				softKey2Hold -= 1;
				if (softKey2Hold == 0) {
					softKey2Pressed = false;
				}
			} else {
				softKey2Hold = 0;
			}
		}
		if (softKey1Hold > 0) {
			if (softKey1Pressed) {
				softKey1Hold -= 1;
				if (softKey1Hold == 0) {
					softKey1Pressed = false;
					return;
				}
			} else {
				softKey1Hold = 0;
			}
		}
	}

	/**
	 * Centres the game area: a 240 by 320 canvas with a 176 by 208 area gives offsetX 32, offsetY
	 * 56, right edge 208, bottom 264 and letterboxed true.
	 */
	private void initLayout(Graphics g) {
	    Component.graphics = g;
	    if (this.canvasWidth == 0) {
	        this.canvasWidth = getWidth();
	        this.canvasHeight = getHeight();
	        this.offsetX = (this.canvasWidth - Component.screenWidth) >> 1;
	        this.offsetY = (this.canvasHeight - Component.screenHeight) >> 1;
	        this.gameAreaRight = this.offsetX + Component.screenWidth;
	        this.gameAreaBottom = this.offsetY + Component.screenHeight;
	        this.letterboxed = (this.offsetX != 0) || (this.offsetY != 0);
	    }
	}

	/**
	 * Flags a full redraw and shows the GameCanvas buffer, which renderFrame draws into; not
	 * synchronized, because flushGraphics in renderFrame waits for this paint.
	 */
	public final void paint(Graphics g) {
	    needsRedraw = true;
	    super.paint(g);
	}

	private synchronized void renderFrame() {
	    if (!isShown()) {
	        return;
	    } 
	    // Zeroing canvasWidth forces initLayout to measure the new size, and needsRedraw repaints
	    // the bars.
	    if (sizePending) {
	        canvasWidth = 0;
	        initLayout(getGraphics());
	        needsRedraw = true;
	        sizePending = false;
	    } 
	    if (Component.graphics == null) {
	        initLayout(getGraphics());
	    } 

	    Graphics g = Component.graphics;
	    if (letterboxed) {
	        if (needsRedraw) {
	            // translate is relative, so subtracting the current translation returns to the
	            // canvas origin before the top, bottom, left and right bars are filled.
	            g.translate(-g.getTranslateX(), -g.getTranslateY());
	            g.setClip(0, 0, canvasWidth, canvasHeight);
	            g.setColor(0x000000);
	            g.fillRect(0, 0, canvasWidth, offsetY);
	            g.fillRect(0, gameAreaBottom, canvasWidth, canvasHeight - gameAreaBottom);
	            g.fillRect(0, offsetY, offsetX, Component.screenHeight);
	            g.fillRect(gameAreaRight, offsetY, canvasWidth - gameAreaRight, Component.screenHeight);
	            g.translate(offsetX, offsetY);
	        } else {
	            // Gives the same net translation to the game area's origin without repainting the
	            // bars.
	            g.translate(-g.getTranslateX() + offsetX, -g.getTranslateY() + offsetY);
	        } 
	    } 
	    if (!paused) {
	        Component.setGraphics(g);
	        // updateAll runs only while hidden is false, the same condition that gates onTick in
	        // run.
	        if (currentScreen != null && !currentScreen.hidden)
	            currentScreen.updateAll(needsRedraw); 
	        flushGraphics();
	        needsRedraw = false;
	        return;
	    } 
	    // Pause view: fills the game area, then draws the text in black 2 px down and right as a
	    // shadow and again in near-white on top; anchor 20 is TOP|LEFT.
	    g.setClip(0, 0, Component.screenWidth, Component.screenHeight);
	    g.setColor(0x506080);
	    g.fillRect(0, 0, Component.screenWidth, Component.screenHeight);
	    g.setColor(0);
	    g.drawString(PAUSE_TEXT, pauseTextX + 2, pauseTextY + 2, 20);
	    g.setColor(0xf8f8f8);
	    g.drawString(PAUSE_TEXT, pauseTextX, pauseTextY, 20);
	    // Scrolls 2 px per frame, and once the text is fully past the left edge it restarts at the
	    // right edge.
	    pauseTextX -= 2;
	    if (pauseTextX < -pauseTextWidth) {
	        pauseTextX = Component.screenWidth;
	    } 
	    flushGraphics();
	    needsRedraw = false;
	}

	/**
	 * Returns true when star, zero, fire or pound is down and clears all four, so one press
	 * satisfies only one check.
	 */
	public static boolean consumeConfirmInput() {
		if (!starPressed && !zeroPressed && !firePressed && !hashPressed) {
			return false;
		}
		hashPressed = false;
		firePressed = false;
		zeroPressed = false;
		starPressed = false;
		return true;
	}

	/**
	 * Takes effect on run's next pass; screenId indexes screens, from 0 to 3.
	 */
	public final void setRequestedScreen(int screenId) {
		requestedScreen = screenId;
	}

	/**
	 * Game thread body: reads the demo and upsell application properties, builds the screens, then
	 * loops for good; any exception ends the thread.
	 */
	public final void run() {
	    try
	    {
	        new Placeholder();
	        String gluDemoEnabled = app.getAppProperty("Glu-Demo-Enabled");
	        String gluDemoUrl = app.getAppProperty("Glu-Demo-URL");
	        String gluDemoTimeLimit = app.getAppProperty("Glu-Demo-Time-Limit");

	        if(
	            (gluDemoEnabled != null) && (gluDemoEnabled.equals("TRUE") || gluDemoEnabled.equals("true")) &&
	            (gluDemoUrl != null) && 
	            (
	                gluDemoUrl.startsWith("www.")    || gluDemoUrl.startsWith("http://")  || gluDemoUrl.startsWith("https://") || 
	                gluDemoUrl.startsWith("WWW.")    || gluDemoUrl.startsWith("HTTP://")  || gluDemoUrl.startsWith("HTTPS://")
	            )
	        )
	        {
	            Component.demoEnabled = true;
	            Component.demoUrl = gluDemoUrl;
	            // Time limits of 3, 5, 7, 10 and 15 map to demoLimitIndex 0 to 4, and any other
	            // number falls back to 0.
	            switch(Integer.parseInt(new String(gluDemoTimeLimit)))
	            {
	                case 3:
	                {
	                    Component.demoLimitIndex = 0;
	                    break;
	                }

	                case 5:
	                {
	                    Component.demoLimitIndex = 1;
	                    break;
	                }

	                case 7:
	                {
	                    Component.demoLimitIndex = 2;
	                    break;
	                }

	                case 10:
	                {
	                    Component.demoLimitIndex = 3;
	                    break;
	                }

	                case 15:
	                {
	                    Component.demoLimitIndex = 4;
	                    break;
	                }

	                default:
	                {
	                    Component.demoLimitIndex = 0;
	                    break;
	                }
	            }
	        }

	        // The upsell properties are only read when demo mode is off.
	        if(!Component.demoEnabled)
	        {
	            new UpsellScreen();
	            String gluUpsellEnabled = app.getAppProperty("Glu-Upsell-Enabled");
	            String gluUpsellUrl = app.getAppProperty("Glu-Upsell-URL");

	            if(gluUpsellEnabled != null)
	            {
	                if(
	                    (gluUpsellEnabled.equals("TRUE") || gluUpsellEnabled.equals("true")) &&
	                    (gluUpsellUrl != null)            &&
	                    (
	                        gluUpsellUrl.startsWith("www.")    || gluUpsellUrl.startsWith("http://")  || gluUpsellUrl.startsWith("https://") || 
	                        gluUpsellUrl.startsWith("WWW.")    || gluUpsellUrl.startsWith("HTTP://")  || gluUpsellUrl.startsWith("HTTPS://")
	                    )
	                )
	                {
	                    Component.upsellEnabled = true;
	                    Component.upsellUrl = gluUpsellUrl;
	                    System.out.println("UPSELL is ON");
	                }
	            }
	            else
	            {
	                System.out.println("JAD param is null");
	            }
	        }

	        screens = new GameScreen2[] {
	            new SoundScreen(), new SplashScreen(), new OptionsScreen(), new MatchScreen()
	        };
	        // Each screen's screenIndex equals its index in screens, which setRequestedScreen uses.
	        for (int screensIndex = 0; screensIndex < screens.length; screensIndex++) {
	            screens[screensIndex].screenIndex = screensIndex;
	        }
	        requestedScreen = 0;

	        while (true) {
	            // While paused, no screen ticks or switches, but updateFrame still renders the
	            // banner and watches for fire.
	            if (!paused) {
	                // The outgoing screen gets unload and the incoming one load;
	                // needsRedraw forces a full first paint.
	                if (requestedScreen != currentScreenIndex) {
	                    if (currentScreen != null) {
	                        currentScreen.unload();
	                    }
	                    currentScreenIndex = requestedScreen;
	                    currentScreen = screens[currentScreenIndex];
	                    currentScreen.load();
	                    needsRedraw = true;
	                }
	                if (!currentScreen.hidden) {
	                    currentScreen.onTick();
	                }
	                updateFrame();
	                Component.tick();
	            } else {
	                updateFrame();
	            }
	        }
	    }
	    catch(Exception e)
	    {
	        return;
	    }
	}

	/**
	 * Only flags the change, and renderFrame re-measures on the game thread.
	 */
	protected final synchronized void sizeChanged(int w, int h) {
		sizePending = true;
	}

	public static boolean normalTiles;
}
