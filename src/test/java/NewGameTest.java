/*
 * Goes START and NEW GAME into the loading bar, state 7, and the intro, state 8, backs out to the
 * menu with RIGHT_SOFT, then does it again and starts stage one with LEFT_SOFT.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class NewGameTest {
    @Test
    public void loadingBarThenIntroThenStageOneWithTheGameMelody() {
        Phone phone = Phone.start();
        phone.press(Phone.FIRE, Phone.FIRE);
        assertEquals(7, phone.canvas.state);
        phone.waitState(8);
        phone.press(Phone.RIGHT_SOFT);
        assertEquals(2, phone.canvas.state);
        Phone.waitFor("the menu melody", () -> MusicPlayer.currentTrack == 2);

        phone.press(Phone.FIRE, Phone.FIRE);
        phone.waitState(8);
        phone.press(Phone.LEFT_SOFT);
        assertEquals(10, phone.canvas.state);
        GameEngine engine = phone.canvas.gameEngine;
        // canvas.state is already 10, but the engine's player may still be null, so both are
        // awaited.
        Phone.waitFor("stage 1", () -> engine.player != null && engine.state == 10);
        assertEquals(1, phone.canvas.stageProgress);
        assertEquals(10, MusicPlayer.currentTrack);
        assertEquals("at the spawn", 24, engine.player.dx);
    }
}
