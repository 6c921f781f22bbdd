/*
 * Small list helpers: array views, the shared empty list, and varargs or read-only list factories
 * that pick a compact form by size.
 */
package unnamed;

import java.util.Collection;
import java.util.List;

public abstract class CollectionsKt extends CollectionsBase {
    public static final Collection asCollection(Object[] objArr) {
        return new ArrayAsCollection(objArr, false);
    }

    /**
     * An empty list gives -1.
     */
    public static final int getLastIndex(List list) {
        return list.size() - 1;
    }

    public static List emptyList() {
        return EmptyList.INSTANCE;
    }

    public static void throwIndexOverflow() {
        throw new ArithmeticException("Index overflow has happened.");
    }

    public static List listOf(Object... objArr) {
        // An empty varargs call returns the shared empty list instead of wrapping a zero-length
        // array.
        return objArr.length > 0 ? ArraysUtils.asList(objArr) : emptyList();
    }

    public static List optimizeReadOnlyList(List list) {
        int size = list.size();
        // Size 0 gives the shared empty list, size 1 a single-element list, and any larger list is
        // returned as it is.
        return size != 0 ? size != 1 ? list : CollectionsBase.listOfOne(list.get(0)) : emptyList();
    }
}
