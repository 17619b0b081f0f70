package com.baidu.bbs.xbase.base;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The observers of one event source, each at most once. It can be iterated while an observer adds
 * or removes observers: the iteration sees the list as it was when it began.
 */
public class ObserverList<E> implements Iterable<E> {
    private final CopyOnWriteArrayList<E> mObservers = new CopyOnWriteArrayList<E>();

    public void addObserver(E observer) {
        mObservers.addIfAbsent(observer);
    }

    public void removeObserver(E observer) {
        mObservers.remove(observer);
    }

    @Override
    public Iterator<E> iterator() {
        return mObservers.iterator();
    }
}
