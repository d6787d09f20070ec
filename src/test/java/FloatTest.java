/*
 * On stage one, checks the float that key 1 switches on and off once the float item is taken: UP
 * and 8 move the floating player, the timer spends time only while floating, and at zero the
 * player falls to the ground at dy 180.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FloatTest {
    @Test
    public void oneFloatsUntilTheTimerRunsOut() {
        Phone phone = Phone.start();
        GameEngine engine = phone.play(0);
        phone.press('1');
        assertEquals("no float before the item", 0, engine.player.direction);
        // The wait stops while the timer still reads 225, the value the item sets, before any
        // floating has spent it.
        phone.holdUntil(Phone.RIGHT, "the float item", () -> engine.invincibleTimer == 225);
        phone.press('1');
        assertEquals(4, engine.player.direction);
        phone.hold(Phone.UP, 600);
        int top = engine.player.dy;
        assertTrue("floated up", top < 180);
        phone.hold('8', 200);
        assertTrue("floated down", engine.player.dy > top);
        phone.press('1');
        Phone.waitFor("the drop", () -> engine.player.direction == 0 && engine.player.dy == 180);
        int left = engine.invincibleTimer;
        assertTrue("the timer runs only while floating", left > 0 && left < 225);

        phone.press('1');
        assertEquals("floats again while time is left", 4, engine.player.direction);
        phone.hold('2', 300);
        Phone.waitFor("the timer to run out", () -> engine.invincibleTimer == 0);
        Phone.waitFor("the fall back to the ground", () -> engine.player.direction == 0 && engine.player.dy == 180);
    }
}
