package nz.co.obretor.ondemand.util;

import androidx.annotation.NonNull;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * A List that drops null elements passed to add and addAll. set, subList and the returned
 * iterators write straight to the delegate without this check.
 */
public final class FilteredArrayList<T> implements Serializable, List<T> {
    public final List<T> delegate;


    public FilteredArrayList() {
        this.delegate = new ArrayList<>();
    }

    public FilteredArrayList(int size) {
        this.delegate = new ArrayList<>(size);
    }

    public FilteredArrayList(Collection<T> collection) {
        this(collection.size());
        // Nulls in the source are dropped, so size() can be smaller than collection.size().
        addAll(0, collection);
    }


    @Override
    public void add(int index, T element) {
        if (element != null) {
            this.delegate.add(index, element);
        }
    }

    @Override
    public boolean add(T element) {
        // A null element is ignored and gives false.
        return element != null && this.delegate.add(element);
    }

    @Override
    public boolean addAll(@NonNull Collection<? extends T> collection) {
        return addAll(this.delegate.size(), collection);
    }

    @Override
    public boolean addAll(int index, @NonNull Collection<? extends T> arrayList) {
        // Nulls are filtered into a copy first, so the insertion index refers only to the
        // delegate's existing elements. If every element is null, nothing is inserted.
        List arrayList2 = new ArrayList(arrayList.size());
        for (Object obj : arrayList) {
            if (obj != null) {
                arrayList2.add(obj);
            }
        }
        return this.delegate.addAll(index, arrayList2);
    }

    @Override
    public void clear() {
        this.delegate.clear();
    }

    @Override
    public boolean contains(Object obj) {
        return this.delegate.contains(obj);
    }

    @Override
    public boolean containsAll(@NonNull Collection<?> collection) {
        return this.delegate.containsAll(collection);
    }

    @Override
    public boolean equals(Object obj) {
        // Equality and hashCode follow the delegate, so this list compares by its elements.
        return (obj instanceof Collection) && this.delegate.equals(obj);
    }

    @Override
    public T get(int i) {
        return this.delegate.get(i);
    }

    @Override
    public int hashCode() {
        return this.delegate.hashCode();
    }

    @Override
    public int indexOf(Object obj) {
        return this.delegate.indexOf(obj);
    }

    @Override
    public boolean isEmpty() {
        return this.delegate.isEmpty();
    }

    @NonNull
    @Override
    public Iterator<T> iterator() {
        return this.delegate.iterator();
    }

    @Override
    public int lastIndexOf(Object obj) {
        return this.delegate.lastIndexOf(obj);
    }

    @NonNull
    @Override
    public ListIterator<T> listIterator() {
        return this.delegate.listIterator();
    }

    @NonNull
    @Override
    public ListIterator<T> listIterator(int i) {
        return this.delegate.listIterator(i);
    }

    @Override
    public T remove(int i) {
        return this.delegate.remove(i);
    }

    @Override
    public boolean remove(Object obj) {
        return this.delegate.remove(obj);
    }

    @Override
    public boolean removeAll(@NonNull Collection<?> collection) {
        return this.delegate.removeAll(collection);
    }

    @Override
    public boolean retainAll(@NonNull Collection<?> collection) {
        return this.delegate.retainAll(collection);
    }

    @Override
    public T set(int i, T obj) {
        return this.delegate.set(i, obj);
    }

    @Override
    public int size() {
        return this.delegate.size();
    }

    @NonNull
    @Override
    public List<T> subList(int i, int i2) {
        return this.delegate.subList(i, i2);
    }

    @NonNull
    @Override
    public Object[] toArray() {
        return this.delegate.toArray();
    }

    @NonNull
    @Override
    public <T1> T1[] toArray(@NonNull T1[] tArr) {
        return this.delegate.toArray(tArr);
    }
}
