/*
 * Models one enemy that acts by type. Type 0 steps in a random direction every 2 seconds and bites
 * an adjacent player on its third animation frame. Type 1 stays rooted and grows vines left,
 * right, up and down, where 0 means no vine, a positive value is a length in tiles and -1 means
 * cut for good. GameCanvas calls run each tick and isBlocked for collisions, and hit handles a
 * strike at a cell, so a rooted monster must lose all its vines, then be hit on its body to become
 * type 0, then be hit again to die.
 */
package com.renberex.j2me.rootout;

import java.util.Random;

public class Monster {

    private int x;
    private int y;
    private int type;
    private int vineLeft;
    private int vineRight;
    private int vineUp;
    private int vineDown;
    /**
     * Cleared only by a hit on a type-0 monster's own cell; set restores it.
     */
    private boolean alive = true;
    
    /**
     * Index into the sprite images: type 0 cycles 28, 29, 30, and type 1 stays at 31.
     */
    private int frame = 28;
    
    /**
     * Times at which the next animation step and the next growth or move may happen; starting at 0
     * makes both run on the first call.
     */
    private long frameTime = 0;
    private long growtime = 0;

    private Level level;
    
    private GameCanvas parent;

    Random random;

    public Monster( Level l, GameCanvas p, int seed ) {
        random = new Random( seed);
        level = l;
        x=0;
        y=0;
        type=0;
        parent = p;
        
        vineDown=0;
        vineUp=0;
        vineRight=0;
        vineLeft=0;                
    }

    /**
     * Resets position, type and life but not the vines or the frame, which only the constructor
     * initialises.
     */
    public void set( int x1, int y1, int t1 ) {
        x = x1;
        y = y1;
        type = t1;
        alive = true;
    }
    
    public int getX() {
        return x;
    }
    
    public int getY() {
        return y;
    }
    
    public int getVineRight() {
        return vineRight;
    }
    
    public int getVineLeft() {
        return vineLeft;
    }
    
    public int getVineUp() {
        return vineUp;
    }
    
    public int getVineDown() {
        return vineDown;
    }
    
    /**
     * A rooted monster hit on its body turns into type 0 once every vine is 0 or cut, and returns
     * so the same blow does not kill it; while a vine remains, a body hit does nothing. A hit
     * anywhere along a vine shortens it from the tip: with vineRight 3, a hit at x+2 leaves 2, and
     * a length of 1 becomes -1 so it never regrows.
     */
    public void hit( int cx, int cy ) {
        
        if( type == 1 ) { // Hit rooted monster!!!
            
            if( (x == cx && y == cy) && (vineRight <= 0 && vineLeft <= 0 && vineUp <= 0 && vineDown <= 0) ) {
                type = 0;
                return;
            }
            
            if( (x == cx && y == cy) ) {
                return;
            }
            
            // RIGHT
            if( y == cy) {
                if( (x+vineRight) >= cx && x <= cx) {
                    if( vineRight == 1) vineRight = -1;
                    if( vineRight > 0) vineRight--;
                    return;
                }
                // LEFT
                if( (x-vineLeft) <= cx && x >= cx) {
                    if( vineLeft == 1) vineLeft = -1;
                    if( vineLeft > 0) vineLeft--;
                    return;
                }                
            }
            
            if( x == cx) {
                // DOWN
                if( (y+vineDown) >= cy && y <= cy) {
                    if( vineDown == 1) vineDown = -1;
                    if( vineDown > 0) vineDown--;
                    return;
                }
                // UP
                if( (y-vineUp) <= cy && y >= cy) {
                    if( vineUp == 1) vineUp = -1;
                    if( vineUp > 0) vineUp--;
                    return;
                }                
            }
        }
        
        // A plain monster dies only from a hit on its own cell.
        if( type == 0 ) { // type monster
            if ( x==cx && y==cy)
                alive = false; // this sucker is dead
        }
    }
    
    /**
     * For a rooted monster, the body and every cell along each positive vine are blocked; a vine
     * at -1 or 0 covers no extra cell, because its range test then fails or matches only the body.
     */
    public boolean isBlocked( int cx, int cy ) {
        if( alive == false ) return false; // Dead monsters block nothing
        
        if( type == 1 ) { // Rooted monster!!!

            if( x == cx && y == cy) return true;
                        
            // RIGHT
            if( y == cy) {
                if( (x+vineRight) >= cx && x <= cx) 
                    return true;
                // LEFT
                if( (x-vineLeft) <= cx && x >= cx) 
                    return true;
            }
            
            if( x == cx) {
                // DOWN
                if( (y+vineDown) >= cy && y <= cy) 
                    return true;
                // UP
                if( (y-vineUp) <= cy && y >= cy) 
                    return true;
            }
        }
        
        if( type == 0 ) { // type monster
            if ( x==cx && y==cy)
                return true; // It blocks its own tile
        }
        
        return false;
    }
    
    /**
     * Runs on two clocks: animation every 500 ms, and growth or movement every 2000 ms.
     */
    public void run() {
        if(System.currentTimeMillis() > frameTime) {
            frameTime = System.currentTimeMillis() + 500; 

            if( type == 0) {
                frame++;
                if( frame > 30)
                    frame = 28;
            } else {
                frame = 31;
            }
            
        }

        if(System.currentTimeMillis() > growtime) {
            growtime = System.currentTimeMillis() + 2000; 
        
            if( type == 1) {

                // Each vine grows by one only when the cell just past its tip is free of monsters,
                // vines, level walls and the player, and a 1-in-5 draw returns 0; a cut vine never
                // grows, because it must be >= 0.
                if( !parent.isBlockedEx(x+(vineRight+1), y) ) {
                    if( vineRight >= 0 && getRandDir() == 0)
                        vineRight++;                        
                }
                
                if( !parent.isBlockedEx(x-(vineLeft+1), y) ) {
                    if( vineLeft >= 0 && getRandDir() == 0)
                        vineLeft++;                        
                }

                if( !parent.isBlockedEx(x, y-(vineUp+1)) ) {
                    if( vineUp >= 0 && getRandDir() == 0)
                        vineUp++;                        
                }
                
                if( !parent.isBlockedEx(x, y+(vineDown+1)) ) {
                    if( vineDown >= 0 && getRandDir() == 0)
                        vineDown++;                        
                }                    
                
                
            }
            
            if( type == 0) {// We are simple monster
                int tx = x;
                int ty = y;
                
                // getRandDir can also return 4, which matches no case, so on one draw in five the
                // monster stays where it is.
                switch( getRandDir()) {
                    case 0:
                        tx++;
                        break; // or east

                    case 1:
                        tx--;
                        break; // or west

                    case 2: 
                        ty++;
                        break; // or south

                    case 3:
                        ty--; 
                        break; // or north
                }
                
                if( !parent.isBlockedEx( tx, ty ) ) {
                    x = tx;
                    y = ty;
                }
                
                // Bites only when a move tick lands on frame 30, and the player counts as next to
                // it when both the x and y distances are at most 1, diagonals included: a monster
                // at (5,5) hurts a player at (6,4).
                if( isAlive() && frame == 30) {
                    // Hurt the player when standing next to it
                    if( (x+1 >= parent.player.getX() && x-1 <= parent.player.getX() ) && (y+1 >= parent.player.getY() && y-1 <= parent.player.getY())) {
                        parent.player.decreaseHeart();                        
                    }
                }
            }
        }
    }
    
    public int getFrame() {
        return frame;
    }
    
    public int getType() {
        return type;
    }
    
    public boolean isAlive() {
        return alive;
    }
    
    /**
     * Java's % keeps the sign of nextInt, so the remainder lies in -4..4, and abs maps it to 0..4.
     */
    int getRandDir() {
        return Math.abs( random.nextInt() % 5);
    }
}
