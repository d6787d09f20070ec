import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;

import org.junit.Assert;
import org.microemu.MIDletBridge;

/** Starts GMIDlet in MicroEmulator, as the README's start command does, and presses its keys. */
final class Phone {
    /**
     * Negative codes for the arrows, select and the two soft keys. Digit keys are passed as chars,
     * such as '1'.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    final GameCanvas canvas;

    private Phone(GameCanvas canvas) {
        this.canvas = canvas;
    }

    /** Starts the MIDlet with an empty record store and waits for the main menu. */
    static Phone start() {
        Phone phone = launch();
        phone.waitState(2);
        return phone;
    }

    /** Starts the MIDlet with an empty record store and returns as soon as its canvas shows. */
    static Phone launch() {
        PhoneLauncher.main(new String[] {"--rms", "memory", "GMIDlet"});
        // Each link in the chain may still be null while the MIDlet starts, so each is checked
        // before the next is used.
        waitFor("the canvas", () -> MIDletBridge.getMIDletAccess() != null
                && MIDletBridge.getMIDletAccess().getDisplayAccess() != null
                && MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent() instanceof GameCanvas);
        return new Phone((GameCanvas) MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent());
    }

    /**
     * From the main menu: START, NEW GAME, the loading bar and the intro, then START on the intro.
     * The stage played is one past stageProgress, which a test may set first.
     */
    GameEngine play(int stageProgress) {
        // Set before START, because the stage played is one past this value.
        canvas.stageProgress = stageProgress;
        press(FIRE, FIRE);
        waitState(8);
        press(FIRE);
        waitState(10);
        GameEngine engine = canvas.gameEngine;
        // State 10 is set before the level is loaded, so the wait also needs the player and tiles.
        waitFor("the level", () -> engine.player != null && engine.tiles != null && engine.state == 10);
        settle();
        return engine;
    }

    /** The player's tile column on the map. */
    static int col(GameEngine engine) {
        // Map x divided by 12-pixel tiles. For example, dx 60 and scrollX -120 give (60 + 120) /
        // 12 = column 15.
        return (engine.player.dx - engine.scrollX) / 12;
    }

    /** Holds a key until the condition holds, then releases it. */
    void holdUntil(int key, String what, BooleanSupplier condition) {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(key);
        try {
            waitFor(what, condition);
        } finally {
            // Released even when the wait fails, so the key is not left held for the next test.
            MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(key);
            settle();
        }
    }

    static void waitFor(String what, BooleanSupplier condition) {
        // After 30 s the test fails and names what it was waiting for.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                Assert.fail("timed out waiting for " + what);
            }
            sleep(20);
        }
    }

    void waitState(int state) {
        // The message records the state when waiting began, not when the wait timed out.
        waitFor("state " + state + " (now " + canvas.state + ")", () -> canvas.state == state);
    }

    /** Presses and releases each key in turn, returning once the game has handled each. */
    void press(int... keys) {
        for (int key : keys) {
            // Pressed and released back to back, so the game sees a tap. settle makes sure it was
            // handled before the next key.
            MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(key);
            MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(key);
            settle();
        }
    }

    /** Holds a key down for the given time. */
    void hold(int key, long millis) {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(key);
        sleep(millis);
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(key);
        settle();
    }

    /** Waits until the events queued so far have been handled. */
    void settle() {
        CountDownLatch done = new CountDownLatch(1);
        // callSerially runs after the events already queued, so when the latch opens those events
        // have been handled.
        Display.getDisplay(canvas.midlet).callSerially(done::countDown);
        try {
            Assert.assertTrue("events handled", done.await(10, TimeUnit.SECONDS));
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
