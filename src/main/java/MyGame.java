/*
 * Runs a scrolling platform game on a MIDP GameCanvas, and keeps its settings and progress in
 * record 1 of the "saved_data" record store: two booleans (music, effects) followed by three ints
 * (continue level, best score, saved score). DrawMenu is the top-level loop; it calls LaunchGame,
 * which loads a level with initGame, runs the frame loop in StartGame, and then saves, retries or
 * advances according to the result code StartGame returns. The key callbacks set and clear bits in
 * the volatile KEY_STATE. The menu, the pause and result screens and the game loop poll those
 * bits, and clear them to use up a press. Each modal screen draws one image and spins until a
 * matching bit appears.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

public class MyGame extends GameCanvas implements KeyValue, CommonValue, CommandListener {

    /**
     * Owning MIDlet; stored here but not read anywhere in this class.
     */
    private MIDletEntry hdl_myApp;
    /**
     * Off-screen buffer from getGraphics(); nothing reaches the display until flushGraphics() is
     * called.
     */
    private Graphics m_renderGraph; // for rendering
    /**
     * Time stamp of the last frame; StartGame renders only when more than 30 ms have passed since
     * it.
     */
    private long m_TimeCounter;

    private boolean m_ContinueGaming;
    private Character MainCharacter;
    private Ground GroundLayer;
    private Enemy[] Enemy_LIST;
    /**
     * While true, the character blinks and is drawn only on some frames; CheckColision sets it
     * after each hit.
     */
    private boolean RespawnTime; // blinking time after being hit
    /**
     * Milliseconds built up toward the next blink step; it is reset to 0 whenever it reaches 35.
     */
    private long RespawnCounter; // spawn counter
    /**
     * Blink phase counter: even values draw the character and odd values hide it, and blinking
     * stops once it reaches 10.
     */
    private byte LastForm;
    private int FontHeight;
    /**
     * Rebuilt by DrawEnemy every frame; CheckBullet and CheckColision walk it, so DrawEnemy must
     * run before both.
     */
    private Vector indexVector; // indexes of the enemies to check
    /**
     * HeartCome objects still animating; DrawComingHP turns each one into a type 2 Tree when its
     * Draw reports it is finished.
     */
    private Vector HPComing;
    /**
     * Tile grid indexed [column][row], filled by initGame from the level file's digits.
     */
    private int[][] MapData;

    private Command ok = new Command ("Pause", Command.OK, 1);
    private Image m_GameBackground; // Game background image.

    /**
     * Written by keyPressed/keyReleased on the event thread and read by the busy loops on the game
     * thread, hence volatile.
     */
    private volatile int KEY_STATE;
    /**
     * Enemy count read from the level file as a single digit, so it lies between 0 and 9 for
     * well-formed files.
     */
    private int ENEMY_NBR;
    private boolean PLAY_MUSIC;
    private boolean PLAY_EFFECT;
    private int CONTINUE_LEVEL;
    private int MAX_SCORE;
    private int SAVED_SCORE;
    private Player player;
    /**
     * Set by commandAction; the game loop checks it once per frame to open the pause screen.
     */
    private boolean OK_pressed = false;
    //images
    Image imgCredit;

    //---------------------------------------------//
    // Constructor
    public MyGame(MIDletEntry hdl_myApp) {
        // false keeps the normal key events, so keyPressed/keyReleased are called and maintain
        // KEY_STATE.
        super(false);
        this.hdl_myApp = hdl_myApp;

        this.setCommandListener (this);
        this.addCommand(ok);

        this.setFullScreenMode(true);
        m_renderGraph = getGraphics();
        // Cached height of the default font; the menu and options screens space their lines by it.
        FontHeight = m_renderGraph.getFont().getHeight();

        MainCharacter = new Character();
        KEY_STATE = 0;

        RecordStore RS = null;

        // Defaults used when the store cannot be read; with a record count other than 0 or 1,
        // these values (continue level 0) stay in effect.
        boolean GMUS = true;
        boolean GEFF = true;
        int CLVL = 0;
        int MSCR = 0;
        int SSCR = 0;
        int recNumbers = 0;

        try
        {
            imgCredit = Image.createImage("/credits.png");

            // true creates the store on first run, so the zero-record branch below can seed it.
            RS = RecordStore.openRecordStore ("saved_data", true);

            recNumbers = RS.getNumRecords();
        }
        catch (Exception e)
        {
        }

        // First run: write a default record (music on, effects on, level 1, best 0, saved 0) and
        // mirror those values into the locals.
        if (recNumbers == 0)
        {
            ByteArrayOutputStream bOS = new ByteArrayOutputStream();
            DataOutputStream dOS = new DataOutputStream (bOS);
            
            try
            {
                dOS.writeBoolean (true);
                dOS.writeBoolean (true);
                dOS.writeInt (1);
                dOS.writeInt (0);
                dOS.writeInt (0);
                GMUS = true;
                GEFF = true;
                CLVL = 1;
                MSCR = 0;
                SSCR = 0;
            }
            catch (Exception e)
            {
            }
            
            byte bts[] = bOS.toByteArray();

            try
            {
                // addRecord on an empty store yields record ID 1, which every later
                // setRecord/getRecord call uses.
                RS.addRecord (bts, 0, bts.length);
            }
            catch (Exception er)
            {
                //nothing is required here
            }
        }
        else if (recNumbers == 1)
        {
            try
            {
                // Fields are read back in the exact order SaveData and Option write them; changing
                // either side breaks the other.
                ByteArrayInputStream bIS = new ByteArrayInputStream (RS.getRecord (1));

                DataInputStream dIS = new DataInputStream (bIS);

                GMUS = dIS.readBoolean();
                GEFF = dIS.readBoolean();
                CLVL = dIS.readInt();
                MSCR = dIS.readInt();
                SSCR = dIS.readInt();
            }
            catch (Exception OE)
            {
            }
        }
        
        PLAY_MUSIC = GMUS;
        PLAY_EFFECT = GEFF;
        CONTINUE_LEVEL = CLVL;
        MAX_SCORE = MSCR;
        SAVED_SCORE = SSCR;

        try
        {
            RS.closeRecordStore();
        }
        catch (Exception o)
        {
        }
    }

    /**
     * Plays one level and then acts on StartGame's result: 1 shows game over, 2 saves progress, 3
     * just returns, 4 saves and starts the next level recursively with the current score.
     */
    public void LaunchGame (int nextid , int start_score)
    {
        int DONE = StartGame (nextid , start_score);

        try
        {
            // The player is stopped and closed after every level; initGame creates a new one on
            // the next call.
            player.stop();
            player.close();
        }
        catch (Exception R)
        {
        }
        
        switch (DONE)
        {
            case 1: // lost the level
            {
                Image GameOver = null;

                try
                {
                    GameOver = Image.createImage ("/gameover.png");
                }
                catch (Exception OE)
                {
                }

                m_renderGraph.drawImage (GameOver, 88, 110, Graphics.VCENTER | Graphics.HCENTER);

                flushGraphics();

                boolean F = true;
                // Cleared so a key still held from gameplay cannot dismiss the game-over screen at
                // once.
                KEY_STATE = 0;

                while (F)
                {
                    // ACTION retries the same level with the score it started with; DOWN returns
                    // to the menu.
                    if ((KEY_STATE & KEY_ACTION) != 0)
                    {
                        F = false;

                        LaunchGame (nextid , start_score);
                    }

                    if ((KEY_STATE & KEY_DOWN) != 0)
                    {
                        F = false;
                    }
                }
                
                break;
            }

            case 2: // won the level
            {
                // Stores nextid + 1 as the continue level, so CONTINUE in the menu resumes at the
                // following level.
                SaveData (nextid + 1);

                KEY_STATE = 0;
                break;
            }

            case 3: // won the game or back to the menu
            {
                KEY_STATE = 0;
                break;
            }

            case 4: // won the level and go on
            {
                SaveData (nextid + 1);

                // Carries the current score into the next level; initGame passes it on to
                // MainCharacter.init.
                LaunchGame (nextid + 1 , MainCharacter.SCORE);
            }
        }
    }

    /**
     * Raises MAX_SCORE when the current score beats it, records the score and level, and rewrites
     * record 1 in the same field order the constructor reads.
     */
    private void SaveData (int Level)
    {
        if (MainCharacter.SCORE > MAX_SCORE)
        {
            MAX_SCORE = MainCharacter.SCORE;
        }
        
        SAVED_SCORE = MainCharacter.SCORE;
        CONTINUE_LEVEL = Level;

        try
        {
            RecordStore RS = RecordStore.openRecordStore ("saved_data", true);

            ByteArrayOutputStream bOS = new ByteArrayOutputStream();

            DataOutputStream dOS = new DataOutputStream (bOS);

            dOS.writeBoolean (PLAY_MUSIC);
            dOS.writeBoolean (PLAY_EFFECT);
            dOS.writeInt (CONTINUE_LEVEL);
            dOS.writeInt (MAX_SCORE);
            dOS.writeInt (SAVED_SCORE);

            byte bts[] = bOS.toByteArray();
            RS.setRecord (1, bts, 0, bts.length);
        }
        catch (Exception e)
        {
        }
    }
    
    /**
     * Loads the level and runs frames until one ends the game. Returns 1 for a loss, 2 for a won
     * level left at the finish screen, 3 for quitting from pause or finishing level 7, and 4 for
     * moving on to the next level.
     */
    public int StartGame (int nextid , int start_score)
    {
        KEY_STATE = 0;
        
        int DONE = 0;
        
        initGame (nextid , start_score);

        try
        {
            // -1 loops the MIDI endlessly; rewinding to 0 restarts the track from the beginning
            // for each level.
            player.setLoopCount (-1);
            player.setMediaTime (0L);
        }
        catch (Exception e){}

        try
        {
            if (PLAY_MUSIC)
                player.start();
        }
        catch (Exception OE)
        {
        }

        m_ContinueGaming = true;
        m_TimeCounter = System.currentTimeMillis();
        OK_pressed = false;
        // Game Loop
        while (m_ContinueGaming)
        {
            long currentTick = System.currentTimeMillis() ;
            long tick_counter = currentTick - m_TimeCounter ;

            // Frames run only when more than 30 ms have passed; otherwise the loop spins, which
            // caps the rate at roughly 32 frames per second.
            if (tick_counter > 30)
            {
                m_renderGraph.setColor (0);
                m_renderGraph.fillRect (0 , 0, SCREEN_WIDTH , SCREEN_HEIGHT);

                // A true result ends the game as a loss, but the loop has no break here, so the
                // rest of this frame is still drawn.
                if (MainCharacter.Actuate (KEY_STATE , MapData))
                {
                    DONE = 1;
                    m_ContinueGaming = false;
                }

                // Level 7 is treated as the last one: it shows the outro and returns 3 instead of
                // offering the next level.
                if (MainCharacter.Win())
                {
                    if (nextid != 7)
                    {
                        // The finish screen returns true for ACTION (go on, DONE 4) and false for
                        // DOWN (save and return, DONE 2).
                        if (FinishLevel())
                        {
                            DONE = 4;
                            m_ContinueGaming = false;
                            break;
                        }

                        DONE = 2;
                        m_ContinueGaming = false;
                        break;
                    }
                    else if (nextid == 7)
                    {
                        DrawOutro();
                        DONE = 3;
                        m_ContinueGaming = false;
                        break;
                    }
                }

                // Drawing order sets the layering: background, ground tiles, enemies, character,
                // bullets, then the life display and hearts on top.
                DrawBackground();
                GroundLayer.DrawPart (m_renderGraph , MapData , MainCharacter.PositionXL , MainCharacter.PositionYL);
                DrawEnemy (tick_counter);

                // Blink after a hit: each time 35 ms build up, LastForm goes up by one and only
                // even phases draw. Frames that fall between steps draw no character, and the
                // blink ends after ten steps.
                if (RespawnTime)
                {
                    RespawnCounter += tick_counter;

                    if (RespawnCounter >= 35)
                    {
                        switch (LastForm % 2)
                        {
                            case 0:
                            {
                                LastForm ++;
                                MainCharacter.DrawChar (m_renderGraph , tick_counter , MapData);
                                break;
                            }

                            case 1:
                            {
                                LastForm ++;
                                break;
                            }
                        }
                        
                        if (LastForm >= 10)
                        {
                            RespawnTime = false;
                        }
                        
                        RespawnCounter = 0;
                    }
                }
                else
                {
                    MainCharacter.DrawChar (m_renderGraph , tick_counter , MapData);
                }

                MainCharacter.DrawBullet (m_renderGraph , tick_counter);
                // Uses the indexVector that DrawEnemy built earlier in this frame.
                MainCharacter.CheckBullet (indexVector , Enemy_LIST);

                // A hit that takes the last life ends the game as a loss.
                if (CheckColision())
                {
                    DONE = 1;
                    m_ContinueGaming = false;
                }
                
                CheckLife();
                MainCharacter.DrawLife (m_renderGraph);
                DrawComingHP (tick_counter);
                flushGraphics();

                if (OK_pressed)
                {
                    OK_pressed = false;

                    // true means the player chose to quit from the pause screen (DOWN); otherwise
                    // the music restarts if enabled.
                    if (Game_Pause())
                    {
                        DONE = 3;
                        m_ContinueGaming = false;
                        break;
                    }

                    try
                    {
                        if (PLAY_MUSIC)
                            player.start();
                    }
                    catch (Exception e)
                    {
                    }

                    // Drops the ACTION that closed the pause screen so it does not carry into
                    // gameplay.
                    KEY_STATE = 0; 
                }

                OK_pressed = false;
                // Taken after drawing and any pause, so the next frame's tick_counter counts only
                // time since this frame ended.
                m_TimeCounter = System.currentTimeMillis();
            }
        }
        
        return DONE;
    }
    
    /**
     * Overlays the level-finished image on the last frame, stops the music, and spins until DOWN
     * (false) or ACTION (true).
     */
    public boolean FinishLevel()
    {
        Image FinishImg = null;

         try
        {
            FinishImg = Image.createImage ("/finishedlevel.png");
            player.stop();
        }
        catch (Exception OE)
        {
        }

        m_renderGraph.drawImage (FinishImg, 88, 110, Graphics.VCENTER | Graphics.HCENTER);
        flushGraphics();

        boolean F = true;
        KEY_STATE = 0;

        while (F)
        {
            if ((KEY_STATE & KEY_DOWN) != 0)
                return false;

            if ((KEY_STATE & KEY_ACTION) != 0)
                return true;
        }
        
        return false;
    }
    
    /**
     * Shows the title image on a black screen and waits until any key bit is set, then clears the
     * state so that press does not reach the menu.
     */
    public void DrawIntro()
    {
        Image IntroImg = null;

        try
        {
            IntroImg = Image.createImage ("/titlescreen.png");
            player.stop();
        }
        catch (Exception OE)
        {
        }

        m_renderGraph.setColor (0);
        m_renderGraph.fillRect (0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        m_renderGraph.drawImage (IntroImg, 88, 110, Graphics.VCENTER | Graphics.HCENTER);
        flushGraphics();

        boolean F = true;
        KEY_STATE = 0;

        while (F)
        {
            if (KEY_STATE != 0)
            {
                F = false;
            }
        }
        KEY_STATE = 0;
    }
    
    /**
     * Shows the ending image and waits for any key; KEY_STATE is not cleared afterwards, and
     * LaunchGame's case 3 does that.
     */
    public void DrawOutro()
    {
        Image OutroImg = null;

        try
        {
            OutroImg = Image.createImage ("/end.png");
            player.stop();
        }
        catch (Exception OE)
        {
        }

        m_renderGraph.setColor (0);
        m_renderGraph.fillRect (0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        m_renderGraph.drawImage (OutroImg, 88, 110, Graphics.VCENTER | Graphics.HCENTER);
        flushGraphics();

        boolean F = true;

        KEY_STATE = 0;

        while (F)
        {
            if (KEY_STATE != 0)
            {
                F = false;
            }
        }
    }

    /**
     * Overlays the pause image and stops the music; returns true for DOWN (quit to menu) and false
     * for ACTION (resume).
     */
    public boolean Game_Pause()
    {
        Image PauseImg = null;

        try
        {
            PauseImg = Image.createImage ("/pause_notice.png");
            player.stop();
        }
        catch (Exception OE)
        {
        }

        m_renderGraph.drawImage (PauseImg, 88, 110, Graphics.VCENTER | Graphics.HCENTER);
        flushGraphics();

        boolean F = true;
        KEY_STATE = 0;

        while (F)
        {
            if ((KEY_STATE & KEY_DOWN) != 0)
            {
                return true;
            }

            if ((KEY_STATE & KEY_ACTION) != 0)
            {
                return false;
            }
        }

        return false;
    }

    /**
     * Resets the blink state, parses "/level<n>.txt" as single ASCII digits, builds the map,
     * enemies, ground and trees, then loads the background image and picks a music track.
     */
    public void initGame (int next_level , int start_score)
    {
        RespawnTime = false;
        RespawnCounter = 0;
        LastForm = 0;

        String Path = "/level" + next_level + ".txt";
        InputStream is = getClass().getResourceAsStream (Path);

        int temporary = -1;
        int BACK = 0 , COL = 0;

        try
        {
            // First byte selects the background; the next four digits are summed (not read as a
            // decimal number) to give the column count, e.g. "0","9","9","2" gives 20 columns.
            BACK = (is.read() - '0');
            int C11 = (is.read() -  '0');
            int C12 = (is.read() -  '0');
            int C13 = (is.read() -  '0');
            int C14 = (is.read() -  '0');
            COL = C11 + C12 + C13 +C14;

            // 20 extra columns beyond the level width are allocated; they stay 0 because only the
            // first COL columns are filled.
            MapData = new int[COL + 20][SCREEN_MAXTILEH];
            boolean ISUNDER = false;

            // Background 2 is the only value that sets the flag passed to MainCharacter.init.
            if (BACK == 2)
            {
                ISUNDER = true;

            }

            
            // COL * TILE_WIDTH - SCREEN_WIDTH is the level's pixel width minus one screen, the
            // same x at which the final tree is placed.
            MainCharacter.init (COL * TILE_WIDTH - SCREEN_WIDTH , ISUNDER , PLAY_EFFECT , start_score);

            for (int j = 0; j < SCREEN_MAXTILEH; j++)
            {
                // Each map row is preceded by two separator bytes, then COL digits, one per tile.
                temporary = is.read(); temporary = is.read(); //reading row between

                for (int i = 0; i < COL; i++)
                {
                    temporary = is.read();
                    MapData[i][j] = (temporary - '0');
                }
            }

            temporary = is.read(); temporary = is.read(); //reading row between
            //reading Enemies
            ENEMY_NBR = (is.read() - '0');

            Enemy_LIST = new Enemy[ENEMY_NBR];

            for (int i = 0; i < ENEMY_NBR; i++)
            {
                temporary = is.read();
                C11 = (temporary - '0');

                temporary = is.read();
                C12 = (temporary - '0');

                temporary = is.read();
                C13 = (temporary - '0');
                
                temporary = is.read();
                C14 = (temporary - '0');
                // Bounds are converted from tiles to pixels; e.g. digits 1,2,0,0 sum to 3 tiles,
                // giving 3 * TILE_WIDTH.
                int Xmin = (C11 + C12 + C13 + C14) * TILE_WIDTH;

                temporary = is.read();
                C11 = (temporary -  '0');

                temporary = is.read();
                C12 = (temporary -  '0');

                temporary = is.read();
                C13 = (temporary -  '0');

                temporary = is.read();
                C14 = (temporary -  '0');
                int Xmax = (C11 + C12 + C13 + C14) * TILE_WIDTH;

                temporary = is.read();
                int Height = (temporary - '0');

                Height = Height * TILE_HEIGHT;

                temporary = is.read();
                int form = (temporary - '0');

                Enemy_LIST[i] = new Enemy (form , Xmin , Xmax , Height);
            }

            temporary = is.read(); temporary = is.read(); //reading row between
            //reading ground and trees
            GroundLayer = new Ground (BACK);

            // Tree count is one digit; each tree is four summed digits for its column, one digit
            // for its row and one for its type.
            temporary = is.read();
            int num_tree = (temporary - '0');

            for (int i = 0; i < num_tree; i++)
            {
                temporary = is.read();
                C11 = (temporary - '0');

                temporary = is.read();
                C12 = (temporary - '0');

                temporary = is.read();
                C13 = (temporary - '0');

                temporary = is.read();
                C14 = (temporary - '0');
                int X = (C11 + C12 + C13 +C14) * TILE_WIDTH;

                temporary = is.read();
                C11 = (temporary -  '0');
                int Y = C11 * TILE_HEIGHT;

                temporary = is.read();
                int T = (temporary - '0');

                GroundLayer.TreeList.addElement (new Tree (X , Y , T));
            }

            //adding last Tree to show in the end
            GroundLayer.TreeList.addElement (new Tree (COL * TILE_WIDTH - SCREEN_WIDTH , 0, 3));
        }
        catch (Exception e)
        {
        }

        try
        {
            // Loaded outside the parse try, so it runs even if parsing stopped early; BACK stays 0
            // if the first read failed.
            m_GameBackground = Image.createImage ("/background_" + BACK + ".png");
        }
        catch (Exception OE)
        {
        }

        //init HPComing vector
        HPComing = new Vector();

        //init music player
        try
        {
            // nextInt() % 2 is -1, 0 or 1, so abs(...) + 1 picks track 1 or 2.
            int music_num = Math.abs (new Random().nextInt() % 2) + 1;

            String path = "/music_" + music_num + ".mid";
            player = Manager.createPlayer (getClass().getResourceAsStream (path), "audio/midi");
        }
        catch (Exception e){}
    }

    /**
     * Advances each pending heart; when Draw returns true, a type 2 Tree is left at the heart's
     * position, where CheckLife can pick it up.
     */
    public void DrawComingHP (long tick)
    {
        for (int i = 0; i < HPComing.size(); i++)
        {
            if (((HeartCome) HPComing.elementAt (i)).Draw (tick , m_renderGraph , MainCharacter.PositionXL , MainCharacter.PositionYL))
            {
                int X = ((HeartCome) HPComing.elementAt (i)).X;
                int Y = ((HeartCome) HPComing.elementAt (i)).Y;

                GroundLayer.TreeList.addElement (new Tree (X , Y , 2));
                // Removing index i shifts later hearts down by one slot while the loop still moves
                // on to i + 1.
                HPComing.removeElementAt (i);
            }
        }
    }

    /**
     * Tiles the background horizontally so it scrolls with the character's x. Java's % keeps the
     * sign of the dividend, so for x ≥ 0 the start lies in (-BACKGROUND_W, 0]. With a width of 100
     * and x 250, tiles go at -50, 50, 150 and so on until SCREEN_WIDTH.
     */
    public void DrawBackground()
    {
        int I_POS = -MainCharacter.PositionXL % BACKGROUND_W;
        int J_POS = MainCharacter.PositionYL;

        // The vertical offset follows the character's y clamped to 0..80, so the image is drawn
        // between 80 px above the top and flush with it.
        if (J_POS < 0)
        {
            J_POS = 0;
        }

        if (J_POS > 80)
        {
            J_POS = 80;
        }

        while (I_POS < SCREEN_WIDTH)
        {
            m_renderGraph.drawImage (m_GameBackground , I_POS , J_POS - 80 , Graphics.TOP | Graphics.LEFT);

            I_POS += BACKGROUND_W;
        }
    }

    public void DrawEnemy (long tick)
    {
        // A new Vector each frame, holding the index of every enemy as an Integer.
        indexVector = new Vector();
        
        // dead enemies are listed and drawn too; collision checks skip them
        for (int i = 0; i < ENEMY_NBR; i++)
        {
            indexVector.addElement (new Integer (i));
            Enemy_LIST[i].DrawChar (m_renderGraph , tick , MainCharacter.PositionXL , MainCharacter.PositionYL);
        }
    }
    
    /**
     * Tests the character's current sprite against each listed enemy with pixel-level collision;
     * returns true only when a hit costs the last life.
     */
    public boolean CheckColision()
    {
        Integer P;
        
        for (int i = 0; i < indexVector.size(); i++)
        {
            P = (Integer) indexVector.elementAt (i);
            
            if (MainCharacter.Character_Sprites[MainCharacter.Activity].collidesWith (Enemy_LIST[P.intValue()].Enemy_Sprite , true))
            {
                // Falling or dead enemies neither hurt the character nor take damage.
                if (Enemy_LIST[P.intValue()].Falling || Enemy_LIST[P.intValue()].Dead)
                {
                    continue;
                }
                else
                {
                    // In activity 2 the contact damages the enemy: +20 score when LifeDown reports
                    // it dead, and a heart spawns 10 px below its position when kill() returns
                    // true.
                    if (MainCharacter.Activity == 2)
                    {
                        Enemy_LIST[P.intValue()].HalfTurn (MainCharacter.LookAt);

                        if (Enemy_LIST[P.intValue()].LifeDown())
                        {
                            MainCharacter.SCORE += 20;
                            //Check for spawning a tree with a HP on it
                            if (Enemy_LIST[P.intValue()].kill())
                            {
                                HPComing.addElement (new HeartCome (Enemy_LIST[P.intValue()].PositionXL , Enemy_LIST[P.intValue()].PositionYL + 10));
                            }
                        }
                    }
                    else
                    {
                        Enemy_LIST[P.intValue()].HalfTurn (MainCharacter.LookAt);
                        // Clears held keys so movement does not continue straight after the hit.
                        KEY_STATE = 0;

                        if (MainCharacter.LifeDown())
                        {
                            return true;
                        }

                        // Knocks the character back 4 px; from activity 3 it also drops to
                        // activity 0 and moves 15 px further back.
                        MainCharacter.PositionXL -= 4;

                        if (MainCharacter.Activity == 3)
                        {
                            MainCharacter.Activity = 0;
                            MainCharacter.PositionXL -= 15;
                        }

                        // Starts the blink; LastForm 0 means the first step draws the character.
                        RespawnTime = true;
                        LastForm = 0;
                        RespawnCounter = 0;
                    }
                }
            }
        }
        
        return false;
    }
    
    /**
     * Picks up type 2 trees whose x lies within 40 px to the right of the character and whose y +
     * 8 is above 60 px below the character's y; each one taken removes the tree and adds a life.
     * E.g. with the character at x 100, trees at x 100 to 140 qualify.
     */
    public void CheckLife()
    {
        for (int i = 0; i < GroundLayer.TreeList.size(); i++)
        {
            if (((Tree) GroundLayer.TreeList.elementAt (i)).T == 2)
            {
                if ((((Tree) GroundLayer.TreeList.elementAt (i)).X >= MainCharacter.PositionXL)
                            && (((Tree) GroundLayer.TreeList.elementAt (i)).X <= (MainCharacter.PositionXL + 40)))
                {
                    if ((((Tree) GroundLayer.TreeList.elementAt (i)).Y + 8) < (60 + MainCharacter.PositionYL))
                    {
                        GroundLayer.TreeList.removeElementAt (i);
                        MainCharacter.LifeUp();
                    }
                }
            }
        }
    }
    
    // Draw the main menu
    public void DrawMenu()
    {
        // Loaded once, then redrawn every pass; music is stopped when entering the menu.
        Image MIMG = null;

        try
        {
            MIMG = Image.createImage ("/menu.png");
            player.stop();
        }
        catch (Exception OE)
        {
        }

        boolean EXITFLAG = false;

        int CHOICE = 1;

        while (EXITFLAG == false)
        {
            // UP/DOWN move the choice once per press because KEY_STATE is cleared right after; the
            // choice is then clamped to 1..5.
            if ((KEY_STATE & KEY_UP) != 0)
            {
                CHOICE--;
                KEY_STATE = 0;
            }
            else if ((KEY_STATE & KEY_DOWN) != 0)
            {
                CHOICE++;
                KEY_STATE = 0;
            }

            if (CHOICE < 1)
                CHOICE = 1;

            if (CHOICE > 5)
                CHOICE = 5;

            if ((KEY_STATE & KEY_ACTION) != 0)
            {
                switch (CHOICE)
                {
                    case 1:
                    {
                        // NEW always starts level 1 with score 0; CONTINUE uses the level and
                        // score saved by SaveData.
                        LaunchGame (1 , 0);
                        break;
                    }

                    case 2:
                    {
                        LaunchGame (CONTINUE_LEVEL , SAVED_SCORE);
                        break;
                    }

                    case 3:
                    {
                        Option();
                        // Clears the ACTION that closed the sub-screen so the menu does not fire
                        // the same choice again.
                        KEY_STATE = 0;
                        break;
                    }
                    
                    case 4:
                    {
                        Credit();
                        KEY_STATE = 0;
                        break;
                    }

                    case 5:
                    {
                        EXITFLAG = true;
                        break;
                    }
                }
            }
            
            m_renderGraph.setColor (0xffffff);

            m_renderGraph.fillRect (0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
            m_renderGraph.drawImage (MIMG, 88, 110, Graphics.VCENTER | Graphics.HCENTER);

            // Selected entry is red (0xff0000), the others black; rows are one font height apart
            // starting at y 60.
            Font F = Font.getFont (Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
            m_renderGraph.setFont (F);

            int TOP_Y = 60;
            //Start Option
            m_renderGraph.setColor (0);
            if (CHOICE == 1)
                m_renderGraph.setColor (0xff0000);

            m_renderGraph.drawString ("NEW", 88, TOP_Y, Graphics.HCENTER | Graphics.TOP );
            m_renderGraph.setColor (0);

            if (CHOICE == 2)
                m_renderGraph.setColor (0xff0000);

            m_renderGraph.drawString ("CONTINUE", 88, TOP_Y + 1 * FontHeight, Graphics.HCENTER | Graphics.TOP );
            m_renderGraph.setColor (0);

            if (CHOICE == 3)
                m_renderGraph.setColor (0xff0000);

            m_renderGraph.drawString ("OPTIONS", 88, TOP_Y + 2 * FontHeight, Graphics.HCENTER | Graphics.TOP );
            m_renderGraph.setColor (0);

            if (CHOICE == 4)
                m_renderGraph.setColor (0xff0000);

            m_renderGraph.drawString ("CREDITS", 88, TOP_Y + 3 * FontHeight, Graphics.HCENTER | Graphics.TOP );
            m_renderGraph.setColor (0);

            if (CHOICE == 5)
                m_renderGraph.setColor (0xff0000);

            m_renderGraph.drawString ("QUIT", 88, TOP_Y + 4 * FontHeight, Graphics.HCENTER | Graphics.TOP );
            m_renderGraph.setColor (0);

            //end Options

            m_renderGraph.drawString ("BEST SCORE : " + MAX_SCORE, 88, TOP_Y + 6 * FontHeight , Graphics.HCENTER | Graphics.TOP );
            flushGraphics();
        }
    }

    /**
     * Redraws the credits image each pass until ACTION is set; the caller clears KEY_STATE
     * afterwards.
     */
    public void Credit()
    {
        boolean F = true;
        KEY_STATE = 0;
        
        while (F)
        {
            m_renderGraph.setColor (0xffffff);
            m_renderGraph.fillRect (0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
            m_renderGraph.setColor (0);

            m_renderGraph.drawImage (imgCredit, 0, 0, Graphics.TOP | Graphics.LEFT );

            flushGraphics();

            if ((KEY_STATE & KEY_ACTION) != 0)
            {
                F = false;
            }
        }
    }
    
    // Draw Option here
    public void Option()
    {
        // OPT picks the row: 1 music, 2 sound effects, 3 OK. LEFT or RIGHT toggles the selected
        // setting, and ACTION on OK writes all five saved fields to record 1 and leaves.
        boolean F = true;
        KEY_STATE = 0;
        int OPT = 1;
        
        while (F)
        {
            String SMUSIC = "";
            String SEFFEC = "";

            m_renderGraph.setColor (0xffffff);
            m_renderGraph.fillRect (0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
            
            m_renderGraph.setColor (0);

            if (PLAY_MUSIC)
            {
                SMUSIC = "MUSIC : YES";
            }
            else
            {
                SMUSIC = "MUSIC : NO";
            }

            if (PLAY_EFFECT)
            {
                SEFFEC = "SOUND EFFECT : YES";
            }
            else
            {
                SEFFEC = "SOUND EFFECT : NO";
            }

            int TOP_Y = 20;
            
            //Start Option
            if (OPT == 1)
            {
                m_renderGraph.setColor (0xff0000);
            }
            m_renderGraph.drawString (SMUSIC, 88, TOP_Y + 0 * FontHeight, Graphics.HCENTER | Graphics.TOP );
            m_renderGraph.setColor (0);

            if (OPT == 2)
            {
                m_renderGraph.setColor (0xff0000);
            }
            m_renderGraph.drawString (SEFFEC, 88, TOP_Y + 1 * FontHeight, Graphics.HCENTER | Graphics.TOP );
            m_renderGraph.setColor (0);

            if (OPT == 3)
            {
                m_renderGraph.setColor (0xff0000);
            }
            // OK sits four rows down, leaving a gap below the two settings.
            m_renderGraph.drawString ("OK", 88, TOP_Y + 4 * FontHeight, Graphics.HCENTER | Graphics.TOP );
            m_renderGraph.setColor (0);
            //end Options

            //Start Keys
            if ((KEY_STATE & KEY_UP) != 0)
            {
                // Keys are read after drawing, so a change shows on the next pass.
                OPT--;
            }
            else if ((KEY_STATE & KEY_DOWN) != 0)
            {
                OPT++;
            }

            if (OPT < 1)
                OPT = 1;

            if (OPT > 3)
                OPT = 3;

            // ACTION on rows 1 or 2 does nothing; only OK saves and exits.
            if ((KEY_STATE & KEY_ACTION) != 0)
            {
                if (OPT == 3)
                {       
                    try
                    {
                        // Same field order as SaveData and the constructor's read, so the toggles
                        // persist without touching level or scores.
                        RecordStore RS = RecordStore.openRecordStore ("saved_data", true);

                        ByteArrayOutputStream bOS = new ByteArrayOutputStream();

                        DataOutputStream dOS = new DataOutputStream (bOS);

                        dOS.writeBoolean (PLAY_MUSIC);
                        dOS.writeBoolean (PLAY_EFFECT);
                        dOS.writeInt (CONTINUE_LEVEL);
                        dOS.writeInt (MAX_SCORE);
                        dOS.writeInt (SAVED_SCORE);

                        byte bts[] = bOS.toByteArray();

                        RS.setRecord (1, bts, 0, bts.length);
                    }
                    catch (Exception e)
                    {
                    }
                    

                    F = false;
                }
            }

            // Either arrow flips the flag; pressing both in one pass still flips it only once.
            if (((KEY_STATE & KEY_LEFT) != 0) || ((KEY_STATE & KEY_RIGHT) != 0))
            {
                switch (OPT)
                {
                    case 1:
                        if (PLAY_MUSIC)
                            PLAY_MUSIC = false;
                        else
                            PLAY_MUSIC = true;
                        break;
                    case 2:
                        if (PLAY_EFFECT)
                            PLAY_EFFECT = false;
                        else
                            PLAY_EFFECT = true;
                        break;
                }
            }

            //end keys

            KEY_STATE = 0;

            flushGraphics();
        }
    }

    //-------------------------------------------------------//
    // The method to handle "KEY pressed" event
    public synchronized void keyPressed (int keyCode) {

        // Digit keys 2/4/6/8/5 mirror the arrow and fire game actions, and 7 sets KEY_FIRE; a key
        // may set a bit both here and through getGameAction, which is harmless because the bits
        // are ORed.
        if (keyCode == KEY_NUM8)
        {
            KEY_STATE = KEY_STATE | KEY_DOWN;
        }

        if (keyCode == KEY_NUM2)
        {
            KEY_STATE = KEY_STATE | KEY_UP;
        }

        if (keyCode == KEY_NUM4)
        {
            KEY_STATE = KEY_STATE | KEY_LEFT;
        }

        if (keyCode == KEY_NUM6)
        {
            KEY_STATE = KEY_STATE | KEY_RIGHT;
        }

        if (keyCode == KEY_NUM5)
        {
            KEY_STATE = KEY_STATE | KEY_ACTION;
        }

        if (keyCode == KEY_NUM7)
        {
            KEY_STATE = KEY_STATE | KEY_FIRE;
        }

        switch (getGameAction (keyCode))
        {
            case GameCanvas.FIRE :
            {
                KEY_STATE = KEY_STATE | KEY_ACTION;
                break;
            }

            case GameCanvas.LEFT :
            {
                KEY_STATE = KEY_STATE | KEY_LEFT;
                break;
            }

            case GameCanvas.RIGHT :
            {
                KEY_STATE = KEY_STATE | KEY_RIGHT;
                break;
            }

            case GameCanvas.UP :
            {
                KEY_STATE = KEY_STATE | KEY_UP;
                break;
            }

            case GameCanvas.DOWN :
            {
                KEY_STATE = KEY_STATE | KEY_DOWN;
                break;
            }
        }

    } // end of keypressed handler

    //-------------------------------------------------------//
    // The method to handle "KEY released" event
    public synchronized void keyReleased (int keyCode) {

        // Clears the same bits keyPressed set, so holding a key keeps its bit until release,
        // unless a screen loop clears KEY_STATE first.
        if (keyCode == KEY_NUM8)
        {
            KEY_STATE &= ~KEY_DOWN;
        }

        if (keyCode == KEY_NUM2)
        {
            KEY_STATE &= ~KEY_UP;
        }

        if (keyCode == KEY_NUM4)
        {
            KEY_STATE &= ~KEY_LEFT;
        }

        if (keyCode == KEY_NUM6)
        {
            KEY_STATE &= ~KEY_RIGHT;
        }

        if (keyCode == KEY_NUM5)
        {
            KEY_STATE &= ~KEY_ACTION;
        }

        if (keyCode == KEY_NUM7)
        {
            KEY_STATE &= ~KEY_FIRE;
        }

        switch (getGameAction (keyCode))
        {
            case GameCanvas.FIRE :
            {
                KEY_STATE &= ~KEY_ACTION;
                break;
            }

            case GameCanvas.LEFT :
            {
                KEY_STATE &= ~KEY_LEFT;
                break;
            }

            case GameCanvas.RIGHT :
            {
                KEY_STATE &= ~KEY_RIGHT;
                break;
            }

            case GameCanvas.UP :
            {
                KEY_STATE &= ~KEY_UP;
                break;
            }

            case GameCanvas.DOWN :
            {
                KEY_STATE &= ~KEY_DOWN;
                break;
            }

        }
    }

    /**
     * Any command (only Pause is added) just raises the flag; the game loop handles it between
     * frames.
     */
    public void commandAction (Command C , Displayable D)
    {
        OK_pressed = true;
    }
}
