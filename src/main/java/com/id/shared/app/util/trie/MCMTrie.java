package com.id.shared.app.util.trie;

import com.id.shared.app.util.editdistance.CostModel;
import com.id.shared.app.util.editdistance.EditDistance;
import com.id.shared.visitors.Aggregator;
import com.id.shared.visitors.Selector;

import java.io.IOException;
import java.io.Serializable;
import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.PriorityQueue;
import java.util.Set;
import java.util.Stack;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.lang.NotImplementedException;

/**
 * This multi-character search trie stores arrays of characters in its tree links as
 * opposed to just storing individual characters.
 *
 * @param <T> payload data type
 * @param <I> index data type
 */
public abstract class MCMTrie<T, I extends MCMTrieNode<T>> extends AbstractMultiCharMap<I, I> implements Trie<T>, Serializable {

    /**
     * Effort parameter (for trie expansion) is multiplied by this factor.
     */
    private static final int TIME_TO_STEP_FACTOR = 40;

    /**
     * Initial size of the segment buffer.
     */
    protected static final int SEGMENT_AREA_SIZE = 1024;

    private static final long serialVersionUID = -8679410220156971609L;
    private I root;
    /**
     * total number of stored objects
     */
    private int size;
    /**
     * number of stored keys
     */
    private int keyCount;
    protected boolean caseSensitive;
    /**
     * stores character segments of nodes
     */
    protected char segmentArea[];
    /**
     * Next free index in segmentArea; everything before it belongs to node segments.
     */
    protected int segmentUsed = 0; // array index

    protected transient Comparator<MCMQueueNode<I>> wordDistanceComparator;

    /**
     * Constructs a new, empty MCM Trie data structure.
     *
     * @param initialCapacity initial capacity (not used)
     * @param payloadCapacity to how many payloads one node can point to
     * @param caseSensitive true if the search should differentiate case
     * @param indexClass class of the index data type
     */
    public MCMTrie(boolean caseSensitive, Class<I> indexClass, int initialCapacity, int payloadCapacity) {
        super(indexClass, indexClass, payloadCapacity);

        root = newIndex(50);
        // The root holds an empty segment at 0 rather than a negative start. Insertion therefore
        // never writes key characters into the root and never has to split it, which would need a
        // parent.
        root.segmentStart = 0;
        root.segmentLength = 0;
        size = 0;
        this.caseSensitive = caseSensitive;
        segmentArea = new char[SEGMENT_AREA_SIZE];
    }

    /**
     * Stores the association of an arbitrary key <code>key</code> with an object
     * <code>payload</code>.
     *
     * @param key search key of the entry
     * @param payload data stored with the search key
     * @return number of entries changed, returns 0 when failed
     */
    public int insert(String key, T payload) {
        I insertionNode = insertionNode(key);
        if (insertionNode == null) {
            return 0;
        }
        return insertInternal(insertionNode, payload);
    }

    /**
     * This only raises the stored-object count by one; payload is not used in this class.
     */
    protected int insertInternal(I insertionNode, T payload) {
        return incrSize(1);
    }

    /**
     * Insert a key and associated single data item using an aggregator functor.
     *
     * @param key search key
     * @param payload data associated with key
     * @param aggregator merges the values for the key
     * @return number of entries changed, returns 0 when failed
     */
    public int insert(String key, T payload, Aggregator<T, Collection<T>> aggregator) {
        I insertionNode = insertionNode(key);
        if (insertionNode == null) {
            return 0;
        }
        // Without an aggregator this behaves like insert(key, payload).
        if (aggregator == null) {
            return insertInternal(insertionNode, payload);
        }
        Collection<T> oldValues = get(insertionNode);
        if (oldValues == null) {
            return insertInternal(insertionNode, payload);
        }
        // A null aggregate leaves the node unchanged and reports 0.
        Collection<T> newValue = aggregator.aggregate(payload, oldValues);
        if (newValue != null) {
            return replace(insertionNode, newValue);
        }
        return 0;
    }

    /**
     * Insert a key and associated list of data into a multi-valued trie.
     * This replaces any existing list of values.
     *
     * @param key search key
     * @param payloads data associated with key
     * @return number of entries changed, returns 0 when failed
     */
    public int insert(String key, Collection<T> payloads) {
        // A null collection changes nothing; an empty one sets the key's count to zero.
        if (payloads == null) {
            return 0;
        }
        I insertionNode = insertionNode(key);
        if (insertionNode == null) {
            return 0;
        }
        return replace(insertionNode, payloads);
    }

    /**
     * Replaces a list of data in a multi-valued trie.
     * @param node node to be replaced
     * @param payloads data associated with node
     */
    protected int replace(I node, Collection<T> payloads) {
        assert node != null;
        // Size changes by the difference. Example: 2 old payloads replaced by 5 add 3 and return
        // 3. occurrences becomes the new count, so an empty collection leaves the key not
        // contained.
        int oldSize = node.getPayloadSize();
        int newSize = payloads.size();
        node.occurrences = newSize;
        return incrSize(newSize - oldSize);
    }

    /**
     * Adds <code>rise</code> to the total number of stored objects.
     *
     * @param rise change of the size
     * @return the change of the size
     */
    protected int incrSize(int rise) {
        size += rise;
        return rise;
    }

    protected void incrKeyCount() {
        ++keyCount;
    }

    /**
     * Finds or creates the node at which the given key ends, splitting
     * segments where needed.
     *
     * @param key the key to insert
     * @return node for the key, or null if the key is null
     */
    protected I insertionNode(String key) {
        if (key == null) {
            return null;
        }

        // In a case-insensitive trie, keys are stored lowercased. Lookup, remove and the searches
        // lowercase their queries the same way.
        if (!caseSensitive) {
            key = key.toLowerCase();
        }

        I parentNode = null;
        char c;
        char lastChar = '\0';
        I current = this.root;
        int keyLength = key.length();
        // 'i' is the read index of the key, not the trie
        for (int i = 0; i < keyLength; i++) {
            // A child created below in an earlier pass still has a negative segmentStart. It takes
            // the whole rest of the key as its segment, and insertion ends there.
            if (current.segmentStart < 0) { // unused node
                // current just created
                current.segmentStart = addSegment(key, i, keyLength - i);
                current.segmentLength = keyLength - i;
                return current;
            }

            int j = commonSegmentLength(current, key, i, keyLength);
            assert key.substring(i, i + j).equals(getSegment(current.segmentStart, j)); // debug code

            I split;
            // A shorter match means the key ends or diverges inside this segment, so the node is
            // split after j characters. The root's segment is empty, so the root is never split
            // and parentNode is never null here.
            if (j < current.segmentLength) {
                split = split(current, j, parentNode, lastChar);
            } else {
                assert (j == current.segmentLength);
                split = current;
            }

            // Together with the loop's i++, this skips the matched segment and the edge character
            // read below. Edge characters are never part of any segment.
            i += j;

            if (i == keyLength) { // position at end of key
                return split;
            }

            c = key.charAt(i);

            I next = get(split, c);
            if (next == null) { // child does not exist
                next = newIndex();
                put(split, c, next);
            }
            parentNode = split;
            lastChar = c;
            current = next;
        }

        // The loop ends here only when the key's last character was the edge into current. A fresh
        // node gets an empty segment at index 0. A node that already has a segment is split at 0,
        // so the key ends on a new node with an empty segment. Example: "abc" is stored as edge
        // 'a' with segment "bc"; inserting "a" yields edge 'a' to an empty node, then edge 'b' to
        // the old node, now holding segment "c".
        if (current.segmentStart < 0) { // current unused
            assert current.segmentLength == 0;
            current.segmentStart = 0;
        } else if (current.segmentLength > 0) {
            return split(current, 0, parentNode, lastChar);
        }
        assert current.segmentLength == 0;

        return current;
    }

    /**
     * Splits the segment of <code>node</code> after <code>w</code> characters
     * by inserting a new node between <code>parent</code> and <code>node</code>.
     *
     * @param node node whose segment is split
     * @param w length of the segment kept by the new node
     * @param parent parent of node
     * @param lastChar key of node in parent
     * @return the new node
     */
    protected I split(I node, int w, I parent, char lastChar) {
        I split;
        split = newIndex();
        // The new node keeps the first w characters, the character at w becomes the edge key to
        // node, and node keeps the rest. Example: segment "xyz" with w 1 gives split "x", edge 'y'
        // and node "z". No characters are copied in segmentArea.
        split.segmentStart = node.segmentStart;
        split.segmentLength = w;
        // The edge character is read before segmentStart moves. w must be below segmentLength so
        // that it lies inside the segment.
        char c = getChar(node.segmentStart + w);
        ++w; // another char to be cut off
        node.segmentStart += w;
        node.segmentLength -= w;

        // This replaces parent's link under lastChar, which pointed to node, so parent must not be
        // null.
        put(parent, lastChar, split);
        put(split, c, node);
        return split;
    }

    /**
     * Returns the number of characters the segment of <code>current</code>
     * has in common with <code>key</code> starting at index <code>i</code>.
     */
    private int commonSegmentLength(I current, String key, int i, int keyLength) {
        // match key with segment
        int k = current.segmentStart;
        int segmentEnd = current.segmentStart + current.segmentLength;
        while (k < segmentEnd && i < keyLength && getChar(k) == key.charAt(i)) {
            ++k;
            ++i;
        }
        int j = k - current.segmentStart;
        return j;
    }

    /**
     * Removes a key from the trie.
     *
     * @param key the key
     * @return true if the key was removed
     */
    public boolean remove(String key) {
        if (key == null) {
            return false;
        }
        if (!caseSensitive) {
            key = key.toLowerCase();
        }
        int removed = frequency(key);
        boolean r = remove(root, key, 0, key.length());
        if (r) {
            size -= removed;
            return true;
        }
        return false;
    }

    /**
     * Recursively removes a key below a trie node and deletes nodes that
     * became empty.
     *
     * @param current the trie-node in which the key will be searched.
     * @param key the key.
     * @param i index of the first character of the segment that is to be
     * searched
     * @param keyLength length of the key
     * @return true if the key was successfully removed
     */
    private boolean remove(I current, String key, int i, int keyLength) {
        assert (0 <= i);
        assert (i < keyLength);

        // analyze the segment of current
        int j = commonSegmentLength(current, key, i, keyLength);

        if (j < current.segmentLength) {
            // the current segment is not an ancestor of the desired segment
            return false;
        }

        i = i + j;

        if (i == keyLength) {
            // the key ends with the segment of current, as insertionNode stores it
            boolean b = (current.occurrences > 0);
            current.clearPayload();
            if (b) {
                --keyCount;
            }
            return b;
        }

        if (current.size() == 0) {
            // current is a leaf node
            return false;
        }

        char c = key.charAt(i);
        I next = get(current, c);

        if (next == null) {
            // there is no edge c
            return false;
        }
        // determine value for return
        boolean b = false;
        if (i < keyLength - 1) {
            b = remove(next, key, i + 1, keyLength);
        } else {
            assert (i == keyLength - 1);
            if (next.segmentLength > 0) {
                // the key ends inside the segment of next, so it was never stored
                return false;
            }
            b = (next.occurrences > 0);

            // clear the payload of the key's node
            next.clearPayload();
            if (b) {
                --keyCount;
            }
        }

        // The edge is dropped only when the child has neither children nor occurrences left.
        if (b && (next.size() == 0 && next.occurrences == 0)) {
            // remove current edge
            remove(current, c);
        }
        return b;
    }

    /**
     * Retrieves number of occurrences for the query key <code>key</code>.
     *
     * @param key search key
     * @return number of occurrences
     */
    public int frequency(String key) {
        I found = lookup(key);
        return (found == null) ? 0 : found.occurrences;
    }

    /**
     * Retrieves the stored node at this location <code>key</code>.
     *
     * @param key query string
     * @return node containing the payload for the query key
     */
    public I lookup(String key) {
        return lookup(root, key, false);
    }

    /**
     * Retrieves the stored node at this location <code>key</code> using a
     * specified node as the root of the query. This allows searches to be made
     * at specific levels within the trie (e.g. if you know a person's last name
     * and want to find his first name, you would do a query for
     * "[last-name][first-name]" passing in "[last-name]" in as the root to avoid
     * searching for it again).
     *
     * @param root node to start the search from
     * @param key search string
     * @param returnNearest also return a node whose segment extends beyond the key
     * @return node corresponding to search string, or null
     */
    public I lookup(I root, String key, boolean returnNearest) {
        if (key == null) {
            return null;
        }
        if (!caseSensitive) {
            key = key.toLowerCase();
        }
        I current = root;
        int keyLength = key.length();
        // An empty key skips the loop and returns the start node, so lookup("") returns the root.
        for (int p = 0; p < keyLength; p++) {
            int j = commonSegmentLength(current, key, p, keyLength);
            p = p + j;
            // The key ends or diverges inside this segment. With returnNearest, a key that ends
            // here yields the node whose segment runs past it.
            if (j < current.segmentLength) {
                if (returnNearest && p == key.length()) {
                    return current;
                }
                return null;
            }

            if (p == keyLength) {
                return current;
            }

            char c = key.charAt(p);
            I next = get(current, c);
            if (next == null) {
                return null;
            }
            // The loop's p++ then skips the edge character c.
            current = next;
        }
        // Leaving the loop means the last key character was the edge into current. A non-empty
        // segment then runs past the key, so an exact lookup fails.
        if (current.segmentLength != 0 && !returnNearest) {
            return null;
        }
        return current;
    }

    /**
     * Returns true if <code>key</code> was inserted at least once before.
     *
     * @param key search key
     * @return key contained or not
     */
    public boolean contains(String key) {
        I cur = lookup(key);
        // Nodes created by splits exist without a stored key and have zero occurrences.
        return cur != null && cur.occurrences > 0;
    }

    /**
     * Returns the size of this Trie data structure.
     *
     * @return size of this Trie
     */
    public int size() {
        return size;
    }

    /**
     * Returns the number of keys in this Trie data structure.
     *
     * @return number of keys in this Trie
     */
    public int getKeyCount() {
        return keyCount;
    }

    public I getRoot() {
        return root;
    }

    /**
     * Returns the class name followed by a dump of the trie.
     */
    @Override
    public String toString() {
        StringBuilder b = new StringBuilder(getClass().getSimpleName() + ":\n");
        // StringBuilder itself does not throw IOException; the catch is needed only because dump
        // takes an Appendable.
        try {
            dump(b);
        } catch (IOException e) {
        }
        return b.toString();
    }

    /**
     * Returns the best match in the trie for the query string <code>word</code>.
     *
     * @param word query string
     * @param timeOut time limit for trie search in milliseconds
     * @param maxDistance maximum word distance
     * @return best match
     */
    @Override
    public String bestMatch(String word, long timeOut, float maxDistance) {
        if (!caseSensitive) {
            word = word.toLowerCase();
        }
        PriorityQueue<MCMQueueNode<I>> queue = new PriorityQueue<MCMQueueNode<I>>(); // smallest which word distance is retrieved first
        EditDistance ed = new EditDistance(word);
        CostModel cm = ed.getCostModel();
        float distances[] = new float[2]; // 0=string distance, 1=word distance
        MCMQueueNode<I> bestNode = new MCMQueueNode<I>(root, ed.prefixEditDistance("", cm), "", false, Float.NaN);

        MCMQueueNode<I> current = bestNode;
        int count = 0;
        long t = System.currentTimeMillis();
        for (;;) {
            // The clock is read only every 1000 passes, starting with the first. A search can
            // therefore run nearly 1000 expansions past the limit.
            if (count++ % 1000 == 0 && System.currentTimeMillis() - t > timeOut) {
                // time limit exceeded
                break;
            }

            // iterate children of current
            final I currentNode = current.node;

            if (currentNode.size() > 0) {
                final int currentWordLength = current.word.length();
                StringBuilder word1 = new StringBuilder(currentWordLength + 10);
                word1.append(current.word);

                final int childCount = currentNode.size();
                for (int i = 0; i < childCount; i++) {
                    final char lastByte = getKey(currentNode, i);
                    final I trieNode = getValue(currentNode, i);

                    // Each child's text is the parent's text, plus the edge character, plus the
                    // child's segment.
                    word1.setLength(currentWordLength);
                    word1.append(lastByte); // concat single byte to word
                    word1.append(getSegment(trieNode)); // concat segment to word

                    String string1 = word1.toString();
                    // compute string distance and word distance between word s and string1
                    ed.editDistanceInterval(string1, cm, distances);
                    float stringDistance = distances[0];

                    // Skipping the node here also drops its whole subtree.
                    if (stringDistance > maxDistance) {
                        continue; // abort soon
                    }
                    boolean isWord = trieNode.occurrences > 0;
                    float wordDistance = isWord
                            ? distances[1]
                            : Float.NaN;
                    MCMQueueNode<I> triple = new MCMQueueNode<I>(trieNode, stringDistance, string1, isWord, wordDistance);
                    queue.add(triple);
                }
            }

            // go ahead with retrieved string with smallest word distance
            MCMQueueNode<I> tripleMinWordDist = queue.poll();
            if (tripleMinWordDist == null) {
                break;
            }
            current = tripleMinWordDist;

            // A non-word path still becomes current, so its children are expanded in the next
            // pass.
            if (!current.wordExists) {
                continue;
            }
            if (!bestNode.wordExists) {
                bestNode = current;
            } else {
                float wdDiff = current.wordDistance - bestNode.wordDistance;
                if (wdDiff < 0) {
                    bestNode = current;
                } else if (wdDiff == 0 && current.node.occurrences > bestNode.node.occurrences) {
                    bestNode = current;
                }
                // if (wdDiff > 0), ignore current
            }

            // abort search when string distance is too high
            if (bestNode.wordDistance < maxDistance) {
                // maxDistance only ever decreases, down to the best word distance so far. Later
                // children whose string distance exceeds it are dropped.
                maxDistance = bestNode.wordDistance;
            }

        }

        // null when no stored word was reached. The root itself is never a candidate.
        return bestNode.wordExists ? bestNode.word : null;
    }

    /**
     * Get best matches for an input string. Match <code>word</code> to each complete
     * word in the trie. Maintain a priority
     * queue for all partial words that might one day evolve into a complete
     * word to be scored or be matched.
     *
     * @param word query string
     * @param maxSize maximum number of returned words
     * @param timeOut time limit for trie search
     * @param maxDistance maximum word distance
     * @param costOffset tolerated penalty over the best match to be displayed
     * @param zeroCost distance to support a single best match
     * @return suggestions matches within given set of suggestions
     */
    @Override
    public Collection<String> bestMatches(
            String word,
            int maxSize,
            long timeOut,
            float maxDistance,
            float costOffset,
            float zeroCost) {
        return bestMatches(
                word,
                null,
                maxSize,
                timeOut,
                maxDistance,
                costOffset,
                zeroCost,
                5,
                null);
    }

    /**
     * Searches the trie for words similar to <code>word</code>.
     *
     * @param word query string
     * @param ed edit distance object to reuse, or null
     * @param maxSize maximum number of returned words
     * @param timeOut search effort, multiplied by the step factor
     * @param maxDistance maximum word distance
     * @param costOffset tolerated penalty over the best match
     * @param zeroCost distance used when an exact match was found
     * @param minStripLength minimum word length before a split is tried
     * @param selector restricts the accepted payloads, or null
     * @return collection of all words in the trie which are very similar to the given
     * string <code>word</code>, no more than <code>maxSize</code> words are returned
     */
    public Collection<String> bestMatches(
            String word,
            EditDistance ed,
            int maxSize,
            long timeOut,
            float maxDistance,
            float costOffset,
            float zeroCost,
            int minStripLength,
            Selector<T> selector) {

        // timeOut is used as a step budget and is never compared with a clock. Example: timeOut 25
        // allows 1000 passes of the loop below.
        int timeToSteps = TIME_TO_STEP_FACTOR * (int) timeOut;

        if (!caseSensitive) {
            word = word.toLowerCase();
        }
        PriorityQueue<MCMQueueNode<I>> queue = new PriorityQueue<MCMQueueNode<I>>(SEGMENT_AREA_SIZE); // collects paths to stuff to be retrieved
        List<MCMQueueNode<I>> arraylist = new ArrayList<MCMQueueNode<I>>(); // collects words allowed, to be retrieved
        if (ed == null) {
            ed = new EditDistance(word);
        } else {
            ed.setTarget(word);
        }
        CostModel cm = ed.getCostModel();
        float costSplit = cm.split();
        // A split cost of Float.MAX_VALUE turns compound splitting off.
        final boolean maySplit = costSplit < Float.MAX_VALUE;
        // 0=first is the string distance, 2nd number is the word distance
        float distances[] = new float[2];
        MCMQueueNode<I> mostAcceptableLeaf = new MCMQueueNode<I>(root, 0, "", false, Float.NaN);

        MCMQueueNode<I> currentLeaf = mostAcceptableLeaf;
        int wb = 2 * word.length();
        StringBuilder word1 = new StringBuilder(wb);
        for (int count = 0; count < timeToSteps; count++) {
            // iterate children of current leaf
            final I currentTrieNode = currentLeaf.node;
            final int currentWordLength = currentLeaf.word.length();

            if (currentTrieNode.size() > 0) {

                word1.setLength(0);
                word1.append(currentLeaf.word);

                final int childCount = currentTrieNode.size();
                // iterate children
                for (int i = 0; i < childCount; i++) {
                    final char lastByte = getKey(currentTrieNode, i);
                    final I trieNode = getValue(currentTrieNode, i);

                    word1.setLength(currentWordLength);
                    word1.append(lastByte); // concat single byte to word
                    appendSegment(trieNode, word1); // concat segment to word
                    // compute string distance and word distance between word s and string1
                    ed.editDistanceInterval(word1, cm, distances);
                    float stringDistance = distances[0];
                    float weightedWordDist = distances[1];

                    // Skipping the node here drops its whole subtree, because it is never queued
                    // and so never expanded.
                    if (stringDistance > maxDistance) {
                        // don't add the new string to the queue
                        continue;
                    }
                    String string1 = word1.toString();
                    // create new leaf for the queue
                    boolean isWord = trieNode.occurrences > 0 && (selector == null || hasPayload(trieNode, selector));
                    float wordDistance = isWord
                            ? weightedWordDist
                            : Float.NaN;
                    MCMQueueNode<I> newLeaf = new MCMQueueNode<I>(trieNode, stringDistance, string1, isWord, wordDistance);
                    queue.add(newLeaf);
                }
            }

            // Once a complete word is reached, the search may continue at the root for a second
            // word. The two are joined by a soft hyphen and cost costSplit, so a query can match a
            // concatenation of stored words.
            if (maySplit && currentLeaf.wordExists
                    && currentLeaf.distance + costSplit <= maxDistance
                    && currentWordLength >= minStripLength) {
                // split word, unless too close to the previous split
                int lastHyphen = currentLeaf.word.lastIndexOf('\u00AD');
                // More than minStripLength characters must follow the last soft hyphen. Example:
                // minStripLength 5, hyphen at index 3, word length 9: 9 - 3 = 6 > 5, so another
                // split is allowed.
                if (lastHyphen < 0 || (currentWordLength - lastHyphen) > minStripLength) {
                    // Without children, word1 still holds an earlier leaf's text and must be
                    // rebuilt. Otherwise it begins with currentLeaf.word and only needs
                    // truncating.
                    if (currentTrieNode.size() == 0) {
                        word1.setLength(0);
                        word1.append(currentLeaf.word);
                    } else {
                        word1.setLength(currentLeaf.word.length());
                        assert currentLeaf.word.equals(word1.toString());
                    }
                    word1.append('\u00AD'); // soft hyphenation character sticks to end of string
                    String string1 = word1.toString();
                    // split into two parts, create new auxiliary word string
                    float newDistance = currentLeaf.distance + costSplit;

                    // The split path restarts at the root and is not a word itself. It yields
                    // results only after a second word is completed below it.
                    MCMQueueNode<I> newLeaf = new MCMQueueNode<I>(root, newDistance, string1, false, Float.NaN);

                    queue.add(newLeaf);
                }
            }

            // go ahead with retrieved string with smallest word distance
            MCMQueueNode<I> smallestWDLeaf = queue.poll();
            if (smallestWDLeaf == null) {
                break;
            }
            currentLeaf = smallestWDLeaf;

            // A non-word path is not a candidate but stays current, so its children are expanded
            // in the next pass.
            if (!currentLeaf.wordExists) {
                continue;
            }

            assert !Float.isNaN(currentLeaf.wordDistance);

            // currentLeaf is a word
            if (currentLeaf.wordDistance <= maxDistance) {
                // Words are kept against the threshold in force when they are found. maxDistance
                // may shrink later, so filterCandidates filters again with the final value.
                arraylist.add(currentLeaf);
            }

            if (!mostAcceptableLeaf.wordExists) {
                mostAcceptableLeaf = currentLeaf;
            } else {
                float wdDiff = currentLeaf.wordDistance - mostAcceptableLeaf.wordDistance;
                // On equal distance, the node with more occurrences becomes the reference.
                if (wdDiff < 0) {
                    mostAcceptableLeaf = currentLeaf;
                } else if (wdDiff == 0 && currentLeaf.node.occurrences > mostAcceptableLeaf.node.occurrences) {
                    mostAcceptableLeaf = currentLeaf;
                }
                // if (wdDiff > 0), ignore current
            }

            // abort search when string distance is too high
            if (mostAcceptableLeaf.wordDistance > 0) {
                // The threshold only tightens, to the best distance plus costOffset. Example: best
                // 0.5 and costOffset 1 cap maxDistance at 1.5.
                if (mostAcceptableLeaf.wordDistance + costOffset < maxDistance) {
                    maxDistance = mostAcceptableLeaf.wordDistance + costOffset;
                }
            } else // mostAcceptableLeaf.wordDistance == 0, distance must be 0
            if (mostAcceptableLeaf.wordDistance == 0 && zeroCost + costOffset < maxDistance) {
                // An exact match (distance 0) caps the threshold at zeroCost plus costOffset
                // instead, so close alternatives can still be listed.
                maxDistance = zeroCost + costOffset;
            }
        }

        // Returns an immutable empty list when no word was found.
        if (arraylist.isEmpty()) {
            return Collections.emptyList();
        }

        MCMQueueNode<I>[] wordNodes = filterCandidates(maxDistance, arraylist);

        int resultCount = wordNodes.length;
        if (resultCount > maxSize) {
            resultCount = maxSize;
        }

        List<String> result = new ArrayList<String>(resultCount);

        for (MCMQueueNode<I> q : wordNodes) {
            // Soft hyphens from compound splits are returned as '-'.
            String s = replaceSplit(q.word);
            result.add(s);
            if (result.size() == maxSize) {
                break;
            }
        }

        return result;
    }

    private static String replaceSplit(String s) {
        return s.replace('\u00AD', '-');
    }

    /**
     * Filters and sorts the candidates obtained from the trie search
     *
     * @param maxDistance withholds those ones with higher word distance from
     * the result
     * @param arraylist candidates
     * @return sorted candidates within the maximum distance
     */
    @SuppressWarnings("unchecked")
    private MCMQueueNode<I>[] filterCandidates(float maxDistance, List<MCMQueueNode<I>> arraylist) {
        // cut off words above a certain maximum distance so that not all words are processed
        int filteredCount = 0;
        for (MCMQueueNode<I> q : arraylist) {
            if (q.wordDistance <= maxDistance) {
                ++filteredCount;
            }
        }
        MCMQueueNode<I>[] filtered = new MCMQueueNode[filteredCount];
        int i = 0;
        for (MCMQueueNode<I> q : arraylist) {
            if (q.wordDistance <= maxDistance) {
                filtered[i++] = q;
            }
        }
        Arrays.sort(filtered, getWordDistanceComparator());
        return filtered;
    }

    /**
     * Comparison between priority queue nodes according to word distance,
     * then occurrences, then the word itself.
     *
     * @return comparator
     */
    public Comparator<MCMQueueNode<I>> getWordDistanceComparator() {
        // The field is transient, so it is null again after deserialization and is rebuilt here.
        if (wordDistanceComparator == null) {
            wordDistanceComparator = new Comparator<MCMQueueNode<I>>() {

                @Override
                public int compare(MCMQueueNode<I> node1, MCMQueueNode<I> node2) {
                    // A NaN distance compares neither less nor greater and falls through to the
                    // occurrence comparison.
                    float diff = node1.wordDistance - node2.wordDistance;
                    if (diff < 0) {
                        return -1;
                    }
                    if (diff > 0) {
                        return 1;
                    }
                    // Among equal distances, the node with fewer occurrences sorts first. The word
                    // text breaks any remaining ties.
                    int occ = node1.node.occurrences - node2.node.occurrences;
                    if (occ != 0) {
                        return occ;
                    }
                    // compare words
                    return node1.word.compareTo(node2.word);
                }
            };
        }
        return wordDistanceComparator;
    }

    /**
     * Writes formatted node data from <code>root</code>.
     *
     * @param stream output
     * @throws IOException
     */
    public void dump(Appendable stream) throws IOException {
        root.dump(this, true, stream, "");
    }

    public void dump(Appendable a, String prefix) throws IOException {
        I root = lookup(prefix);
        if (root == null) {
            return;
        }
        root.dump(this, true, a, prefix);
    }

    /**
     * Adds distribution information about the radix tree to a StringBuilder
     * object.
     *
     * @param stats statistics descriptions
     */
    public void statistics(StringBuilder stats) {
        final int MAX_C = 256;
        final int MAX_DEPTH = 256;
        final int MAX_OCCURRENCE = 10;
        int[] children = new int[MAX_C];
        int[] depth = new int[MAX_DEPTH];
        int[] occurrences = new int[MAX_OCCURRENCE];
        root.statistics(this, 0, children, depth, occurrences);
        int total = 0;
        for (int i = 0; i < MAX_C; i++) {
            total += children[i];
        }
        stats.append("size: ").append(size).append("\n");
        stats.append("keys: ").append(keyCount).append("\n");
        stats.append("children.size()\tcount(*)\n");
        for (int i = 0; i < MAX_C; i++) {
            // One decimal place by integer arithmetic. Example: 7 of 300 gives 1000*7/300 = 23,
            // printed as 2.3. All three histograms are divided by the total of the children
            // histogram.
            float per = ((1000 * children[i] / total) / 10.0f);
            if (per > 0) {
                if (i == 255) {
                    stats.append(">= ");
                }
                stats.append(i).append("\t").append(per).append("%\n");
            }
        }
        stats.append("depth\tcount(*)\n");
        for (int i = 0; i < MAX_DEPTH; i++) {
            float per = ((1000 * depth[i] / total) / 10.0f);
            if (per > 0) {
                if (i == 255) {
                    stats.append(">= ");
                }
                stats.append(i).append("\t").append(per).append("%\n");
            }
        }
        stats.append("occurrences\tcount(*)\n");
        for (int i = 0; i < MAX_OCCURRENCE; i++) {
            float per = ((1000 * occurrences[i] / total) / 10.0f);
            if (per > 0) {
                if (i == MAX_OCCURRENCE - 1) {
                    stats.append(">= ");
                }
                stats.append(i).append("\t").append(per).append("%\n");
            }
        }
    }

    /**
     * Adds a segment to segmentArea.
     *
     * @param key
     * @param i the substring's index in key
     * @param keyLength length of the segment
     * @return the segment's index in segmentArea
     */
    protected int addSegment(String key, int i, int keyLength) {
        // Segments are appended at segmentUsed. This class never moves or frees a stored segment,
        // so node start indexes stay valid.
        ensureSegmentFree(keyLength);
        int segmentStart = segmentUsed;
        key.getChars(i, i + keyLength, segmentArea, segmentUsed);
        segmentUsed += keyLength;
        assert getSegment(segmentStart, keyLength).equals(key.substring(i, i + keyLength)); // debug code
        return segmentStart;
    }

    /**
     * Grows segmentArea if <code>segmentUsed + keyLength</code> exceeds
     * its current size.
     *
     * @param keyLength number of characters to be added
     */
    protected void ensureSegmentFree(int keyLength) {
        int size = segmentUsed + keyLength;
        if (size > segmentArea.length) { // size too large
            char segmentArea2[] = segmentArea;
            // Grows to one and a half times the needed size, plus one. Example: 1020 used plus 10
            // needed gives 1030, so the new length is 1546. Only the used part is copied, at the
            // same indexes.
            segmentArea = new char[3 * size / 2 + 1];
            System.arraycopy(segmentArea2, 0, segmentArea, 0, segmentUsed);
        }
        assert segmentArea.length >= size;
    }

    protected char getChar(int i) {
        return segmentArea[i];
    }

    protected String getSegment(int segmentStart, int segmentLength) {
        // This also keeps nodes whose segmentStart is still negative away from the String
        // constructor.
        if (segmentLength == 0) {
            return "";
        }
        return new String(segmentArea, segmentStart, segmentLength);
    }

    protected String getSegment(I node) {
        return getSegment(node.segmentStart, node.segmentLength);
    }

    protected void appendSegment(I node, StringBuilder s) {
        s.append(segmentArea, node.segmentStart, node.segmentLength);
    }

    /**
     * Clears the contents of the index.
     */
    @Override
    public void clear() {
        super.clear();
        size = 0;
        keyCount = 0;
    }

    @Override
    public boolean containsKey(Object key) {
        if (key instanceof String) {
            return contains((String) key);
        }
        return false;
    }

    @Override
    public boolean containsValue(Object value) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Set<Map.Entry<String, Collection<T>>> entrySet() {
        throw new UnsupportedOperationException();
    }

    @Override
    public Collection<T> get(Object key) {
        if (key == null) {
            return null;
        }
        if (!(key instanceof String)) {
            return null;
        }
        String skey = (String) key;
        I node = lookup(skey);
        if (node == null) {
            return null;
        }
        return get(node);
    }

    /*
     * get list of collected payload items of a trie-node
     */
    protected Collection<T> get(I node) throws ArrayIndexOutOfBoundsException {
        final int payloadSize = getPayloadSize(node);
        // Returns null rather than an empty collection, and insert with an aggregator reads null
        // as no values yet.
        if (payloadSize == 0) {
            return null;
        }
        if (payloadSize == 1) {
            // A single payload is returned as an immutable list.
            return Collections.<T>singletonList(getPayload(node, 0));
        }
        Collection<T> collection = new ArrayList<T>();
        for (int i = 0; i < payloadSize; i++) {
            collection.add(getPayload(node, i));
        }
        return collection;
    }

    /**
     * Number of payload objects.
     *
     * @return payload size
     */
    public int getPayloadSize(I node) {
        return node.getPayloadSize();
    }

    /**
     * Returns the i-th payload of a trie-node.
     *
     * @param val trie-node
     * @param i index within [0, #payloads_to_store)
     * @return payload value
     * @throws ArrayIndexOutOfBoundsException
     */
    abstract protected T getPayload(I val, int i) throws ArrayIndexOutOfBoundsException;

    /**
     * Tests whether node contains any of the selected payloads.
     *
     * @param node trie node
     * @param selector payload selector
     * @return true if selector accepts at least one payload stored in node
     */
    protected boolean hasPayload(I node, Selector<T> selector) {
        final int size = getPayloadSize(node);
        for (int i = 0; i < size; i++) {
            if (selector.accept(getPayload(node, i))) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isEmpty() {
        // Based on stored objects, not on keys.
        return size == 0;
    }

    @Override
    public Set<String> keySet() {
        return new MCMTrieKeySet();
    }

    @Override
    public Collection<T> put(String key, Collection<T> value) {
        // Previous values are read before insert replaces them.
        Collection<T> previousValue = get(key);
        insert(key, value);
        return previousValue;
    }

    @Override
    public void putAll(Map<? extends String, ? extends Collection<T>> map) {
        for (Map.Entry<? extends String, ? extends Collection<T>> entry : map.entrySet()) {
            insert(entry.getKey(), entry.getValue());
        }
    }

    @Override
    public Set<T> remove(Object key) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Collection<Collection<T>> values() {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof MCMTrie)) {
            return false;
        }
        @SuppressWarnings("unchecked")
        MCMTrie<T, I> t = (MCMTrie<T, I>) o;
        if (size() != t.size()) {
            return false;
        }
        if (maps() != t.maps()) {
            return false;
        }

        // lookup("") returns the other trie's root.
        I t_root = t.lookup("");
        if (!checkEquality(root, t, t_root)) {
            return false;
        }
        return true;
    }

    /**
     * Segments are compared by text, not by position, because segmentArea layouts differ between
     * tries. Children are compared by index, so both tries must order them alike. Payloads and
     * occurrences are not compared.
     */
    protected boolean checkEquality(I node1, MCMTrie<T, I> trie2, I node2) {
        String s1 = getSegment(node1);
        String s2 = trie2.getSegment(node2);
        if (!s1.equals(s2)) {
            return false;
        }

        int s = node1.size();
        if (s != node2.size()) {
            return false;
        }
        for (int i = 0; i < s; i++) {
            char k1 = getKey(node1, i);
            char k2 = trie2.getKey(node2, i);
            if (k1 != k2) {
                return false;
            }
            I v1 = getValue(node1, i);
            I v2 = trie2.getValue(node2, i);

            if (!checkEquality(v1, trie2, v2)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Built from the same parts equals compares, so equal tries hash alike.
        int h = 31 + size() * 31;
        h += maps() * 31;

        // collect hashCode of all nodes
        h += collectHash(root) * 31;

        return h;
    }

    private int collectHash(I node) {
        int h = 31 + getSegment(node).hashCode() * 31;

        int s = node.size();

        h += s * 31;
        for (int i = 0; i < s; i++) {
            h += getKey(node, i) * 31;

            I v = getValue(node, i);
            h += collectHash(v) * 31;
        }
        return h;
    }

    public String getSuccessors(String key) {
        I node = lookup(key);
        if (node == null) {
            return null;
        }
        int s = node.size();
        // Returns null for a missing key or a node without children, never an empty string.
        if (s <= 0) {
            return null;
        }
        return new String(keys, node.left(), s);
    }

    protected abstract void garbageCollectPayload(boolean onInsert);

    public abstract int getPayloadCapacity();

    private class MCMTrieKeyIterator implements Iterator<String> {

        /**
         * found holds a located key for next(), so repeated hasNext calls do not advance.
         */
        private boolean found = false;
        private Stack<I> path = new Stack<I>();
        private Stack<AtomicInteger> positions = new Stack<AtomicInteger>();
        private Stack<String> prefixes = new Stack<String>();

        public MCMTrieKeyIterator() {
            path.add(root);
            positions.add(new AtomicInteger(-1));
            prefixes.add(getSegment(root));

        }

        @Override
        public boolean hasNext() {
            while (!found && !path.isEmpty()) {
                final I node = path.peek();
                final AtomicInteger curpos = positions.peek();
                // -1 marks a node not yet visited. Its own key is reported before its children,
                // giving pre-order.
                if (curpos.get() < 0) {
                    curpos.set(0);
                    if (node.occurrences > 0) {
                        found = true;
                        break;
                    }
                }

                final int pos = curpos.getAndIncrement();
                if (pos < node.size()) {
                    final I child = getValue(node, pos);
                    // The child's full key is the parent key, plus the edge character, plus the
                    // child's segment.
                    final String word = prefixes.peek() + getKey(node, pos) + getSegment(child);
                    path.push(child);
                    positions.push(new AtomicInteger(-1));
                    prefixes.push(word);
                    continue;
                }
                path.pop();
                positions.pop();
                prefixes.pop();
            }
            return found;
        }

        @Override
        public String next() {
            if (hasNext()) {
                found = false;
                return prefixes.peek();
            }
            throw new NoSuchElementException();
        }

        @Override
        public void remove() {
            throw new UnsupportedOperationException();
        }
    }

    class MCMTrieKeySet extends AbstractSet<String> {

        @Override
        public Iterator<String> iterator() {
            return new MCMTrieKeyIterator();
        }

        @Override
        public int size() {
            // This is keyCount, not the stored-object count returned by size().
            return keyCount;
        }
    }

    /**
     * Collects payload values from all nodes with a given prefix.
     *
     * @param root the node to start the search from; can be <code>null</code>
     * to start at the real root
     * @param prefix the given prefix
     * @param container the collection to add the result values to; can be
     * <code>null</code> to use a new list
     * @return the container with the collected values
     */
    public Collection<T> collectValuesForPrefix(I root, final String prefix, Collection<T> container) {
        if (container == null) {
            container = new ArrayList<T>();
        }
        if (root == null) {
            root = getRoot();
        }
        // returnNearest lets a prefix that ends inside a segment match. With "abcd" stored as edge
        // 'a' and segment "bcd", prefix "ab" finds that node and collects its subtree.
        final I tailNode = lookup(
                root,
                prefix,
                true);
        if (tailNode != null) {
            collectValues(tailNode, container);
        }
        return container;
    }

    public Collection<T> collectValues(I node, Collection<T> container) {
        if (container == null) {
            container = new ArrayList<T>();
        }
        // A node's own payloads are added before its children's, depth first.
        final int payloadSize = node.getPayloadSize();
        for (int i = 0; i < payloadSize; i++) {
            container.add(getPayload(node, i));
        }
        final int childCount = node.size();
        for (int i = 0; i < childCount; i++) {
            final I child = getValue(node, i);
            assert child != null;
            collectValues(child, container);
        }

        return container;
    }

    public int collectCompletions(
            final String prefix,
            int maxResultCount,
            int effort,
            EditDistance ed,
            float maxDistance,
            Selector<T> selector,
            Collection<String> container) {
        // A negative effort means no limit. Example: effort 10 gives 400 steps.
        int loops = effort < 0
                ? Integer.MAX_VALUE
                : effort * TIME_TO_STEP_FACTOR;
        StringBuilder word1 = new StringBuilder();

        ed.setTarget(prefix);
        collectCompletions(
                prefix,
                0,
                root,
                0.0f,
                word1,
                maxResultCount,
                loops,
                maxDistance,
                ed,
                selector,
                container);
        return container.size();
    }

    /**
     * Recursively collects completions for a query string below
     * <code>currentNode</code>. Stops as soon as <code>maxResultCount</code>
     * completions have been collected or the loop budget is used up. Only
     * accepts completions with an edit distance below <code>maxDistance</code>.
     *
     * @param s2 target string of the edit distance algorithm
     * @param pos position in s2 matching the next trie character
     * @param currentNode node reached by the characters in word
     * @param costSoFar cost reached at currentNode
     * @param word string encoded by the trie characters up to currentNode
     * @param maxResultCount maximum number of completions
     * @param loops remaining loop budget
     * @param maxDistance only completions with a lower distance are accepted
     * @param ed edit distance calculation object
     * @param selector restricts the accepted payloads, or null
     * @param container collects the completions
     * @return remaining loop budget
     */
    private int collectCompletions(
            final String s2, // query string for which the candidates are computed
            final int pos, // the position at which s2 is going to be edited
            I currentNode,
            float costSoFar,
            StringBuilder word, // string encoded by the trie characters up to <code>currentNode</code>
            final int maxResultCount, // max number of results
            int loops,
            final float maxDistance, // parameter from bestMatches()
            final EditDistance ed, // object required by String.editDistance()
            Selector<T> selector, // selects only relevant payloads
            Collection<String> container // collects word results
    ) {
        int keyLength = word.length() - 1;
        char lastCharInWord = keyLength < 0 ? '\0' : word.charAt(keyLength);
        CostModel costModel = ed.getCostModel();

        final int keyLength2 = s2.length();
        // These are the query characters before and at pos. '\0' stands in at pos 0 and past the
        // end of the query.
        final char lastCharInS2 = pos > 0 && pos - 1 < keyLength2 ? s2.charAt(pos - 1) : '\0';
        final char insertedCharInS2 = pos < keyLength2 ? s2.charAt(pos) : '\0';

        final int wordLength = word.length();
        final int childCount = currentNode.size();

        // iterate over all children and compute completions for each child
        for (int i = 0; i < childCount; i++) {
            // Each child visited costs one step. The remaining budget is passed down and returned,
            // so the whole recursion shares it.
            if (--loops <= 0) {
                break;
            }

            final I child = getValue(currentNode, i);
            final char curChar = getKey(currentNode, i);
            // assumption: pos<s2.length()+1
            final float usaCost = costModel.substituteAfter(curChar, insertedCharInS2, lastCharInWord, lastCharInS2);
            float cost = costSoFar + usaCost;
            if (cost < maxDistance) {
                word.append(curChar);
                int pos2 = pos + 1;
                if (child.segmentLength > 0) {
                    char prev1 = curChar;
                    char prev2 = insertedCharInS2;
                    // examine child segment
                    for (int k = child.segmentStart, segmentEnd = child.segmentStart + child.segmentLength; k < segmentEnd; k++) {
                        char segmentChar = segmentArea[k];
                        word.append(segmentChar);
                        // Past the end of the query, segment characters are costed against '\0'.
                        char nextCharInS2 = pos2 < keyLength2
                                ? s2.charAt(pos2)
                                : '\0';
                        cost += costModel.substituteAfter(segmentChar, nextCharInS2, prev1, prev2);
                        // word then holds a partial segment, and the reset below drops it.
                        if (cost >= maxDistance) {
                            break;
                        }
                        prev1 = segmentChar;
                        prev2 = nextCharInS2;
                        ++pos2;
                    }
                }
                if (cost < maxDistance) {
                    if (acceptCandidate(child, selector)) {
                        final String newWord = word.toString();
                        // The per-character cost only prunes; the full edit distance decides
                        // whether the word is accepted.
                        if (ed.editDistance(newWord) < maxDistance) {
                            // maxResultCount also counts entries the caller put in container
                            // beforehand.
                            container.add(newWord);
                            // abort search when result limit exceeded
                            if (container.size() >= maxResultCount) { // just added result
                                break;
                            }
                        }
                    }

                    // recursive call
                    loops = collectCompletions(
                            s2,
                            pos2,
                            child,
                            cost,
                            word,
                            maxResultCount,
                            loops,
                            maxDistance,
                            ed,
                            selector,
                            container);
                    if (container.size() >= maxResultCount) { // just added result
                        break;
                    }
                }
                // undo overwriting of word
                word.setLength(wordLength);
            }
        }
        return loops;
    }

    /**
     *
     * @param node trie node
     * @param selector payload selector, or null to accept any payload
     * @return true if one or more payloads accepts selector criteria
     */
    private boolean acceptCandidate(I node, Selector<T> selector) {
        // A node without payloads is never a candidate. A null selector accepts any node with
        // payloads.
        int size = node.getPayloadSize();
        if (size <= 0) {
            return false;
        }
        if (selector == null) {
            return true;
        }
        Collection<T> payload = get(node);
        if (payload == null || payload.isEmpty()) {
            return false;
        }
        for (T content : payload) {
            if (selector.accept(content)) {
                return true;
            }
        }
        return false;
    }

    public Iterator<Map.Entry<String, Collection<T>>> entryIterator() {
        return new MCMTrieIterator();
    }

    private class MCMTrieIterator implements Iterator<Map.Entry<String, Collection<T>>> {

        private NodeCursor<T, I> cursor;
        private Map.Entry<String, Collection<T>> entry;

        {
            entry = null;
        }

        public MCMTrieIterator() {
            cursor = new NodeCursor<T, I>(null, root, "");

        }

        @Override
        public boolean hasNext() {
            while (entry == null && cursor != null) {
                if (cursor.hasNext()) {
                    I n = cursor.getNode();
                    int i = cursor.advance(); // index of next element
                    String k = cursor.getPrefix();
                    if (cursor.atEntry()) {
                        Collection<T> payload = get(n);
                        assert payload != null;
                        entry = new AbstractMap.SimpleEntry<String, Collection<T>>(k, payload);
                    } else {
                        assert i > -1;
                        char letter = getKey(n, i);
                        I m = getValue(n, i);
                        StringBuilder append = new StringBuilder(k);
                        append.append(letter);
                        appendSegment(m, append);
                        // Descends into m, whose key is the current prefix, plus the edge letter,
                        // plus m's segment.
                        cursor = new NodeCursor<T, I>(cursor, m, append.toString());
                    }
                } else {
                    cursor = cursor.getParent();
                }
            }
            return (entry != null);
        }

        @Override
        public Map.Entry<String, Collection<T>> next() {
            if (hasNext()) {
                Map.Entry<String, Collection<T>> next = entry;
                entry = null;
                return next;
            } else {
                // Returns null when exhausted instead of throwing NoSuchElementException.
                return null;
            }
        }

        @Override
        public void remove() {
            throw new NotImplementedException();
        }
    }
}
