/*
 * Keeps a List backed by an ArrayList whose add and addAll paths silently drop null elements.
 * Every other List method is passed straight to that ArrayList.
 */
package nz.co.obretor.ondemand.util;

import androidx.annotation.NonNull;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public final class FilteredArrayList<T> implements Serializable, List<T> {
    /**
     * Iterators and subList hand out views of this list, so changes made through them alter it
     * directly.
     */
    public final List<T> delegate;


    public FilteredArrayList() {
        this.delegate = new ArrayList<>();
    }

    public FilteredArrayList(int size) {
        this.delegate = new ArrayList<>(size);
    }

    /**
     * The list is presized to the source count and filled through addAll, so nulls in the source
     * are dropped. For example, [a, null, b] gives size 2.
     */
    public FilteredArrayList(Collection<T> collection) {
        this(collection.size());
        addAll(0, collection);
    }


    @Override
    public void add(int index, T element) {
        // A null element is ignored before any index check, so even an out-of-range index throws
        // nothing for null.
        if (element != null) {
            this.delegate.add(index, element);
        }
    }

    @Override
    public boolean add(T element) {
        // Returns false for null, so callers can tell a dropped element from an added one.
        return element != null && this.delegate.add(element);
    }

    @Override
    public boolean addAll(@NonNull Collection<? extends T> collection) {
        return addAll(this.delegate.size(), collection);
    }

    @Override
    public boolean addAll(int index, @NonNull Collection<? extends T> collection) {
        // Filtering into a copy first means the delegate receives one bulk insert at the index.
        List nonNullElements = new ArrayList(collection.size());
        for (Object element : collection) {
            if (element != null) {
                nonNullElements.add(element);
            }
        }
        // This returns false when nothing non-null was left to insert, for example with an empty
        // or all-null collection.
        return this.delegate.addAll(index, nonNullElements);
    }

    @Override
    public void clear() {
        this.delegate.clear();
    }

    @Override
    public boolean contains(Object element) {
        return this.delegate.contains(element);
    }

    @Override
    public boolean containsAll(@NonNull Collection<?> collection) {
        return this.delegate.containsAll(collection);
    }

    @Override
    public boolean equals(Object other) {
        // Non-collections are rejected at once. Otherwise the ArrayList equality rules decide, so
        // only a List with equal elements in the same order compares equal.
        return (other instanceof Collection) && this.delegate.equals(other);
    }

    @Override
    public T get(int index) {
        return this.delegate.get(index);
    }

    @Override
    public int hashCode() {
        return this.delegate.hashCode();
    }

    @Override
    public int indexOf(Object element) {
        return this.delegate.indexOf(element);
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
    public int lastIndexOf(Object element) {
        return this.delegate.lastIndexOf(element);
    }

    @NonNull
    @Override
    public ListIterator<T> listIterator() {
        return this.delegate.listIterator();
    }

    @NonNull
    @Override
    public ListIterator<T> listIterator(int index) {
        return this.delegate.listIterator(index);
    }

    @Override
    public T remove(int index) {
        return this.delegate.remove(index);
    }

    @Override
    public boolean remove(Object element) {
        return this.delegate.remove(element);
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
    public T set(int index, T element) {
        return this.delegate.set(index, element);
    }

    @Override
    public int size() {
        return this.delegate.size();
    }

    @NonNull
    @Override
    public List<T> subList(int fromIndex, int toIndex) {
        return this.delegate.subList(fromIndex, toIndex);
    }

    @NonNull
    @Override
    public Object[] toArray() {
        return this.delegate.toArray();
    }

    @NonNull
    @Override
    public <T1> T1[] toArray(@NonNull T1[] array) {
        return this.delegate.toArray(array);
    }
}
