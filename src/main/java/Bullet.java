/*
 * A player projectile that flies sideways from where it is spawned and, once it hits an enemy,
 * stays at that spot as an explosion animation. The owner calls HurtEnemy to test it against
 * enemies and Draw once per frame to move and paint it. HurtEnemy sets the explosion state that
 * Draw then plays out. When Draw returns true, the owner drops the bullet. Draw turns world
 * coordinates into screen coordinates relative to the base position passed in.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class Bullet implements CommonValue
{

    private Image	bulletImg;
    private Sprite	bulletSprite;

    public int		PositionX, PositionY;
    /**
     * Xstart keeps the spawn x so that Draw can cap the distance travelled. Direction is 0 for
     * rightwards and 1 for leftwards, and any other value leaves the bullet still.
     */
    private int		Xstart, Direction;
    /**
     * A hit sets this together with Explosing. Draw tests Explosing first, so a hit bullet plays
     * its explosion and returns before this flag is checked.
     */
    private boolean	DestroyAtNextFrame;

    private boolean	Explosing;
    private Image	Explosion;
    private Sprite	ExplosionSpr;

    /**
     * Milliseconds gathered since the explosion last changed frame.
     */
    private int		timeSinceLastChange	= 0;

    // /////////////////////////////////////////////////////////////////////////
    Bullet( int x, int y, int aimWhere )
    {
        // Load failures are swallowed and leave the sprite null.
        try
        {
            bulletImg = Image.createImage( "/bullet.png" );
            bulletSprite = new Sprite( bulletImg );
        }
        catch( Exception err )
        {}

        try
        {
            Explosion = Image.createImage( "/explosion.png" );
            // The explosion sheet is cut into 30x45 frames.
            ExplosionSpr = new Sprite( Explosion, 30, 45 );
        }
        catch( Exception err )
        {}

        PositionX = x;
        PositionY = y;
        Xstart = x;
        Direction = aimWhere;
        DestroyAtNextFrame = false;
        Explosing = false;
    }

    // /////////////////////////////////////////////////////////////////////////
    public boolean Draw( Graphics g, int BasePosX, int BasePosY, long elapsedTime )
    {

        if ( Explosing )
        {
            timeSinceLastChange += elapsedTime;
            // A frame advances only after more than 100 ms, so one frame can last several Draw
            // calls. Reaching frame 14 ends the explosion, and Draw returns true so the bullet is
            // removed.
            if ( timeSinceLastChange > 100 )
            { // Advance the explosion animation
                ExplosionSpr.nextFrame();
                timeSinceLastChange = 0;
                if ( ExplosionSpr.getFrame() == 14 ) { return true; }
            }

            // The base height is capped at 80, so screen y follows the base only up to that
            // height.
            if ( BasePosY > 80 ) BasePosY = 80;
            int DrawPositionY = CHAR_YOFFSET + PositionY - BasePosY;
            ExplosionSpr.setRefPixelPosition( PositionX - BasePosX, SCREEN_HEIGHT - 45 - DrawPositionY );
            ExplosionSpr.paint( g );

            return false;
        }

        if ( DestroyAtNextFrame ) { return true; }

        // Speed is 3 * STEP_MOVE / 2 = 6 px per call. After 9 calls the bullet is 54 px from
        // Xstart and survives. The 10th call takes it to 60, past the 55 px range, and Draw
        // returns true.
        switch ( Direction )
        {
            case 0: // 0 = LookForRight
                PositionX += 3 * STEP_MOVE / 2;
                break;
            case 1: // 1 = LookForLeft
                PositionX -= 3 * STEP_MOVE / 2;
                break;
        }

        // Bullet range is limited in both directions
        if ( Math.abs( PositionX - Xstart ) > 55 ) return true;

        if ( BasePosY > 80 ) BasePosY = 80;
        int DrawPositionY = CHAR_YOFFSET + PositionY - BasePosY;
        // Screen y is measured up from the bottom edge, so a greater world height gives a smaller
        // screen y.
        bulletSprite.setRefPixelPosition( PositionX - BasePosX, SCREEN_HEIGHT - DrawPositionY - 3 );
        bulletSprite.paint( g );

        return false;
    }

    // /////////////////////////////////////////////////////////////////////////
    public boolean HurtEnemy( Vector indice, Enemy enemyList[] )
    {
        // An exploding bullet no longer collides, so one bullet scores at most one hit.
        if ( Explosing ) return false;

        // Check bullet hit all enemy
        for ( int i = 0; i < indice.size(); ++i )
        {
            // indice holds Integer indices into enemyList and picks the enemies to test.
            Integer indiceEnemy = (Integer) indice.elementAt( i );
            // This is a pixel-level collision test, and enemies that are already dead or falling
            // are passed over.
            if ( enemyList[indiceEnemy.intValue()].Enemy_Sprite.collidesWith( bulletSprite, true ) )
            {
                if ( enemyList[indiceEnemy.intValue()].Dead == false
                        && enemyList[indiceEnemy.intValue()].Falling == false )
                {
                    // The enemy is killed only when LifeDown reports its life is used up. The
                    // value returned by kill is not used here.
                    if ( enemyList[indiceEnemy.intValue()].LifeDown() ) enemyList[indiceEnemy.intValue()].kill();
                    DestroyAtNextFrame = true;
                    Explosing = true;
                    // The loop returns at the first hit, so a bullet damages only one enemy.
                    return true;
                }
            }
        }
        return false;
    }
}
