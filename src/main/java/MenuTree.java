import java.util.Vector;

import javax.microedition.lcdui.Image;

// MenuTree.java — Hierarchical menu selector rendered as an ItemList, with navigation.
public final class MenuTree extends Component {
    private GameScreen2      screen;
    private Image               icons;
    private int                 currentIndex;
    private int                 selectedIndex;
    private ItemList            activeView;
    private int                 viewX;
    private int                 viewY;
    private int                 listHeight;
    private int                 arrowGap;
    private TextPanel         panel;
    private int                 step;
    private int                 itemCount;
    /**
     * These vectors are parallel and indexed by node number; node 0 is the root.
     */
    private Vector              labels = new Vector();
    private Vector              childLists = new Vector();
    private Vector              enabledFlags = new Vector();
    private Vector              childTypes = new Vector();
    private Vector              childIndices = new Vector();
    private Vector              parentIndices = new Vector();
    /**
     * Flattened entry lists: index 0 holds the owning node and index 1 holds the position within
     * that node.
     */
    private Vector[]            treeIndices = new Vector[] { new Vector(), new Vector() };
    private Image               selectedImage;
    private Image               focusImage;

    public MenuTree(GameScreen2 screen, Object[] data, Image icons, TextPanel panel) {
        this.screen = screen;
        this.icons = icons;
        this.viewX = 64;
        this.viewY = 88;
        this.listHeight = 121;
        this.arrowGap = -2;
        this.panel = panel;
        this.step = 1;
        // The root has no parent, which is marked by -1 in both back-reference lists.
        this.parentIndices.addElement(new Integer(-1));
        this.childIndices.addElement(new Integer(-1));
        this.buildTree(data);
        this.itemCount = this.treeIndices[0].size();
    }

    public MenuTree(GameScreen2 screen, Object[] data, Image icons, Image selected, Image focus,
            TextPanel panel) {
        this.screen = screen;
        this.icons = icons;
        this.selectedImage = selected;
        this.focusImage = focus;
        this.viewX = 64;
        this.viewY = 88;
        this.listHeight = 121;
        this.arrowGap = -2;
        this.panel = panel;
        this.step = 1;
        this.parentIndices.addElement(new Integer(-1));
        this.childIndices.addElement(new Integer(-1));
        this.buildTree(data);
        this.itemCount = this.treeIndices[0].size();
    }

    // Flattens the nested data array into the label/children/flags vectors.
    private void buildTree(Object[] data) {
        // Node numbers are given out depth-first in the order buildTree is entered.
        int size = this.labels.size();
        this.labels.addElement(data[0]);
        Vector children = new Vector();
        Vector enabled = new Vector();
        Vector indices = new Vector();
        this.childLists.addElement(children);
        this.enabledFlags.addElement(enabled);
        this.childTypes.addElement(indices);
        for (int i = 1; i < data.length; i++) {
            Object entry = data[i];
            this.treeIndices[0].addElement(new Integer(size));
            // Entry positions skip data[0], which is the node's own label.
            this.treeIndices[1].addElement(new Integer(i - 1));
            enabled.addElement(new Boolean(true));
            if (entry instanceof byte[]) {
                children.addElement(entry);
                indices.addElement(new Integer(-1));
            } else if (entry instanceof Object[]) {
                Object[] sub = (Object[]) entry;
                children.addElement(sub[0]);
                // The child takes the next free node number, which comes after the descendants of
                // any earlier sibling submenu.
                indices.addElement(new Integer(this.labels.size()));
                this.parentIndices.addElement(new Integer(size));
                this.childIndices.addElement(new Integer(i - 1));
                this.buildTree(sub);
            }
        }
    }

    // Opens the current node and notifies the callback of the current selection.
    public final void activate() {
        this.openItem(this.currentIndex, this.selectedIndex);
    }

    // Closes the current view and opens the given parent index with a selection.
    private void openItem(int index, int item) {
        this.closeView();
        this.currentIndex = index;
        this.notifySelection();
        Vector children;
        int count;
        // Every child label must be a byte array; a submenu contributes its own first element as
        // its label.
        byte[][] bs = new byte[count = (children = (Vector) this.childLists.elementAt(this.currentIndex)).size()][];
        for (int i = 0; i < count; i++) {
            bs[i] = (byte[]) children.elementAt(i);
        }
        switch (this.screen.currentIndex) {
        case 0:
            this.activeView = new ItemList(this.screen, 0, bs, this.icons, this.selectedImage, this.focusImage, this.listHeight, 0, this.arrowGap, this.style);
            break;
        case 2:
        case 3:
        case 4:
        case 5:
        case 6:
        case 13:
            this.activeView = new ItemList(this.screen, bs, this.icons, this.listHeight, this.arrowGap, this.style);
            break;
        default:
            this.activeView = new ItemList(this.screen, bs, this.icons, this.listHeight, this.arrowGap);
            break;
        }
        this.activeView.focusStep = 1;
        this.activeView.selectedIndex = item;
        this.activeView.clampScroll();
        Vector flags = (Vector) this.enabledFlags.elementAt(this.currentIndex);
        for (int i = 0; i < count; i++) {
        	// Relies on auto-unboxing of the stored Boolean flags.
        	this.activeView.items[i].selectable = (Boolean) flags.elementAt(i);
        }
        this.activeView.setPosition(this.viewX, this.viewY, 3);
        this.activeView.attachArrows();
        canvas.needsRedraw = true;
    }

    // Pushes the current label to the callback, if one is set.
    private void notifySelection() {
        if (this.panel != null) {
            this.panel.setChild(this.step, (byte[]) this.labels.elementAt(this.currentIndex));
        }
    }

    // Polls the active view; returns the chosen leaf entry, or -1 (opening submenus as needed).
    public final int poll() {
        if (Component.upsellEnabled) {
            switch (this.screen.currentIndex) {
            case 0:
                canvas.needsRedraw = true;
                break;
            }
        }
        if (Component.demoEnabled) {
            switch (this.screen.currentIndex) {
            case 0:
                canvas.needsRedraw = true;
                break;
            }
        }
        switch (this.screen.currentIndex) {
        case 0:
            canvas.needsRedraw = true;
            break;
        }
        int input;
        if ((input = this.activeView.handleInput()) >= 0) {
            this.selectedIndex = input;
            int entry = this.findEntry(this.currentIndex, this.selectedIndex);
            int value;
            // A child type of -1 marks a leaf, which is returned; any other value is the node
            // number of a submenu to open.
            if ((value = ((Integer) ((Vector) this.childTypes.elementAt(this.parentOf(entry))).elementAt(this.childOf(entry))).intValue()) == -1) {
                this.closeView();
                return entry;
            }
            // A submenu always opens with its first item selected.
            this.openItem(value, 0);
        }
        return -1;
    }

    // Navigates to the parent of the current node; returns false if already at root.
    public final boolean moveToParent() {
        int value = (Integer) this.parentIndices.elementAt(this.currentIndex);
        int other = (Integer) this.childIndices.elementAt(this.currentIndex);
        if (value != -1) {
            // On returning to the parent, the item that led to this submenu is selected again.
            this.openItem(value, other);
            return true;
        }
        return false;
    }

    // Returns the stored parent index for entry i (flattened list).
    private int parentOf(int i) {
        return (Integer) this.treeIndices[0].elementAt(i);
    }

    // Returns the stored child index for entry i (flattened list).
    private int childOf(int i) {
        return (Integer) this.treeIndices[1].elementAt(i);
    }

    // Selects entry i in the flattened tree.
    public final void select(int i) {
        this.currentIndex = this.parentOf(i);
        this.selectedIndex = this.childOf(i);
    }

    // Returns the flattened index of the currently selected item, or -1.
    public final int currentCell() {
        return this.findEntry(this.currentIndex, this.activeView.selectedIndex);
    }

    // Finds the flattened entry matching parent and selected indices, or -1.
    private int findEntry(int index, int item) {
        // Linear search over all entries, run on every selection.
        for (int k = 0; k < this.itemCount; k++) {
            if (this.parentOf(k) == index && this.childOf(k) == item) {
                return k;
            }
        }
        return -1;
    }

    // Removes the active item list view and clears its reference.
    public final void closeView() {
        if (this.activeView != null) {
            this.activeView.remove();
            this.activeView = null;
        }
    }

    // Replaces the item data for the current selection and notifies the callback.
    public final void setItemData(byte[] data) {
        // Changes the title of the current node, not of an entry inside it.
        this.labels.setElementAt(data, this.currentIndex);
        this.notifySelection();
    }

    BitmapFont style;
}
