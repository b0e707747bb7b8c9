import javax.microedition.lcdui.Graphics;

/**
 * Splits the screen into the editor on top and the number display below; the display's preferred
 * height sets the split.
 */
public final class CalculatorDisplay {
    private int width;
    private int height;
    private TextEditor taf;
    private NumberDisplay nod;
    private OperationImages oti;

    CalculatorDisplay(int width, int height) {
        this.width = width;
        this.height = height;
        nod = new NumberDisplay(this.width, this.height);
        int h2 = nod.getPreferredHeight();
        int h1 = this.height - h2;
        // Example: height 320 and preferred height 120 put the display at y 200 and leave the
        // editor 200 pixels.
        nod.createBuffer(0, h1, this.width, h2);
        taf = new TextEditor();
        taf.setBounds(0, 0, this.width, h1);
        oti = new OperationImages(this.width, this.height);
    }

    public final void setValue(BigFloat value) {
        nod.formatInput(value);
    }

    public final void setResultText(String str) {
        nod.setRealText(str);
    }

    public final void setLabel(String str) {
        nod.setAllText(str);
    }

    public final void clearResult() {
        nod.showRealError();
    }

    public final void setLongValue(long value) {
        nod.setValue(value);
    }

    public final void clearEntry() {
        nod.showError();
    }

    public final void showMessage(String str) {
        nod.showMessage(str);
    }

    public final void moveCursor(int direction, boolean allowWrap) {
        taf.moveCursor(direction, allowWrap);
    }

    public final void moveLine(int direction) {
        taf.moveLine(direction);
    }

    public final boolean insertText(String str) {
        return taf.insertText(str);
    }

    public final void deleteChar() {
        taf.deleteBackward();
    }

    public final void resetEditor() {
        taf.reset();
    }

    public final String getText() {
        return taf.getText();
    }

    public final char charBeforeCursor() {
        return taf.charBeforeCursor();
    }

    /**
     * Visible rows change the preferred height, so both areas are rebuilt; setBounds also makes
     * the editor repaint fully.
     */
    public final void relayout(boolean showDec, boolean showHex, boolean showBin) {
        nod.setVisibleRows(height, showDec, showHex, showBin);
        int h2 = nod.getPreferredHeight();
        int h1 = height - h2;
        nod.createBuffer(0, h1, width, h2);
        taf.setBounds(0, 0, width, h1);
    }

    /**
     * The editor paints first because its paint updates the cursor side that drawOperation reads.
     */
    public final void paint(Graphics g, boolean hasMemory, int mode) {
        taf.paint(g);
        nod.paint(g);
        oti.drawOperation(g, taf.isCursorNearLeft(), hasMemory, mode);
    }
}
