/*
 * On stage one, floats over the key to the door and checks that the door stays shut without it,
 * then goes back for the key; the door then starts a walk with the melody stopped, which ends at
 * stage two's spawn with the game melody back.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LevelEndTest {
    @Test
    public void keyThenDoorThenTheWalkThenTheNextLevel() {
        Phone phone = Phone.start();
        GameEngine engine = phone.play(0);
        Sprite key = engine.items[4];
        phone.holdUntil(Phone.RIGHT, "the float item", () -> engine.invincibleTimer > 0);
        phone.press('1');
        phone.holdUntil(Phone.UP, "a float above the key", () -> engine.player.dy <= 144);
        phone.holdUntil(Phone.RIGHT, "the door's side of the key", () -> Phone.col(engine) >= 50);
        phone.press('1');
        Phone.waitFor("the drop", () -> engine.player.direction == 0 && engine.player.dy == 180);
        phone.hold(Phone.RIGHT, 1500);
        assertTrue(key.visible);
        // dx - scrollX is the map x and 56 * 12 = 672 is the left edge of column 56; e.g. map x
        // 650 gives 650 + 24 - 672 = 2, under the 6 allowed.
        assertTrue("less than a step into the door's column", engine.player.dx - engine.scrollX + 24 - 56 * 12 < 6);
        assertEquals("without the key the door does not open", 10, engine.state);

        phone.holdUntil(Phone.LEFT, "the key", () -> !key.visible);
        phone.holdUntil(Phone.RIGHT, "the door", () -> engine.state == 11);
        assertEquals("stage 1's enemy never kills", 6, engine.lives);
        assertEquals(1, phone.canvas.stageProgress);
        assertEquals("the walk starts at the left", 24, engine.player.dx);
        assertEquals(-1, MusicPlayer.currentTrack);
        Phone.waitFor("the walk across", () -> engine.player.dx > 100);
        Phone.waitFor("the next level", () -> engine.state == 10);
        assertEquals(2, phone.canvas.stageProgress);
        assertEquals("at its spawn", 24, engine.player.dx);
        assertEquals(180, engine.player.dy);
        assertEquals(10, MusicPlayer.currentTrack);
    }
}
