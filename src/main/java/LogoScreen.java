/*
 * Shows the logo image for two seconds, then hands control to the main game. The constructor
 * starts the thread, run repaints and sleeps, and show drops references and calls MainSplash.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class LogoScreen extends Canvas implements Runnable {

	Thread t = new Thread(this);
	private MIDletEntry midlet;
	public Image sp;

	LogoScreen(MIDletEntry midlet) {
		try {
			this.midlet=midlet;
			setFullScreenMode( true ); 			
			sp = Image.createImage("/nh.png");			
			t.start();
		} catch (Exception ext) {
		}
	}

	public void run() {
		try {
			repaint();
			Thread.sleep(2000);
			System.gc();
			// Runs on this screen's own thread, not the event thread.
			show();
		} catch (Exception ext) {
		}
	}

	public void paint(Graphics g) {
	    try {
	        int w = getWidth();
	        int h = getHeight();
	        g.setColor(0,0,0);
	        g.fillRect(0,0,w,h);
	        g.drawImage(sp,0,0,Graphics.LEFT | Graphics.TOP);	        
	    } catch (Exception ex) {                
	        ex.printStackTrace();
	    }
	}
		
	public void show() {
		// Clearing references lets the image be collected before the game loads.
		t = null;
		sp = null;
		System.gc();
		midlet.MainSplash();
	}

}
