/*
 * Keeps a grid of ints in one flat array, stored row by row so cell (i, j) sits at index
 * j*width+i. get returns -1 while no array exists and -3 for coordinates outside the grid, while
 * put ignores both cases. The sized constructor allocates a square grid at once, and the
 * no-argument one leaves the array null until put(int[], w, h) installs both dimensions and the
 * array.
 */
package com.renberex.j2me.rootout;

public class Board {
    private int width, height;
    private int[] boardData;
    
    // The board is always square; the second argument is not used
    public Board( int size, int unused ) {
        width = size;
        height = size;    
    
        alloc();        
    }    
    
    public Board() {
        width = 0;
        height = 0;
    }    
    
    /**
     * Returns without allocating when either dimension is zero, so a board from the no-argument
     * constructor keeps a null array; otherwise it drops the old array before making width*height
     * cells, for example 100 for size 10.
     */
    void alloc() {
        if( width == 0 ) return;
        if( height == 0 ) return;
        
        boardData = null;
        System.gc();
        boardData = new int[width*height];
    }
    
    public int getWidth() {
        return width;
    }
    
    public int getHeight() {
        return height;
    }
    
    /**
     * Example on a board of width 5: cell (2, 3) reads index 3*5+2 = 17.
     */
    public int get( int i, int j ) {
        // ukažtelj na polje je null
        if( boardData == null ) return -1;
        if( i < 0 || i >= width ) return -3;
        if( j < 0 || j >= height ) return -3;
        
        return boardData[j*width+i];        
    }    
    
    public void put( int i, int j, int v ) {
        // ukažtelj na polje je null
        if( boardData == null ) return;
        if( i < 0 || i >= width ) return;
        if( j < 0 || j >= height ) return;
        
        boardData[j*width+i] = v;
    }        
    
    /**
     * The passed array itself becomes the storage, replacing what alloc just made; it must hold at
     * least w*h entries, because get and put only check i and j against the new sizes. A null
     * array leaves the size and contents unchanged.
     */
    public void put( int [] r, int w, int h ) {
        // ukažtelj na polje je null
        if( r == null ) return;
        
        width = w;
        height = h;
        
        alloc();
        
        boardData = r;
    }           
}
