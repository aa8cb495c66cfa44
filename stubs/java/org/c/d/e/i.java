/*
 * Stand-in for the chart library the app calls under obfuscated names (org.c.*, not served): only
 * the members LineChartView calls. It lays out and draws line charts on a Canvas.
 */
package org.c.d.e;

/** How a line's points are marked. */
public enum i {
    HIDE, DOT
}
