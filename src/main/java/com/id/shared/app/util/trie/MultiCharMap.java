package com.id.shared.app.util.trie;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

/**
 * This interface defines operations for maps with sorted keys of the type {@code char} and objects of the generic type T.
 * 
 * @param <I>
 * @param <T>
 */
public interface MultiCharMap<I, T> {
    /**
     * Index selects one map, and position selects an entry inside it; keys within a map are
     * sorted.
     */
    public T get(I index, char key);

    public char getKey(I index, int position);

    public T getValue(I index, int position);

    public T put(I index, char key, T data);

    public void remove(I index, char key);

    public void removeMap(I index);

    public I newIndex();

    public I newIndex(int size);

    public void garbageCollect();

    public void shrink();

    public int free();

    public int used();

    public int size();

    public int maps();

    public I getIndex(int i);

    public void save(String fileName) throws IOException;

    public void save(File file) throws IOException;

    public void save(OutputStream out) throws IOException;
}
