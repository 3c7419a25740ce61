/*
 * Holds the player's state and turns each key bitmask into walking, jumping, shooting or a melee
 * attack, checking ground, walls and slopes against a tile grid indexed as tile[column][row]. init
 * must run before the per-tick methods, because it creates bulletList and sets the bounds. Actuate
 * and DrawChar share Activity, which picks one of six sprite sheets, and they also share that
 * sprite's current frame. DrawChar advances the frame on a timer, and PerformJump reads it to
 * decide whether the jump rises, hovers or comes down. Fired bullets live in bulletList and add to
 * SCORE when CheckBullet finds a hit.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public class Character implements KeyValue, CommonValue
{

    private Image		Heart;
    /**
     * There are six sheets indexed by Activity, matching the comments in Actuate: 0 wait, 1 walk,
     * 2 melee attack, 3 jump, 4 gun and 5 fall.
     */
    private Image		Character_Images[]	= new Image[6];
    /**
     * Frame sizes for each activity must match the Sprite frame sizes set in the constructor. They
     * are used for the collision probes and the draw offsets.
     */
    private int			HEIGHT[], WIDTH[];
    public Sprite		Character_Sprites[];
    /**
     * LookAt is 0 when facing right and 1 when facing left.
     */
    public int			Activity, LookAt;
    private boolean		moveJump;
    /**
     * lastFrame and lastRepeat let PerformJump act once per animation frame. repeatNbr counts the
     * hold ticks on jump frames 2 and 4.
     */
    private int			lastFrame, repeatNbr, lastRepeat;
    /**
     * Height at the end of the previous tick, which CheckDuringFall scans down from.
     */
    private int			OldY;
    /**
     * True while fire is held, so only the first tick of a press spawns a bullet.
     */
    private boolean		HoldAtLastFrame;

    /**
     * World position: x in pixels along the level, and y in pixels above base height 0, growing
     * upwards.
     */
    public int			PositionXL;
    public int			PositionYL;

    /**
     * Right limit of x. Reaching it wins the level.
     */
    public int			BOUND_XMAX;

    /**
     * Actuate sets this for one tick while falling. DrawChar shows the fall sheet and then clears
     * it.
     */
    private boolean		falling;

    public int			SCORE;
    public int			Life;
    private long		timeSinceLastChange;
    public Vector		bulletList;

    private boolean		SPECIAL_LEVEL;
    private boolean		PLAY_EFFECT;
    private Player		plGunShot, plExplosion;

    // /////////////////////////////////////////////////////////////////////////
    // /////////////////////////////////////////////////////////////////////////
    // /////////////////////////////////////////////////////////////////////////
    public Character()
    {
        // Load character's animation
        try
        {
            Character_Images[0] = Image.createImage( "/char_wait.png" );
            Character_Images[1] = Image.createImage( "/char_walk.png" );
            Character_Images[2] = Image.createImage( "/char_attack.png" );
            Character_Images[3] = Image.createImage( "/char_jump.png" );
            Character_Images[4] = Image.createImage( "/char_gun.png" );
            Character_Images[5] = Image.createImage( "/char_fall.png" );
        }
        catch( Exception err )
        {}
        try
        {
            Heart = Image.createImage( "/heart.png" );
        }
        catch( Exception err )
        {}

        Character_Sprites = new Sprite[6];
        // Frame sizes here must stay in step with the WIDTH and HEIGHT tables below.
        Character_Sprites[0] = new Sprite( Character_Images[0], 40, 48 );
        Character_Sprites[1] = new Sprite( Character_Images[1], 48, 44 );
        Character_Sprites[2] = new Sprite( Character_Images[2], 56, 48 );
        Character_Sprites[3] = new Sprite( Character_Images[3], 48, 43 );
        Character_Sprites[4] = new Sprite( Character_Images[4], 57, 41 );
        Character_Sprites[5] = new Sprite( Character_Images[5], 42, 42 );

        HEIGHT = new int[6];
        HEIGHT[0] = 48;
        HEIGHT[1] = 44;
        HEIGHT[2] = 48;
        HEIGHT[3] = 43;
        HEIGHT[4] = 41;
        HEIGHT[5] = 42;

        WIDTH = new int[6];
        WIDTH[0] = 40;
        WIDTH[1] = 48;
        WIDTH[2] = 56;
        WIDTH[3] = 48;
        WIDTH[4] = 57;
        WIDTH[5] = 42;

        // Load sound effect
        try
        {
            // Players are created once and reused. A failed creation leaves a null player, and the
            // try blocks around start() absorb the resulting error.
            plGunShot = Manager.createPlayer( getClass().getResourceAsStream( "/gunshot.mid" ), "audio/midi" );
        }
        catch( Exception err )
        {}
        try
        {
            plExplosion = Manager.createPlayer( getClass().getResourceAsStream( "/explosion.mid" ), "audio/midi" );
        }
        catch( Exception err )
        {}
    }

    // /////////////////////////////////////////////////////////////////////////
    public void init( int endPoint, boolean specialLevel, boolean playEffect, int currentScore )
    {
        // Resets the state for a new level, while the score carries over from currentScore.
        Activity = 0;
        LookAt = 0;
        timeSinceLastChange = 0;
        BOUND_XMAX = endPoint;
        // The character starts at the left bound CHAR_XOFFSET, which StayIntoBounds also enforces.
        PositionXL = CHAR_XOFFSET;
        PositionYL = 0;
        OldY = 0;
        Life = 3;
        bulletList = new Vector();
        repeatNbr = 0;
        HoldAtLastFrame = false;
        falling = false;
        SPECIAL_LEVEL = specialLevel; // Spec : level without collidetile
        PLAY_EFFECT = playEffect; // Spec : player with/without sound
        SCORE = currentScore;
    }

    // /////////////////////////////////////////////////////////////////////////
    public boolean Win()
    {
        if ( PositionXL >= BOUND_XMAX )
        {
        
            // Remaining lives give a bonus: 1 life adds 10, 2 add 40, 3 add 80 and any other value
            // adds 100.
            if ( Life == 1 )
            {
                SCORE += 10;
            }
            else if ( Life == 2 )
                SCORE += 40;
            else if ( Life == 3 )
                SCORE += 80;
            else
                SCORE += 100;
            return true;
        }
        else
        {
            return false;
        }
    }

    // /////////////////////////////////////////////////////////////////////////
    public boolean LifeDown()
    {
        this.Life--;
        // True only when life drops to exactly 0.
        if ( Life == 0 )
        {
            return true;
        }
        return false;
    }

    // /////////////////////////////////////////////////////////////////////////
    public void LifeUp()
    {
        this.Life++;
        // Lives are capped at 3.
        if ( Life == 4 )
            Life = 3;
    }

    // /////////////////////////////////////////////////////////////////////////
    public void DrawChar( Graphics g, long elapsedTime, int tile[][] )
    {
        // Activity is swapped for the fall sheet only while drawing and is restored at the end, so
        // Actuate never sees the value 5.
        int OldActivity = Activity;
        if ( falling ) Activity = 5;
        
        // When facing right, only the attack sheet gets a 3 px shift of its reference pixel.
        // Mirrored sheets move the reference pixel to the right edge, less a correction for each
        // sheet, so the body stays in place when turning.
        if ( LookAt == 0 ) // 0 : Direction : Right
        {
            int Delta = 0;
            if ( Activity == 2 ) Delta = 3;
            Character_Sprites[Activity].setTransform( Sprite.TRANS_NONE );
            Character_Sprites[Activity].defineReferencePixel( Delta, 0 );
        }
        else if ( LookAt == 1 ) // 1 : Direction :
        // Left
        {
            Character_Sprites[Activity].setTransform( Sprite.TRANS_MIRROR );
            int Delta = 0;
            if ( Activity == 1 ) Delta = -8;
            if ( Activity == 4 ) Delta = -17;
            if ( Activity == 2 ) Delta = -13;
            Character_Sprites[Activity].defineReferencePixel( WIDTH[Activity] + Delta, 0 );
        }

        timeSinceLastChange += elapsedTime;
        // Frames advance after more than 80 ms. On jump frames 2 and 4 the advance is skipped for
        // 9 draw calls, and the timer is not reset meanwhile, so the character hovers there while
        // PerformJump sees those frames.
        if ( timeSinceLastChange > 80 )
        {
            boolean Advance = true;
            if ( Activity == 3 )
                if ( Character_Sprites[Activity].getFrame() == 2
                        || Character_Sprites[Activity].getFrame() == 4 )
                { // Hold the char for
                    // a little time
                    if ( repeatNbr < 9 )
                    {
                        ++repeatNbr;
                        Advance = false;
                    }
                    else
                    {
                        repeatNbr = 0;
                        Advance = true;
                    }
                }

            if ( Advance )
            {
                Character_Sprites[Activity].nextFrame();
                timeSinceLastChange = 0;
            }
        }
        // ------------------------
        // Draw the main character
        // ------------------------
        int DrawPositionY = CHAR_YOFFSET;
        // For heights 0 to 80 the character stays at CHAR_YOFFSET on screen. Below 0 or above 80
        // the sprite itself moves. For example, PositionYL 100 gives DrawPositionY 60 + 20 = 80.
        if ( PositionYL < 0 )
        {
            DrawPositionY += PositionYL;
        }
        if ( PositionYL > 80 )
        {
            DrawPositionY += PositionYL - 80;
        }
        // Dans ce niveau, l'image du personnage est montee un peu (Spec)
        int HackY = 5;
        // HackY lowers the sprite by 5 px on every level except the special one.
        if ( SPECIAL_LEVEL ) HackY = 0;
        Character_Sprites[Activity].setRefPixelPosition( CHAR_XOFFSET, SCREEN_HEIGHT
                - HEIGHT[Activity] - DrawPositionY + HackY );
        Character_Sprites[Activity].paint( g );

        Activity = OldActivity;
        falling = false;
    } // end DrawChar

    // /////////////////////////////////////////////////////////////////////////
    public void DrawLife( Graphics g )
    {
        // One heart is drawn per life, 10 px apart starting at (3, 3). The score is right-aligned
        // along the top edge.
        for ( int i = 0; i < Life; i++ )
        {
            g.drawImage( Heart, 3 + i * 10, 3, 0 );
        }

        g.setColor( 0xffffff );
        g.setFont( Font.getFont( Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM ) );

        String str = " " + SCORE;
        g.drawString( str, SCREEN_WIDTH, 0, Graphics.RIGHT | Graphics.TOP );
    }

    // /////////////////////////////////////////////////////////////////////////
    public void DrawBullet( Graphics g, long elapsedTime )
    {
        for ( int i = 0; i < bulletList.size(); ++i )
        {
            Bullet bullet = (Bullet) bulletList.elementAt( i );
            // Draw returns true when the bullet has passed its range or finished exploding, and
            // the bullet is then removed from the list.
            if ( bullet.Draw( g, PositionXL, PositionYL, elapsedTime ) ) bulletList.removeElementAt( i );
        }
    }

    // /////////////////////////////////////////////////////////////////////////
    public void CheckBullet( Vector indiceEnemy, Enemy enemyList[] )
    {
        for ( int i = 0; i < bulletList.size(); ++i )
        {
            Bullet bullet = (Bullet) bulletList.elementAt( i );

            // Each bullet that hits adds 10 points and plays the explosion sound when effects are
            // on.
            if ( bullet.HurtEnemy( indiceEnemy, enemyList ) )
            {
                try
                {
                    if ( PLAY_EFFECT ) plExplosion.start();
                }
                catch( Exception err )
                {}
                SCORE += 10;
            }
        }
    }

    // /////////////////////////////////////////////////////////////////////////
    public boolean Actuate( int key, int tile[][] )
    {
        // Returns true only when the character has fallen below LOSE_LEVEL, which loses the level.
        // Jump and melee animations run to their last frame before keys are read again. When
        // FallDown finds no ground, the fall is handled without reading keys.
        boolean Old_HoldAtLastFrame = HoldAtLastFrame;
        HoldAtLastFrame = false;

        // CHECK FALL DOWN
        // ================================
        if ( Activity == 3 )
        { // Still
            // jumping
            // ---------------------
            // Check jumping
            // ---------------------
            if ( PerformJump( tile ) ) return false;
            // The jump ends once the last frame of the sequence is reached.
            if ( 1 + Character_Sprites[Activity].getFrame() >= Character_Sprites[Activity].getFrameSequenceLength() )
                Activity = 0;
            return false;
        }
        else if ( Activity == 2 )
        { // Attack
            if ( 1 + Character_Sprites[Activity].getFrame() >= Character_Sprites[Activity].getFrameSequenceLength() )
                Activity = 0;
            return false;
        }
        else if ( FallDown( tile ) )
        {

            // A fall is held back while OnSlopeRight or OnSlopeLeft, called without updating,
            // reports a slope code in the facing direction.
            boolean NoSlopeFall = true;
            switch ( LookAt )
            {
                case 0:
                    if ( OnSlopeRight( tile, false ) != 0 ) NoSlopeFall = false;
                    break;
                case 1:
                    if ( OnSlopeLeft( tile, false ) != 0 ) NoSlopeFall = false;
                    break;
            }

            if ( NoSlopeFall )
            {
                // The character falls 2 px per tick. CheckDuringFall then scans down from OldY and
                // stops on any ground crossed on the way.
                PositionYL -= 2;

                CheckDuringFall( tile );
                OldY = PositionYL;
                // Falling past LOSE_LEVEL clamps the height to it and reports the loss.
                if ( PositionYL < LOSE_LEVEL )
                { // Lose when fall too
                    // much
                    PositionYL = LOSE_LEVEL;
                    return true;
                }
                falling = true;
                return false;
            }

        }

        OldY = PositionYL;

        // CHECK IF PRESSING KEY
        // ================================
        Activity = 0;
        // key is a bitmask, tested in the order jump, fire, action, right, left, so only one
        // action happens per tick.
        if ( ( key & KEY_UP ) != 0 )
        { // Jump processing
            Activity = 3;
            moveJump = false;
            // Holding right or left together with up makes a moving jump in that direction.
            if ( ( key & KEY_RIGHT ) != 0 )
            { // Right
                LookAt = 0;
                moveJump = true;
            }
            else if ( ( key & KEY_LEFT ) != 0 )
            { // Left
                LookAt = 1;
                moveJump = true;
            }
            // The jump restarts at frame 0 with no frame processed yet. The recursive Actuate with
            // no keys then enters the jump branch, so the first rise happens in this same tick.
            Character_Sprites[Activity].setFrame( 0 );
            lastFrame = -1;
            repeatNbr = 0;
            lastRepeat = -1;

            Actuate( 0, tile );
            return false;
        }
        else if ( ( key & KEY_FIRE ) != 0 )
        { // Shoot processing
            // This flag is set here, and the method returns early when it was already set, so
            // holding fire gives a single bullet. Fire must be released for a tick before the next
            // shot.
            HoldAtLastFrame = true;
            Activity = 4;

            Character_Sprites[Activity].setFrame( 0 );
            if ( Old_HoldAtLastFrame ) return false;

            // Spawn bullet in front of the gun
            int xPos = 0;
            // Spawn x is offset from PositionXL by +114 when facing right and by +45 when facing
            // left. y is PositionYL + 17, or + 22 on the special level.
            switch ( LookAt )
            {
                case 0:
                    xPos = PositionXL + 60 + 54;
                    break;
                case 1:
                    xPos = PositionXL + 60 - 15;
                    break;
            }
            int Delta = 0;
            if ( SPECIAL_LEVEL ) Delta = 5;
            bulletList.addElement( new Bullet( xPos, PositionYL + 17 + Delta, LookAt ) );
            try
            {
                if ( PLAY_EFFECT ) plGunShot.start();
            }
            catch( Exception err )
            {}
            return false;
        }
        else if ( ( key & KEY_ACTION ) != 0 )
        { // Melee attack processing
            Activity = 2;

            Character_Sprites[Activity].setFrame( 0 );
            return false;
        }
        else if ( ( key & KEY_RIGHT ) != 0 )
        { // Move To Right
            // Steps 4 px and clamps to bounds, then lets a slope code adjust the height. The step
            // is undone if a wall tile stands in front at head height.
            PositionXL += STEP_MOVE;
            StayIntoBounds();
            OnSlopeRight( tile, true );
            if ( BlockedFront( tile ) ) PositionXL -= STEP_MOVE;
            Activity = 1;
            LookAt = 0;
            return false;
        }
        else if ( ( key & KEY_LEFT ) != 0 )
        {
            // Move To Left
            PositionXL -= STEP_MOVE;
            StayIntoBounds();
            OnSlopeLeft( tile, true );
            if ( BlockedFront( tile ) ) PositionXL += STEP_MOVE;
            Activity = 1;
            LookAt = 1;
            return false;
        }

        return false;
    } // end Actuate

    // /////////////////////////////////////////////////////////////////////////
    public void StayIntoBounds()
    {
        // Keeps x within CHAR_XOFFSET and BOUND_XMAX.
        if ( PositionXL < CHAR_XOFFSET ) PositionXL = CHAR_XOFFSET;
        if ( PositionXL > BOUND_XMAX ) PositionXL = BOUND_XMAX;
    }

    // /////////////////////////////////////////////////////////////////////////
    public boolean PerformJump( int tile[][] )
    {
        // Returns true to skip the rest of the tick, and position changes happen once per
        // animation frame. Outside frames 2 and 4, a frame already seen is skipped through
        // lastFrame. On frames 2 and 4, lastRepeat is compared with the hold counter that DrawChar
        // advances.
        if ( Character_Sprites[Activity].getFrame() == 2
                || Character_Sprites[Activity].getFrame() == 4 )
        {
            if ( lastRepeat == repeatNbr ) return true; // Inhibate the current
            // loop
        }
        else
        {
            if ( lastFrame == Character_Sprites[Activity].getFrame() ) return true; // Inhibate
            // the
            // current
            // loop
            lastFrame = Character_Sprites[Activity].getFrame();
        }

        // Frames 0 and 1 each rise 6 px, up to a height of 205.
        if ( Character_Sprites[Activity].getFrame() < 2 )
        {
            PositionYL += 3 * STEP_MOVE / 2;
            if ( PositionYL > 205 )
                PositionYL = 205;
        }

        // Hold when jump up then down slowly
        if ( Character_Sprites[Activity].getFrame() == 2 )
        {
            // Frame 2 still rises, and it ends the jump at once if FallDown finds ground.
            PositionYL += 3 * STEP_MOVE / 2;
            if ( PositionYL > 205 )
                PositionYL = 205;
            if ( !FallDown( tile ) )
            {
                Activity = 0;
                return true; // Inhibate the current loop
            }
        }

        if ( Character_Sprites[Activity].getFrame() > 2 )
        {// Check crash on the roof
            // Later frames come down 6 px. CheckDuringFall stops on any ground crossed, and the
            // jump ends there.
            PositionYL -= 3 * STEP_MOVE / 2;

            if ( !CheckDuringFall( tile ) )
            {
                Activity = 0;
                return true; // Inhibate the current loop
            }
        }

        OldY = PositionYL;

        // ------------------------------------
        // Jumping ahead
        // ------------------------------------
        if ( moveJump )
        {
            // A moving jump also advances 4 px per processed frame. It stays within bounds, but
            // walls are not checked.
            if ( LookAt == 0 ) PositionXL += STEP_MOVE;
            if ( LookAt == 1 ) PositionXL -= STEP_MOVE;
            StayIntoBounds();
        }

        return false;
    } // end PerformJump

    // /////////////////////////////////////////////////////////////////////////
    public boolean FallDown( int tile[][] )
    { // Checks whether the char has ground below its feet
        // Returns true when there is no ground below, meaning the character should fall. Row
        // counts tiles from the top: PositionYL 0 gives Row = 15 - 60/20 = 12, and PositionYL 20
        // gives 11. Ground only counts when PositionYL is a multiple of TILE_HEIGHT, so heights in
        // between always fall.
        int Row = SCREEN_MAXTILEH - ( PositionYL + CHAR_YOFFSET ) / TILE_HEIGHT;

        if ( SPECIAL_LEVEL )
        {
            // On the special level, only tile codes 28 to 36 hold the character up, probed at two
            // columns inside its width.
            int RightColumn = ( PositionXL + WIDTH[Activity] - 15 ) / TILE_WIDTH;
            // 15 has been found by tuning
            if ( tile[RightColumn][Row] >= 28
                    && tile[RightColumn][Row] <= 36
                    && ( PositionYL % TILE_HEIGHT ) == 0 )
            {
                return false;
            }

            int LeftColumn = ( PositionXL + 17 ) / TILE_WIDTH;
            // 17 has been found by tuning
            if ( tile[LeftColumn][Row] >= 28
                    && tile[LeftColumn][Row] <= 36
                    && ( PositionYL % TILE_HEIGHT ) == 0 ) { return false; }
            return true;
        }

        // 20 has been found by tuning to avoid fall down when standing near an
        // empty block
        if( tile[( PositionXL + WIDTH[Activity] - 20 ) / TILE_WIDTH][Row] != 0 && ( PositionYL % TILE_HEIGHT ) == 0 )
        	return FallSlope( tile );
        // 20 has been found by tuning to avoid fall down when standing near an
        // empty block
        if ( tile[( PositionXL + 20 ) / TILE_WIDTH][Row] != 0 && ( PositionYL % TILE_HEIGHT ) == 0 )
            return FallSlope( tile );
        // On other levels, a nonzero tile under a probe 20 px inside either side counts as ground.
        // FallSlope then decides whether the character keeps falling or has its height adjusted.
        return true;
    } // end FallDown

    // /////////////////////////////////////////////////////////////////////////
    public boolean CheckDuringFall( int tile[][] )
    { // Walks pixel by pixel from the previous height down to the new one
        // Returns false at the first height where FallDown finds ground and leaves PositionYL
        // there. Otherwise it ends one pixel below the target: going from OldY 40 to 38, it checks
        // 40, 39 and 38 and leaves 37. OldY must hold the previous height when this is called.
        int OldPositionYL = PositionYL;
        PositionYL = OldY;
        while ( PositionYL >= OldPositionYL )
        {
            if ( FallDown( tile ) == false )
                return false;
            else
                PositionYL--;
        }
        return true;
    }

    // /////////////////////////////////////////////////////////////////////////
    public boolean BlockedFront( int tile[][] )
    { // Track the whole side of the char
        // Never blocked on the special level.
        if ( SPECIAL_LEVEL ) return false;
        // Row is taken at head height, position plus the current sheet's height. So only tiles
        // level with the head block movement, and only at tile-aligned heights.
        int Row = SCREEN_MAXTILEH
                - ( PositionYL + CHAR_YOFFSET + HEIGHT[Activity] ) / TILE_HEIGHT;

        // 15 has been found by tuning
        if ( tile[( PositionXL + WIDTH[Activity] - 15 ) / TILE_WIDTH][Row] != 0
                && ( PositionYL % TILE_HEIGHT ) == 0 )
        {
            return true;
        }
        // 17 has been found by tuning
        if ( tile[( PositionXL + 17 ) / TILE_WIDTH][Row] != 0
                && ( PositionYL % TILE_HEIGHT ) == 0 )
        {
            return true;
        }
        return false;
    }

    // RETURNS : 0:not on slope, 1:on right slope, 2:on left slope
    // Remark : This function also adjuts possition
    // /////////////////////////////////////////////////////////////////////////
    public int OnSlopeRight( int tile[][], boolean Update )
    {
        // Returns 1 for codes 9 or 10 under the middle or just left of x, raising the character by
        // TILE_HEIGHT / 10 = 2 px when Update is set. Returns 2 for codes 5, 12 or 13 under the
        // right edge, lowering it by 2 px.
        if ( SPECIAL_LEVEL ) return 0;
        int Row = SCREEN_MAXTILEH - ( PositionYL + CHAR_YOFFSET )/ TILE_HEIGHT; 
        int Middle = PositionXL / TILE_WIDTH;

        if ( tile[Middle][Row] == 9 || tile[Middle][Row] == 10 )
        {
            if ( Update ) PositionYL += TILE_HEIGHT / 10;
            return 1;
        }
        else
        {
            int LeftEdge = ( PositionXL - 1 ) / TILE_WIDTH;
            if ( tile[LeftEdge][Row] == 9 || tile[LeftEdge][Row] == 10 )
            {
                if ( Update ) PositionYL += TILE_HEIGHT / 10;
                return 1;
            }
            else
            { // Check if char walks on top block
                int RightEdge = ( PositionXL + WIDTH[Activity] ) / TILE_WIDTH;
                if ( tile[RightEdge][Row] == 5
                        || tile[RightEdge][Row] == 12
                        || tile[RightEdge][Row] == 13 )
                {
                    if ( Update ) PositionYL -= TILE_HEIGHT / 10;
                    return 2;
                }
            }
        }

        return 0;
    }// end OnSlopeRight()

    // /////////////////////////////////////////////////////////////////////////
    // 0:not on slope, 1:on right slope, 2:on left slope
    // /////////////////////////////////////////////////////////////////////////
    public int OnSlopeLeft( int tile[][], boolean Update )
    {
        if ( SPECIAL_LEVEL ) return 0;
        int Row = SCREEN_MAXTILEH - ( PositionYL + CHAR_YOFFSET )
                / TILE_HEIGHT; // Down walkable edge
        int Middle = PositionXL / TILE_WIDTH;

        // Returns 2 for codes 3, 9 or 10 under the middle, lowering by 2 px when Update is set.
        // Returns 1 for codes 11, 12 or 13 under the right edge, raising by 2 px.
        if ( tile[Middle][Row] == 3 || tile[Middle][Row] == 9 || tile[Middle][Row] == 10 )
        {
            if ( Update ) PositionYL -= TILE_HEIGHT / 10;
            return 2;
        }
        else
        {
            int RightEdge = ( PositionXL + WIDTH[Activity] ) / TILE_WIDTH;
            if ( tile[RightEdge][Row] == 11
                    || tile[RightEdge][Row] == 12
                    || tile[RightEdge][Row] == 13 )
            {
                if ( Update ) PositionYL += TILE_HEIGHT / 10;
                return 1;
            }
        }
        return 0;
    }// end OnSlopeLeft()

    // /////////////////////////////////////////////////////////////////////////
    public boolean FallSlope( int tile[][] )
    {
        // FallDown calls this once a probe has found a nonzero tile, and true means keep falling.
        // Some pairs of codes at the two edges decide the result at once. Others lower PositionYL
        // by an amount that depends on x within the tile, and the result is then false.
        if ( SPECIAL_LEVEL ) return false;

        int Row = SCREEN_MAXTILEH - ( PositionYL + CHAR_YOFFSET ) / TILE_HEIGHT;
        int RightEdge = ( PositionXL + WIDTH[Activity] ) / TILE_WIDTH;
        int LeftEdge = PositionXL / TILE_WIDTH;
        int OffSet = 0;
        if ( tile[RightEdge][Row] == 2 || tile[RightEdge][Row] == 3 ) return true;
        if ( tile[RightEdge][Row] == 0 && tile[LeftEdge][Row] == 3 ) return false;
        if ( tile[RightEdge][Row] == 4 && tile[LeftEdge][Row] == 3 ) return false;
        if ( tile[RightEdge][Row] == 4 && tile[LeftEdge][Row] == 2 ) return false;

        if ( tile[LeftEdge][Row] == 2 )
        {
            // Operator precedence gives TILE_WIDTH - ((PositionXL % TILE_WIDTH) / 2) - 1. At
            // PositionXL 70 this is 20 - 5 - 1 = 14 px.
            OffSet = TILE_WIDTH - PositionXL % TILE_WIDTH / 2;
            OffSet--;
            PositionYL -= OffSet;
        }
        if ( tile[LeftEdge][Row] == 3 )
        {
            // This is the same with half a tile: at PositionXL 70 it gives 10 - 5 - 1 = 4 px.
            OffSet = TILE_WIDTH / 2 - PositionXL % TILE_WIDTH / 2;
            OffSet--;
            PositionYL -= OffSet;
        }
        if ( tile[LeftEdge][Row] == 6 ) return true;

        if ( tile[LeftEdge][Row] == 5 )
        {
            OffSet = TILE_WIDTH / 2 - PositionXL % TILE_WIDTH / 2;
            OffSet--;
            PositionYL -= OffSet;
        }
        if ( tile[RightEdge][Row] == 6 )
        {
            OffSet = TILE_WIDTH - PositionXL % TILE_WIDTH / 2;
            OffSet--;
            PositionYL -= OffSet;
        }
        return false;
    }

} // end class Character
