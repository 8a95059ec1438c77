/*
 * Supplies neighbor keys for the US QWERTY layout: letters, plus the digits and punctuation next
 * to them. initKeyNeighbors passes each key followed by its neighbors to putNeighbors. As a
 * result, s typed for d can count as a neighbor substitution at 0.85 rather than a default one at
 * 100.
 */
package com.id.shared.app.util.editdistance;

/**
 * keyboard cost model english (qwerty)
 * 
 * 
 */


public class KeyboardCostModel_US extends BitSetKeyboardCostModel {

	@Override
    protected void initKeyNeighbors() {
        // Top row q to p; p's list reaches the ;, [ and - keys on its right.
        putNeighbors('q', '1', 'w', 'a');
        putNeighbors('w', '2', 'q', 's', 'e','3','a');
        putNeighbors('e', '3','w',  'd', 'r', '4');
        putNeighbors('r', '4', 'e', 'f', 't', '5','d');
        putNeighbors('t', '5', 'r', 'g', 'y', '6' , 'f');
        putNeighbors('y', '6', 't', 'h', 'u', '7', 'g');
        putNeighbors('u', '7', 'y', 'j', 'i', '8', 'h');
        putNeighbors('i', '8', 'u', 'k', 'o', '9', 'j');
        putNeighbors('o', '9', 'i', 'l', 'p', '0', 'k');
        putNeighbors('p', '0', 'o', ';', '[', '-', 'l');

        // Home row a to l: each key lists the keys above it, the keys beside it and the keys below
        // it.
        putNeighbors('a', 'q', 's', 'z', 'w');
        putNeighbors('s', 'a', 'w', 'd', 'x', 'e', 'z');
        putNeighbors('d', 's', 'e', 'f', 'c', 'r', 'x');
        putNeighbors('f', 'd', 'r', 'g', 'v', 't', 'c');
        putNeighbors('g', 'f', 't', 'h', 'b', 'y', 'v');
        putNeighbors('h', 'g', 'y', 'j', 'n', 'u', 'b');
        putNeighbors('j', 'h', 'u', 'k', 'm', 'i', 'n');
        putNeighbors('k', 'j', 'i', 'l', ',', 'o', 'm');
        putNeighbors('l', 'k', 'o', ';', '.', 'p', ',');

        // Bottom row z to m; m and k both name the comma.
        putNeighbors('z', 'a', 'x', 's');
        putNeighbors('x', 'z', 's', 'c', 'd');
        putNeighbors('c', 'x', 'd', 'v', 'f');
        putNeighbors('v', 'c', 'f', 'b', 'g');
        putNeighbors('b', 'v', 'g', 'n', 'h');
        putNeighbors('n', 'b', 'h', 'm', 'j');
        putNeighbors('m', 'n', 'j', ',', 'k');
    } 
}
