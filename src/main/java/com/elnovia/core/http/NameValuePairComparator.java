/*
 * Orders request parameters by name and, when names tie, by value, so getSortedParams yields a
 * repeatable order. A null name, or a null value when names tie, throws NullPointerException.
 */
package com.elnovia.core.http;

import java.util.Comparator;

import org.apache.http.NameValuePair;

class NameValuePairComparator implements Comparator {

    public int compareParams(NameValuePair s1, NameValuePair s2) {
        int result = s1.getName().compareTo(s2.getName());
        if (result == 0) {
            return s1.getValue().compareTo(s2.getValue());
        } else {
            return result;
        }
    }

    @Override
    public int compare(Object o1, Object o2) {
        // Raw Comparator: any element that is not a NameValuePair fails here with
        // ClassCastException.
        return compareParams((NameValuePair) o1, (NameValuePair) o2);
    }
}
