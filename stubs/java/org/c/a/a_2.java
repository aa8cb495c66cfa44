/*
 * Stand-in for the chart library the app calls under obfuscated names (org.c.*, not served): only
 * the members LineChartView calls. It lays out and draws line charts on a Canvas.
 */
package org.c.a;

/** A custom line drawn across a chart. */
public class a_2 {
}
