/*
 * Checks that destroying the MIDlet through MicroEmulator's bridge, as a phone does when it closes
 * an app, ends it.
 */
import org.junit.Test;
import org.microemu.MIDletBridge;

public class CloseTest {
    @Test
    public void thePhoneClosingTheMidletEndsIt() throws Exception {
        Phone.start();
        MIDletBridge.getMIDletAccess().destroyApp(true);
        Phone.waitFor("the MIDlet to end", () -> !(MIDletBridge.getCurrentMIDlet() instanceof GMIDlet));
    }
}
