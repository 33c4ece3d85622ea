package com.renberex.j2me.rootout;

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
    display = Display.getDisplay(this);

    menu = new Menu(this);

    gameCanvas = new GameCanvas(this);

    startPicture();
  }
  public void destroyApp(boolean unconditional) {
  }
  public void pauseApp() {
  }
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
    switch (msg) {
      case MSG_STARTGAME:
        startGame();
        break;
      case MSG_EXITGAME:
        destroyApp(true);
        notifyDestroyed();
        break;
    }
  }
}
