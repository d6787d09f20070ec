/*
 * Opens the main menu's last row and its question, where the right soft key returns to the menu on
 * its first row and the left soft key ends the MIDlet.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {
    @Test
    public void exitAsksThenNoReturnsAndYesEndsTheMidlet() {
        Phone phone = Phone.start();
        // UP from row 1 wraps the cursor to the last row, and FIRE opens that row.
        phone.press(Phone.UP, Phone.FIRE);
        assertEquals(25, phone.canvas.state);
        phone.press(Phone.RIGHT_SOFT);
        assertEquals(2, phone.canvas.state);
        assertEquals(1, phone.canvas.menuIndex);
        assertEquals(phone.canvas.menuTopY, phone.canvas.mainCursor.y);
        phone.press(Phone.UP, Phone.FIRE);
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(Phone.LEFT_SOFT);
        Phone.waitFor("the MIDlet to end", () -> !(MIDletBridge.getCurrentMIDlet() instanceof GMIDlet));
    }
}
