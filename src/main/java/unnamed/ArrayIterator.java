/*
 * Walks an array from front to back as a read-only Iterator. index is the next slot to return and
 * runs from 0 up to items.length. The array is kept by reference, so later writes to it show up in
 * later next calls.
 */
package unnamed;

import java.util.Iterator;
import kotlin.jvm.internal.Intrinsics;
import java.util.NoSuchElementException;

public final class ArrayIterator implements Iterator {

    public final Object[] items;
    public int index = 0;

    public ArrayIterator(Object[] array) {
        Intrinsics.checkNotNullParameter(array, "array");
        items = array;
    }

    @Override
    public boolean hasNext() {
        return index < items.length;
    }

    @Override
    public Object next() {
        try {
            // The post-increment moves index before the array read, so reading past the end first
            // pushes index to length + 1.
            return items[index++];
        } catch (ArrayIndexOutOfBoundsException e) {
            // Puts index back to items.length, so hasNext stays false and repeated next calls keep
            // throwing NoSuchElementException.
            index--;
            throw new NoSuchElementException(e.getMessage());
        }
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }
}
