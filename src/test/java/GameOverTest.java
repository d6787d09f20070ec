/*
 * The four tests run in name order on one static Phone, so each picks up the screen and record
 * store the one before left, and run alone the later ones fail on a null phone.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Losing the last life, the saved score in the hiscores, the store's five records, a fresh game. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameOverTest {
    private static Phone phone;

    @Test
    public void a_theLastLifeShowsGameOverWithTheScore() {
        phone = Phone.start();
        GameEngine engine = phone.play(1);
        for (int life = 6; life > 0; life--) {
            phone.holdUntil(Phone.RIGHT, "the enemy", () -> engine.player.dying);
            // The wait ends on the respawn or, after the last life, on the canvas reaching state
            // 12 with no respawn.
            Phone.waitFor("the end of that life", () -> phone.canvas.state == 12 || !engine.player.dying);
        }
        assertEquals(12, phone.canvas.state);
        Phone.waitFor("gameOver to finish", () -> phone.canvas.gameEngine == null);
        assertEquals(0, engine.lives);
        assertEquals(250, phone.canvas.score);
        phone.press(Phone.RIGHT_SOFT);
        assertEquals(2, phone.canvas.state);
    }

    @Test
    public void b_hiscoresListTheSavedScore() {
        phone.press(Phone.FIRE, Phone.DOWN, Phone.FIRE);
        assertEquals(22, phone.canvas.state);
        // Clearing hiscores before the repaint makes the wait below see a list set by this paint,
        // not one left from before.
        phone.canvas.hiscores = null;
        phone.canvas.repaint();
        Phone.waitFor("the list to paint", () -> phone.canvas.hiscores != null);
        assertArrayEquals(new String[] {"250"}, phone.canvas.hiscores);
        phone.press(Phone.RIGHT_SOFT, Phone.UP);
        assertEquals(3, phone.canvas.state);
    }

    @Test
    public void c_theStoreKeepsFiveAndOverwritesTheLast() {
        for (int score = 1; score <= 5; score++) {
            new ScoreStore().saveScore(String.valueOf(score));
        }
        String[] scores = ScoreStore.loadScores();
        assertEquals(5, scores.length);
        // 250 and then 1 to 5 make six saves into five records: 4, the last one kept, is replaced
        // by 5, leaving 250, 1, 2, 3 and 5.
        assertTrue(Arrays.asList(scores).containsAll(Arrays.asList("250", "1", "2", "3", "5")));
    }

    @Test
    public void d_newGameBeginsAtStageOneWithSixLives() {
        // stageProgress reads 1 after play, so the game over left it at 0 and play ran stage one.
        GameEngine engine = phone.play(phone.canvas.stageProgress);
        assertEquals(1, phone.canvas.stageProgress);
        assertEquals(6, engine.lives);
        assertEquals(0, engine.score);
    }
}
