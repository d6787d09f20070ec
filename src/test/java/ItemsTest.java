/*
 * Walks right over stage one's first two items, worth 50 and 150, then back left past the first,
 * checking that a taken item scores nothing again.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ItemsTest {
    @Test
    public void anItemScoresItsPointsOnce() {
        Phone phone = Phone.start();
        GameEngine engine = phone.play(0);
        phone.holdUntil(Phone.RIGHT, "the first item", () -> engine.score > 0);
        assertEquals(50, engine.score);
        phone.holdUntil(Phone.RIGHT, "the second item", () -> engine.score > 50);
        assertEquals(50 + 150, engine.score);
        phone.holdUntil(Phone.LEFT, "the way back past the first item", () -> Phone.col(engine) <= 7);
        assertEquals("taken items score no more", 200, engine.score);
    }
}
