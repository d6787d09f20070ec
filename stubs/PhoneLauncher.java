/*
 * Stand-in for a phone's display: it starts MicroEmulator's window with the MIDlet on the system
 * class loader (plain java.util.Timer) and its painting held to a phone's 30 frames a second.
 * Arguments are MicroEmulator's own, such as "--rms memory GMIDlet".
 */
public final class PhoneLauncher {
    public static void main(String[] args) {
        org.microemu.device.ui.EventDispatcher.maxFps = 30;
        String[] all = new String[args.length + 2];
        all[0] = "--appclassloader";
        all[1] = "system";
        System.arraycopy(args, 0, all, 2, args.length);
        org.microemu.app.Main.main(all);
    }
}
