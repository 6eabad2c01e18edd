/*
 * Small list helpers built on predicates and mappings; where and transform build a new ArrayList
 * and leave the input unchanged.
 */
package com.veltedor.MyAppAPI.Utilities;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;

public class CollectionUtilities {

    /**
     * False for a null list.
     */
    public static <T> boolean any(List<T> list, Predicate<T> predicate) {
        return list != null && list.stream().anyMatch(predicate);
    }

    public static <T> List<T> where(List<T> list, Predicate<T> predicate) {
        List<T> result = new ArrayList<>();
        // Unlike any, a null list throws here and in transform, so callers must pass a list.
        for (T item : list) {
            if (predicate.test(item)) result.add(item);
        }
        return result;
    }

    public static <T, R> List<R> transform(List<T> list, Function<T, R> function) {
        List<R> result = new ArrayList<>();
        for (T item : list) {
            result.add(function.apply(item));
        }
        return result;
    }
}
