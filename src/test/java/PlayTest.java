/*
 * Plays MyGame through Phone and reads the hero, the enemies, the map and the score by reflection.
 * The tests check walking, jumping, pits, strikes, bullets, heart trees, game over, finishing a
 * level, saving, continue, pause, the last level and the special level. Pressed keys are tracked
 * in one static set that hold() updates, and the @After empties it before stopping the MIDlet
 * thread. playUntil is an autopilot that holds keys from the hero's position, the map and nearby
 * enemies. It stops once a given condition holds or the thread leaves StartGame.
 */
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.media.Player;

import org.junit.After;
import org.junit.Test;

import org.microemu.MIDletBridge;

import static org.junit.Assert.*;

/** The jobs of play, each from MIDletEntry as MicroEmulator starts it, keys pressed as the phone does. */
public class PlayTest {
    @After
    public void off() {
        // Keys are released before the thread is stopped so that the shared held set starts the
        // next test empty.
        hold();
        Phone.off();
    }

    static Object game() {
        return Phone.screen();
    }

    static Object hero() {
        return Phone.get(game(), "MainCharacter");
    }

    static int hero(String field) {
        return Phone.getInt(hero(), field);
    }

    static Object enemy(int i) {
        // Enemy_LIST is read again on each call, so the index refers to the game's current array.
        return ((Object[]) Phone.get(game(), "Enemy_LIST"))[i];
    }

    static boolean living(Object enemy) {
        // An enemy stops counting as living as soon as it starts falling, before it is Dead.
        return !Phone.is(enemy, "Falling") && !Phone.is(enemy, "Dead");
    }

    static void newGame() {
        Phone.menu();
        Phone.tap(Phone.FIRE);
        Phone.awaitIn("StartGame");
    }

    /** The menu of a phone whose player saved at a level, quit, and started the game again. */
    static void savedAt(int level, int best, int score) throws Exception {
        // The record is written after quit(), once no MIDlet code is running, and restart() then
        // reads it. Music and effects are always saved as on.
        Phone.menu();
        Phone.quit();
        Phone.save(true, true, level, best, score);
        Phone.restart();
        Phone.leave("DrawIntro", Phone.FIRE);
        Phone.awaitIn("DrawMenu");
    }

    static void continueGame() {
        Phone.tap(Phone.DOWN);
        Phone.tap(Phone.FIRE);
        Phone.awaitIn("StartGame");
    }

    static void pause() {
        // The pause comes from the game's "ok" Command sent through the display, not from a key
        // code.
        Command pause = (Command) Phone.get(game(), "ok");
        MIDletBridge.getMIDletAccess().getDisplayAccess().commandAction(pause, (Displayable) game());
        Phone.awaitIn("Game_Pause");
    }

    static final Set<Integer> held = new HashSet<Integer>();

    /** Holds these keys and none else. */
    static void hold(Integer... keys) {
        // Held keys that are not wanted are released first, and then only the wanted keys not yet
        // held are pressed. For example, hold(RIGHT) after hold(RIGHT, UP) releases only UP, and
        // hold() releases everything. A copy of held is iterated so that removing from it is
        // allowed.
        Set<Integer> want = new HashSet<Integer>(Arrays.asList(keys));
        for (Integer k : new HashSet<Integer>(held))
            if (!want.contains(k)) {
                Phone.release(k);
                held.remove(k);
            }
        for (Integer k : want)
            if (held.add(k)) Phone.press(k);
    }

    static void awaitHero(String what, final String field, final int value) {
        Phone.await(what, () -> hero(field) == value);
    }

    /** Plays as a player would until done holds or the level is left: walks right, jumps blocks and
     *  pits, and, if strike, stands and strikes at a living enemy ahead. */
    static void playUntil(boolean strike, Phone.Condition done) throws Exception {
        // Two minutes of play at most; past that the assertion fails.
        long end = System.currentTimeMillis() + 120000;
        while ("StartGame".equals(Phone.waitingIn()) && !done.holds()) {
            assertTrue("still playing", System.currentTimeMillis() < end);
            int x = hero("PositionXL"), y = hero("PositionYL");
            int[][] map = (int[][]) Phone.get(game(), "MapData");
            boolean near = false;
            for (Object e : (Object[]) Phone.get(game(), "Enemy_LIST")) {
                int d = Phone.getInt(e, "PositionXL") - x;
                // near is set when striking is on and a living enemy is from 20 behind to 90
                // ahead. For example, the hero at 64 and an enemy at 140 gives d = 76, which
                // counts as near.
                near |= strike && living(e) && d > -20 && d < 90;
            }
            // front is the 20-pixel map column at x + 52. For example, x = 64 gives 116 / 20 = 5.
            int front = (x + 52) / 20;
            // The autopilot jumps only when Activity is not 3 and y is a non-negative multiple of
            // 20. It also needs either a non-zero cell in the front column at row 10 - y/20, or,
            // on the ground, an empty row-12 cell. For example, y = 0 checks row 10 and y = 40
            // checks row 8.
            if (near) hold(Phone.FIRE);
            else if (hero("Activity") != 3 && y >= 0 && y % 20 == 0
                    && (map[front][10 - y / 20] != 0 || y == 0 && map[front][12] == 0))
                hold(Phone.RIGHT, Phone.UP);
            else hold(Phone.RIGHT);
            Phone.sleep(10);
        }
        // No key is left held once the loop ends, whichever way it ended.
        hold();
    }

    /**
     * This condition never holds, so playUntil runs until the thread leaves StartGame.
     */
    static final Phone.Condition LEFT_LEVEL = () -> false;

    /** Score of a finished level: 20 an enemy struck down, and the bonus for the lives left. */
    static int struckAndBonus() {
        int down = 0;
        for (Object e : (Object[]) Phone.get(game(), "Enemy_LIST"))
            if (!living(e)) down++;
        // The bonus is indexed by Life from 0 to 3. For example, three enemies down with two lives
        // gives 60 + 40 = 100.
        return 20 * down + new int[] {0, 10, 40, 80}[hero("Life")];
    }

    @Test
    public void newGameLoadsLevelOne() {
        newGame();
        // 52 columns of 20 pixels less the 176-pixel screen gives 864.
        assertEquals(52 * 20 - 176, hero("BOUND_XMAX"));
        assertEquals(64, hero("PositionXL"));
        assertEquals(3, hero("Life"));
        assertEquals(0, hero("SCORE"));
        assertFalse(Phone.is(hero(), "SPECIAL_LEVEL"));
        assertEquals(5, ((Vector) Phone.get(Phone.get(game(), "GroundLayer"), "TreeList")).size());
        final Object minion = enemy(0);
        // The wait shows enemy 0 moving below x 240.
        Phone.await("the minion to walk", () -> Phone.getInt(minion, "PositionXL") < 240);
        Phone.awaitPixel(170, 30, 0x87ceeb);   // background_1
        Phone.awaitPixel(170, 200, 0x228b22);  // ground of tileset_1
        Phone.awaitPixel(80, 140, 0x0000ff);   // the hero
        for (int i = 0; i < 3; i++) Phone.awaitPixel(6 + i * 10, 6, 0xff0000); // three hearts
    }

    @Test
    public void heroWalksStopsJumpsLandsFallsAndLosesInAPit() throws Exception {
        savedAt(2, 0, 0);
        continueGame();
        Phone.awaitPixel(61, 140, 0x556b2f);   // tree2 at column 3
        hold(Phone.LEFT);
        awaitHero("the hero to face left", "LookAt", 1);
        hold();
        // Facing left leaves the hero at the start position of 64.
        assertEquals(64, hero("PositionXL"));
        Phone.tap(Phone.UP);
        Phone.await("a jump", () -> hero("PositionYL") > 40);
        awaitHero("the landing", "PositionYL", 0);
        assertEquals(64, hero("PositionXL"));
        hold(Phone.RIGHT);
        // He stops at 132, and the assertion after 300 ms shows he stays there while RIGHT is
        // still held.
        awaitHero("the block to stop him", "PositionXL", 132);
        Phone.sleep(300);
        assertEquals(132, hero("PositionXL"));
        assertNotEquals(0x556b2f, Phone.pixel(61, 140)); // the view scrolled
        hold(Phone.RIGHT, Phone.UP);
        awaitHero("the landing on the block", "PositionYL", 40);
        hold(Phone.RIGHT);
        Phone.await("the fall off the block", () -> hero("PositionYL") < 40 && hero("PositionXL") > 220);
        awaitHero("the landing on the ground", "PositionYL", 0);
        Phone.awaitIn("LaunchGame");
        // A fall into the pit leaves y at -30, with x at least 300.
        assertEquals(-30, hero("PositionYL"));
        assertTrue(hero("PositionXL") >= 16 * 20 - 20);
    }

    @Test
    public void strikeFellsAnEnemyForTwenty() throws Exception {
        newGame();
        final Object minion = enemy(0);
        hold(Phone.RIGHT);
        // The wait lasts until the minion is less than 70 ahead, within reach of a strike.
        Phone.await("the minion ahead", () -> Phone.getInt(minion, "PositionXL") - hero("PositionXL") < 70);
        hold(Phone.FIRE);
        awaitHero("a swing", "Activity", 2);
        Phone.await("the minion to fall", () -> Phone.is(minion, "Falling"));
        hold();
        assertEquals(20, hero("SCORE"));
        assertEquals(3, hero("Life"));
        Phone.await("the minion to fall out of sight", () -> Phone.is(minion, "Dead"));
        if (((Vector) Phone.get(game(), "HPComing")).size() == 1) // one in four drops a heart
            Phone.await("the heart to land as a heart tree",
                    () -> ((Vector) Phone.get(game(), "HPComing")).isEmpty());
    }

    @Test
    public void bulletFliesAtMost55AndAHitTakesALife() throws Exception {
        newGame();
        // Turning left first sends this shot away from enemy 0, which is ahead to the right.
        Phone.tap(Phone.LEFT);
        Phone.tap(Phone.SHOOT);
        final Vector bullets = (Vector) Phone.get(hero(), "bulletList");
        assertEquals(1, bullets.size());
        Object bullet = bullets.get(0);
        int flown = 0;
        // The loop polls without sleeping and keeps the largest distance from Xstart until the
        // bullet leaves the list. The bound of 60 allows the one step past 55 on which it is
        // removed.
        while (!bullets.isEmpty())
            flown = Math.max(flown, Math.abs(Phone.getInt(bullet, "PositionX") - Phone.getInt(bullet, "Xstart")));
        assertTrue("flew " + flown, flown > 40 && flown <= 55 + 5); // gone on the step past 55

        final Object minion = enemy(0);
        hold(Phone.RIGHT);
        Phone.await("the minion in range", () -> Phone.getInt(minion, "PositionXL") - hero("PositionXL") < 100);
        hold();
        Phone.tap(Phone.SHOOT);
        Phone.await("the minion to fall", () -> Phone.is(minion, "Falling"));
        assertTrue(Phone.is(bullets.get(0), "Explosing"));
        // A bullet hit gives 10, while a strike gives 20.
        assertEquals(10, hero("SCORE"));
    }

    @Test
    public void heartTreesGiveLifeBackUpToThree() throws Exception {
        newGame();
        // The hero plays without striking until he has lost one life, so a heart tree has a life
        // to give back.
        playUntil(false, () -> hero("Life") == 2);
        final Object minion = enemy(0);
        hold(Phone.FIRE);
        Phone.await("the minion to fall", () -> Phone.is(minion, "Falling"));
        hold(Phone.RIGHT);
        // 15 * 20 = 300 puts the hero past columns 14 and 15.
        Phone.await("the hero past both heart trees", () -> hero("PositionXL") > 15 * 20);
        hold();
        assertEquals(3, hero("Life"));
        for (Object tree : (Vector) Phone.get(Phone.get(game(), "GroundLayer"), "TreeList"))
            assertFalse(Phone.getInt(tree, "T") == 2 && Phone.getInt(tree, "X") / 20 >= 14
                    && Phone.getInt(tree, "X") / 20 <= 15);                  // both heart trees taken
    }

    @Test
    public void touchingAnEnemyHurtsAndTheLastLifeEndsTheGame() throws Exception {
        newGame();
        // The value sits in an array so that the lambda can update it.
        final int[] furthest = {0};
        playUntil(false, () -> {
            furthest[0] = Math.max(furthest[0], hero("PositionXL"));
            return hero("Life") == 2;
        });
        // The hero must end up behind the furthest x he reached, with RespawnTime set.
        Phone.await("the hero pushed back, blinking",
                () -> hero("PositionXL") < furthest[0] && Phone.is(game(), "RespawnTime"));
        // He plays on without striking until the level is left, which the following asserts expect
        // to be the game over.
        playUntil(false, LEFT_LEVEL);
        assertEquals("LaunchGame", Phone.waitingIn());
        assertEquals(0, hero("Life"));
        Phone.awaitPixel(88, 110, 0xc80000);   // the game over notice
        Phone.leave("LaunchGame", Phone.DOWN);
        Phone.awaitIn("DrawMenu");
    }

    @Test
    public void gameOverPlaysTheLevelAgainFromItsStartingScore() throws Exception {
        newGame();
        final Object minion = enemy(0);
        // He plays until enemy 0 falls and then walks right into the pit.
        playUntil(true, () -> Phone.is(minion, "Falling"));
        assertEquals(20, hero("SCORE"));
        hold(Phone.RIGHT);
        Phone.awaitIn("LaunchGame");
        hold();
        assertEquals(-30, hero("PositionYL"));
        Player music = (Player) Phone.get(game(), "player");
        Phone.leave("LaunchGame", Phone.FIRE);
        Phone.awaitIn("StartGame");
        // The Player is taken before FIRE so that the old level's instance can be checked after
        // the replay starts.
        assertEquals("the lost level's music closed", Player.CLOSED, music.getState());
        assertEquals(0, hero("SCORE"));
        assertEquals(3, hero("Life"));
        assertEquals(64, hero("PositionXL"));
    }

    @Test
    public void finishedLevelAddsTheBonusSavesAndGoesOn() throws Exception {
        newGame();
        playUntil(true, LEFT_LEVEL);
        assertEquals("FinishLevel", Phone.waitingIn());
        int score = hero("SCORE");
        assertEquals(struckAndBonus(), score);
        Phone.awaitPixel(88, 110, 0x00c800);   // the level finished notice
        Phone.leave("FinishLevel", Phone.FIRE);
        Phone.awaitIn("StartGame");
        // The record holds music and effects on, level 2, and both best and saved score equal to
        // the level's score.
        assertArrayEquals(new Object[] {true, true, 2, score, score}, Phone.saved());
        // Level 2 is 48 columns wide: 48 * 20 - 176 = 784.
        assertEquals(48 * 20 - 176, hero("BOUND_XMAX"));
        assertEquals(score, hero("SCORE"));
    }

    @Test
    public void continueStartsTheSavedLevelWithTheSavedScore() throws Exception {
        Phone.menu();
        continueGame();
        assertEquals(52 * 20 - 176, hero("BOUND_XMAX"));
        assertEquals(0, hero("SCORE"));
        pause();
        Phone.leave("Game_Pause", Phone.DOWN);
        Phone.awaitIn("DrawMenu");
        Phone.quit();
        // Level 5 is saved with best 500 and score 300, and the menu's MAX_SCORE reads it back.
        savedAt(5, 500, 300);
        assertEquals(500, Phone.getInt(game(), "MAX_SCORE"));
        continueGame();
        // Level 5 is 56 columns wide: 56 * 20 - 176 = 944.
        assertEquals(56 * 20 - 176, hero("BOUND_XMAX"));
        assertEquals(300, hero("SCORE"));
    }

    @Test
    public void pauseStopsThePlayUntilFire() throws Exception {
        newGame();
        pause();
        Phone.awaitPixel(88, 110, 0x808080);   // the pause notice
        Phone.press(Phone.RIGHT);
        Phone.sleep(300);
        Phone.release(Phone.RIGHT);
        // Holding RIGHT while paused must not move the hero from 64.
        assertEquals(64, hero("PositionXL"));
        Phone.leave("Game_Pause", Phone.FIRE);
        Phone.awaitIn("StartGame");
        hold(Phone.RIGHT);
        Phone.await("the hero to walk again", () -> hero("PositionXL") > 64);
    }

    @Test
    public void lastLevelEndsWithTheEnding() throws Exception {
        savedAt(7, 0, 0);
        continueGame();
        playUntil(false, () -> hero("Life") == 1); // the bonus for one life, or two with a heart
        playUntil(true, LEFT_LEVEL);
        Phone.awaitIn("DrawOutro");
        assertEquals(struckAndBonus(), hero("SCORE"));
        Phone.awaitPixel(88, 110, 0xdaa520);   // end.png
        Phone.leave("DrawOutro", Phone.LEFT);
        Phone.awaitIn("DrawMenu");
    }

    @Test
    public void specialLevelStandsOnItsTilesAndItsMetalfishTakesFiveShots() throws Exception {
        savedAt(4, 0, 0);
        continueGame();
        assertTrue(Phone.is(hero(), "SPECIAL_LEVEL"));
        final Object fish = enemy(0);
        hold(Phone.RIGHT);
        // The hero walks right until he reaches x 180, next to the fish.
        awaitHero("the hero at the fish", "PositionXL", 180);
        hold();
        assertEquals(0, hero("PositionYL"));
        while (living(fish)) {
            // The score must stay under 50 while the fish lives. At 10 a hit, five hits reach 50,
            // and a sixth would fail this check.
            assertTrue(hero("SCORE") < 50);
            Phone.tap(Phone.SHOOT);
        }
        assertEquals(50, hero("SCORE"));
        playUntil(true, LEFT_LEVEL);
        assertEquals("FinishLevel", Phone.waitingIn());
        Phone.leave("FinishLevel", Phone.DOWN);
        Phone.awaitIn("DrawMenu");
        // Finishing level 4 saves level 5 as the continue level.
        assertEquals(5, Phone.saved()[2]);
    }
}
