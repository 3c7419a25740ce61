/*
 * Starts the app and chains its screens: splash, then logo, then the game.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class MIDletEntry extends MIDlet{
 	private Display m_Display=Display.getDisplay(this);
 	private MyGame m_myGame=new MyGame(this);
	public void startApp(){
		m_Display.setCurrent(new SplashScreen(this));
	}

	
	public void destroyApp(boolean u){
		notifyDestroyed();
		}  
	
	public void pauseApp(){
		}
	
	public void LogoSplash(){		
		 m_Display.setCurrent(new LogoScreen(this));	
	}
	
	public void MainSplash(){		
		 m_Display.setCurrent(m_myGame);
		 m_myGame.DrawIntro();	
		 m_myGame.DrawMenu();
		 // Runs only after DrawIntro and DrawMenu return, then ends the MIDlet.
		 destroyApp(false);		 				
	}
	
	
}
