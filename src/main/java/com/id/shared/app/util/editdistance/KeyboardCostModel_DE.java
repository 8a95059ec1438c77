/*
 * Supplies neighbor keys for the German QWERTZ layout, with ü, ö, ä and ß next to the letter rows.
 * initKeyNeighbors gives putNeighbors each key followed by the keys touching it. A slip such as z
 * typed for t can then take the cheap neighbor substitution. main builds the model and prints
 * isNeighbor for ä and ö in both argument orders.
 */
package com.id.shared.app.util.editdistance;

/**
 * keyboard cost model german
 *
 */

public class KeyboardCostModel_DE extends BitSetKeyboardCostModel {

    @Override
    protected void initKeyNeighbors() {
        // Top row q to ü: the first argument is the key and the rest are its neighbors, digits and
        // ß included.
        putNeighbors('q', '1', '2', 'w', 'a');
        putNeighbors('w', '2', '3', 'q', 's', 'e', 'a');
        putNeighbors('e', '3', '4', 'w', 'd', 'r', 's');
        putNeighbors('r', '4', 'e', 'f', 't', '5', 'd');
        putNeighbors('t', '5', 'r', 'g', 'z', '6', 'f');
        putNeighbors('z', '6', 't', 'h', 'u', '7', 'g');
        putNeighbors('u', '7', 'z', 'j', 'i', '8', 'h');
        putNeighbors('i', '8', 'u', 'k', 'o', '9', 'j');
        putNeighbors('o', '9', 'i', 'l', 'p', '0', 'k');
        putNeighbors('p', '0', 'o', 'ö', 'ü', 'ß', 'l');
        putNeighbors('ü', 'ß', 'p', 'ä', '+', 'ö');

        // Home row a to ö; ö and ü list each other, linking the right ends of the top and home
        // rows.
        putNeighbors('a', 'q', 's', 'y', 'w');
        putNeighbors('s', 'a', 'w', 'd', 'x', 'e', 'y');
        putNeighbors('d', 's', 'e', 'f', 'c', 'r', 'x');
        putNeighbors('f', 'd', 'r', 'g', 'v', 't', 'c');
        putNeighbors('g', 'f', 't', 'h', 'b', 'z', 'v');
        putNeighbors('h', 'g', 'z', 'j', 'n', 'u', 'b');
        putNeighbors('j', 'h', 'u', 'k', 'm', 'i', 'n');
        putNeighbors('k', 'j', 'i', 'l', ',', 'o', 'm');
        putNeighbors('l', 'k', 'o', 'ö', '.', 'p', ',');
        putNeighbors('ö', 'l', 'p', 'ä', '-', 'ü', '.');

        // ä has a call of its own, which names ö, ü and the #, + and - keys.
        putNeighbors('ä', 'ö', 'ü', '#', '+', '-');

        // Bottom row y to m, with y at the left end as on QWERTZ.
        putNeighbors('y', 'a', 'x', 's');
        putNeighbors('x', 'y', 's', 'c', 'd');
        putNeighbors('c', 'x', 'd', 'v', 'f');
        putNeighbors('v', 'c', 'f', 'b', 'g');
        putNeighbors('b', 'v', 'g', 'n', 'h');
        putNeighbors('n', 'b', 'h', 'm', 'j');
        putNeighbors('m', 'n', 'j', ',', 'k');
    }

    /**
     * This check needs no setup: the two calls swap their arguments, showing whether the lookup
     * gives the same answer in both orders.
     */
    public static void main(final String[] args) {
        final KeyboardCostModel kb = new KeyboardCostModel_DE();
        System.out.println(kb.isNeighbor('ä', 'ö'));
        System.out.println(kb.isNeighbor('ö', 'ä'));
    }
}
