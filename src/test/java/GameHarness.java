import org.microemu.DisplayComponent;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.j2se.J2SEDevice;

/**
 * Starts the real MIDlet once per test JVM in MicroEmulator's headless mode, with the system
 * class loader so the tests see the game's own statics, and drives it through GameState's key
 * flags.
 */
final class GameHarness {
    private GameHarness() {
    }

    interface Condition {
        boolean holds();
    }

    static Thread gameThread;

    static synchronized void start() {
        if (Component.canvas == null) {
            startHeadless();
            waitFor(new Condition() {
                public boolean holds() {
                    return findThread("GameState.run") != null;
                }
            }, 10000);
            gameThread = findThread("GameState.run");
            // let the emulator's start-up events (showNotify and the first paints) pass
            frames(10);
        }
        waitFor(new Condition() {
            public boolean holds() {
                return Component.canvas != null && Component.canvas.currentScreen != null;
            }
        }, 10000);
    }

    /**
     * Headless.main, with one change: the display component's repaint requests are served on a
     * thread of their own. GameState.renderFrame (synchronized) calls flushGraphics, whose
     * serviceRepaints waits for MicroEmulator's event thread, and that thread's paint event
     * calls GameState.paint, synchronized too: served on the event thread, both wait for ever on
     * the first frame. Served aside, the paint waits until renderFrame is done.
     */
    private static void startHeadless() {
        try {
            Headless headless = new Headless();
            Object context = field(Headless.class, "context").get(headless);
            java.lang.reflect.Field display = field(context.getClass(), "displayComponent");
            final DisplayComponent real = (DisplayComponent) display.get(context);
            final Object[] pending = new Object[1];
            Thread painter = new Thread("repaint-aside") {
                public void run() {
                    while (true) {
                        Object[] args;
                        synchronized (pending) {
                            while (pending[0] == null) {
                                try {
                                    pending.wait();
                                } catch (InterruptedException e) {
                                    return;
                                }
                            }
                            args = (Object[]) pending[0];
                            pending[0] = null;
                        }
                        try {
                            real.repaintRequest(((Integer) args[0]).intValue(), ((Integer) args[1]).intValue(),
                                    ((Integer) args[2]).intValue(), ((Integer) args[3]).intValue());
                        } catch (RuntimeException e) {
                        }
                    }
                }
            };
            painter.setDaemon(true);
            painter.start();
            Object aside = java.lang.reflect.Proxy.newProxyInstance(GameHarness.class.getClassLoader(),
                    new Class[]{DisplayComponent.class}, new java.lang.reflect.InvocationHandler() {
                        public Object invoke(Object proxy, java.lang.reflect.Method m, Object[] args) throws Throwable {
                            if (m.getName().equals("repaintRequest")) {
                                synchronized (pending) {
                                    pending[0] = args;
                                    pending.notifyAll();
                                }
                                return null;
                            }
                            return m.invoke(real, args);
                        }
                    });
            display.set(context, aside);
            Common emulator = (Common) field(Headless.class, "emulator").get(headless);
            java.util.List params = new java.util.ArrayList();
            params.add("--rms");
            params.add("memory");
            params.add("--usesystemclassloader");
            params.add("midlet");
            DeviceEntry device = new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false);
            emulator.initParams(params, device, J2SEDevice.class);
            emulator.initMIDlet(true);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static java.lang.reflect.Field field(Class c, String name) throws NoSuchFieldException {
        java.lang.reflect.Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /** Writes what the emulator's display shows as a PNG (for looking at a page by hand). */
    static void screenshot(String path) {
        try {
            frames(3);
            // GameState.paint does not draw (it only asks for a redraw), so the emulator's display
            // stays blank; the frames are in the GameCanvas buffer
            org.microemu.device.j2se.J2SEMutableImage shown = (org.microemu.device.j2se.J2SEMutableImage)
                    field(javax.microedition.lcdui.game.GameCanvas.class, "offscreenBuffer").get(Component.canvas);
            java.awt.Image img = shown.getImage();
            java.awt.image.BufferedImage out = new java.awt.image.BufferedImage(img.getWidth(null), img.getHeight(null),
                    java.awt.image.BufferedImage.TYPE_INT_RGB);
            out.getGraphics().drawImage(img, 0, 0, null);
            javax.imageio.ImageIO.write(out, "png", new java.io.File(path));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Where the game is, for failure messages. */
    static String describe() {
        StringBuffer b = new StringBuffer("screen ").append(screenIndex());
        if (Component.canvas != null && Component.canvas.screens != null && Component.canvas.screens[2] != null) {
            b.append(", front-end page ").append(Component.canvas.screens[2].currentIndex);
        }
        b.append(", frame ").append(Component.frameTicks);
        if (gameThread != null) {
            b.append(", game thread ").append(gameThread.isAlive() ? gameThread.getState().toString() : "ended");
            StackTraceElement[] stack = gameThread.getStackTrace();
            for (int i = 0; i < stack.length && i < 8; i++) {
                b.append("\n    at ").append(stack[i]);
            }
        }
        return b.toString();
    }

    static Thread findThread(String frame) {
        java.util.Iterator it = Thread.getAllStackTraces().entrySet().iterator();
        while (it.hasNext()) {
            java.util.Map.Entry e = (java.util.Map.Entry) it.next();
            StackTraceElement[] stack = (StackTraceElement[]) e.getValue();
            for (int i = 0; i < stack.length; i++) {
                String name = stack[i].getClassName();
                name = name.substring(name.lastIndexOf('.') + 1) + "." + stack[i].getMethodName();
                if (name.equals(frame)) {
                    return (Thread) e.getKey();
                }
            }
        }
        return null;
    }

    /**
     * Runs r while the game thread is parked outside the screens: it holds the canvas monitor and
     * waits until the game thread blocks on it (in updateFrame or renderFrame, never in onTick).
     */
    static void onGameThreadPause(Runnable r) {
        synchronized (Component.canvas) {
            waitFor(new Condition() {
                public boolean holds() {
                    return gameThread.getState() == Thread.State.BLOCKED;
                }
            }, 5000);
            r.run();
        }
    }

    static GameScreen2 screen() {
        return Component.canvas.currentScreen;
    }

    static int screenIndex() {
        GameScreen2 s = screen();
        return s == null ? -1 : s.selection;
    }

    static void waitFor(Condition c, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!c.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            sleep(10);
        }
    }

    static void waitForScreen(final int index, long timeoutMs) {
        waitFor(new Condition() {
            public boolean holds() {
                return screenIndex() == index;
            }
        }, timeoutMs);
    }

    /** Waits until the game loop has run n more frames. */
    static void frames(int n) {
        final int target = Component.frameTicks + n;
        waitFor(new Condition() {
            public boolean holds() {
                return Component.frameTicks >= target;
            }
        }, 5000 + 100L * n);
    }

    static void fire() {
        GameState.firePressed = true;
        frames(3);
        GameState.firePressed = false;
    }

    static void press(String key) {
        try {
            GameState.class.getField(key).setBoolean(null, true);
            frames(3);
            GameState.class.getField(key).setBoolean(null, false);
            frames(1);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** From the sound question through the logos to the front end (screen 2). */
    static void toFrontEnd() {
        start();
        waitForScreen(0, 5000);
        fire();
        waitForScreen(1, 5000);
        for (int i = 0; i < 4 && screenIndex() == 1; i++) {
            fire();
        }
        waitForScreen(2, 10000);
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
