/*
 * Orders Integers from largest to smallest. A null argument throws NullPointerException.
 */
package com.albelio.sdk.track.dao;

import java.util.Comparator;

public class IntegerComparator implements Comparator<Integer> {

    @Override
    public int compare(Integer integer, Integer integer2) {
        // For example, compare(3, 5) is positive, so 5 sorts before 3.
        return integer2.compareTo(integer);
    }
}
