/*
 * Drives CalculatorMIDlet end to end in MicroEmulator's headless mode. startMIDlet launches it
 * once for the whole class, and before each test every setting is unticked and Clear all runs, so
 * no text or result carries over. keys turns a script into key events and then calls sync, so
 * reading the editor through text, or a result row through row, sees every key already handled;
 * both read private fields by reflection. settings opens the settings list through the MIDlet's
 * own command, ticks it and goes Back, so changes follow the same path a user takes.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs CalculatorMIDlet in MicroEmulator's headless mode and drives it as a user does: keys and
 * commands in, the editor's text and the result rows out.
 */
public class CalculatorTest {
    private static CalculatorMIDlet midlet;
    private static Display display;
    private static DisplayAccess access;
    private static CalculatorCanvas canvas;

    @BeforeClass
    public static void startMIDlet() throws Exception {
        // Set before the emulator starts, so AWT runs without a screen.
        System.setProperty("java.awt.headless", "true");
        Headless.main(
            new String[] {"--rms", "memory", "--appclassloader", "system", "CalculatorMIDlet"});
        midlet = (CalculatorMIDlet)MIDletBridge.getCurrentMIDlet();
        display = Display.getDisplay(midlet);
        access = MIDletBridge.getMIDletAccess().getDisplayAccess();
        canvas = (CalculatorCanvas)field(midlet, "canvas");
        // No key may be sent until the canvas is the current screen.
        showing(canvas);
    }

    @Before
    public void clearAllAndDefaultSettings() throws Exception {
        // The five settings in list order are Dec, Hex and Bin rows, integer mode and quick start.
        settings(false, false, false, false, false);
        clearAll();
    }

    /** Holds the clear key: Clear all. */
    private static void clearAll() throws Exception {
        // -8 is CalculatorCanvas.CLEAR_KEY, and a repeat of it clears the editor and the rows.
        access.keyRepeated(-8);
        sync();
    }

    /** Waits until the MIDlet has handled every event sent so far. */
    private static void sync() throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        // callSerially runs after the events already queued, so the latch opens only once they are
        // handled; the 10-second limit fails the test instead of letting it hang.
        display.callSerially(done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    private static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /**
     * Presses keys: digits, * and # as they are; L, R, U, D the arrows; F is FIRE, C the clear key.
     */
    private static void keys(String keys) throws Exception {
        for (char key : keys.toCharArray()) {
            // L, R, U, D and F are taken through getKeyCode, which gives the key this device uses
            // for that game action.
            int index = "LRUDF".indexOf(key);
            int[] actions = {Canvas.LEFT, Canvas.RIGHT, Canvas.UP, Canvas.DOWN, Canvas.FIRE};
            // Any other character is its own key code: '0' to '9', '*' and '#' match
            // Canvas.KEY_NUM0 to KEY_NUM9, KEY_STAR and KEY_POUND.
            int code = (key == 'C') ? -8 : key;
            access.keyPressed(index >= 0 ? canvas.getKeyCode(actions[index]) : code);
        }
        sync();
    }

    private static String text() throws Exception {
        return ((CalculatorDisplay)field(canvas, "display")).getText();
    }

    /** The text of a row: realText, decText, hexText or binText. */
    private static String row(String name) throws Exception {
        // The rows are held by the display's numbers object.
        return (String)field(field(field(canvas, "display"), "numbers"), name);
    }

    /** Ticks the settings list as given, then Back. */
    private static void settings(boolean... ticks) throws Exception {
        // Back must be sent before the canvas shows again, and it is Back that applies the ticks.
        List list = (List)field(midlet, "settingslist");
        access.commandAction((Command)field(midlet, "settingsCommand"), canvas);
        showing(list);
        for (int i = 0; i < ticks.length; i++) {
            list.setSelectedIndex(i, ticks[i]);
        }
        access.commandAction((Command)field(midlet, "backCommand"), list);
        showing(canvas);
    }

    /** Waits until the display shows screen. */
    private static void showing(Object screen) throws Exception {
        // Polls up to 100 times, with a sync and 20 ms of sleep on each pass, until the screen
        // changes.
        for (int i = 0; i < 100 && display.getCurrent() != screen; i++) {
            sync();
            Thread.sleep(20);
        }
        assertTrue(display.getCurrent() == screen);
    }

    @Test
    public void typesAndComputesWithPrecedence() throws Exception {
        // 2 + 3 * 4 ^ 2: page 1 keys 1, 3 and 5
        keys("2*13*34*52F");
        assertEquals("2+3*4^2", text());
        // 2 + 3 * 16 = 50, so * binds tighter than + and ^ tighter than *.
        assertEquals("50", row("realText"));
    }

    @Test
    public void parsesNumbersSignsAndPowers() throws Exception {
        // -2^2 is -(2^2); 2^3^2 is 2^(3^2); 8/2/2 is (8/2)/2; 1.25
        keys("*22*52*12*53*52*18*42*42*11#25F");
        assertEquals("-2^2+2^3^2+8/2/2+1.25", text());
        // -4 + 512 + 2 + 1.25 = 511.25; reading 2^3^2 left to right would give 64 in place of 512.
        assertEquals("511.25", row("realText"));
    }

    @Test
    public void insertsEachPagesFunctions() throws Exception {
        // atand(1) + cosh(0) + root(27,3) + floor(2.5) + max(2,7)
        keys("**71*7*1***20*7*1****227*83*7*1*****12#5*7*1******22*87*7F");
        // Each added * moves one page on, so ** reaches page 2 and ****** page 6; # with no
        // overlay types the point in 2.5.
        assertEquals("atand(1)+cosh(0)+root(27,3)+floor(2.5)+max(2,7)", text());
        // 45 + 1 + 3 + 2 + 7 = 58.
        assertEquals("58", row("realText"));
    }

    @Test
    public void starPagesAndPoundHidesTheOverlay() throws Exception {
        // the seventh * is back at page 1; # hides the overlay, so 1 is a digit
        keys("*******1*#1");
        // The first * opens page 1 and the next six wrap round the six pages back to it; *# opens
        // the overlay and then hides it.
        assertEquals("+1", text());
    }

    @Test
    public void movesTheCursor() throws Exception {
        keys("123LL4R5");
        // After 123, LL puts the cursor after 1, so 4 goes in there; R then steps over 2, and 5
        // goes in before 3.
        assertEquals("14253", text());
        ((CalculatorDisplay)field(canvas, "display")).insertText(new String("{"));
        keys("6");
        assertEquals("142653", text());
        clearAll();
        String digits = "1234567890123456789012345678901234567890";
        // The 40 digits wrap onto more than one line, and U moves the cursor to an earlier line,
        // so the point falls strictly inside the digits.
        keys(digits + "U#");
        int up = text().indexOf('.');
        assertTrue(up > 0 && up < digits.length());
        keys("D#");
        // D moves the cursor back down a line, so the second point comes at least two places after
        // the first.
        assertTrue(text().lastIndexOf('.') > up + 1);
    }

    @Test
    public void clearsCharactersFunctionNamesAndAll() throws Exception {
        keys("12**1");
        assertEquals("12sin(", text());
        // The "(" before the cursor takes the lowercase name with it, so sin( goes in one press.
        keys("C");
        assertEquals("12", text());
        keys("C");
        assertEquals("1", text());
        keys("F");
        clearAll();
        assertEquals("", text());
        assertEquals("-", row("realText"));
        assertEquals("-", row("decText"));
    }

    @Test
    public void settingsShowRows() throws Exception {
        settings(true, true, false, false, false);
        keys("255*11F");
        // 255 + 1 = 256, and the Hex row shows it as eight hex digits.
        assertEquals("256", row("decText"));
        assertEquals("00000100", row("hexText"));
        Object numbers = field(field(canvas, "display"), "numbers");
        assertEquals(Boolean.TRUE, field(numbers, "showHex"));
        assertEquals(Boolean.FALSE, field(numbers, "showBin"));
        // a screen with room for the Real row and the margin only
        NumberDisplay small = new NumberDisplay(176, 60);
        int room = small.getPreferredHeight() + (Integer)field(small, "baseHeight") + 4;
        // Rows that do not fit are dropped, even when all three are asked for.
        small.setVisibleRows(room, true, true, true);
        assertEquals(Boolean.FALSE, field(small, "showDec"));
    }

    @Test
    public void integerModeShowsTheIntegerResult() throws Exception {
        keys("7*42F");
        assertEquals("3.5", row("realText"));
        settings(false, false, false, true, false);
        // Changing settings shows the stored result again without recomputing it; in integer mode
        // the Real row shows the upper bound, 3.
        assertEquals("3", row("realText"));
        // inv(2) is 0, as 1/2 is
        clearAll();
        // Page 6 key 1 is inv(, so this is inv(2).
        keys("******12*7F");
        assertEquals("0", row("realText"));
    }

    @Test
    public void quickStartBeginsANewExpression() throws Exception {
        keys("2*13F7");
        // Without quick start, a digit after a result extends the expression.
        assertEquals("2+37", text());
        settings(false, false, false, false, true);
        keys("F7");
        // With quick start, the first digit after FIRE's result empties the editor.
        assertEquals("7", text());
    }

    @Test
    public void backStoresTheSettingsForTheNextStart() throws Exception {
        settings(true, false, true, true, false);
        // A new MIDlet reads back the settings that Back stored in the emulator's in-memory record
        // store.
        CalculatorMIDlet next = new CalculatorMIDlet();
        assertArrayEquals(new boolean[] {true, false, true, true, false},
            (boolean[])field(next, "settings"));
    }

    @Test
    public void syntaxErrorsShowErrorInEveryRow() throws Exception {
        // empty; a missing operand; a missing bracket; a name cut to "si"; root with one argument
        String[] cases = {"F", "1*1F", "*61F", "**1LCR1*7F", "****227*7F"};
        for (String keys : cases) {
            clearAll();
            keys(keys);
            assertEquals(keys, "Error", row("realText"));
            assertEquals(keys, "Error", row("decText"));
        }
    }

    @Test
    public void resultsReportTheirErrors() throws Exception {
        // 2^0.5, 1/0, 0/0, 2^40, -4294967297 and -1
        String[][] cases = {
            {"2*50#5F", "Error", "Error"},
            {"1*40F", "Infinite", "Infinite"},
            {"0*40F", "Number Error", "Number Error"},
            {"2*540F", "1099511627776", "Overflow"},
            {"*24294967297F", "-4294967297", "Underflow"},
            {"*21F", "-1", "-1"},
        };
        for (String[] c : cases) {
            clearAll();
            keys(c[0]);
            assertEquals(c[0], c[1], row("realText"));
            assertEquals(c[0], c[2], row("decText"));
        }
        // The last case, -1, shows in the Hex row as eight Fs.
        assertEquals("FFFFFFFF", row("hexText"));
    }

    @Test
    public void aFullEditorRefusesMore() throws Exception {
        StringBuilder many = new StringBuilder();
        for (int i = 0; i < 1000; i++) {
            many.append('8');
        }
        // The editor runs out of room before 1000 characters; each refused insert shows "Full" in
        // the Real row.
        keys(many.toString());
        assertEquals("Full", row("realText"));
        assertTrue(text().length() < 1000);
    }
}
