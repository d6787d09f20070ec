/*
 * MIDlet entry point that, on first start, builds a full-screen GameCanvas, makes it current and
 * calls its run method, sends pauses to the canvas's hideNotify and refuses conditional destroy
 * requests.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class GMIDlet extends MIDlet {
    private static GameCanvas canvas; 
    public static Graphics screenGraphics;
    public Display display;
    
    
    
    public final void pauseApp() {
	canvas.hideNotify();
    }
    
    public final void startApp() {
	try {
	    // display serves as a first-start flag, so a resume after a pause builds no second canvas.
	    if(display == null) {
		display = Display.getDisplay(this);
		canvas = new GameCanvas(this);
        canvas.setFullScreenMode(true);
		display.setCurrent(canvas);
                canvas.run();
	    }
	} catch(Exception e) {
                // Any exception from setup or from run is only printed.
                System.out.println("start up exception."+e);
	}
    }

    public final void destroyApp(boolean unconditional) throws MIDletStateChangeException
    {
        // A conditional destroy is refused by throwing, so only unconditional requests reach
        // quit.
        if(!unconditional){
            throw new MIDletStateChangeException("Please");
        }
        quit();
        notifyDestroyed();
    }
    
    public final void quit() {
	notifyDestroyed();
    }
    
}
