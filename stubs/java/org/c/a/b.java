/*
 * Stand-in for the chart library the app calls under obfuscated names (org.c.*, not served): only
 * the members LineChartView calls. It lays out and draws line charts on a Canvas.
 */
package org.c.a;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import org.c.d.d_2;

import java.util.ArrayList;
import java.util.List;

/**
 * A line chart: categories along x, a value axis along y, one line per data set, drawn inside the
 * chart's size less its padding.
 */
public class b extends d_2 {

    private float width, height;
    private float paddingLeft, paddingTop, paddingRight, paddingBottom;
    private List<String> categories = new ArrayList<>();
    private volatile List<c> lines = new ArrayList<>();
    private volatile List<a_2> customLines = new ArrayList<>();
    private String title = "";
    private final DataAxis dataAxis = new DataAxis();
    private final CategoryAxis categoryAxis = new CategoryAxis();
    private final Legend legend = new Legend();
    private final PlotArea plotArea = new PlotArea();
    private final Touch touch = new Touch();
    private org.c.b.c itemLabelFormatter;
    private boolean border = true;
    private boolean grid = true;
    private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);

    public b() {
        text.setColor(Color.DKGRAY);
    }

    /** The chart's size in px. */
    public void c(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** Room left free around the plot: left, top, right, bottom in px. */
    public void a(float left, float top, float right, float bottom) {
        paddingLeft = left;
        paddingTop = top;
        paddingRight = right;
        paddingBottom = bottom;
    }

    /** The x-axis labels, one per point. */
    public void a(List<String> categories) {
        this.categories = new ArrayList<>(categories);
    }

    public DataAxis c() {
        return dataAxis;
    }

    public CategoryAxis d() {
        return categoryAxis;
    }

    public Legend B() {
        return legend;
    }

    public PlotArea q() {
        return plotArea;
    }

    public Touch R() {
        return touch;
    }

    public void a(String title) {
        this.title = title;
    }

    /** Formats the value written at each point. */
    public void a(org.c.b.c formatter) {
        this.itemLabelFormatter = formatter;
    }

    /** Whether a frame is drawn around the plot. */
    public void a(boolean border) {
        this.border = border;
    }

    /** Whether grid lines are drawn at the value labels. */
    public void b(boolean grid) {
        this.grid = grid;
    }

    /** Turns panning off (this chart never pans). */
    public void P() {
    }

    /** Whether taps on points are taken. */
    public boolean Q() {
        return true;
    }

    /** The lines to draw. */
    public void b(List<c> lines) {
        this.lines = new ArrayList<>(lines);
    }

    public void c(List<a_2> customLines) {
        this.customLines = new ArrayList<>(customLines);
    }

    public List<c> getLines() {
        return lines;
    }

    /** Draws the chart. */
    public void t(Canvas canvas) {
        float left = paddingLeft, top = paddingTop, right = width - paddingRight, bottom = height - paddingBottom;
        if (right <= left || bottom <= top) {
            return;
        }
        float size = Math.max(8, width / 36);
        text.setTextSize(size);
        text.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(title, width / 2, size * 1.5f, text);
        if (plotArea.alpha > 0) {
            Paint fill = new Paint();
            fill.setColor(Color.argb((int) plotArea.alpha, 245, 245, 245));
            canvas.drawRect(left, top, right, bottom, fill);
        }
        if (border) {
            Paint frame = new Paint();
            frame.setStyle(Paint.Style.STROKE);
            canvas.drawRect(left, top, right, bottom, frame);
        }
        // value labels (and grid lines) every labelSteps steps from min to max
        double range = dataAxis.max - dataAxis.min;
        text.setTextAlign(Paint.Align.RIGHT);
        double labelStep = dataAxis.step * Math.max(1, dataAxis.labelSteps);
        for (double v = dataAxis.min; range > 0 && labelStep > 0 && v <= dataAxis.max + 1e-9; v += labelStep) {
            float y = (float) (bottom - (v - dataAxis.min) / range * (bottom - top));
            String label = String.valueOf(v);
            canvas.drawText(dataAxis.formatter == null ? label : dataAxis.formatter.a(label), left - 6, y + size / 3, text);
            if (grid) {
                canvas.drawLine(left, y, right, y, dataAxis.tickPaint);
            }
        }
        if (dataAxis.axisLine) {
            canvas.drawLine(left, top, left, bottom, dataAxis.axisPaint);
        }
        canvas.drawLine(left, bottom, right, bottom, categoryAxis.axisPaint);
        text.setTextAlign(Paint.Align.CENTER);
        int count = categories.size();
        for (int i = 0; i < count; i++) {
            canvas.drawText(categories.get(i), x(i, count, left, right), bottom + size * 1.3f, text);
        }
        touch.points.clear();
        for (c line : lines) {
            Paint stroke = new Paint(Paint.ANTI_ALIAS_FLAG);
            stroke.setColor(line.color);
            stroke.setStrokeWidth(3);
            float lastX = 0, lastY = 0;
            for (int i = 0; i < line.values.size() && i < Math.max(count, 1); i++) {
                double value = line.values.get(i);
                float px = x(i, count, left, right);
                float py = range > 0 ? (float) (bottom - (Math.min(Math.max(value, dataAxis.min), dataAxis.max) - dataAxis.min) / range * (bottom - top)) : bottom;
                if (i > 0) {
                    canvas.drawLine(lastX, lastY, px, py, stroke);
                }
                if (line.dotStyle == org.c.d.e.i.DOT) {
                    canvas.drawCircle(px, py, touch.selected == touch.points.size() ? 10 : 6, stroke);
                }
                String label = String.valueOf(value);
                canvas.drawText(itemLabelFormatter == null ? label : itemLabelFormatter.a(value), px, py - size / 2, text);
                touch.points.add(new float[]{px, py});
                lastX = px;
                lastY = py;
            }
        }
        if (legend.visible) {
            text.setTextAlign(Paint.Align.LEFT);
            float lx = left;
            for (c line : lines) {
                Paint swatch = new Paint();
                swatch.setColor(line.color);
                canvas.drawRect(lx, top - size * 1.4f, lx + size, top - size * 0.4f, swatch);
                canvas.drawText(line.name, lx + size * 1.3f, top - size * 0.4f, text);
                lx += size * 2.5f + text.measureText(line.name);
            }
        }
    }

    private static float x(int index, int count, float left, float right) {
        return count <= 1 ? (left + right) / 2 : left + (right - left) * (index + 0.5f) / count;
    }

    /** The value axis: its range, step, labels and lines. */
    public static class DataAxis {
        double min, max = 100, step = 10, labelSteps = 1;
        boolean axisLine = true;
        org.c.b.d formatter;
        final Paint axisPaint = new Paint();
        final Paint tickPaint = new Paint();

        public void a(double min) {
            this.min = min;
        }

        public void b(double max) {
            this.max = max;
        }

        public void c(double step) {
            this.step = step;
        }

        /** A label (and grid line) every that many steps. */
        public void d(double labelSteps) {
            this.labelSteps = labelSteps;
        }

        public Paint d() {
            return axisPaint;
        }

        public Paint e() {
            return tickPaint;
        }

        /** Hides the axis line. */
        public void a() {
            axisLine = false;
        }

        /** Hides the tick marks (none are drawn). */
        public void i() {
        }

        public void a(org.c.b.d formatter) {
            this.formatter = formatter;
        }
    }

    /** The category axis along the bottom. */
    public static class CategoryAxis {
        final Paint axisPaint = new Paint();

        public Paint d() {
            return axisPaint;
        }

        /** Hides the tick marks (none are drawn). */
        public void g() {
        }
    }

    /** The key of line names and colours above the plot. */
    public static class Legend {
        boolean visible;

        /** Shows the key. */
        public void a() {
            visible = true;
        }
    }

    /** The plot's background. */
    public static class PlotArea {
        float alpha;

        /** Alpha (0 to 255) of the plot's light background. */
        public void a(float alpha) {
            this.alpha = alpha;
        }
    }

    /** Taps on points: a tap near a point selects it. */
    public static class Touch {
        final List<float[]> points = new ArrayList<>();
        int selected = -1;
        private boolean changed;

        public void a(float x, float y) {
            int hit = -1;
            for (int i = 0; i < points.size(); i++) {
                if (Math.abs(points.get(i)[0] - x) < 30 && Math.abs(points.get(i)[1] - y) < 30) {
                    hit = i;
                }
            }
            changed = hit != selected;
            selected = hit;
        }

        /** Whether the last tap changed the selection (the chart needs drawing again). */
        public boolean b() {
            return changed;
        }
    }
}
