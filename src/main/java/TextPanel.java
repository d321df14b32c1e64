/*
 * Builds and shows a scrolling panel of display items. A static pending list collects fonts,
 * wrapped text, images and blank lines; run decodes a stream of short codes into it, and drain
 * returns them as an array of the same kinds the constructor accepts as children. layout measures
 * the children to set the content width and height, and paint walks the same list, switching font
 * on each BitmapFont item and advancing y by each item's height. handleInput scrolls vertically
 * with the left and right keys.
 */
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class TextPanel extends ScrollView {
    /**
     * Created on demand by add and addBlankLine and set to null by drain, so drain needs at least
     * one add since the last drain.
     */
    private static Vector pending;

    private int align;
    private int count;
    Object[] children;

    public static void add(Object item) {
        if (pending == null) {
            pending = new Vector();
        }
        pending.addElement(item);
    }

    public static void addBlankLine() {
        if (pending == null) {
            pending = new Vector();
        }
        // A single-space byte array, measured and drawn as one text line.
        pending.addElement(" ".getBytes());
    }

    /**
     * Copies the items in order and discards the list, so the next add starts a new one.
     */
    public static Object[] drain() {
        int size;
        Object[] items = new Object[size = pending.size()];
        for (int i = 0; i < size; i++) {
            items[i] = pending.elementAt(i);
        }
        pending = null;
        return items;
    }

    /**
     * Code 0 is followed by a font code (0 default, 1 bold, 2 small; any other keeps the current
     * font but still adds it). Code 1 is followed by a text id wrapped to width 92 in the current
     * font, code 2 by an image id cast to byte, and any other code adds a blank line with no
     * operand. Example: {0, 1, 1, 7, 5} adds the bold font, wrapped text 7 and a blank line. A
     * stream must not end right after a code that takes an operand.
     */
    public static void run(short[] stream, int flags) {
        int pos = 0;
        BitmapFont font = defaultFont;
        while (pos < stream.length) {
            switch (stream[pos++]) {
            case 0:
                switch (stream[pos++]) {
                case 0:
                    font = defaultFont;
                    break;
                case 1:
                    font = boldFont;
                    break;
                case 2:
                    font = smallFont;
                }
                add(font);
                break;
            case 1:
                add(wrapText(stream[pos++], font, 92));
                break;
            case 2:
                add(getImage((byte) stream[pos++]));
                break;
            default:
                addBlankLine();
            }
        }
    }

    public TextPanel(GameScreen2 owner, int x, int y, int width, int height, int type, int align, Object[] children) {
        super(owner, type, x, y, width, height);
        this.align = align;
        this.children = children;
        // The child count is fixed here; setChild never grows it.
        this.count = this.children.length;
        this.layout();
        // Panels of kind 0 skip clamping and scrollbars at construction.
        if (this.kind != 0) {
            this.redraw();
        }

    }

    /**
     * Width is the widest item; height sums one line per byte[] item, per line of a byte[][], the
     * image height per Image, and one line for any other non-font type. Font items change the font
     * for later items and add no size; null children are skipped.
     */
    private void layout() {
        this.contentWidth = 0;
        this.contentHeight = 0;
        BitmapFont font = defaultFont;

        for (int i = 0; i < this.count; ++i) {
            Object item;
            if ((item = this.children[i]) != null) {
                int itemWidth = 0;
                if (item instanceof BitmapFont) {
                    font = (BitmapFont) item;
                } else if (item instanceof byte[]) {
                    itemWidth = font.measureText((byte[]) item);
                    this.contentHeight += font.getLineHeight();
                } else if (item instanceof byte[][]) {
                    itemWidth = font.measureMaxWidth((byte[][]) item);
                    this.contentHeight += ((byte[][]) item).length * font.getLineHeight();
                } else if (item instanceof Image) {
                    itemWidth = ((Image) item).getWidth();
                    this.contentHeight += ((Image) item).getHeight();
                } else {
                    this.contentHeight += font.getLineHeight();
                }

                this.contentWidth = itemWidth > this.contentWidth ? itemWidth : this.contentWidth;
            }
        }

    }

    public final void setChild(int index, Object child) {
        // A negative index passes this test and throws on the store.
        if (this.children != null && index < this.count) {
            this.children[index] = child;
            if (child != null) {
                this.layout();
            } else {
                // Clearing a child does not relayout, so the content size keeps its previous
                // values.
                this.removeScrollbars();
                canvas.needsRedraw = true;
            }

            this.dirty = true;
        }

    }

    /**
     * Restores the background under the bounds, then clamps the layout and adds scrollbars.
     */
    public final void refreshAll() {
        this.refresh();
        this.redraw();
    }

    public final int handleInput() {
        int step = 0;
        if (GameState.leftPressed) {
            step = this.scrollStepY;
        }
        if (GameState.rightPressed) {
            // Right is checked second, so when both keys are down it wins.
            step = -(this.scrollStepY);
        }
        if (step != 0) {
            this.scrollBy(0, step);
        } else if (currentFrame != lastFrame) {
            this.updateScrollbars();
        }
        return -1;
    }

    public final void paint() {
        BitmapFont font = defaultFont;
        int y = this.bounds.top;
        // The align bits follow the Graphics anchors: 0x20 bottom, 2 vertical centre, 8 right, 1
        // horizontal centre. Example: top 40 and bottom 120 with bit 2 give y = 80.
        if ((this.align & 0x20) != 0) {
            y = this.bounds.bottom;
        } else if ((this.align & 2) != 0) {
            y = this.bounds.bottom + this.bounds.top >> 1;
        }

        int x = this.bounds.left;
        if ((this.align & 8) != 0) {
            x = this.bounds.right;
        } else if ((this.align & 1) != 0) {
            x = this.bounds.right + this.bounds.left >> 1;
        }

        // Scroll offsets shift every item, and the clip below keeps the result inside bounds.
        x += this.scrollX;
        y += this.scrollY;
        this.bounds.applyClip(this.graphics);

        for (int i = 0; i < this.count; ++i) {
            Object item;
            if ((item = this.children[i]) != null) {
                // In kind-0 panels child 2 is drawn only when owner.currentIndex is 0, and only as
                // an Image. It uses a full-screen clip at y 0, so it ignores scrolling. All other
                // children are drawn only when currentIndex is not 0.
                if (this.kind == 0 && i == 2) {
                    switch (this.owner.currentIndex) {
                    case 0:
                        if (item instanceof Image) {
                            Image image = (Image) item;
                            this.graphics.setClip(0, 0, screenWidth, screenHeight);
                            // Centres on a width of 128: an image 100 wide is drawn at x 14.
                            this.graphics.drawImage(image, 128 - image.getWidth() >> 1, 0, this.align);
                            y += ((Image) item).getHeight();
                        }
                    default:
                    }
                } else if (this.owner.currentIndex != 0) {
                    if (item instanceof BitmapFont) {
                        font = (BitmapFont) item;
                    } else {
                        if (item instanceof byte[]) {
                            font.drawTextFrame((byte[]) item, x, y, this.align, true, this.graphics, 0);
                        } else {
                            if (item instanceof byte[][]) {
                                byte[][] lines = (byte[][]) item;
                                font.frameIndex = 0;
                                if (lines != null) {
                                    int lineAnchor = this.align;
                                    int lineY = y;
                                    int first = 0;
                                    int last = lines.length;
                                    int lineHeight = font.getLineHeight();
                                    int blockHeight = lines.length * font.getLineHeight();
                                    // A bottom or centred block is moved up by all or half of its
                                    // height and that bit is cleared, so each line is drawn from
                                    // its top. Example: 3 lines of height 10 anchored at the
                                    // bottom start 30 above y.
                                    if ((lineAnchor & 0x20) != 0) {
                                        lineY -= blockHeight;
                                        lineAnchor &= ~0x20;
                                    } else if ((lineAnchor & 2) != 0) {
                                        lineY -= blockHeight >> 1;
                                        lineAnchor &= ~2;
                                    }

                                    int clipX = this.graphics.getClipX();
                                    int clipY = this.graphics.getClipY();
                                    int clipRight = clipX + this.graphics.getClipWidth();
                                    int clipBottom = clipY + this.graphics.getClipHeight();
                                    int blockBottom = lineY + blockHeight;
                                    // Only the lines inside the clip area are drawn
                                    if (lineY < clipBottom && x < clipRight && blockBottom > clipY && x + font.measureMaxWidth(lines) > clipX) {
                                        int hiddenAbove;
                                        // Skips whole lines above the clip. Example: clipY 100,
                                        // lineY 75 and lineHeight 10 give 25 hidden, so first is 2
                                        // and lineY becomes 95.
                                        if ((hiddenAbove = clipY - lineY) >= lineHeight) {
                                            first = hiddenAbove / lineHeight;
                                            lineY += first * lineHeight;
                                        }

                                        int hiddenBelow;
                                        // Drops whole lines that lie fully below the clip, keeping
                                        // a partly visible last line.
                                        if ((hiddenBelow = blockBottom - clipBottom) >= lineHeight) {
                                            last -= hiddenBelow / lineHeight;
                                        }

                                        for (int line = first; line < last; line++) {
                                            font.drawText(lines[line], x, lineY, lineAnchor, true, this.graphics);
                                            lineY += lineHeight;
                                        }
                                    }
                                }
                                // y advances by the whole block height, however many lines were
                                // drawn.
                                y += ((byte[][]) item).length * font.getLineHeight();
                                continue;
                            }

                            if (item instanceof Image) {
                                this.graphics.drawImage((Image) item, x, y, this.align);
                                y += ((Image) item).getHeight();
                                continue;
                            }
                        }

                        // byte[] items and unrecognised types advance one line of the current
                        // font.
                        y += font.getLineHeight();
                    }
                }
            }
        }

    }

    /**
     * Clamps the layout to the content size before adding scrollbars.
     */
    private void redraw() {
        clampLayout();
        addScrollbars();
    }
}
