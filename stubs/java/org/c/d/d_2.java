/*
 * Stand-in for the chart library the app calls under obfuscated names (org.c.*, not served): only
 * the members LineChartView calls. It lays out and draws line charts on a Canvas.
 */
package org.c.d;

/** A chart that can be drawn on a view. */
public abstract class d_2 {
}
