package com.id.shared.app.util.editdistance;

import java.util.BitSet;

/**
 * Keyboard cost model that stores the neighbouring keys of each char
 * below 255 in a BitSet.
 *
 */
public abstract class BitSetKeyboardCostModel extends KeyboardCostModel {

    /**
     * Indexed by char code, covering only codes 0 to 254. Entries stay null for keys that have no
     * neighbors.
     */
    private BitSet[] asciiNeighborMap  = new BitSet[255];// one BitSet per char, filled by initKeyNeighbors()

    /**
     * initKeyNeighbors runs from this constructor, before any subclass field initializers, so
     * implementations must not rely on their own instance fields.
     */
    public BitSetKeyboardCostModel(){
        super();
        initKeyNeighbors();
     }

    protected abstract void initKeyNeighbors();

    /**
     * @return  true if  two chars are neighbouring keys
     */
    @Override
    protected boolean isNeighbor(char ch1, char ch2) {
        // Neighborship is directional: only the row of ch1 is consulted.
        if (ch1 < asciiNeighborMap.length){
            return asciiNeighborMap[ch1]==null ? false : asciiNeighborMap[ch1].get(ch2);
        }
        else return false;
    }

    /**
     * Neighbors are not mirrored; call again with the roles swapped for a symmetric relation. A
     * key at or above 255 is reported and ignored.
     */
    protected void putNeighbors(Character c, Character...neighbors){
        if (c<asciiNeighborMap.length){
            if (asciiNeighborMap[c]==null){
                asciiNeighborMap[c]=new BitSet(255);
            }
            for (Character n:neighbors){
                asciiNeighborMap[c].set(n);
            }
        }
        else System.err.println("GermanKeyBoardCostModel Could not add neighbors of "+c);
    }

}
