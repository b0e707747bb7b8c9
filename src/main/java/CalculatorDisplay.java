/*
 * Splits a screen area into a text editor on top and a number display below it, and forwards each
 * call to one of them: values, results and messages go to the number display, while cursor moves
 * and edits go to the editor. The split is worked out in the constructor and again in relayout.
 * paint draws the editor, then the numbers, then the operation overlay.
 */
import javax.microedition.lcdui.Graphics;

public final class CalculatorDisplay {
    private int width;
    private int height;
    private TextEditor editor;
    private NumberDisplay numbers;
    private OperationImages operations;

    CalculatorDisplay(int width, int height) {
        this.width = width;
        this.height = height;
        numbers = new NumberDisplay(this.width, this.height);
        // Example: with height 320 and a preferred height of 100, the editor gets rows 0 to 219
        // and the number buffer starts at y 220 with height 100.
        int numbersHeight = numbers.getPreferredHeight();
        int editorHeight = this.height - numbersHeight;
        numbers.createBuffer(0, editorHeight, this.width, numbersHeight);
        editor = new TextEditor();
        editor.setBounds(0, 0, this.width, editorHeight);
        operations = new OperationImages(this.width, this.height);
    }

    public final void setValue(BigFloat value) {
        numbers.formatInput(value);
    }

    public final void setResultText(String str) {
        numbers.setRealText(str);
    }

    public final void setAllText(String str) {
        numbers.setAllText(str);
    }

    public final void showRealError() {
        numbers.showRealError();
    }

    public final void setLongValue(long value) {
        numbers.setValue(value);
    }

    public final void showError() {
        numbers.showError();
    }

    public final void showMessage(String str) {
        numbers.showMessage(str);
    }

    public final void moveCursor(int direction, boolean draw) {
        editor.moveCursor(direction, draw);
    }

    public final void moveLine(int direction) {
        editor.moveLine(direction);
    }

    /**
     * Returns false when the editor is busy or when the text would need more lines than it holds;
     * in that case the insertion is dropped.
     */
    public final boolean insertText(String str) {
        return editor.insertText(str);
    }

    public final void deleteChar() {
        editor.deleteBackward();
    }

    public final void resetEditor() {
        editor.reset();
    }

    public final String getText() {
        return editor.getText();
    }

    public final char charBeforeCursor() {
        return editor.charBeforeCursor();
    }

    public final void relayout(boolean showDec, boolean showHex, boolean showBin) {
        // Rows are set before the preferred height is read, so the new split uses the height read
        // after the row change.
        numbers.setVisibleRows(height, showDec, showHex, showBin);
        int numbersHeight = numbers.getPreferredHeight();
        int editorHeight = height - numbersHeight;
        numbers.createBuffer(0, editorHeight, width, numbersHeight);
        editor.setBounds(0, 0, width, editorHeight);
    }

    public final void paint(Graphics g, boolean overlayShown, int page) {
        editor.paint(g);
        numbers.paint(g);
        // The overlay is drawn last, on top of both; editor.paint runs first, so isCursorNearLeft
        // reflects the caret as of the editor's latest repaint.
        operations.drawOperation(g, editor.isCursorNearLeft(), overlayShown, page);
    }
}
