/*
 * Plays stage two and walks right into its enemy, then checks that the death costs one life and
 * sends the player back to the spawn, blinking.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DeathTest {
    @Test
    public void anEnemyFromStageTwoOnSendsThePlayerBackWithOneLifeLess() {
        Phone phone = Phone.start();
        // play(1) runs the stage one past 1, so stageProgress reads 2 afterwards.
        GameEngine engine = phone.play(1);
        assertEquals(2, phone.canvas.stageProgress);
        phone.holdUntil(Phone.RIGHT, "the enemy", () -> engine.player.dying);
        assertEquals(6, engine.lives);
        Phone.waitFor("the respawn", () -> !engine.player.dying);
        assertEquals(5, engine.lives);
        assertEquals("back at the spawn", 24, engine.player.dx);
        assertEquals(0, engine.scrollX);
        assertTrue("blinking", engine.player.phase > 0);
    }
}
