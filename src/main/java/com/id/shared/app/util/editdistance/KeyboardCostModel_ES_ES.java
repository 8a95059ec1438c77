/*
 * Supplies neighbor keys for the Spanish QWERTY layout, where ñ follows l on the home row.
 * initKeyNeighbors gives putNeighbors each key with the keys around it. No call is made for ñ
 * itself, so ñ appears only inside the lists of p and l.
 */
package com.id.shared.app.util.editdistance;

/**
 * keyboard cost model spanish
 * 
 * 
 */

public class KeyboardCostModel_ES_ES extends BitSetKeyboardCostModel {

    @Override
    protected void initKeyNeighbors() {
        // Top row q to p; p's list adds ñ, the backtick and the apostrophe.
        putNeighbors('q', '1', 'w', 'a', '2');
        putNeighbors('w', '2', 'q', 's', 'e', '3', 'a');
        putNeighbors('e', '3', 'w', 'd', 'r', '4', 's');
        putNeighbors('r', '4', 'e', 'f', 't', '5', 'd');
        putNeighbors('t', '5', 'r', 'g', 'y', '6', 'f');
        putNeighbors('y', '6', 't', 'h', 'u', '7', 'g');
        putNeighbors('u', '7', 'y', 'j', 'i', '8', 'h');
        putNeighbors('i', '8', 'u', 'k', 'o', '9', 'j');
        putNeighbors('o', '9', 'i', 'l', 'p', '0', 'k');
        putNeighbors('p', '0', 'o', 'ñ', '`', '\'', 'l');
        
        // Home row a to l; l and p both name ñ.
        putNeighbors('a', 'q', 's', 'z', 'w');
        putNeighbors('s', 'a', 'w', 'd', 'x', 'e', 'z');
        putNeighbors('d', 's', 'e', 'f', 'c', 'r', 'x');
        putNeighbors('f', 'd', 'r', 'g', 'v', 't', 'c');
        putNeighbors('g', 'f', 't', 'h', 'b', 'y', 'v');
        putNeighbors('h', 'g', 'y', 'j', 'n', 'u', 'b');
        putNeighbors('j', 'h', 'u', 'k', 'm', 'i', 'n');
        putNeighbors('k', 'j', 'i', 'l', ',', 'o', 'm');
        putNeighbors('l', 'k', 'o', 'ñ', '.', 'p', ',');

        // Bottom row z to m, ending at the comma after m.
        putNeighbors('z', 'a', 'x', 's');
        putNeighbors('x', 'z', 's', 'c', 'd');
        putNeighbors('c', 'x', 'd', 'v', 'f');
        putNeighbors('v', 'c', 'f', 'b', 'g');
        putNeighbors('b', 'v', 'g', 'n', 'h');
        putNeighbors('n', 'b', 'h', 'm', 'j');
        putNeighbors('m', 'n', 'j', ',', 'k');
    }
}
