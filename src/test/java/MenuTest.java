/*
 * Drives MIDletEntry on the headless phone through Phone and checks the start screens, the menu
 * highlight, saving options, the credits and quitting. Each test starts its own phone and waits
 * either on the MyGame loop that the MIDlet thread is in or on pixels of the game's offscreen
 * buffer. The @After stops the MIDlet thread so that the next test gets the machine.
 */
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.*;

/** The jobs of the phone's start and of the menu, each from MIDletEntry as MicroEmulator starts it. */
public class MenuTest {
    @After
    public void off() {
        Phone.off();
    }

    /** Menu items drawn in red: the highlight. */
    static String highlighted() {
        // Each item is taken to fill one font-height band from y 60, in this order. An item is
        // added once however many red pixels it has. If two items were red, the result would be
        // "NEW CONTINUE" and awaitHighlight would keep waiting.
        String[] items = {"NEW", "CONTINUE", "OPTIONS", "CREDITS", "QUIT"};
        int height = Phone.getInt(Phone.screen(), "FontHeight");
        String red = "";
        for (int i = 0; i < items.length; i++)
            for (int y = 60 + i * height; y < 60 + (i + 1) * height; y++)
                for (int x = 0; x < 176; x++)
                    if (Phone.pixel(x, y) == 0xff0000 && !red.contains(items[i])) red += items[i] + " ";
        return red.trim();
    }

    static void awaitHighlight(final String item) {
        Phone.await(item + " in red", () -> highlighted().equals(item));
    }

    @Test
    public void startShowsSplashLogoTitleThenMenuOnAnyKey() {
        final List<String> screens = new ArrayList<String>();
        Phone.start();
        Phone.await("the title screen", () -> {
            Object screen = Phone.screen();
            String s = screen == null ? "none" : screen.getClass().getName();
            // Only a change of screen class is recorded, so repeated polls of one screen add a
            // single entry, and null screens add nothing.
            if (screen != null && (screens.isEmpty() || !screens.get(screens.size() - 1).equals(s)))
                screens.add(s);
            return s.equals("MyGame") && "DrawIntro".equals(Phone.waitingIn());
        });
        assertEquals("[SplashScreen, LogoScreen, MyGame]", screens.toString());
        Phone.sleep(1000); // a player looks at the title before a key
        Phone.tap(Phone.LEFT);
        Phone.awaitIn("DrawMenu");
    }

    @Test
    public void upAndDownMoveTheHighlightWithinTheItems() {
        Phone.menu();
        awaitHighlight("NEW");
        // UP on NEW must leave NEW highlighted, so the DOWN that follows lands on CONTINUE.
        Phone.tap(Phone.UP);
        Phone.tap(Phone.DOWN);
        awaitHighlight("CONTINUE");
        // Five DOWNs from CONTINUE go past the end, and the highlight must stop on QUIT, the last
        // item.
        for (int i = 0; i < 5; i++) Phone.tap(Phone.DOWN);
        awaitHighlight("QUIT");
        Phone.tap(Phone.UP);
        awaitHighlight("CREDITS");
    }

    @Test
    public void optionsToggleAreSavedAndReadBackOnRestart() throws Exception {
        Phone.menu();
        // Two DOWNs from NEW reach OPTIONS.
        Phone.tap(Phone.DOWN);
        Phone.tap(Phone.DOWN);
        Phone.tap(Phone.FIRE);
        Phone.awaitIn("Option");
        Phone.tap(Phone.RIGHT);
        Phone.tap(Phone.DOWN);
        Phone.tap(Phone.LEFT);
        Phone.tap(Phone.LEFT);
        Phone.tap(Phone.DOWN);
        Phone.tap(Phone.FIRE);
        Phone.awaitIn("DrawMenu");
        // In saved()'s order the record is music off, sound effect on, continue level 1, best
        // score 0 and saved score 0.
        assertArrayEquals(new Object[] {false, true, 1, 0, 0}, Phone.saved());

        Phone.quit();
        Phone.restart();
        Phone.awaitIn("DrawIntro");
        // These flags are read from the new MyGame screen after the restart, so they must have
        // come from the record store.
        assertFalse(Phone.is(Phone.screen(), "PLAY_MUSIC"));
        assertTrue(Phone.is(Phone.screen(), "PLAY_EFFECT"));
    }

    @Test
    public void creditsShowUntilFire() {
        Phone.menu();
        for (int i = 0; i < 3; i++) Phone.tap(Phone.DOWN);
        Phone.tap(Phone.FIRE);
        Phone.awaitIn("Credit");
        Phone.tap(Phone.LEFT);
        // A key other than FIRE must not leave the credits, so after 300 ms the thread is still in
        // Credit.
        Phone.sleep(300);
        assertEquals("Credit", Phone.waitingIn());
        Phone.awaitPixel(88, 200, 0xe0ffff);            // credits.png
        Phone.leave("Credit", Phone.FIRE);
        Phone.awaitIn("DrawMenu");
    }

    @Test
    public void quitEndsTheMIDlet() {
        Phone.menu();
        Phone.quit();
        // quit() has already waited until no thread runs MyGame or MIDletEntry code.
        assertNotEquals("MIDletEntry", Phone.midlet().getClass().getName());
    }
}
