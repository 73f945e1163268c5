/*
 * The tests run the client without a window, either through start, which uses launch, or through a
 * Launcher built at a chosen window size. They step frames until the front-end Screen shows and
 * then click through whatever dialog is on top. Each one checks the Settings values the clicks
 * leave behind. Settings is shared, so the last test saves it with Config.save before making a new
 * host, and that host starts from the saved values.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import org.junit.jupiter.api.Test;

/** Jobs 1 and 2: the start through the loading bar to the front end, and the UI scale dialog. */
public class StartTest extends ClientTest {
    // Starts the program as main does, without a window, and runs frames until the front end shows.
    void start() {
        launch();
        host.step();
    }

    /**
     * Unlike start, this launches nothing itself, so the window size of the Launcher the test just
     * built is the one that reaches the front end.
     */
    void toFrontEnd() {
        toScreen();
        host.step();
    }

    @Test
    void startFillsTheBarAndShowsTheFrontEndWithTheScaleDialog() {
        // The first step runs on an 800 x 600 host, so the scene is still the Client with its
        // splash bar.
        host = new Launcher(800, 600);
        host.step();
        Client client = (Client)AppController.getInstance().scene;
        SplashScreen splash = client.splash;
        // The bar is read before the front end loads, so the assert below can show it grew as well
        // as ended full.
        int before = splash.progressBar.progress;
        toFrontEnd();
        assertTrue(splash.progressBar.progress >= splash.progressBar.maxProgress && before < splash.progressBar.progress);
        assertTrue(AppController.getInstance().scene instanceof Screen);
        assertTrue(top() instanceof OptionsPanel);
        assertTrue(Settings.getInstance().getBool(17));
    }

    /**
     * Gives the first RadioButton among the panel's children whose index matches, or null when
     * none does.
     */
    RadioButton radio(Display panel, int index) {
        for (Object o : panel.children) {
            if (o instanceof RadioButton && ((RadioButton)o).index == index) {
                return (RadioButton)o;
            }
        }
        return null;
    }

    @Test
    void scaleIsConfirmedOrRevertedAndKeptAtTheNextStart() throws Exception {
        start();
        Display panel = top();
        // Picking scale 2 does not apply it at once: a CountdownScreen opens over the panel and
        // asks for a confirmation.
        click(panel, radio(panel, 2));
        Display box = top();
        assertTrue(box instanceof CountdownScreen);
        // Button 2003 of the box takes the pick back: the panel is on top again and int setting 2
        // keeps 0.
        click(box, button(box, 2003));
        assertSame(panel, top());
        assertEquals(0, Settings.getInstance().getInt(2));

        click(panel, radio(panel, 2));
        box = top();
        // Button 2002 confirms: the setting becomes 2, the radio stays selected and the settings
        // file is written under data.dir.
        click(box, button(box, 2002));
        assertEquals(2, Settings.getInstance().getInt(2));
        assertTrue(radio(panel, 2).selected);
        assertTrue(new File(System.getProperty("data.dir"), "settings").exists());

        ToggleButton dontShow = null;
        // With no check on the first match, this loop ends on the last ToggleButton in children.
        for (Object o : panel.children) {
            if (o instanceof ToggleButton) {
                dontShow = (ToggleButton)o;
            }
        }
        click(panel, dontShow);
        assertTrue(Settings.getInstance().getBool(8));
        // Saves bool 8 with int 2, so the in-memory reset below cannot reach the next start.
        Config.save();

        Settings.getInstance().setInt(2, 0);
        Settings.getInstance().setBool(8, false);
        // Starting again reads the saved file: int 2 comes back as 2, and the panel does not open.
        start();
        assertEquals(2, Settings.getInstance().getInt(2));
        assertFalse(top() instanceof OptionsPanel);
    }

    @Test
    void smallerTierBoxFlipsSetting15AfterConfirm() {
        host = new Launcher(1200, 900);
        toFrontEnd();
        Display panel = top();
        ToggleButton smaller = null;
        for (Object o : panel.children) {
            // The null check keeps the first ToggleButton, the opposite of the loop in the test
            // above.
            if (o instanceof ToggleButton && smaller == null) {
                smaller = (ToggleButton)o;
            }
        }
        click(panel, smaller);
        // A click alone leaves bool 15 false; it flips only once button 2004 of the box is
        // pressed.
        assertFalse(Settings.getInstance().getBool(15));
        Display box = top();
        click(box, button(box, 2004));
        assertTrue(Settings.getInstance().getBool(15));
        assertTrue(smaller.checked);
        assertEquals(1, AppController.getInstance().drawScale);
        // a window below the second tier keeps tier 1 with the box ticked, and still starts
        Config.save();
        host = new Launcher(600, 400);
        toFrontEnd();
        assertEquals(1, AppController.getInstance().drawScale);
        assertTrue(AppController.getInstance().scene instanceof Screen);
    }
}
