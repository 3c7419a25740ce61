/*
 * Plays a heart animation at a fixed level position. The caller passes elapsed time to Draw each
 * frame, and Draw moves the sprite one frame after more than 150 ms and reports when frame 7 is
 * showing.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class HeartCome implements CommonValue {
	public int X;
	public int Y;
	private Image HeartAnimImg;
	private Sprite HeartAnimSpr;
	private long timeSinceLastChange;

	HeartCome(int _X, int _Y) {		
		X=_X;
		Y=_Y;
		try {
			HeartAnimImg 	= Image.createImage("/heart_anim.png");
			HeartAnimSpr 	= new Sprite(HeartAnimImg, 9, 8);
		} catch (Exception e) {
		}
	}
	
	public boolean Draw(long T, Graphics g, int ScrollX, int ScrollY) {

		int ShowScrollX = X +CHAR_XOFFSET-ScrollX;
		int ShowScrollY = ScrollY;
		// Only the upper bound is clamped here.
		if (ShowScrollY > 80)
			ShowScrollY = 80;
		int yScroll = CHAR_YOFFSET + (Y - ShowScrollY);
		
		timeSinceLastChange += T;
		
		if (timeSinceLastChange > 150) {	
			HeartAnimSpr.nextFrame();
			timeSinceLastChange = 0;
		}	
		
		HeartAnimSpr.setRefPixelPosition(ShowScrollX,  SCREEN_HEIGHT - 8 - yScroll); 
		HeartAnimSpr.paint(g);	
		
		// Stays true for every call while frame 7 is current.
		if(HeartAnimSpr.getFrame() == 7) return true; else
		return false;
	}
	
}
