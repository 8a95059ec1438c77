/*
 * Supplies neighbor keys for an Italian Swiss layout where y and z take their QWERTY places and
 * accented keys such as è, ò and à stand at the right end of the rows. initKeyNeighbors hands each
 * key and the keys touching it to putNeighbors. Substitutions between listed pairs can then be
 * priced at the keyboard neighbor cost.
 */
package com.id.shared.app.util.editdistance;

/**
 * neighbor keys for it, äöü replaced by 'àèìòù
 * 
 * 
 */

public class KeyboardCostModel_CH_IT extends BitSetKeyboardCostModel {

    @Override
    protected void initKeyNeighbors() {
        // Top row q to è: most lists name the left key first, then the keys above and to the
        // right, then the keys below.
        putNeighbors('q', '1', '2', 'w', 'a');
        putNeighbors('w', 'q', '2', '3', 'e', 's', 'a');
        putNeighbors('e', 'w', '3', '4', 'r', 'd', 's');
        putNeighbors('r', 'e', '4', '5', 't', 'f', 'd');
        putNeighbors('t', 'r', '5', '6', 'y', 'g', 'f');
        putNeighbors('y', 't', '6', '7', 'u', 'h', 'g');
        putNeighbors('u', 'y', '7', '8', 'i', 'j', 'h');
        putNeighbors('i', 'u', '8', '9', 'o', 'k', 'j');
        putNeighbors('o', 'i', '9', '0', 'p', 'l', 'k');
        putNeighbors('p', 'o', '0', '\'',  'è', 'ò', 'l');
        putNeighbors('è', 'p', '\'', 'ì', '+', 'à', 'ò');
        
        // Home row a to ò; ò links this row to è and à and to the - and . keys.
        putNeighbors('a', 'q','w', 's', 'z');
        putNeighbors('s', 'a', 'w', 'e', 'd', 'x', 'z');
        putNeighbors('d', 's', 'e', 'r', 'f', 'c', 'x');
        putNeighbors('f', 'd', 'r', 't', 'g', 'v', 'c');
        putNeighbors('g', 'f', 't', 'y', 'h', 'b', 'v');
        putNeighbors('h', 'g', 'y', 'u', 'j', 'n', 'b');
        putNeighbors('j', 'h', 'u', 'i', 'k', 'm', 'n');
        putNeighbors('k', 'j', 'i', 'o', 'l', ',', 'm');
        putNeighbors('l', 'k', 'o', 'p', 'ò', '.', ',');
        putNeighbors('ò', 'l', 'p', 'è', 'à', '-', '.');
        
        // Bottom row z to m, with the comma after m, which matches k's comma entry.
        putNeighbors('z', 'a', 's', 'x');
        putNeighbors('x', 'z', 's', 'd', 'c');
        putNeighbors('c', 'x', 'd', 'f', 'v');
        putNeighbors('v', 'c', 'f', 'g', 'b');
        putNeighbors('b', 'v', 'g', 'h', 'n');
        putNeighbors('n', 'b', 'h', 'j', 'm');
        putNeighbors('m', 'n', 'j', 'k', ',');
    }

}
