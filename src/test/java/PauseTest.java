/*
 * Five tests run in name order on one shared Phone and engine. The right soft key and the MIDlet's
 * pauseApp both open the pause menu and stop the melody, options and help return to it, its menu
 * row quits after a yes to a fresh main menu, and exit ends the MIDlet.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/** Pausing play, the pause menu's rows, quitting to the main menu and exiting from a game. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PauseTest {
    private static Phone phone;
    private static GameEngine engine;

    /**
     * The pause menu is state 2 with inGame set; RESUME is awaited rather than asserted, as the
     * row may be filled after the state changes.
     */
    private static void assertPauseMenu() {
        assertEquals(2, phone.canvas.state);
        assertTrue(phone.canvas.inGame);
        Phone.waitFor("RESUME on the first row", () -> "RESUME".equals(phone.canvas.menuItems[0]));
    }

    @Test
    public void a_rightSoftKeyPausesAndResumeCarriesOn() {
        phone = Phone.start();
        engine = phone.play(0);
        phone.hold(Phone.RIGHT, 300);
        phone.press(Phone.RIGHT_SOFT);
        assertPauseMenu();
        assertEquals("the melody stops", -1, MusicPlayer.currentTrack);
        int dx = engine.player.dx;
        phone.hold(Phone.RIGHT, 300);
        assertEquals("play stands still", dx, engine.player.dx);
        phone.press(Phone.FIRE);
        assertEquals(10, phone.canvas.state);
        assertEquals(10, MusicPlayer.currentTrack);
        phone.hold(Phone.RIGHT, 300);
        assertTrue("play carries on", engine.player.dx > dx);
    }

    @Test
    public void b_pausingTheMidletShowsThePauseMenu() {
        // settle() lets the canvas handle what pauseApp queued before the checks run.
        MIDletBridge.getMIDletAccess().pauseApp();
        phone.settle();
        assertPauseMenu();
        assertEquals(-1, MusicPlayer.currentTrack);
    }

    @Test
    public void c_optionsAndHelpComeBackToThePauseMenu() {
        phone.press(Phone.DOWN, Phone.FIRE);
        assertEquals(4, phone.canvas.state);
        phone.press(Phone.RIGHT_SOFT);
        assertPauseMenu();
        phone.press(Phone.DOWN, Phone.FIRE);
        assertEquals(5, phone.canvas.state);
        phone.press(Phone.RIGHT_SOFT);
        assertPauseMenu();
        phone.press(Phone.UP, Phone.UP, Phone.FIRE);
        assertEquals(10, phone.canvas.state);
    }

    @Test
    public void d_menuAsksAndYesQuitsToAFreshStart() {
        // RIGHT_SOFT pauses and row 4 asks about quitting to the menu, state 24, where RIGHT_SOFT
        // answers no and LEFT_SOFT yes.
        phone.press(Phone.RIGHT_SOFT, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE);
        assertEquals(24, phone.canvas.state);
        phone.press(Phone.RIGHT_SOFT);
        assertPauseMenu();
        // The cursor stays on row 4, so FIRE opens the question again.
        phone.press(Phone.FIRE);
        assertEquals(24, phone.canvas.state);
        phone.press(Phone.LEFT_SOFT);
        assertEquals(2, phone.canvas.state);
        assertEquals("START", phone.canvas.menuItems[0]);
        assertEquals(1, phone.canvas.menuIndex);
        Phone.waitFor("the menu melody", () -> MusicPlayer.currentTrack == 2);
        // The old engine clears its player only some time after the menu shows, so that is
        // awaited.
        Phone.waitFor("the old game to stop", () -> engine.player == null);
        engine = phone.play(phone.canvas.stageProgress);
        assertEquals(1, phone.canvas.stageProgress);
        assertEquals(24, engine.player.dx);
        assertEquals(6, engine.lives);
    }

    @Test
    public void e_exitFromAGameAsksAndYesEndsTheMidlet() {
        phone.press(Phone.RIGHT_SOFT, Phone.UP, Phone.FIRE);
        assertEquals(25, phone.canvas.state);
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(Phone.LEFT_SOFT);
        Phone.waitFor("the MIDlet to end", () -> !(MIDletBridge.getCurrentMIDlet() instanceof GMIDlet));
    }
}
