package com.renberex.j2me.rootout;

import java.util.Random;

/**
 * The garden: a square board of ground tiles
 */
public class Level extends Board {
    final int GROUND_TILES = 15; // the ground images StartCanvas loads

    public Level() {
        super( 32, 0 ); // more tiles than a screen shows, both ways
    }

    public void reset() {
        Random rand = new Random(System.currentTimeMillis());

        for( int j=0 ; j<getHeight() ; j++ )
            for( int i=0 ; i<getWidth() ; i++ )
                put( i, j, Math.abs(rand.nextInt() % GROUND_TILES) );
    }

    public int getTile( int x, int y ) {
        return get( x, y );
    }

    public boolean isBlocked( int x, int y ) {
        return get( x, y ) < 0; // off the board
    }
}
