/*
 * Ordered list of name/value pairs for HTTP requests that allows duplicate names. It is filled by
 * put, by copying another instance, or by flattening a nested map into bracketed keys. Lookups
 * scan the list and return the first pair whose name matches. toQueryString joins the pairs in
 * insertion order and toSortedQueryString in comparator order; neither one percent-encodes names
 * or values.
 */
package com.elnovia.core.http;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class RequestParams {
    /**
     * Package-visible and returned directly by getParams, so callers can change it; put always
     * appends, so duplicate names are kept.
     */
    ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

    public RequestParams() {
    }

    /**
     * 移除并返回第一个名称匹配的参数，没有则返回null
     */
    public NameValuePair remove(String name) {
        NameValuePair result = null;
        for (NameValuePair pair : params) {
            if (pair.getName().equals(name)) {
                // The break right after remove ends the loop before the iterator sees the change;
                // continuing would throw ConcurrentModificationException. Only the first pair with
                // that name is removed.
                params.remove(pair);
                result = pair;
                break;
            }
        }

        return result;
    }

    public RequestParams(Map<String, Object> params) {
        flatten(params, null);
    }

    public RequestParams(RequestParams params) {
        super();
        // Copies the pair references into this instance's own list, so later put or remove calls
        // on either instance leave the other's list unchanged.
        this.params.addAll(params.getParams());
    }

    public List<NameValuePair> getParams() {
        return params;
    }

    public String getValue(String name) {
        if (params == null || TextUtils.isEmpty(name)) {
            return null;
        }
        for (NameValuePair pair : params) {
            if (name.equals(pair.getName())) {
                return pair.getValue();
            }
        }
        return null;
    }

    public boolean containsKey(String name) {
        if (params == null || TextUtils.isEmpty(name)) {
            return false;
        }
        for (NameValuePair pair : params) {
            if (name.equals(pair.getName())) {
                return true;
            }
        }
        return false;
    }

    public List<NameValuePair> getSortedParams() {
        // Sorts a copy, so the stored insertion order used by toQueryString is left as it was.
        List<NameValuePair> sorted = new ArrayList<NameValuePair>();
        sorted.addAll(params);
        Collections.sort(sorted, new NameValuePairComparator());
        return sorted;
    }

    public void put(String name, String value) {
        params.add(new BasicNameValuePair(name, value));
    }

    public String toQueryString() {
        return buildQueryString(getParams());
    }

    public String toSortedQueryString() {
        return buildQueryString(getSortedParams());
    }

    /**
     * Returns null rather than an empty string for an empty list; for example, pairs a=1 and b
     * with a null value give "a=1&b=", with the null rendered as nothing.
     */
    private static String buildQueryString(List<NameValuePair> params) {
        StringBuilder buf = null;
        for (NameValuePair pair : params) {
            if (buf == null) {
                buf = new StringBuilder();
            } else {
                buf.append('&');
            }
            buf.append(pair.getName());
            buf.append('=');
            if (pair.getValue() != null) {
                buf.append(pair.getValue());
            }
        }
        return buf == null ? null : buf.toString();
    }

    private void flatten(Map<String, Object> params, String prefix) {
        for (Map.Entry<String, Object> param : params.entrySet()) {
            String key = param.getKey();
            Object value = param.getValue();
            // Nested maps become bracketed keys: {user: {name: x}} yields user[name]=x, and each
            // deeper level appends another [key].
            String nestedKey = (prefix == null) ? key : (prefix + "[" + key + "]");

            if (value instanceof Map<?, ?>) {
                flatten(asMap(value), nestedKey);
            } else {
                // Non-map values are stored as their toString; a null value throws
                // NullPointerException here.
                put(nestedKey, value.toString());
            }
        }
    }

    @SuppressWarnings("unchecked")
    private final Map<String, Object> asMap(Object object) {
        return (Map<String, Object>) object;
    }
}
