/*
 * Stand-in for the chart library the app calls under obfuscated names (org.c.*, not served): only
 * the members LineChartView calls. It lays out and draws line charts on a Canvas.
 */
package org.c.a;

import java.util.LinkedList;

/** A line: its name, values and colour. */
public class c {
    public final String name;
    public final LinkedList<Double> values;
    public final int color;
    org.c.d.e.i dotStyle = org.c.d.e.i.HIDE;

    public c(String name, LinkedList<Double> values, int color) {
        this.name = name;
        this.values = values;
        this.color = color;
    }

    public void a(org.c.d.e.i dotStyle) {
        this.dotStyle = dotStyle;
    }
}
