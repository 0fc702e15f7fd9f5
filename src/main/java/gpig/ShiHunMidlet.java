/*
 * Starts the application, keeps a static handle to the single MIDlet and switches the display
 * between the menu canvas and the game canvas through showScreen. exit drops both canvases and
 * tells the platform the MIDlet is done.
 */
package gpig;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class ShiHunMidlet
extends MIDlet
{
    static String vendor;
    static final int SCREEN_MENU = 1;
    static final int SCREEN_GAME = 2;
    GameScreen gameCanvas = null;
    private static ShiHunMidlet instance;

    MainCanvas menuScreen = null;
    public ShiHunMidlet()
    {
        instance = this;
    }

    public static ShiHunMidlet getInstance()
    {
        return instance;
    }

    public void startApp()
    {
        // vendor becomes empty when the MIDlet-Vendor property equals the fixed string, and
        // otherwise holds the property's value, which is null if the property is absent.
        vendor = "examplevendor".equals(this.getAppProperty("MIDlet-Vendor")) ? "" : this.getAppProperty("MIDlet-Vendor");
        showScreen(SCREEN_MENU, false);
    }

    public void pauseApp()
    {
    }

    public void destroyApp(boolean unconditional)
    {
    }

    public void exit()
    {
        // Pending repaints are served before the game canvas reference is dropped.
        if (gameCanvas != null)
        {
            gameCanvas.serviceRepaints();
            gameCanvas = null;
        }
        if(menuScreen != null)
        {
            menuScreen.releaseImages();
            menuScreen = null;
        }
        instance.destroyApp(true);
        instance.notifyDestroyed();
        System.gc();
    }

    /**
     * With resume true, the screen built by an earlier non-resume call is reused, so such a call
     * must come first; screen values other than the two constants do nothing.
     */
    public void showScreen(int screen, boolean resume)
    {
        switch (screen)
        {
            case SCREEN_MENU:
                if (!resume)
                {
                    menuScreen = new MainCanvas();
                }
                else
                {
                    menuScreen.enterState(menuScreen.stateIntro);
                }
                menuScreen.startThread();
                Display.getDisplay(instance).setCurrent(menuScreen);
                break;
            case SCREEN_GAME:
                if (!resume)
                {
                    gameCanvas = new GameScreen();
                    gameCanvas.resetCounters();
                }
                // This is set on a fresh start and on a resume alike. SaveMenu.openMenu
                // does nothing while state is -1.
                GameScreen.state = GameScreen.STATE_INTRO;
                gameCanvas.startThread();
                Display.getDisplay(instance).setCurrent(gameCanvas);
                break;
        }
    }

}
