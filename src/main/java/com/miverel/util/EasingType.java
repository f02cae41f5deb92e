/*
 * Holds the three easing directions that ElasticInterpolator switches on.
 */
package com.miverel.util;

public class EasingType {
    public static enum Type { IN, OUT, INOUT }
}
