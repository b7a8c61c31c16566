package com.jalvibex.library;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class CollectionUtils {
    private CollectionUtils() {
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    /**
     * The list must be sorted by the comparator; see Collections.binarySearch for the result.
     */
    @SuppressWarnings("unchecked")
    public static <T> int binarySearch(List list, T key, Comparator<? super T> comparator) {
        return Collections.binarySearch((List<T>) list, key, comparator);
    }
}
