/*
 * On stage one, walks off the starting step at dy 156 to the ground at dy 180, on until the map
 * scrolls 60 px, back left, then jumps, where a smaller dy is higher, and lands.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MovingTest {
    @Test
    public void walkFallScrollJumpAndLand() {
        Phone phone = Phone.start();
        GameEngine engine = phone.play(0);
        assertEquals("on the step", 156, engine.player.dy);
        phone.holdUntil(Phone.RIGHT, "the fall off the step", () -> engine.player.dy == 180);
        // scrollX goes negative as the map moves left under a player walking right.
        phone.holdUntil(Phone.RIGHT, "the map to scroll", () -> engine.scrollX <= -60);
        int col = Phone.col(engine);
        phone.hold(Phone.LEFT, 500);
        assertTrue("walked back left", Phone.col(engine) < col);

        phone.holdUntil(Phone.UP, "the jump", () -> engine.player.dy < 150);
        Phone.waitFor("the landing", () -> engine.player.direction == 0 && engine.player.dy == 180);
    }
}
