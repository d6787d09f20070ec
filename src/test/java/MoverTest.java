/*
 * The two tests run in name order on one Phone and the stage-3 engine the first starts: walking
 * into mover 0 kills the player and knocks the mover out, then mover 1's shot kills from farther
 * away.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Stage 3: its patrols kill by touch and by their shots. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MoverTest {
    private static Phone phone;
    private static GameEngine engine;

    @Test
    public void a_touchingAMoverKills() {
        phone = Phone.start();
        engine = phone.play(2);
        phone.holdUntil(Phone.RIGHT, "mover 0", () -> engine.player.dying);
        assertFalse("no shot of its own this far from its firing columns", engine.movers[0].firing);
        assertEquals("a touch knocks the mover out too", 6, engine.movers[0].state);
        Phone.waitFor("the respawn", () -> !engine.player.dying);
        assertEquals(5, engine.lives);
        assertEquals(24, engine.player.dx);
    }

    @Test
    public void b_aMoversShotKills() {
        Sprite mover = engine.movers[1];
        // From column 92 the player waits for mover 1's shot, and the hit is checked to come from
        // the shot because the mover stays over one column away.
        phone.holdUntil(Phone.RIGHT, "mover 1's reach", () -> Phone.col(engine) >= 92);
        Phone.waitFor("its shot", () -> mover.firing);
        Phone.waitFor("the hit", () -> engine.player.dying);
        assertEquals("the patrol itself stays away", true, Math.abs(mover.dx / 12 - Phone.col(engine)) > 1);
        Phone.waitFor("the respawn", () -> !engine.player.dying);
        assertEquals(4, engine.lives);
    }
}
