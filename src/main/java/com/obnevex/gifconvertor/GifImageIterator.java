/*
 * Base for GifImage iterators: subclasses supply hasNext, next and close, while remove always
 * throws UnsupportedOperationException.
 */
package com.obnevex.gifconvertor;

import java.util.Iterator;

public abstract class GifImageIterator implements Iterator<GifImage> {

    public abstract boolean hasNext();

    public abstract GifImage next();

    public abstract void close();

    public void remove() {
        throw new UnsupportedOperationException();
    }
}
