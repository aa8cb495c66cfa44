/*
 * Stand-in for the chart library the app calls under obfuscated names (org.c.*, not served): only
 * the members LineChartView calls. It lays out and draws line charts on a Canvas.
 */
package org.c.d.b;

/** A layer drawn over a chart's data. */
public class a_2 {
}
