/*
 * The tests share one Phone started at the main menu, and each must leave it there on the first
 * row, since the tests have no fixed order. They cover the cursor's wrap, the sound option and its
 * return at the menu, the help pages and their scrolling, the about text and the start screen's
 * empty hiscore list.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/** The screens outside play, each opened from the main menu's first row and closed back to it. */
public class MenuScreensTest {
    private static Phone phone;

    @BeforeClass
    public static void startAtMenu() {
        phone = Phone.start();
    }

    @After
    public void backOnFirstRow() {
        assertEquals(2, phone.canvas.state);
        assertEquals(1, phone.canvas.menuIndex);
    }

    /**
     * Rows are 25 px apart from menuTopY; e.g. a cursor at menuTopY + 100 gives 100 / 25 + 1 = row
     * 5.
     */
    private static int cursorRow() {
        return (phone.canvas.mainCursor.y - phone.canvas.menuTopY) / 25 + 1;
    }

    @Test
    public void cursorMovesWrapsAndOpensTheRow() {
        // Four DOWNs take row 1 to row 5; a fifth wraps to row 1, and UP from there wraps back to
        // 5.
        phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN);
        assertEquals(5, phone.canvas.menuIndex);
        assertEquals(5, cursorRow());
        phone.press(Phone.DOWN);
        assertEquals(1, phone.canvas.menuIndex);
        assertEquals(1, cursorRow());
        phone.press(Phone.UP);
        assertEquals(5, phone.canvas.menuIndex);
        assertEquals(5, cursorRow());
        phone.press(Phone.UP, Phone.UP, Phone.UP);
        assertEquals(2, phone.canvas.menuIndex);
        assertEquals(2, cursorRow());
        phone.press(Phone.FIRE);
        assertEquals(4, phone.canvas.state);
        // Back at the menu on row 1, LEFT_SOFT opens state 3 as FIRE does, and RIGHT_SOFT closes
        // it again.
        phone.press(Phone.RIGHT_SOFT, Phone.UP);
        phone.press(Phone.LEFT_SOFT);
        assertEquals(3, phone.canvas.state);
        phone.press(Phone.RIGHT_SOFT);
    }

    @Test
    public void soundTurnsOffAndOnAgain() {
        // The menu melody must be playing first, so its return to track 2 can be seen after sound
        // comes back on.
        Phone.waitFor("the menu melody", () -> MusicPlayer.currentTrack == 2);
        phone.press(Phone.DOWN, Phone.FIRE);
        assertEquals(4, phone.canvas.state);
        phone.press(Phone.FIRE);
        assertEquals("OFF", GameCanvas.soundValue);
        assertFalse(phone.canvas.soundEnabled);
        assertEquals(-1, MusicPlayer.currentTrack);
        phone.press(Phone.LEFT_SOFT);
        assertEquals("ON", GameCanvas.soundValue);
        assertEquals(2, MusicPlayer.currentTrack);
        phone.press(Phone.RIGHT_SOFT, Phone.UP);
    }

    @Test
    public void soundTurnedOffForAGameComesOnAgainAtTheMenu() {
        Phone.waitFor("the menu melody", () -> MusicPlayer.currentTrack == 2);
        // DOWN and FIRE open the options from row 2, FIRE sets sound off, and RIGHT_SOFT and UP
        // put the cursor back on row 1 before the game starts.
        phone.press(Phone.DOWN, Phone.FIRE, Phone.FIRE, Phone.RIGHT_SOFT, Phone.UP);
        phone.play(0);
        phone.press(Phone.RIGHT_SOFT, Phone.DOWN, Phone.FIRE, Phone.FIRE, Phone.FIRE);
        assertEquals("OFF", GameCanvas.soundValue);
        // Back in the pause menu the cursor is on its options row, so two DOWNs reach the quit
        // question, which LEFT_SOFT answers with yes.
        phone.press(Phone.RIGHT_SOFT, Phone.DOWN, Phone.DOWN, Phone.FIRE, Phone.LEFT_SOFT);
        assertFalse(phone.canvas.inGame);
        phone.press(Phone.DOWN, Phone.FIRE, Phone.FIRE);
        assertEquals("ON", GameCanvas.soundValue);
        // The ON cursor sits 45 px left of centred text two spaces wide; e.g. width 240 and
        // spaceWidth 5 give (240 - 10) / 2 - 45 = 70.
        assertEquals("the cursor moves to ON", (phone.canvas.getWidth() - 2 * BitmapFont.spaceWidth) / 2 - 45,
                phone.canvas.optionsCursor.x);
        // Starting a new game and backing out of the intro with RIGHT_SOFT returns to the menu,
        // whose melody plays now that sound is on.
        phone.press(Phone.RIGHT_SOFT, Phone.UP, Phone.FIRE, Phone.FIRE);
        phone.waitState(8);
        phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor("the menu melody", () -> MusicPlayer.currentTrack == 2);
    }

    @Test
    public void helpPagesTurnAndScrollAndAboutShows() throws Exception {
        // Row 3 opens help on page 0, where LEFT turns no page and each RIGHT turns one.
        phone.press(Phone.DOWN, Phone.DOWN, Phone.FIRE);
        assertEquals(5, phone.canvas.state);
        assertEquals("GOAL", phone.canvas.textPage.lines[0]);
        assertEquals("each level, then ", phone.canvas.textPage.lines[2]);
        phone.press(Phone.LEFT);
        assertEquals("the first page has none before it", 0, phone.canvas.helpPageIndex);
        phone.press(Phone.RIGHT, Phone.RIGHT);
        assertEquals("ITEMS", phone.canvas.textPage.lines[0]);
        // firstLine is a private static field of TextPager, so it is read by reflection with
        // getInt(null).
        Field firstLine = TextPager.class.getDeclaredField("firstLine");
        firstLine.setAccessible(true);
        phone.press(Phone.DOWN, Phone.DOWN);
        assertEquals(2, firstLine.getInt(null));
        phone.press(Phone.UP);
        assertEquals(1, firstLine.getInt(null));
        phone.press(Phone.RIGHT, Phone.RIGHT);
        assertEquals(3, phone.canvas.helpPageIndex);
        assertEquals("DANGER", phone.canvas.textPage.lines[0]);
        assertEquals("a new page starts at its top", 0, firstLine.getInt(null));
        phone.press(Phone.RIGHT_SOFT);
        assertEquals(2, phone.canvas.state);

        // Leaving help keeps the menu cursor on row 3, so FIRE opens help again.
        phone.press(Phone.FIRE);
        assertEquals("help opens on its first page again", "GOAL", phone.canvas.textPage.lines[0]);
        phone.press(Phone.RIGHT);
        assertEquals("KEYS", phone.canvas.textPage.lines[0]);
        assertEquals("left", phone.canvas.textPage.lines[2]);
        assertEquals("Right or 6: walk ", phone.canvas.textPage.lines[3]);
        // Row 4 opens the about text in the same state 5 as help; the three UPs then bring the
        // cursor back to row 1.
        phone.press(Phone.RIGHT_SOFT, Phone.DOWN, Phone.FIRE);
        assertEquals(5, phone.canvas.state);
        assertTrue(phone.canvas.textPage.lines[0].startsWith("A small"));
        phone.press(Phone.RIGHT_SOFT, Phone.UP, Phone.UP, Phone.UP);
    }

    @Test
    public void startOffersNewGameAndAnEmptyHiscoreList() {
        // Row 1 opens the start screen, state 3, and its row 2 the hiscore list, state 22, whose
        // paint sets hiscores.
        phone.press(Phone.FIRE);
        assertEquals(3, phone.canvas.state);
        phone.press(Phone.DOWN, Phone.FIRE);
        assertEquals(22, phone.canvas.state);
        Phone.waitFor("the list to paint", () -> phone.canvas.hiscores != null);
        assertEquals("EMPTY is shown", 0, phone.canvas.hiscores.length);
        phone.press(Phone.RIGHT_SOFT);
        assertEquals(3, phone.canvas.state);
        phone.press(Phone.UP, Phone.RIGHT_SOFT);
    }
}
