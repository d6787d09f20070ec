import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LevelEndTest {
    @Test
    public void keyThenDoorThenTheWalkThenTheNextLevel() {
        Phone phone = Phone.start();
        GameEngine engine = phone.play(0);
        phone.holdUntil(Phone.RIGHT, "the key", () -> engine.score >= 1000);
        phone.holdUntil(Phone.RIGHT, "the door", () -> engine.state == 11);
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
