/*
 * Holds the player's tile position, facing and hearts, plus countdowns for a step, a hack and a
 * hurt spell. move() and hack() only start an action; run(), called repeatedly, advances the
 * countdowns on the clock, commits a step when it ends and, when a hack ends, hits every monster
 * on the canvas at the tile ahead. The frame and pixel-offset getters read those countdowns.
 */
package com.renberex.j2me.rootout;

/**
 *This class represents the player on the screen
 */
public class Player {
  public final int UP = 0;
  public final int DOWN = 1;
  public final int RIGHT = 2;
  public final int LEFT = 3;

  private int heart;
  private int heartMax;
  private int hurtTick;

  private int x;
  private int y;

  /**
   * Rows follow the direction values; moveTick stays within 0 to 12, so only the first 13 entries
   * of each row are ever read.
   */
  int[][] moveFrame = {{6, 6, 6, 6, 8, 8, 8, 8,
                        7, 7, 7, 7, 8, 8, 8, 8,
                        6, 6, 6, 6, 8, 8, 8, 8,
                        6, 6, 6, 6, 7, 7, 7, 7,
                        6, 6, 6, 6, 8, 8, 8, 8},
                       {9, 9, 9, 9, 10, 10, 10, 10,
                        9, 9, 9, 9, 11, 11, 11, 11,
                        9, 9, 9, 9, 10, 10, 10, 10,
                        9, 9, 9, 9, 11, 11, 11, 11,
                        9, 9, 9, 9, 10, 10, 10, 10,
                        9, 9, 9, 9},
                       {0, 0, 0, 0, 1, 1, 1, 1,
                        0, 0, 0, 0, 2, 2, 2, 2,
                        0, 0, 0, 0, 1, 1, 1, 1,
                        0, 0, 0, 0, 2, 2, 2, 2,
                        0, 0, 0, 0, 1, 1, 1, 1,
                        0, 0, 0, 0, 2, 2, 2, 2},
                       {3, 3, 3, 3, 4, 4, 4, 4,
                        3, 3, 3, 3, 5, 5, 5, 5,
                        3, 3, 3, 3, 4, 4, 4, 4,
                        3, 3, 3, 3, 5, 5, 5, 5,
                        3, 3, 3, 3, 4, 4, 4, 4,
                        3, 3, 3, 3, 5, 5, 5, 5}};

  /**
   * hackTick runs from 6 down to 0, hence exactly 7 entries per row.
   */
  int[][] hackFrame = {{15, 14, 14, 13, 13, 12, 12},
                      {19, 18, 18, 17, 17, 16, 16},
                      {27, 26, 26, 25, 25, 24, 24},
                      {23, 22, 22, 21, 21, 20, 20}};

  private boolean hacking;
  private long hackTime;
  private int hackTick;

  private long movedelay;
  private boolean moving;
  private int moveTick;
  private int movetoX, movetoY;

  private int direction;
  private GameCanvas canvas;

  public Player(GameCanvas canvas) {
    hacking = false;
    hackTime = 0;
    hackTick = 0;
    movedelay = 0;
    // With moveTick 0, the first run() tick commits the (0,0) target and clears moving; move() is
    // ignored until then.
    moving = true;
    moveTick = 0;
    x = 0;
    y = 0;
    movetoX = 0;
    movetoY = 0;
    direction = DOWN;
    this.canvas = canvas;
  }
  public void reset(int heart) {
    this.heart = heart;
    heartMax = heart;
    x = 0;
    y = 0;
    movetoX = 0;
    movetoY = 0;
    direction = DOWN;
    hurtTick = 0;
  }
  /**
   * A step in progress wins: a new target is dropped, not queued.
   */
  public void move(Level level, int movetoX, int movetoY) {
    if (moving) return;
    this.movetoX = movetoX;
    this.movetoY = movetoY;
    moving = true;
    moveTick = 12;
  }
  public int getX() { return x; }
  public int getY() { return y; }
  public void run() {
    // At most one tick per 10 ms however often run() is called, so a step lasts at least 12 ticks,
    // about 120 ms.
    if (System.currentTimeMillis() > movedelay) {
      movedelay = System.currentTimeMillis() + 10;
      if (hurtTick > 0) hurtTick--;
      if (moveTick > 0) moveTick--;
      if (moveTick == 0 && moving) {
        x = movetoX;
        y = movetoY;
        moving = false;
        moveTick = 0;
      }
    }
    // After hack() sets 6, six 50 ms ticks bring hackTick to 0 and the seventh applies the hit and
    // ends the hack, about 350 ms in all.
    if (System.currentTimeMillis() > hackTime) {
      hackTime = System.currentTimeMillis() + 50;
      if (hackTick > 0)
        hackTick--;
      else {
        hackTick = 0;
        if (hacking) {
          for (int i = 0; i < canvas.monster_count; i++) {
            canvas.monster[i].hit(getX() + getDirX(), getY() + getDirY());
          }
        }
        hacking = false;
      }
    }
  }
  public void hack() {
    if (hacking) return;
    hackTick = 6;
    hacking = true;
  }
  public int getDirection() { return direction; }
  public void setDirection(int direction) { this.direction = direction; }
  public int getDirX() {
    if (direction == LEFT) return -1;
    else if (direction == RIGHT) return 1;
    return 0;
  }
  public int getDirY() {
    if (direction == UP) return -1;
    else if (direction == DOWN) return 1;
    return 0;
  }
  public int getFrame() {
    if (hacking) {
      return hackFrame[direction][hackTick];
    }
    else {
      return moveFrame[direction][moveTick];
    }
  }
  /**
   * Offset toward the target, 2 px per elapsed tick: moveTick 11 gives 2 and moveTick 1 gives 22;
   * at 0 there is no offset because x and y already hold the target.
   */
  public int getAnimX() {
    if (moveTick == 0) return 0;
    if (direction == LEFT) return -(12 - moveTick) * 2;
    else if (direction == RIGHT) return (12 - moveTick) * 2;
    else return 0;
  }
  public int getAnimY() {
    if (moveTick == 0) return 0;
    if (direction == UP) return -(12 - moveTick) * 2;
    else if (direction == DOWN) return (12 - moveTick) * 2;
    else return 0;
  }
  public boolean isMoving() {
    return moving;
  }
  public boolean isDead() {
    if (heart == 0) return true;
    return false;
  }
  public int getHeart() { return heart; }
  public int getHeartMax() { return heartMax; }
  /**
   * Ignored while hurtTick runs, so repeated contact costs at most one heart per 20 ticks; heart
   * stops at 0.
   */
  public void decreaseHeart() {
    if (isHurt()) return;
    if (heart > 0) heart--;
    hurtTick = 20;
  }
  public boolean isHurt() {
    if (hurtTick > 0) return true;
    return false;
  }
}
