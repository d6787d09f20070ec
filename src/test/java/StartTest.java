/*
 * Launches without waiting for the menu and follows the canvas from state 0 through the bar at
 * state 1 to the menu and its melody, then checks that the menu still shows 1.5 s later.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest {
    @Test
    public void logoThenLoadingBarThenMenuWithItsMelody() {
        Phone phone = Phone.launch();
        assertEquals(0, phone.canvas.state);
        phone.waitState(1);
        Phone.waitFor("the bar to fill", () -> phone.canvas.animTicks > 100 || phone.canvas.state == 2);
        phone.waitState(2);
        Phone.waitFor("the menu melody", () -> MusicPlayer.currentTrack == 2);
        Phone.sleep(1500);
        assertEquals("no late logo timer throws the menu back", 2, phone.canvas.state);
    }
}
