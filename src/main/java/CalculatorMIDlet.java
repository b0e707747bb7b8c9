/*
 * Runs the calculator: it shows the canvas, handles its menu commands and keeps five on/off
 * settings that are stored in a record store across runs. The constructor builds the commands,
 * loads the stored settings, hands them to the canvas and builds the settings list. Choosing
 * Settings copies the flags into the list's checkboxes. Back copies them out again, saves them and
 * applies them to the canvas. The settings array, the list entries and the stored bytes share one
 * index order.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class CalculatorMIDlet extends MIDlet implements CommandListener {
    private CalculatorCanvas canvas;
    private Command exitCommand, settingsCommand, clearCommand, clearAllCommand, backCommand;
    /**
     * Index order is decimal, hexadecimal, binary, integer mode, quick start, matching the list
     * entries; all stay false when nothing has been stored.
     */
    private boolean[] settings = {false, false, false, false, false};
    private List settingslist;

    public CalculatorMIDlet() {
        clearCommand = new Command("Clear", Command.CANCEL, 1);
        clearAllCommand = new Command("Clear all", Command.SCREEN, 2);
        settingsCommand = new Command("Settings", Command.SCREEN, 3);
        exitCommand = new Command("Exit", Command.EXIT, 4);
        canvas = new CalculatorCanvas(this);
        try {
            // devices without a clear key (-8) get clear commands instead
            canvas.getKeyName(CalculatorCanvas.CLEAR_KEY);
        } catch(IllegalArgumentException e) {
            canvas.addCommand(clearCommand);
            canvas.addCommand(clearAllCommand);
            // Exit is rebuilt as a SCREEN command before it is added, so commandAction compares
            // against this new object.
            exitCommand = new Command("Exit", Command.SCREEN, 4);
        }
        canvas.addCommand(exitCommand);
        canvas.addCommand(settingsCommand);
        canvas.setCommandListener(this);
        // Settings are loaded before applySettings, so the canvas starts with the stored flags
        // rather than the defaults.
        loadSettings();
        canvas.applySettings(settings);
        backCommand = new Command("Back", Command.BACK, 1);
        settingslist = new List("Settings", List.MULTIPLE);
        settingslist.addCommand(backCommand);
        settingslist.append("Show decimal", null);
        settingslist.append("Show hexadecimal", null);
        settingslist.append("Show binary", null);
        settingslist.append("Integer mode", null);
        settingslist.append("Quick start", null);
        settingslist.setCommandListener(this);
    }

    private void loadSettings() {
        try {
            // Opens without creating; if the store does not exist, the exception is caught below
            // and the defaults stay.
            RecordStore store = RecordStore.openRecordStore("Settings", false);
            try {
                byte[] data = store.getRecord(1);
                ByteArrayInputStream bai = new ByteArrayInputStream(data);
                DataInputStream di = new DataInputStream(bai);
                try {
                    // A short or empty record makes readBoolean throw; flags read before that take
                    // their stored values and the rest keep their current ones.
                    settings[0] = di.readBoolean();
                    settings[1] = di.readBoolean();
                    settings[2] = di.readBoolean();
                    settings[3] = di.readBoolean();
                    settings[4] = di.readBoolean();
                } catch (IOException e) {}
            } catch(RecordStoreException e) {}
            // The inner catch lets the store still be closed when record 1 cannot be read.
            store.closeRecordStore();
        } catch(RecordStoreException e) {}
    }

    private void saveSettings() {
        try {
            // The store is created on the first save; each flag becomes one byte through
            // writeBoolean.
            RecordStore store = RecordStore.openRecordStore("Settings", true);
            ByteArrayOutputStream bao = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bao);
            try {
                dos.writeBoolean(settings[0]);
                dos.writeBoolean(settings[1]);
                dos.writeBoolean(settings[2]);
                dos.writeBoolean(settings[3]);
                dos.writeBoolean(settings[4]);
            } catch (IOException e) {}
            byte[] data = bao.toByteArray();
            try {
                // With no records yet, addRecord creates the first one, which in a new store gets
                // ID 1, the ID loadSettings reads; later saves overwrite that record.
                if (store.getNumRecords() == 0) {
                    store.addRecord(data, 0, data.length);
                } else {
                    store.setRecord(1, data, 0, data.length);
                }
            } catch(RecordStoreException e) {}
            store.closeRecordStore();
        } catch(RecordStoreException e) {}
    }

    protected final void startApp() {
        Display.getDisplay(this).setCurrent(canvas);
    }

    protected final void pauseApp() {}

    protected final void destroyApp(boolean unconditional) {
        // Calls notifyDestroyed directly, so the exit command ends the MIDlet through this method.
        notifyDestroyed();
    }

    public final void commandAction(Command c, Displayable d) {
        if (d == canvas) {
            if (c == exitCommand) {
                destroyApp(false);
            } else if (c == clearCommand) {
                canvas.clear(true);
            }
            if (c == clearAllCommand) {
                canvas.reset();
            }
            if (c == settingsCommand) {
                // The checkboxes are refilled from settings each time the list opens.
                settingslist.setSelectedIndex(0, settings[0]);
                settingslist.setSelectedIndex(1, settings[1]);
                settingslist.setSelectedIndex(2, settings[2]);
                settingslist.setSelectedIndex(3, settings[3]);
                settingslist.setSelectedIndex(4, settings[4]);
                Display.getDisplay(this).setCurrent(settingslist);
            }
        }
        else if (c == backCommand) {
            settings[0] = settingslist.isSelected(0);
            settings[1] = settingslist.isSelected(1);
            settings[2] = settingslist.isSelected(2);
            settings[3] = settingslist.isSelected(3);
            settings[4] = settingslist.isSelected(4);
            saveSettings();
            // applySettings receives the same array that was just saved.
            canvas.applySettings(settings);
            Display.getDisplay(this).setCurrent(canvas);
        }
    }
}
