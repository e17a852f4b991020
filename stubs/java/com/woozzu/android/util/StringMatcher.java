// Stand-in for woozzu's StringMatcher: case-insensitive "value contains keyword".
package com.woozzu.android.util;

public class StringMatcher {

    public static boolean match(String value, String keyword) {
        return value.toLowerCase().contains(keyword.toLowerCase());
    }
}
