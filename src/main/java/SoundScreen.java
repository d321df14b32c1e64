import javax.microedition.lcdui.Font;

/**
 * Sound opt-in screen. Presents a single yes/no question; the answer is
 * stored in the options screen and applied to the live AudioPlayer.
 *
 * <p>
 * Layout: a single-line prompt ("Activate sound?") followed by two menu
 * items — "Yes" and "No". The selected item is highlighted with a filled
 * rectangle.
 * </p>
 *
 * <p>
 * Navigation: the up/down flags toggle the highlight between the two items;
 * the fire/soft-key flags commit the choice and advance to the next screen.
 * </p>
 */
public final class SoundScreen extends GameScreen2 {

    /**
     * Prompt text for the header ("Activate sound?") followed by the two option
     * labels ("Yes"/"No"), indexed 0..2.
     */
    private String[] labels;
    /**
     * Bold medium font for the prompt, bold small font for the options.
     */
    private Font[] fonts = {Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM), Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL)};
    /**
     * Top Y positions for the prompt (slot 0), and the two option rows (slots 1..2).
     */
    private int[] optionY = new int[3];
    /**
     * Highlight colors for the "Yes" row [0] and the "No" row [1].
     */
    private int[] colors = {0xD0F8DE, 0xF9E1CD};
    /**
     * Pixel bounds of the highlight bar: left X, width, and row height.
     */
    private int optionX;
    private int optionWidth;
    private int lineHeight;
    /**
     * Selected option index (0 = Yes, 1 = No).
     */
    private int selected = 1;

    /**
     * One-time layout: compute the option-bar geometry and the prompt/option Y
     * positions so the whole block is vertically centered on screen.
     */
    public final void load() {
        super.load();
        try {
            labels = new String[3];
            labels[0] = "Activate sound?";
            labels[1] = "Yes";
            labels[2] = "No";
            // The bar is as wide as the wider label plus 6 pixels of padding.
            optionWidth = Math.max(fonts[1].stringWidth(labels[1]), fonts[1].stringWidth(labels[2])) + 6;
            // One pixel above and below the label; labels are drawn at optionY + 1.
            lineHeight = fonts[1].getHeight() + 1 + 1;
            // 64 and 80 are the centres of the 128x160 area cleared in updateAll. With a prompt
            // height of 15 and lineHeight 14, the block is 46 high, so optionY becomes 57, 75 and
            // 89.
            optionX = 64 - (optionWidth >> 1);
            int blockHeight = fonts[0].getHeight() + 3 + lineHeight + lineHeight;
            optionY[0] = 80 - (blockHeight >> 1);
            optionY[1] = optionY[0] + fonts[0].getHeight() + 3;
            optionY[2] = optionY[1] + lineHeight;
            canvas.needsRedraw = true;
        } catch (Exception e) {
            System.out.println(">> soundScr exception: " + e);
        }
    }

    /**
     * Commits the sound choice: clears screens[0], stores the selection in the
     * options screen, toggles the AudioPlayer if its state differs from the
     * choice, and releases this screen's resources.
     */
    public final void unload() {
        super.unload();
        canvas.screens[0] = null;
        ((OptionsScreen) canvas.screens[2]).soundSelected = selected;
        // Index 0 means sound on. Toggling only on a mismatch leaves enabled equal to the choice.
        // With no sound manager, only the stored option changes.
        if (GameState.soundManager != null && selected == 0 != GameState.soundManager.enabled) {
            GameState.soundManager.toggleEnabled();
        }
        // The drawing data is dropped here, so updateAll must not run on this screen afterwards.
        labels = null;
        fonts = null;
        optionY = null;
        colors = null;
        System.gc();
    }

    /**
     * Input polling: FIRE/SOFTKEY1/SOFTKEY2 advance to the next screen; UP/DOWN
     * toggle the highlighted option. Each UP/DOWN press swaps {@code selected}
     * between 0 and 1 and forces a redraw of the menu.
     */
    public final void onTick() {
        if (GameState.firePressed || GameState.softKey1Pressed || GameState.softKey2Pressed) {
            // Flags are consumed so the same press does not also act on the next screen.
            GameState.softKey2Pressed = false;
            GameState.softKey1Pressed = false;
            GameState.firePressed = false;
            canvas.setRequestedScreen(canvas.currentScreen.screenIndex + 1);
        } else if (GameState.upPressed || GameState.downPressed) {
            GameState.downPressed = false;
            GameState.upPressed = false;
            // With only two items, up and down both just flip between 0 and 1.
            selected ^= 1;
            canvas.needsRedraw = true;
        }
    }

    /**
     * Per-frame render: clears the full backbuffer to white, then draws (in
     * order) the prompt text, then for each of the two options: the highlight
     * rectangle (iff this option index equals {@code selected}) immediately
     * followed by the option label. The highlight therefore sits behind the
     * text.
     */
    public final void updateAll(boolean force) {
        resetClip(graphics);
        graphics.setColor(0xFFFFFF);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        graphics.setFont(fonts[0]);
        graphics.setColor(0);
        // Anchor 17 is TOP|HCENTER, centring each string on x 64.
        graphics.drawString(labels[0], 64, optionY[0], 17);
        graphics.setFont(fonts[1]);
        for (int i = 1; i <= 2; i++) {
            if (i - 1 == selected) {
                graphics.setColor(colors[i - 1]);
                graphics.fillRect(optionX, optionY[i], optionWidth, lineHeight);
            }
            graphics.setColor(0);
            graphics.drawString(labels[i], 64, optionY[i] + 1, 17);
        }
    }

    /**
     * Not used by this screen.
     */
    public final void handleItem(AbstractEntity e, int slot) {
    }
}
