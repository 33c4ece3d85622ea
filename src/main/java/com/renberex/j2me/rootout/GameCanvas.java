/*
 * Runs one game session on a tile canvas. start shows the canvas, works out the view size in whole
 * tiles and launches a thread; its run loop sleeps about 10 ms, calls gameLoop and repaints when
 * asked to. gameLoop advances the monsters and the player and switches gameState to game over or
 * level done, while paint draws the matching screen; both lock this object, and so does resetGame.
 * keyPressed turns or steps the player, hacks on FIRE, and on the end screens either returns to
 * the menu or starts the next level. Monsters and the player share the scroll offset
 * windowX/windowY and ask isBlocked or isBlockedEx whether a cell is free.
 */
package com.renberex.j2me.rootout;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class GameCanvas extends Canvas implements CommandListener, Runnable {
    /**
     * gameState holds one of these codes; paint and keyPressed act on GS_PLAY, GS_GAMEOVER and
     * GS_LEVELDONE, and stop sets it to 0.
     */
    final int GS_PLAY = 1;
    final int GS_GETREADY = 2;       
    final int GS_PAUSE = 3;
    final int GS_GAMEOVER = 4;    
    final int GS_LEVELDONE = 5;
    
    /**
     * Tile size in pixels; tile coordinates are multiplied by these to get screen positions.
     */
    final int TILE_WIDTH = 24;
    final int TILE_HEIGHT = 24;

    /**
     * Set at the end of every keyPressed and cleared by keyReleased, so the FIRE checks on the end
     * screens act only when the previous key has been released.
     */
    private boolean keyDown = false;
    /**
     * Visible area measured in whole tiles, computed in start; any leftover pixels at the right or
     * bottom are clipped away in paint.
     */
    private int screenW;
    private int screenH;

    /**
     * Flipped on each paint while the player is hurt, so the player sprite appears on every other
     * frame.
     */
    boolean everyOther = false;
    /**
     * Ticks once per pass of the run loop; drawMonsters uses counter>>3, so the vine-tip frames
     * swap every 8 ticks.
     */
    private int counter = 0; 
    private boolean canMove = false;
        
    Command exitCommand;
    Command pauseCommand;

    /**
     * Toggled by the Pause command; while true, gameLoop skips all updates but still asks for a
     * repaint.
     */
    boolean pause;

    int currentLevel = 1;

    RootOut     parent;
    Thread      thread;

    /**
     * Set by gameLoop and keyPressed and cleared by run right after it calls repaint.
     */
    boolean     needRefresh;
    boolean     active;

    int         gameState;

    Level       level;
    Player      player;
    
    /**
     * The number of entries in monster; every loop over monsters uses it as the bound, and
     * resetGame recomputes it.
     */
    public int      monster_count = 4;
    public Monster  monster[];
    
    /**
     * Map tile shown at the top-left corner of the screen, kept by moveWindow.
     */
    int windowX, windowY;
    

    public GameCanvas( RootOut parent1 )
    {
        super();

        parent = parent1;

        level  = new Level();
        
        exitCommand = new Command("Exit",Command.SCREEN, 1);
        pauseCommand = new Command("Pause",Command.SCREEN, 2);
                
        player = new Player( this);
    }

    /**
     * Creates no monsters, yet gameLoop indexes monster up to monster_count, so startGame or
     * resetGame has to fill the array before the thread's first gameLoop runs. screenW and screenH
     * are set before the thread starts because paint and moveWindow depend on them.
     */
    public void start()
    {
        parent.display.setCurrent(this);

        addCommand(exitCommand);
        addCommand(pauseCommand);

        setCommandListener(this);

        pause = false;

        needRefresh = true;
    
        level.reset();

        gameState = GS_PLAY;

        screenW = getWidth()/TILE_WIDTH;
        screenH = getHeight()/TILE_HEIGHT;
        
        thread = new Thread(this);
        thread.start();
        active = true;
    }

    public void startGame() {
        currentLevel = 1;
        
        resetGame();

        gameState = GS_PLAY;

        player.reset( 5);
    }
    
    /**
     * Synchronized so that gameLoop and paint never see a monster array that is only partly built.
     * The count grows by two per level: 5 monsters on level 1 and 7 on level 2.
     */
    synchronized void resetGame() {
        Random rand = new Random(System.currentTimeMillis());
        
        monster_count = 3 + (currentLevel * 2); // more monsters on every level
        
        if( monster != null)
            monster = null;
        monster = new Monster[monster_count];

        for( int i=0 ; i<monster_count ; i++ ) {
            monster[i] = new Monster(level, this, i*33+((int)System.currentTimeMillis()));
            // abs(nextInt % (w-2)) lies in 0..w-3, so after the +1 each monster starts in 1..w-2,
            // off the outer ring; with a width of 20 that is 1..18. The type alternates by index,
            // with even i plain (0) and odd i rooted (1).
            monster[i].set( Math.abs(rand.nextInt() % (level.getWidth()-2))+1, Math.abs(rand.nextInt() % (level.getHeight()-2))+1, Math.abs(i % 2) );
        }

        gameState = GS_PLAY;
        player.reset( 5);

        // Centres the view on the freshly reset player.
        moveWindow( player.getX(), player.getY());
    }

    /**
     * Clearing thread ends the run loop at its next check, because that loop continues only while
     * thread is the running thread.
     */
    public void stop()
    {
        gameState = 0;
        thread = null;
        active = false;
    }

    /**
     * active controls both paint and gameLoop; nothing is drawn or updated while the canvas is
     * hidden.
     */
    public void showNotify()
    {
        active = true;
    }

    public void hideNotify()
    {
        active = false;
    }  

    /**
     * Dead monsters are skipped. A rooted monster draws each vine with a positive length: the tip
     * sprite sits at the full length (40/41 left, 38/39 right, 34/35 up, 36/37 down), segment
     * sprites fill steps 1 to length-1 (33 for horizontal, 32 for vertical), and the body goes
     * last on top. Vines cut to -1 are skipped because of the > 0 tests.
     */
    void drawMonsters( Graphics g ) {
        int a = 0;
       	for( int i=0 ; i<monster_count ; i++ ) {
            
            if( !monster[i].isAlive() ) continue; // this 'i' is dead
            
            // Alternates between 0 and 1 every 8 ticks; adding i puts neighbouring monsters out of
            // phase.
            a = Math.abs( ((counter>>3)+i) % 2);
                
            int mx = monster[i].getX() - windowX;
            int my = monster[i].getY() - windowY;

            if( monster[i].getType() == 1) {    // rooted monster, draw its roots
                if( monster[i].getVineLeft() > 0) {
                    g.drawImage( parent.spriteImage[40+a], (mx-monster[i].getVineLeft())*TILE_WIDTH, my*TILE_HEIGHT, Graphics.LEFT | Graphics.TOP);
                    for( int q=1 ; q<monster[i].getVineLeft() ; q++ ) {
                        g.drawImage( parent.spriteImage[33], (mx-q)*TILE_WIDTH, my*TILE_HEIGHT, Graphics.LEFT | Graphics.TOP);
                    }
                }
                    
                if( monster[i].getVineRight() > 0) {
                    g.drawImage( parent.spriteImage[38+a], (mx+monster[i].getVineRight())*TILE_WIDTH, my*TILE_HEIGHT, Graphics.LEFT | Graphics.TOP);
                    for( int q=1 ; q<monster[i].getVineRight() ; q++ ) {
                        g.drawImage( parent.spriteImage[33], (mx+q)*TILE_WIDTH, my*TILE_HEIGHT, Graphics.LEFT | Graphics.TOP);
                    }
                }
                    
                if( monster[i].getVineUp() > 0) {
                    g.drawImage( parent.spriteImage[34+a], mx*TILE_WIDTH, (my-monster[i].getVineUp())*TILE_HEIGHT, Graphics.LEFT | Graphics.TOP);
                    for( int q=1 ; q<monster[i].getVineUp() ; q++ ) {
                        g.drawImage( parent.spriteImage[32], (mx)*TILE_WIDTH, (my-q)*TILE_HEIGHT, Graphics.LEFT | Graphics.TOP);
                    }
                }    
                    
                if( monster[i].getVineDown() > 0) {
                    g.drawImage( parent.spriteImage[36+a], mx*TILE_WIDTH, (my+monster[i].getVineDown())*TILE_HEIGHT, Graphics.LEFT | Graphics.TOP);
                    for( int q=1 ; q<monster[i].getVineDown() ; q++ ) {
                        g.drawImage( parent.spriteImage[32], (mx)*TILE_WIDTH, (my+q)*TILE_HEIGHT, Graphics.LEFT | Graphics.TOP);
                    }
                }
                g.drawImage( parent.spriteImage[monster[i].getFrame()], mx*TILE_WIDTH, my*TILE_HEIGHT, Graphics.LEFT | Graphics.TOP );                    
            } else { // Basic monster, not very interesting
                g.drawImage( parent.spriteImage[monster[i].getFrame()], mx*TILE_WIDTH, my*TILE_HEIGHT, Graphics.LEFT | Graphics.TOP );
            }                        
        }                
    }    
    
    /**
     * Draws screenW by screenH tiles, each taken from the level at the scrolled position, and uses
     * the tile value as the index into tileImage.
     */
    void drawLevel( Graphics g ) {
        for( int i=0 ; i<screenH ; i++ )
            for( int q=0 ; q<screenW ; q++ ) {
                int tl = level.getTile(q+windowX, i+windowY); // Depending how we were moved to look
                g.drawImage( parent.tileImage[tl], q*TILE_WIDTH, i*TILE_HEIGHT, Graphics.LEFT | Graphics.TOP );
            }        
    }
    
    /**
     * Centres the view on (x, y) and then clamps it to the map. With screenW 10: x=3 gives -2,
     * clamped to 0; on a map 30 wide, x=28 gives 23, clamped to 20. The upper clamp runs last, so
     * a map narrower than the screen ends with a negative windowX.
     */
    public void moveWindow( int x, int y )
    {
        windowX = x - (screenW/2);
        windowY = y - (screenH/2);

        if( windowX < 0 )
           windowX = 0;

        if( windowY < 0 )
           windowY = 0;

        if( windowX > level.getWidth()-screenW )
           windowX = level.getWidth()-screenW;

        if( windowY > level.getHeight()-screenH )
           windowY = level.getHeight()-screenH;
    }

    /**
     * Locks the same object as gameLoop and resetGame, so a frame never mixes states from before
     * and after an update.
     */
    public void paint( Graphics g)
    {
        // This should be thread safe
        synchronized(this)
        {
            if( !active ) return; // No restore when not active
       
            if( gameState == GS_PLAY ) {
            
              g.setClip( 0, 0, screenW*TILE_WIDTH, screenH*TILE_HEIGHT );

              drawLevel( g );   // Level

              drawMonsters( g); // Monsters
            
              // While hurt, the player is drawn only when everyOther was already true, which makes
              // it flash; the sprite sits 6 pixels left and 9 up from its tile corner, shifted
              // further by the player's animation offsets.
              if( player.isHurt() ) {   
                    // flash by drawing every other render
                    if( everyOther) {
                        g.drawImage( parent.spriteImage[player.getFrame()], (player.getX()-windowX)*TILE_WIDTH-6+player.getAnimX(), (player.getY()-windowY)*TILE_HEIGHT-9+player.getAnimY(), Graphics.LEFT | Graphics.TOP);
                        everyOther = false;
                    } else everyOther = true;
              } else {
                    g.drawImage( parent.spriteImage[player.getFrame()], (player.getX()-windowX)*TILE_WIDTH-6+player.getAnimX(), (player.getY()-windowY)*TILE_HEIGHT-9+player.getAnimY(), Graphics.LEFT | Graphics.TOP);
              }

              // Hearts in the top right corner, full ones up to the current health
              for( int i=player.getHeartMax() ; i>0 ; i--) {
                    // Heart i is drawn 10*i pixels left of the right edge minus 4; statImage[0] is
                    // used when i <= current health, [1] otherwise. With a maximum of 5 and health
                    // 3, the three rightmost hearts are full.
                    int ha = 1;
                    int hxx = (screenW*TILE_WIDTH)-4;
                    if( i <= player.getHeart())
                        ha = 0;
                    g.drawImage( parent.statImage[ha], hxx-(i*10), 4, Graphics.LEFT | Graphics.TOP);
              }
        
              String levelm = "Level "+currentLevel;
              g.setFont( Font.getFont( Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
              // Black text one pixel lower, then white text on top, gives a drop shadow.
              g.setColor( 0);
              g.drawString( levelm, 2, 2, Graphics.TOP | Graphics.LEFT);
              g.setColor( 0xffffff);              
              g.drawString( levelm, 2, 1, Graphics.TOP | Graphics.LEFT);
            }
            
            // Clears the tile area and centres two lines, the second placed two font heights below
            // the first; the game-over and level-done screens differ only in their first text.
            if( gameState == GS_GAMEOVER ) {
                g.setFont( Font.getFont( Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
                g.setClip( 0, 0, screenW*TILE_WIDTH, screenH*TILE_HEIGHT );
                g.setColor( 0);
                g.fillRect( 0,0, screenW*TILE_WIDTH, screenH*TILE_HEIGHT); // clear
                g.setColor( 0xffffff);              
                String gos = "GAME OVER!";                
                g.drawString( gos, ((screenW*TILE_WIDTH)-g.getFont().stringWidth(gos))/2, ((screenH*TILE_HEIGHT)-g.getFont().getHeight())/ 2, Graphics.TOP | Graphics.LEFT);
                gos = "Press FIRE";
                g.drawString( gos, ((screenW*TILE_WIDTH)-g.getFont().stringWidth(gos))/2, ((screenH*TILE_HEIGHT)-g.getFont().getHeight())/ 2+(g.getFont().getHeight()*2), Graphics.TOP | Graphics.LEFT);
            }

            if( gameState == GS_LEVELDONE ) {
                g.setFont( Font.getFont( Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
                g.setClip( 0, 0, screenW*TILE_WIDTH, screenH*TILE_HEIGHT );
                g.setColor( 0);
                g.fillRect( 0,0, screenW*TILE_WIDTH, screenH*TILE_HEIGHT); // clear
                g.setColor( 0xffffff);              
                String gos = "Garden cleared!";                
                g.drawString( gos, ((screenW*TILE_WIDTH)-g.getFont().stringWidth(gos))/2, ((screenH*TILE_HEIGHT)-g.getFont().getHeight())/ 2, Graphics.TOP | Graphics.LEFT);
                gos = "Press FIRE";
                g.drawString( gos, ((screenW*TILE_WIDTH)-g.getFont().stringWidth(gos))/2, ((screenH*TILE_HEIGHT)-g.getFont().getHeight())/ 2+(g.getFont().getHeight()*2), Graphics.TOP | Graphics.LEFT);            }
            
        }
    }

    /**
     * The loop stops once stop clears thread, and an interrupted sleep is ignored. gameLoop sets
     * needRefresh on every pass while active, so in practice a repaint is requested on each tick.
     */
    public void run()
    {
        Thread currThread = Thread.currentThread();

        while( thread == currThread )
        {
            try {
                Thread.sleep(10); // Sleep for a wee bit
            } catch(InterruptedException ie) { }
        
            counter++;
        
            gameLoop();
        
            if( active )
            if( needRefresh )
            {
                repaint();
                needRefresh = false;
            }
        }
    }

    /**
     * Exit hands control to the menu, and Pause flips the pause flag that gameLoop checks.
     */
    public void commandAction(Command c, Displayable d)
    {
        if( c == exitCommand )
        {
            parent.activateMenu();
        }
        else if( c == pauseCommand )
        {
            if( pause )
                pause = false;
            else
                pause = true;
        }
    }

    /**
     * Updates run in every gameState and only pause stops them. Death is checked before anything
     * moves, so damage taken in this pass shows as game over on the next pass. The level counts as
     * done only when no monster is alive, so a rooted one must first be turned into a plain
     * monster and then killed.
     */
    public synchronized void gameLoop() {
        
        if( !active ) return;

        if( !pause ) {
            if( player.isDead() ) gameState = GS_GAMEOVER;
        
            for( int i=0 ; i<monster_count ; i++ ) {
                monster[i].run(); // Run around!
            }

            player.run();

            boolean clear = true;
        
            for( int i=0 ; i<monster_count ; i++ )
                if( monster[i].isAlive())
                    clear = false;

            if( clear )
                gameState = GS_LEVELDONE;
        }
        
        needRefresh = true;
    }
    
    /**
     * In play, pressing a direction the player already faces steps one tile if that cell is free;
     * any other direction only turns the player, and only when it is not mid-move. For example,
     * while facing up, a press of LEFT turns left and a second press steps to x-1. After any key
     * the view is centred on the player again.
     */
    public void keyPressed( int keyCode)
    {
        int gameAction = getGameAction(keyCode);
                
        if( gameState == GS_PLAY ) {
            switch( gameAction ) {
                case UP:
                    if( player.getDirection() == player.UP ) {  // North
                        if( !isBlocked(player.getX(), player.getY()-1) )
                            player.move(level, player.getX(), player.getY()-1); // Walk on that direction
                    } else {
                        if( !player.isMoving()) 
                            player.setDirection(player.UP); // turn to north
                    }
                    break;

                case DOWN:
                    if( player.getDirection() == player.DOWN ) { // South
                        if( !isBlocked(player.getX(), player.getY()+1) )
                            player.move(level, player.getX(), player.getY()+1); // Walk on that direction                        
                    } else {
                        if( !player.isMoving()) 
                            player.setDirection(player.DOWN); // turn to south
                    }
                    break;

                case RIGHT:
                    if( player.getDirection() == player.RIGHT) { // East
                        if( !isBlocked(player.getX()+1, player.getY()) )
                            player.move(level, player.getX()+1, player.getY()); // Walk on that direction
                    }else {
                        if( !player.isMoving()) 
                            player.setDirection( player.RIGHT);
                    }
                    break;

                case LEFT:
                    if( player.getDirection() == player.LEFT) { // West
                        if( !isBlocked(player.getX()-1, player.getY()) )
                            player.move(level, player.getX()-1, player.getY()); // Walk on that direction
                    }else {
                        if( !player.isMoving()) 
                            player.setDirection( player.LEFT);
                    }
                    break;

                case FIRE:  // Dig or hack dis
                    player.hack();                    
                    break;
            }

            moveWindow( player.getX(), player.getY());            
        }
        
        // FIRE on the game-over screen stops the thread and shows the menu.
        if( gameState == GS_GAMEOVER ) {
            if( !keyDown ) {
                if( gameAction == FIRE ) {
                    stop();
                    parent.activateMenu();
                }
            }            
        }
        
        // FIRE on the level-done screen raises the level, which adds two monsters, and rebuilds
        // the board through the synchronized resetGame.
        if( gameState == GS_LEVELDONE ) {
            if( !keyDown ) {
                if( gameAction == FIRE ) {
                    currentLevel++;
                    resetGame();
                }                                
            }
        }
        
        
        needRefresh = true;
        keyDown = true;        
    }
    
    public void keyReleased( int keyCode)
    {
        keyDown = false;
    }

    /**
     * Used for player steps: a cell is blocked past the right or bottom edge, under any living
     * monster's body or vine, or where the level blocks it; negative coordinates are left for
     * level.isBlocked to decide.
     */
    boolean isBlocked( int c, int d) {
        if( c >= level.getWidth()) return true;
        if( d >= level.getHeight()) return true;
        
        for( int i=0; i<monster_count ; i++ )
            if( monster[i].isBlocked(c, d)) return true; // Yeah, we own this place
        
        if( level.isBlocked( c, d)) return true; // The level has blocked it

        return false;
    }

    /**
     * Same test plus the player's own cell; monsters use it for walking and vine growth, so
     * neither a monster nor a vine can enter the player's tile.
     */
    boolean isBlockedEx( int c, int d) {
        if( c >= level.getWidth()) return true;
        if( d >= level.getHeight()) return true;
        
        for( int i=0; i<monster_count ; i++ )
            if( monster[i].isBlocked(c, d)) return true; // Yeah, we own this place

        if( level.isBlocked( c, d)) return true; // The level has blocked it

        if( c == player.getX() && d == player.getY() ) return true; // The player stands there
        
        return false;
    }    
}
