/*
 * The tests run in name order and share one Phone and engine, so each continues the same stage-4
 * run; run alone, the later ones fail on null.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Stage 4: the gun clears the patrol, the last door ends the game, and the next START is fresh. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LastStageTest {
    private static Phone phone;
    private static GameEngine engine;

    @Test
    public void a_theGunKnocksAMoverOut() {
        phone = Phone.start();
        engine = phone.play(3);
        Sprite mover = engine.movers[0];
        phone.hold(Phone.FIRE, 150);
        assertTrue("no shot before the gun", !engine.player.firing);
        phone.holdUntil(Phone.RIGHT, "the gun and the patrol's edge", () -> Phone.col(engine) >= 43);
        // mover.dx / 12 is the mover's tile column, in the units of Phone.col; the shot is fired
        // once the mover is at column 53 or less with waypoint 1.
        Phone.waitFor("the patrol coming near", () -> mover.waypoint == 1 && mover.dx / 12 <= 53);
        phone.hold(Phone.FIRE, 150);
        Phone.waitFor("the hit", () -> mover.state == 6);
        Phone.waitFor("the mover to drop out", () -> mover.direction == 1);
        assertEquals(6, engine.lives);
    }

    @Test
    public void b_theLastDoorShowsTheTotalAndSavesIt() {
        phone.holdUntil(Phone.RIGHT, "the last door", () -> phone.canvas.state == 11);
        // The store held nothing at launch, so after the last door it holds exactly the one total
        // just saved.
        assertEquals(engine.score, phone.canvas.totalScore);
        assertTrue(phone.canvas.totalScore >= 1000);
        assertEquals(Arrays.asList(String.valueOf(engine.score)), Arrays.asList(ScoreStore.loadScores()));
    }

    @Test
    public void c_menuThenStartBeginsAFreshGame() {
        phone.press(Phone.RIGHT_SOFT);
        assertEquals(2, phone.canvas.state);
        GameEngine next = phone.play(phone.canvas.stageProgress);
        assertTrue(next != engine);
        assertEquals(1, phone.canvas.stageProgress);
        assertEquals(6, next.lives);
        assertEquals(0, next.score);
    }
}
