/*
 * Shows a progress bar while it loads every tile, sprite and status image into the MIDlet's
 * arrays, then shows a centred start picture and hands the first key press to the menu. The
 * constructor allocates the arrays, start() launches an idle thread, and loadData() fills the
 * arrays and switches state. Keys are ignored until that switch, and keyPressed and keyReleased
 * share a flag so a held key opens the menu only once.
 */
package com.renberex.j2me.rootout;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class StartCanvas extends Canvas implements Runnable {

  final int STATE_LOADING = 1;
  final int STATE_STARTPICTURE = 2;

  RootOut parent;
  Image startImage;
  Thread thread;
  boolean needRefresh = false;
  int state;
  int loadedValue;
  boolean keyDown;

  //The names of the image files to load
  String[] fileNames = {"/ground1.png", "/ground2.png",
                        "/ground3.png", "/ground4.png",
                        "/ground5.png", "/ground6.png",
                        "/ground7.png", "/ground8.png",
                        "/ground9.png", "/ground10.png",
                        "/ground11.png", "/ground12.png",
                        "/ground13.png", "/ground14.png",
                        "/ground15.png"};
  String[] spriteNames = {"/walke1.png", "/walke2.png", "/walke3.png",
                          "/walkw1.png", "/walkw2.png", "/walkw3.png",
                          "/walkn1.png", "/walkn2.png", "/walkn3.png",
                          "/walks1.png", "/walks2.png", "/walks3.png",
                          "/hackn1.png", "/hackn2.png", "/hackn3.png", "/hackn4.png",
                          "/hacks1.png", "/hacks2.png", "/hacks3.png", "/hacks4.png",
                          "/hackw1.png", "/hackw2.png", "/hackw3.png", "/hackw4.png",
                          "/hacke1.png", "/hacke2.png", "/hacke3.png", "/hacke4.png",
                          "/monster1.png", "/monster2.png", "/monster3.png", "/monster4.png",
                          "/vine1.png", "/vine2.png", "/vine3.png",
                          "/vine4.png", "/vine5.png", "/vine6.png",
                          "/vine7.png", "/vine8.png",
                          "/vine9.png", "/vine10.png"};
  String[] statNames = {"/heartfull.png", "/heartempty.png"};

  public StartCanvas(RootOut parent) {
    this.parent = parent;
    keyDown = false;
    //Create the image arrays
    this.parent.tileImage = new Image[fileNames.length];
    this.parent.spriteImage = new Image[spriteNames.length];
    this.parent.statImage = new Image[statNames.length];

    try {
      startImage = Image.createImage("/start.png");
    }
    catch (IOException e) {
    }

    loadedValue = 0;

    state = STATE_LOADING;
  }

  public void start() {
    thread = new Thread(this);
    thread.start();
    repaint();
  }

  /**
   * Runs on the caller's thread, not the one start() launched. A file that fails to load is
   * replaced by a blank 32x32 image, so every slot ends up non-null and loadedValue reaches the
   * full count of 59.
   */
  public void loadData() {

    state = STATE_LOADING;
    repaint();
    //Load all images
    loadedValue = 0;
    for (int i = 0; i < fileNames.length; ++i) {
      try {
        parent.tileImage[i] = Image.createImage(fileNames[i]);
      }
      catch (IOException e) {
        System.out.println("Can't find image file!");
        parent.tileImage[i] = Image.createImage(32, 32);
      }
      //Let's increase the loaded value;
      ++loadedValue;
      repaint();
    }
    for (int i = 0; i < spriteNames.length; ++i) {
      try {
        parent.spriteImage[i] = Image.createImage(spriteNames[i]);
      }
      catch (IOException e) {
        System.out.println("Can't find image file!");
        parent.spriteImage[i] = Image.createImage(32, 32);
      }
      //Let's increase the loaded value;
      ++loadedValue;
      repaint();
    }
    for (int i = 0; i < statNames.length; ++i) {
      try {
        parent.statImage[i] = Image.createImage(statNames[i]);
      }
      catch (IOException e) {
        System.out.println("Can't find image file!");
        parent.statImage[i] = Image.createImage(32, 32);
      }
      //Let's increase the loaded value;
      ++loadedValue;
      repaint();
    }
    // Set only after all three loops, so keys stay ignored and the bar stays up until every image
    // is in place.
    state = STATE_STARTPICTURE;
    repaint();
  }

  public void paint(Graphics g) {
    g.setColor(0xffffff);
    g.fillRect(0, 0, getWidth(), getHeight());
    if (state == STATE_STARTPICTURE) {
      // A picture wider or taller than the screen gives a negative offset and is cropped on both
      // sides.
      int imageX = (getWidth() - startImage.getWidth()) / 2;
      int imageY = (getHeight() - startImage.getHeight()) / 2;
      g.drawImage(startImage, imageX, imageY, g.TOP | g.LEFT);
    }
    if (state == STATE_LOADING) {
      final int barHeight = 10;
      final int barWidth = getWidth() / 2;
      int barX = (getWidth() - barWidth) / 2;
      int barY = (getHeight() - barHeight) / 2;
      g.setColor(0x000000);
      g.drawRect(barX, barY, barWidth, barHeight);
      // Multiplying before dividing keeps the fill from truncating: with a 176 px width and 30 of
      // 59 images loaded it gives 30*88/59 = 44 px, whereas dividing first would give 88/59 = 1
      // and then only 30 px.
      g.fillRect(barX + 2, barY + 2, loadedValue * (getWidth() / 2) / (fileNames.length + spriteNames.length + statNames.length), barHeight - 3);

      String message = "Loading...";
      int messageX = (getWidth() - g.getFont().stringWidth(message)) / 2;
      g.drawString(message, messageX, barY - 14, g.TOP | g.LEFT);
    }
  }

  public void keyPressed(int keyCode) {
    // No keypresses until the load is complete!
    if (state != STATE_STARTPICTURE)
      return;

    System.out.println("StartCanvas.keyPressed()");
    // keyDown stays true until keyReleased clears it, so a second press without a release does
    // nothing.
    if (keyDown == false) {
                 keyDown = true;
                 System.out.println("StartCanvas.keyPressed()  parent.activateMenu()");
                 parent.activateMenu();
    }
  }

  public void keyReleased(int keyCode) {
    // No keypresses until the load is complete!
    if (state != STATE_STARTPICTURE)
      return;

    keyDown = false;
  }

  public void run() {
    // Thread run() method
    Thread current = Thread.currentThread();
    // start() is the only place that sets thread, so calling it again ends the older loop; the
    // loop only yields and does no other work.
    while (thread == current) {
      Thread.yield();
    }
  }
}
