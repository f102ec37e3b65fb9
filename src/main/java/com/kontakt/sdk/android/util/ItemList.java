package com.kontakt.sdk.android.util;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * Thread-safe list of devices seen in a region, touched by the scan callback and the stale-device
 * check at once. Every method locks the list. An iterator walks a copy taken when it was made, and
 * its remove() takes that item out of the list itself.
 */
public class ItemList<T> extends AbstractList<T> {

    private final List<T> items = new ArrayList<T>();

    /**
     * Adds the item when no equal item is in the list and returns true. Otherwise replaces the
     * equal item with this one, in its place, and returns false.
     */
    public synchronized boolean put(T item) {
        int index = items.indexOf(item);
        if (index < 0) {
            items.add(item);
            return true;
        }
        items.set(index, item);
        return false;
    }

    @Override
    public synchronized T get(int index) {
        return items.get(index);
    }

    @Override
    public synchronized int size() {
        return items.size();
    }

    @Override
    public synchronized T set(int index, T item) {
        return items.set(index, item);
    }

    @Override
    public synchronized void add(int index, T item) {
        items.add(index, item);
    }

    @Override
    public synchronized T remove(int index) {
        return items.remove(index);
    }

    @Override
    public synchronized boolean remove(Object item) {
        return items.remove(item);
    }

    @Override
    public synchronized void clear() {
        items.clear();
    }

    @Override
    public synchronized void sort(Comparator<? super T> comparator) {
        Collections.sort(items, comparator);
    }

    @Override
    public Iterator<T> iterator() {
        final List<T> snapshot;
        synchronized (this) {
            snapshot = new ArrayList<T>(items);
        }
        return new Iterator<T>() {
            private int next;
            private T last;

            @Override
            public boolean hasNext() {
                return next < snapshot.size();
            }

            @Override
            public T next() {
                if (!hasNext()) {
                    throw new NoSuchElementException();
                }
                last = snapshot.get(next++);
                return last;
            }

            @Override
            public void remove() {
                if (last == null) {
                    throw new IllegalStateException();
                }
                ItemList.this.remove(last);
                last = null;
            }
        };
    }
}
