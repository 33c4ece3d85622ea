/*
 * Sets up the display, the menu and the game canvas once, shows the loading screen, and then
 * routes menu messages to starting the game, a help alert or exit.
 */
package com.renberex.j2me.rootout;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet class
 */
public class RootOut extends MIDlet {
  public final int MSG_STARTGAME = 1;
  public final int MSG_SHOWHELP  = 2;
  public final int MSG_EXITGAME  = 3;

  public Image[] tileImage;
  public Image[] spriteImage;
  public Image[] statImage;

  public Menu menu;

  Display display;
  GameCanvas gameCanvas;

  public void startApp() {
    System.out.println("RootOut.startApp()");
    if (display != null) return; // resumed: the game and the menu go on
    display = Display.getDisplay(this);

    menu = new Menu(this);

    gameCanvas = new GameCanvas(this);

    startPicture();
  }
  public void destroyApp(boolean unconditional) {
  }
  public void pauseApp() {
  }
  /**
   * loadData runs on the calling thread, so startApp returns only after every image slot is
   * filled.
   */
  public void startPicture() {
    StartCanvas startCanvas = new StartCanvas(this);
    display.setCurrent(startCanvas);
    startCanvas.start();
    startCanvas.loadData();
  }
  public void startGame() {
    gameCanvas.start();
    gameCanvas.startGame();
  }
  public void activateMenu() {
    menu.show();
  }
  public void sendMessage(int msg) {
    System.out.println("RootOut.sendMessage(" + msg + ")");
    // Final ints with constant initialisers are compile-time constants, so these instance fields
    // can serve as case labels.
    switch (msg) {
      case MSG_STARTGAME:
        startGame();
        break;
      case MSG_SHOWHELP:
        Alert help = new Alert("Help", "Arrows turn the player, then walk. "
            + "FIRE hacks the tile ahead. Walking monsters die to a hack and take "
            + "a heart when they stand next to you. A rooted monster's vines are cut "
            + "a segment at a time; once they are gone, a hack on the root frees it "
            + "to walk. Clear every monster to reach the next level. "
            + "Pause and Exit in the game.", null, AlertType.INFO);
        // With FOREVER the alert stays until the user dismisses it, and the two-argument
        // setCurrent then returns to the screen that was showing.
        help.setTimeout(Alert.FOREVER);
        display.setCurrent(help, display.getCurrent()); // back to the menu
        break;
      case MSG_EXITGAME:
        // notifyDestroyed does not call destroyApp, so it is called first by hand.
        destroyApp(true);
        notifyDestroyed();
        break;
    }
  }
}
