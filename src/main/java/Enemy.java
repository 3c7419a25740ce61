/*
 * An enemy that walks back and forth between two x limits, with its sprite sheet, frame size and
 * life count chosen by a type code. A bullet hit calls LifeDown and then kill, which sets Falling.
 * DrawChar then sinks the enemy each frame until it is below its lower limit and marks it Dead.
 * After that it is no longer drawn, and Bullet skips it. DrawChar both moves and paints the enemy,
 * placing it relative to the player position passed in.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class Enemy implements CommonValue
{

    private Image		Enemy_Image;
    public Sprite		Enemy_Sprite;
    private String		rootName;

    private long		timeSinceLastChange;
    public int			PositionXL;
    public int			PositionYL;
    /**
     * LookAt is 0 for right and 1 for left, and it starts at 0.
     */
    private int			Type, Life, LookAt;
    /**
     * Falling marks a killed enemy sinking out of view, and Dead is set once it has gone.
     */
    public boolean		Falling, Dead;
    public int			PositionXmin, PositionXmax;
    public int			ENEMY_HEIGHT, ENEMY_WIDTH;

    // /////////////////////////////////////////////////////////////////////////
    public Enemy( int type, int min, int max, int height )
    {
        PositionXmin = min;
        PositionXmax = max;
        // The enemy starts at the right limit, so the first DrawChar step reaches PositionXmax and
        // turns it to face left.
        PositionXL = PositionXmax;
        PositionYL = height;
        Type = type;

        // Types 1 to 3 set the sheet name, frame size and life. Type 3 needs 5 hits.
        switch ( Type )
        {
            case 1:
                rootName = "guard";
                ENEMY_HEIGHT = 96;
                ENEMY_WIDTH = 48;
                Life = 1;
                break;
            case 2:
                rootName = "minion";
                ENEMY_HEIGHT = 50;
                ENEMY_WIDTH = 28;
                Life = 1;
                break;
            case 3:
                rootName = "metalfish";
                ENEMY_HEIGHT = 141;
                ENEMY_WIDTH = 179;
                Life = 5;
                break;
        }
        try
        {
            Enemy_Image = Image.createImage( "/" + rootName + "_walk.png" );
        }
        catch( Exception err )
        {}

        // The sheet is cut into frames of ENEMY_WIDTH by ENEMY_HEIGHT.
        Enemy_Sprite = new Sprite( Enemy_Image, ENEMY_WIDTH, ENEMY_HEIGHT );
        Dead = false;
        Falling = false;
    }

    // /////////////////////////////////////////////////////////////////////////
    public void DrawChar( Graphics g, long elapsedTime, int BasePosX, int BasePosY )
    {
        if ( Dead ) return;

        // Process : death animation
        if ( Falling )
        {
            // Sinks 5 px per draw. Dead is set once PositionYL reaches -CHAR_YOFFSET -
            // ENEMY_HEIGHT, which is -60 - 50 = -110 for type 2.
            PositionYL -= 5;
            if ( PositionYL <= -CHAR_YOFFSET - ENEMY_HEIGHT )
            {
                Dead = true;
            }
        }

        timeSinceLastChange += elapsedTime;
        // Walk frames advance after more than 100 ms.
        if ( timeSinceLastChange > 100 )
        { // Advance the walk animation
            Enemy_Sprite.nextFrame();
            timeSinceLastChange = 0;
        }

        // Process : automatic real movement
        if ( Falling == false )
        {
            // Patrols at 2 px per draw. At either limit the sheet is mirrored and the reference
            // pixel moves to the right edge, so the sprite turns in place.
            if ( LookAt == 0 ) PositionXL += 2;
            if ( LookAt == 1 ) PositionXL -= 2;

            // Inverse direction
            if ( PositionXL >= PositionXmax )
            {
                LookAt = 1;
                Enemy_Sprite.setTransform( Sprite.TRANS_MIRROR );
                Enemy_Sprite.defineReferencePixel( Enemy_Sprite.getWidth(), 0 );
            }
            if ( PositionXL <= PositionXmin )
            {
                LookAt = 0;
                Enemy_Sprite.setTransform( Sprite.TRANS_NONE );
                Enemy_Sprite.defineReferencePixel( 0, 0 );
            }
        }

        // Painting
        int DrawPositionX = PositionXL - ( BasePosX - CHAR_XOFFSET );
        // Screen x is relative to the player, who is drawn at CHAR_XOFFSET. An enemy at 300 with
        // BasePosX 280 is drawn at 300 - 216 = 84.
        if ( BasePosY > 80 ) BasePosY = 80;
        int DrawPositionY = CHAR_YOFFSET + PositionYL - BasePosY;

        int HackY = 0;
        // The type 3 sheet is drawn 50 px lower.
        if ( Type == 3 ) HackY = 50;
        Enemy_Sprite.setRefPixelPosition( DrawPositionX, SCREEN_HEIGHT - ENEMY_HEIGHT - DrawPositionY + 5
                + HackY );
        Enemy_Sprite.paint( g );
    }

    // /////////////////////////////////////////////////////////////////////////
    public boolean LifeDown()
    {
        Life--;
        // True once life reaches zero or below.
        if ( Life <= 0 ) return true;
        return false;
    }

    // /////////////////////////////////////////////////////////////////////////
    public boolean kill()
    {
        // Only the first kill takes effect. It returns true when |nextInt() % 4| equals 1, which
        // happens for about one kill in four.
        if ( this.Falling ) return false;
        this.Falling = true;
        Random gen = new Random();
        if ( Math.abs( gen.nextInt() % 4 ) == 1 ) return true;
        return false;
    }

    // /////////////////////////////////////////////////////////////////////////
    public void HalfTurn( int toLookAt )
    {
        // Turns to face toLookAt, changing the sprite only if the enemy faces the other way.
        // Values other than 0 and 1 do nothing.
        switch ( toLookAt )
        {
            case 0:
                if ( LookAt == 1 )
                {
                    LookAt = 0;
                    Enemy_Sprite.setTransform( Sprite.TRANS_NONE );
                    Enemy_Sprite.defineReferencePixel( 0, 0 );
                }
                break;
            case 1:
                if ( LookAt == 0 )
                {
                    LookAt = 1;
                    Enemy_Sprite.setTransform( Sprite.TRANS_MIRROR );
                    Enemy_Sprite.defineReferencePixel( Enemy_Sprite.getWidth(), 0 );
                }
                break;
        }
    }
}
