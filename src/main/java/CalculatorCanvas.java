import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Joins the editor, the result rows and the operation pages: keys edit the expression, FIRE parses
 * it into an Interval and shows the result.
 */
public final class CalculatorCanvas extends Canvas {
    /**
     * What the keys 1, 2, ... 9, 0 insert on each of the six operation pages; null inserts
     * nothing. "{" and "}" move the cursor.
     */
    private static final String[][] PAGES = {
        {"+", "-", "*", "/", "^", "(", ")", ",", "{", "}"},
        {"sin(", "cos(", "tan(", "asin(", "acos(", "atan(", "atand(", "rad(", "deg(", null},
        {"sinh(", "cosh(", "tanh(", "asinh(", "acosh(", "atanh(", null, null, null, null},
        {"sqr(", "root(", "cbrt(", "hypot(", "ln(", "exp(", "log(", "alog(", null, null},
        {"floor(", "ceil(", "round(", "trunc(", "int(", "abs(", null, null, null, null},
        {"inv(", "max(", null, null, null, null, null, null, null, null}
    };
    /**
     * The function names the parser knows, in the order of the switch in function; the last two
     * take two arguments.
     */
    private static final String[] FUNCTIONS = {
        "sin", "cos", "tan", "asin", "acos", "atan", "atand", "rad", "deg", "sinh", "cosh", "tanh",
        "asinh", "acosh", "atanh", "sqr", "cbrt", "hypot", "ln", "exp", "log", "alog", "floor",
        "ceil", "round", "trunc", "int", "abs", "inv", "root", "max"
    };
    static final int CLEAR_KEY = -8;

    private CalculatorDisplay display;
    private boolean overlayShown = false;
    private int page = 0;
    private boolean integerMode = false;
    private boolean quickStart = false;
    // set when FIRE has shown a result, until the next key
    private boolean resultShown = false;
    // what the rows show: the last result, else the message
    private Interval result = null;
    private String message = "-";
    // the expression being parsed and the position in it
    private String expression;
    private int position;

    public CalculatorCanvas(CalculatorMIDlet midlet) {
        display = new CalculatorDisplay(getWidth(), getHeight());
    }

    protected final void paint(Graphics g) {
        display.paint(g, overlayShown, page);
    }

    protected final void keyPressed(int keyCode) {
        boolean afterResult = resultShown;
        resultShown = false;
        if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) {
            if (overlayShown) {
                overlayShown = false;
                // key 1 is the first entry of a page, key 0 the tenth
                String entry = PAGES[page][(keyCode - KEY_NUM0 + 9) % 10];
                if (entry != null) {
                    insert(entry);
                }
            } else {
                if (quickStart && afterResult) {
                    display.resetEditor();
                }
                insert(String.valueOf((char)keyCode));
            }
        } else if (keyCode == KEY_STAR) {
            page = overlayShown ? (page + 1) % PAGES.length : 0;
            overlayShown = true;
        } else if (keyCode == KEY_POUND) {
            if (overlayShown) {
                overlayShown = false;
            } else {
                insert(".");
            }
        } else if (keyCode == CLEAR_KEY) {
            clear(false);
        } else {
            switch (getGameAction(keyCode)) {
                case LEFT: display.moveCursor(-1, true); break;
                case RIGHT: display.moveCursor(1, true); break;
                case UP: display.moveLine(-1); break;
                case DOWN: display.moveLine(1); break;
                case FIRE: compute(); break;
            }
        }
        repaint();
    }

    /**
     * Holding the clear key clears all, as the Clear all command does.
     */
    protected final void keyRepeated(int keyCode) {
        if (keyCode == CLEAR_KEY) {
            reset();
        }
    }

    private void insert(String text) {
        if (!display.insertText(text)) {
            showMessage("Full");
        }
    }

    private void showMessage(String text) {
        result = null;
        message = text;
        display.showMessage(text);
    }

    /**
     * Deletes the character before the cursor; a function's "(" takes the function's name along.
     */
    public final void clear(boolean repaint) {
        boolean function = display.charBeforeCursor() == '(';
        display.deleteChar();
        while (function && Character.isLowerCase(display.charBeforeCursor())) {
            display.deleteChar();
        }
        if (repaint) {
            repaint();
        }
    }

    public final void reset() {
        display.resetEditor();
        showMessage("-");
        overlayShown = false;
        page = 0;
        repaint();
    }

    /**
     * s holds the settings in the order of the settings list: Dec, Hex and Bin rows, integer mode,
     * quick start.
     */
    public final void applySettings(boolean[] s) {
        display.relayout(s[0], s[1], s[2]);
        integerMode = s[3];
        quickStart = s[4];
        // relayout leaves the rows blank
        if (result != null) {
            showResult(result);
        } else {
            display.showMessage(message);
        }
        repaint();
    }

    private void compute() {
        expression = display.getText();
        position = 0;
        Interval r = sum();
        if (r == null || position != expression.length()) {
            // Error in every row, as showMessage("Error") shows them again
            result = null;
            message = "Error";
            display.showRealError();
            display.showError();
        } else {
            result = r;
            showResult(r);
            resultShown = true;
        }
    }

    /**
     * The Real row goes first: its calls don't mark the display for redrawing, the others' do.
     */
    private void showResult(Interval r) {
        String error = integerMode ? r.rangeErrorMessage() : r.errorMessage();
        if (error != null) {
            display.setResultText(error);
        } else {
            display.setValue(integerMode ? r.upper() : r.lower());
        }
        error = r.rangeErrorMessage();
        if (error != null) {
            display.setAllText(error);
        } else {
            display.setLongValue(r.upper().longValue());
        }
    }

    /**
     * The parser: each level returns null for a syntax error and leaves position after what it
     * read.
     */
    private boolean accept(char c) {
        if (position < expression.length() && expression.charAt(position) == c) {
            position++;
            return true;
        }
        return false;
    }

    // sum := product { ("+" | "-") product }
    private Interval sum() {
        Interval left = product();
        while (left != null) {
            boolean plus = accept('+');
            if (!plus && !accept('-')) {
                break;
            }
            Interval right = product();
            if (right == null) {
                return null;
            }
            if (plus) {
                left.add(right);
            } else {
                left.subtract(right);
            }
        }
        return left;
    }

    // product := negation { ("*" | "/") negation }
    private Interval product() {
        Interval left = negation();
        while (left != null) {
            boolean times = accept('*');
            if (!times && !accept('/')) {
                break;
            }
            Interval right = negation();
            if (right == null) {
                return null;
            }
            if (times) {
                left.multiply(right);
            } else {
                left.divide(right);
            }
        }
        return left;
    }

    // negation := "-" negation | power, where -x is 0 - x
    private Interval negation() {
        if (accept('-')) {
            Interval x = negation();
            if (x == null) {
                return null;
            }
            Interval zero = new Interval(0);
            zero.subtract(x);
            return zero;
        }
        return power();
    }

    // power := primary [ "^" negation ], so a chain of powers is taken right to left
    private Interval power() {
        Interval base = primary();
        if (base != null && accept('^')) {
            Interval exponent = negation();
            if (exponent == null) {
                return null;
            }
            base.power(exponent);
        }
        return base;
    }

    // primary := number | "(" sum ")" | name "(" sum [ "," sum ] ")"
    private Interval primary() {
        int start = position;
        BigFloat number = new BigFloat(0);
        boolean digits = false;
        boolean point = false;
        int fractionDigits = 0;
        while (position < expression.length()) {
            char c = expression.charAt(position);
            if (c >= '0' && c <= '9') {
                number.multiplyInt(10);
                number.addInt(c - '0');
                digits = true;
                if (point) {
                    fractionDigits++;
                }
            } else if (c == '.' && !point) {
                point = true;
            } else {
                break;
            }
            position++;
        }
        for (int i = 0; i < fractionDigits; i++) {
            number.divideInt(10);
        }
        if (position != start) {
            return digits ? new Interval(number) : null;
        }
        if (accept('(')) {
            Interval x = sum();
            return accept(')') ? x : null;
        }
        while (position < expression.length()
                && Character.isLowerCase(expression.charAt(position))) {
            position++;
        }
        String name = expression.substring(start, position);
        if (!accept('(')) {
            return null;
        }
        Interval x = sum();
        Interval y = null;
        if (x != null && accept(',')) {
            y = sum();
            if (y == null) {
                return null;
            }
        }
        if (x == null || !accept(')')) {
            return null;
        }
        return function(name, x, y);
    }

    /**
     * Applies the named function to x, and y for root(x,n) and max(a,b); null for an unknown name
     * or the wrong number of arguments.
     */
    private Interval function(String name, Interval x, Interval y) {
        int index = 0;
        while (index < FUNCTIONS.length && !FUNCTIONS[index].equals(name)) {
            index++;
        }
        if (index == FUNCTIONS.length || (y != null) != (index >= FUNCTIONS.length - 2)) {
            return null;
        }
        switch (index) {
            // sine, cosine and tangent set this to the function of their argument
            case 0: x.sine(x); break;
            case 1: x.cosine(x); break;
            case 2: x.tangent(x); break;
            case 3: x.arcSine(); break;
            case 4: x.arcCosine(); break;
            case 5: x.arcTangent(); break;
            case 6: x.arcTangentDegrees(); break;
            case 7: x.degreesToRadians(); break;
            case 8: x.radiansToDegrees(); break;
            case 9: x.sinh(); break;
            case 10: x.cosh(); break;
            case 11: x.tanh(); break;
            case 12: x.arcsinh(); break;
            case 13: x.arccosh(); break;
            case 14: x.arctanh(); break;
            case 15: x.square(); break;
            case 16: x.cbrt(); break;
            case 17: x.hypot(); break;
            case 18: x.logarithm(); break;
            case 19: x.exponential(); break;
            case 20: x.log10(); break;
            case 21: x.exp10(); break;
            case 22: x.floor(); break;
            case 23: x.ceiling(); break;
            case 24: x.round(); break;
            case 25: x.truncate(); break;
            case 26: x.integerPart(); break;
            case 27: x.absoluteValue(); break;
            case 28: x.reciprocal(); break;
            case 29: x.root(y); break;
            default: x.maximum(y); break;
        }
        return x;
    }
}
