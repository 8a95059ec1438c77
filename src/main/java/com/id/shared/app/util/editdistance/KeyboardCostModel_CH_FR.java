/*
 * Supplies neighbor keys for a Swiss QWERTZ layout with French accented keys, for use by the
 * keyboard-aware substitution cost. initKeyNeighbors passes each key, followed by the keys around
 * it, to the inherited putNeighbors. The lists include digits, accented letters and punctuation,
 * so slips onto those keys can count as neighbor substitutions.
 */
package com.id.shared.app.util.editdistance;

/**
 * keyboard cost model swiss/french "en francais"
 * 
 * 
 */

public class KeyboardCostModel_CH_FR extends BitSetKeyboardCostModel {

    @Override
    protected void initKeyNeighbors() {
        // Top row q to p: the first argument is the key and the rest are its neighbors, digits
        // included.
        putNeighbors('q', '1', '2', 'w', 'a');
        putNeighbors('w', '2', '3', 'q', 's', 'e', 'a');
        putNeighbors('e', '3', '4', 'w', 'd', 'r', 's');
        putNeighbors('r', '4', 'e', 'f', 't', '5', 'd');
        putNeighbors('t', '5', 'r', 'g', 'z', '6', 'f');
        putNeighbors('z', '6', 't', 'h', 'u', '7', 'g');
        putNeighbors('u', '7', 'z', 'j', 'i', '8', 'h');
        putNeighbors('i', '8', 'u', 'k', 'o', '9', 'j');
        putNeighbors('o', '9', 'i', 'l', 'p', '0', 'k');
        putNeighbors('p', '0', 'o', 'é', 'è', '\'', 'l');
        // The row continues past p to the accented keys, so è is listed with é, à, + and the
        // apostrophe.
        putNeighbors('è', '\'',  'p', 'à', '+', 'é');
        
        // Home row a to é, where y (not z) sits below a, as on QWERTZ.
        putNeighbors('a', 'q', 's', 'y', 'w');
        putNeighbors('s', 'a', 'w', 'd', 'x', 'e', 'y');
        putNeighbors('d', 's', 'e', 'f', 'c', 'r', 'x');
        putNeighbors('f', 'd', 'r', 'g', 'v', 't', 'c');
        putNeighbors('g', 'f', 't', 'h', 'b', 'z', 'v');
        putNeighbors('h', 'g', 'z', 'j', 'n', 'u', 'b');
        putNeighbors('j', 'h', 'u', 'k', 'm', 'i', 'n');
        putNeighbors('k', 'j', 'i', 'l', ',', 'o', 'm');
        putNeighbors('l', 'k', 'o', 'é', '.', 'p', ',');
        putNeighbors('é', 'l', 'p', 'à', '-', 'è', '.');

        // à gets a call of its own, listing é, è and the #, + and - keys.
        putNeighbors('à', 'é', 'è', '#', '+', '-');
        
        // Bottom row y to m; m and k both name the comma, which ties this row to the punctuation
        // keys.
        putNeighbors('y', 'a', 'x', 's');
        putNeighbors('x', 'y', 's', 'c', 'd');
        putNeighbors('c', 'x', 'd', 'v', 'f');
        putNeighbors('v', 'c', 'f', 'b', 'g');
        putNeighbors('b', 'v', 'g', 'n', 'h');
        putNeighbors('n', 'b', 'h', 'm', 'j');
        putNeighbors('m', 'n', 'j', ',', 'k');
    }

}
