/*
 * Implements a Set on top of an ArrayMap, storing each element as both its key and its value so
 * that lookups, removal, size and iteration all go straight to the map's keys. add and remove
 * check the key first so they can report whether the set changed, and addAll merges another
 * instance of the same class in one map operation.
 */
package com.google.android.gms.common.util;

import androidx.collection.ArrayMap;

import java.util.AbstractSet;
import java.util.Collection;
import java.util.Iterator;

@Deprecated
public final class zza<E> extends AbstractSet<E> {
    /**
     * Only the keys matter; the value is always the same object as its key.
     */
    private final ArrayMap<E, E> zzaJC;

    public zza() {
        this.zzaJC = new ArrayMap<>();
    }

    public zza(int capacity) {
        this.zzaJC = new ArrayMap<>(capacity);
    }

    @Override
    public final boolean add(E e) {
        if (this.zzaJC.containsKey(e)) {
            return false;
        }
        this.zzaJC.put(e, e);
        return true;
    }

    @Override
    public final boolean addAll(Collection<? extends E> c) {
        // Other collections fall back to AbstractSet's one-by-one add. Another instance of this
        // class is merged with a single putAll, and growth in size shows whether anything was new:
        // 3 elements plus {2, 5} where 2 is already present gives 4, so true.
        if (!(c instanceof zza)) {
            return super.addAll(c);
        }
        zza<? extends E> other = (zza) c;
        int oldSize = size();
        this.zzaJC.putAll((androidx.collection.SimpleArrayMap<? extends E, ? extends E>) other.zzaJC);
        return size() > oldSize;
    }

    @Override
    public final void clear() {
        this.zzaJC.clear();
    }

    @Override
    public final boolean contains(Object object) {
        return this.zzaJC.containsKey(object);
    }

    @Override
    public final Iterator<E> iterator() {
        return this.zzaJC.keySet().iterator();
    }

    @Override
    public final boolean remove(Object object) {
        if (!this.zzaJC.containsKey(object)) {
            return false;
        }
        this.zzaJC.remove(object);
        return true;
    }

    @Override
    public final int size() {
        return this.zzaJC.size();
    }
}
