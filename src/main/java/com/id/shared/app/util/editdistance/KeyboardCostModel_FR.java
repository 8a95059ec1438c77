/*
 * Supplies neighbor keys for the French AZERTY layout, where a and z trade places with q and w and
 * m ends the home row. initKeyNeighbors passes each key and its neighbors to putNeighbors. The top
 * row lists the unshifted number-row symbols, such as & and é, instead of digits.
 */
package com.id.shared.app.util.editdistance;

/**
 * keyboard cost model french (azerty)
 * 
 * 
 */

public class KeyboardCostModel_FR extends BitSetKeyboardCostModel {

	@Override
    protected void initKeyNeighbors() {
        // Top row a to p: each key gets the symbol above it, the keys beside it and one key below.
        putNeighbors('a', '&', 'z', 'q');
        putNeighbors('z', 'é', 'a', 's', 'e');
        putNeighbors('e', '\"', 'z', 'd', 'r');
        putNeighbors('r', '\'', 'e', 'f', 't');
        putNeighbors('t', '(', 'r', 'g', 'y');
        putNeighbors('y', '-', 't', 'h', 'u');
        putNeighbors('u', 'è', 'y', 'j', 'i');
        putNeighbors('i', '_', 'u', 'k', 'o');
        putNeighbors('o', 'ç', 'i', 'l', 'p');
        putNeighbors('p', 'à', 'o', 'm', '^');
        // Home row q to l; j, k and l reach the , ; and : keys of the bottom row.
        putNeighbors('q', 'a', 's', 'w');
        putNeighbors('s', 'q', 'z', 'd', 'x');
        putNeighbors('d', 's', 'e', 'f', 'c');
        putNeighbors('f', 'd', 'r', 'g', 'v');
        putNeighbors('g', 'f', 't', 'h', 'b');
        putNeighbors('h', 'g', 'y', 'j', 'n');
        putNeighbors('j', 'h', 'u', 'k', ',', 'n');
        putNeighbors('k', 'j', 'i', 'l', ';');
        putNeighbors('l', 'k', 'o', 'm', ':');
        // m ends the home row, so it neighbors ù and !. The bottom row continues past n with , ; : and !.
        putNeighbors('m', 'l', 'p', 'ù', '!');

        // Bottom row w to n; w has only q above it and x beside it.
        putNeighbors('w', 'q', 'x');
        putNeighbors('x', 'w', 's', 'c');
        putNeighbors('c', 'x', 'd', 'v');
        putNeighbors('v', 'c', 'f', 'b');
        putNeighbors('b', 'v', 'g', 'n');
        putNeighbors('n', 'b', 'h', 'j', ',');
	}
}
