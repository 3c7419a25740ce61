/*
 * Shows the splash image on a purple background for two seconds, then switches to the logo screen.
 * The constructor starts the thread, run repaints and waits, and show frees the image and calls
 * LogoSplash.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class SplashScreen extends Canvas implements Runnable {

	Thread t = new Thread(this);
	private MIDletEntry midlet;
	public Image sp;

	SplashScreen(MIDletEntry midlet) {
		try {
			this.midlet=midlet;
			setFullScreenMode( true ); 			
			sp = Image.createImage("/splash.png");			
			t.start();
		} catch (Exception ext) {
		}
	}

	public void run() {
		try {
			repaint();
			Thread.sleep(2000);
			System.gc();
			show();
		} catch (Exception ext) {
		}
	}

	public void paint(Graphics g) {
	    int w = getWidth();
	    int h = getHeight();
	    g.setColor(124,26,129);
	    g.fillRect(0,0,w,h);
	    // Drawn at the top-left corner, so the fill shows wherever the image is smaller than the
	    // screen.
	    g.drawImage(sp,0,0,Graphics.TOP|Graphics.LEFT);
	}

	public void show() {
		t = null;
		sp = null;
		System.gc();
		midlet.LogoSplash();
	}

}
