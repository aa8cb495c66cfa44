/*
 * Plots up to seven daily averages of one health measure as dot-marked line series on a single
 * chart object, which ChartView's drawing hooks render. Each public setter holds the view's lock
 * while it clears and refills the shared label and series lists from the log list, configures the
 * chart through setupChart, and then starts a new thread that runs this view. That thread copies
 * the series under the same lock and gives them to the chart one more at a time, 150 ms apart,
 * posting a redraw after each step. Resizes, drawing and finger lifts are passed on to the chart.
 */
package com.rendaro.nethospital.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import com.rendaro.nethospital.data.AverageLog;
import com.rendaro.nethospital.util.DateFormatUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.c.d.d_2;

public class LineChartView extends ChartView implements Runnable {

    /**
     * One chart object lasts for the view's lifetime; each setter reconfigures it through
     * setupChart instead of replacing it, and the sizing, drawing and touch methods all call into
     * it.
     */
    private org.c.a.b chart = new org.c.a.b();
    /**
     * Date labels in MM-dd form, one per plotted day, cleared and refilled by each setter while it
     * holds the lock.
     */
    private LinkedList<String> xLabels = new LinkedList<String>();
    /**
     * Written only by the synchronized setters; the animation thread reads it only through a copy
     * taken under the same lock.
     */
    private LinkedList<org.c.a.c> series = new LinkedList<org.c.a.c>();
    private List<org.c.a.a_2> overlays = new LinkedList<org.c.a.a_2>();
    List<org.c.d.b.a_2> dataLayers = new ArrayList<org.c.d.b.a_2>();

    private String logTag = "LineChart02View";

    public LineChartView(Context context) {
        super(context);
        initView();
    }

    public LineChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public LineChartView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
    }

    /**
     * Each heart rate average must be a number string, because Double.parseDouble throws on empty
     * or non-numeric text and nothing in this method catches it.
     */
    public synchronized void setHeartRate(List<AverageLog.HeartRate> logs) {
        xLabels.clear();
        series.clear();
        LinkedList<Double> datasetHeartRate = new LinkedList<Double>();
        // Reverses the caller's own list in place, so the loop takes the last seven entries as
        // given, in reverse order: from ten entries e0 to e9 it plots e9 down to e3. Passing the
        // same list again flips it back.
        Collections.reverse(logs);
        for (int i = 0; i < logs.size() && i < 7; i++) {
            String date = DateFormatUtil.formatTimestamp(logs.get(i).getDay(), "MM-dd");
            xLabels.add(date);
            datasetHeartRate.add(Double.parseDouble(logs.get(i).getHeartRateAvg()));
        }
        org.c.a.c seriesHeartRate = new org.c.a.c("心率", datasetHeartRate,
                Color.rgb(0, 146, 98));
        seriesHeartRate.a(org.c.d.e.i.DOT);
        series.add(seriesHeartRate);
        // Heart rate uses maxScale 200, minScale 0, stepScale 10 and stepDate 4.
        setupChart(200, 0, 10, 4);
        // Every call starts another thread running animateSeries, and earlier threads are not
        // stopped; each one copies whatever series exist when it takes the lock.
        new Thread(this).start();
    }//setHeartRate

    /**
     * Builds two series from the same entries, systolic first and diastolic second, so the
     * animation shows systolic alone before it shows both. Both averages must parse as numbers.
     */
    public synchronized void setBloodPressure(List<AverageLog.BloodPressure> logs) {
        xLabels.clear();
        series.clear();
        Collections.reverse(logs);
        LinkedList<Double> datasetBloodPressure1 = new LinkedList<Double>();
        LinkedList<Double> datasetBloodPressure2 = new LinkedList<Double>();
        for (int i = 0; i < logs.size() && i < 7; i++) {
            String date = DateFormatUtil.formatTimestamp(logs.get(i).getDay(), "MM-dd");
            xLabels.add(date);
            String bp1 = logs.get(i).getDiastolicBloodPressureAvg();
            datasetBloodPressure1.add(Double.parseDouble(logs.get(i).getSystolicBloodPressureAvg()));
            datasetBloodPressure2.add(Double.parseDouble(bp1));
        }

        org.c.a.c datasetBloodPressureRight1 = new org.c.a.c("收缩压", datasetBloodPressure1,
                Color.rgb(255, 193, 0));
        datasetBloodPressureRight1.a(org.c.d.e.i.DOT);
        org.c.a.c datasetBloodPressureRight2 = new org.c.a.c("舒张压", datasetBloodPressure2,
                Color.rgb(0, 146, 98));
        datasetBloodPressureRight2.a(org.c.d.e.i.DOT);
        series.add(datasetBloodPressureRight1);
        series.add(datasetBloodPressureRight2);
        // Both pressure series share one scale: maxScale 300, minScale 0, stepScale 10, stepDate
        // 6.
        setupChart(300, 0, 10, 6);
        new Thread(this).start();
    }//setBloodPressure

    public synchronized void setBloodGlucose(List<AverageLog.BloodGlucose> logs) {
        xLabels.clear();
        series.clear();
        Collections.reverse(logs);
        LinkedList<Double> datasetBloodGlucoseRight1 = new LinkedList<Double>();
        LinkedList<Double> datasetBloodGlucoseRight2 = new LinkedList<Double>();
        String bg1 = "";
        String bg2 = "";
        for (int i = 0; i < logs.size() && i < 7; i++) {
            String date = DateFormatUtil.formatTimestamp(logs.get(i).getDay(), "MM-dd");
            xLabels.add(date);
            bg1 = logs.get(i).getBeforeDinnerBGAvg();
            bg2 = logs.get(i).getAfterDinnerBGAvg();
            // An empty before or after average is plotted as 0 instead of being parsed, so each
            // series keeps one value per date in xLabels.
            if (TextUtils.isEmpty(bg1)) {
                datasetBloodGlucoseRight1.add(0d);
            } else {
                datasetBloodGlucoseRight1.add(Double.parseDouble(bg1));
            }
            if (TextUtils.isEmpty(bg2)) {
                datasetBloodGlucoseRight2.add(0d);
            } else {
                datasetBloodGlucoseRight2.add(Double.parseDouble(bg2));
            }
        }
        org.c.a.c datasetBloodGlucoseRight1S = new org.c.a.c("餐前", datasetBloodGlucoseRight1,
                Color.rgb(255, 193, 0));
        datasetBloodGlucoseRight1S.a(org.c.d.e.i.DOT);
        org.c.a.c datasetBloodGlucoseRight2S = new org.c.a.c("餐后", datasetBloodGlucoseRight2,
                Color.rgb(0, 146, 98));
        datasetBloodGlucoseRight2S.a(org.c.d.e.i.DOT);
        series.add(datasetBloodGlucoseRight1S);
        series.add(datasetBloodGlucoseRight2S);
        // Glucose uses maxScale 20, minScale 0, stepScale 1 and stepDate 4.
        setupChart(20, 0, 1, 4);
        new Thread(this).start();
    }//setBloodGlucose

    public synchronized void setAnimalHeat(List<AverageLog.BodyTemperature> logs) {
        LinkedList<Double> datasetAnimalHeat = new LinkedList<Double>();
        xLabels.clear();
        series.clear();
        Collections.reverse(logs);
        for (int i = 0; i < logs.size() && i < 7; i++) {
            String date = DateFormatUtil.formatTimestamp(logs.get(i).getDay(), "MM-dd");
            xLabels.add(date);
            // No empty check here, so each temperature average must be a number string.
            datasetAnimalHeat.add(Double.parseDouble(logs.get(i).getBodyTemperatureAvg()));
        }
        org.c.a.c seriesAnimalHeat = new org.c.a.c("体温", datasetAnimalHeat,
                Color.rgb(0, 146, 98));
        seriesAnimalHeat.a(org.c.d.e.i.DOT);
        series.add(seriesAnimalHeat);
        // Temperature and weight are the only setters with a nonzero minScale: 35 here and 40 in
        // setWeight.
        setupChart(41, 35, 1, 6);
        new Thread(this).start();
    }//setAnimalHeat

    public synchronized void setWeight(List<AverageLog.BodyWeight> logs) {
        xLabels.clear();
        series.clear();
        Collections.reverse(logs);
        LinkedList<Double> datasetWeight = new LinkedList<Double>();
        String weight = "";
        for (int i = 0; i < logs.size() && i < 7; i++) {
            String date = DateFormatUtil.formatTimestamp(logs.get(i).getDay(), "MM-dd");
            xLabels.add(date);
            weight = logs.get(i).getBodyWeightAvg();
            // Empty readings become 0, so this series keeps one point per date in xLabels.
            if (!TextUtils.isEmpty(weight)) {
                datasetWeight.add(Double.parseDouble(weight));
            } else {
                datasetWeight.add(0d);
            }
        }
        org.c.a.c seriesWeight = new org.c.a.c("体重", datasetWeight,
                Color.rgb(0, 146, 98));
        seriesWeight.a(org.c.d.e.i.DOT);
        series.add(seriesWeight);
        // Weight uses maxScale 100, minScale 40, stepScale 1 and stepDate 12.
        setupChart(100, 40, 1, 12);
        new Thread(this).start();
    }//setWeight

    public synchronized void setSleep(List<AverageLog.Sleeping> logs) {
        xLabels.clear();
        series.clear();
        Collections.reverse(logs);
        LinkedList<Double> datasetWeight = new LinkedList<Double>();
        String weight = "";
        for (int i = 0; i < logs.size() && i < 7; i++) {
            String date = DateFormatUtil.formatTimestamp(logs.get(i).getDay(), "MM-dd");
            xLabels.add(date);
            weight = logs.get(i).getSleepDurationAvg();
            if (!TextUtils.isEmpty(weight)) {
                datasetWeight.add(Double.parseDouble(weight));
            } else {
                // As in setWeight, an empty duration becomes 0, which keeps one point per date.
                datasetWeight.add(0d);
            }
        }
        org.c.a.c seriesWeight = new org.c.a.c("睡眠时间", datasetWeight,
                Color.rgb(0, 146, 98));
        seriesWeight.a(org.c.d.e.i.DOT);
        series.add(seriesWeight);
        // Sleep uses maxScale 12, minScale 0, stepScale 1 and stepDate 12.
        setupChart(12, 0, 1, 12);
        new Thread(this).start();
    }//setSleep

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Gives the chart the new pixel width and height on every resize.
        chart.c(w, h);
    }//onSizeChanged

    /**
     * Each setter calls this while it holds the lock and after it has filled xLabels, because the
     * labels list is handed to the chart here. Any exception is logged and swallowed, so the
     * setter still starts the animation with whatever settings were applied before the failure.
     */
    private void setupChart(double maxScale, double minScale, double stepScale, double stepDate) {
        try {
            int[] reqSize = this.getBarLnDefaultSpadding();
            // The first argument is computed from the context and 45f; the other three are entries
            // 1 to 3 of getBarLnDefaultSpadding().
            this.chart.a(org.c.b.a_2.a(this.getContext(), 45f), reqSize[1], reqSize[2], reqSize[3]);
            this.chart.a(this.xLabels);
            this.chart.c().b(maxScale);
            this.chart.c().a(minScale);
            this.chart.c().c(stepScale);
            this.chart.c().d(stepDate);
            this.chart.B().a();
            this.chart.a("近七日曲线（每日均值）");
            this.chart.c().d().setStrokeWidth(2);
            this.chart.c().e().setStrokeWidth(2);
            this.chart.c().i();
            this.chart.d().d().setStrokeWidth(2);
            this.chart.d().g();
            this.chart.c().a(new org.c.b.d() {
                @Override
                public String a(final String label) {
                    // Axis labels arrive as strings; each one is parsed and then rounded to a
                    // whole number by DecimalFormat("#0"), so "97.6" becomes "98".
                    final Double lv = Double.parseDouble(label);
                    final String formated = new DecimalFormat("#0").format(lv);
                    return formated.toString();
                }
            });
            this.chart.a(new org.c.b.c() {
                @Override
                public String a(Double value) {
                    // Numeric values get the same whole-number rounding, so 36.8 is shown as 37.
                    return new DecimalFormat("#0").format(value).toString();
                }
            });
            this.chart.a(false);
            this.chart.P();
            this.chart.b(false);
            this.chart.q().a(150f);
        } catch (Exception e) {
            Log.e(this.logTag, e.toString());
        }
    }//setupChart

    @Override
    public void a(Canvas canvas) {
        try {
            // Drawing errors are logged rather than thrown, so a failed frame only writes to the
            // log.
            this.chart.t(canvas);
        } catch (Exception e) {
            Log.e(this.logTag, e.toString());
        }
    }//a

    @Override

    public List<d_2> a() {
        // Builds a new single-element list holding the chart on each call.
        List<d_2> lists = new ArrayList<d_2>();
        lists.add(this.chart);
        return lists;
    }

    @Override
    public void run() {
        try {
            this.animateSeries();
        } catch (Exception e) {
            Thread.currentThread().interrupt();
        }
    }//run

    /**
     * Runs off the UI thread. It copies the series under the lock, so a setter that clears the
     * list in the middle of the loop does not disturb it. Then, every 150 ms, it passes the chart
     * the first j+1 series: with the two blood pressure series, systolic appears after about 150
     * ms and both after about 300 ms. An empty series list posts no redraw.
     */
    private void animateSeries() {
        try {
            LinkedList<org.c.a.c> snapshot;
            synchronized (this) {
                snapshot = new LinkedList<org.c.a.c>(this.series);
            }
            int seriesSize = snapshot.size();
            for (int j = 0; j < seriesSize; j++) {
                Thread.sleep(150);
                LinkedList<org.c.a.c> lclst = new LinkedList<org.c.a.c>();
                for (int i = 0; i <= j; i++) {
                    lclst.add(snapshot.get(i));
                }// for i
                this.chart.b(lclst);
                // The finishing chart calls and the overlays list are applied only once the last
                // series has been added.
                if (j == seriesSize - 1) {
                    this.chart.c().a();
                    this.chart.c().i();
                    this.chart.c(overlays);
                }// if
                // Uses postInvalidate rather than invalidate because this code runs on a
                // background thread.
                this.postInvalidate();
            }// for j
        } catch (Exception e) {
            Log.e(this.logTag, e.toString());
            // This also covers an InterruptedException from the sleep; the interrupt flag is set
            // again after logging.
            Thread.currentThread().interrupt();
        }//try-catch
    }//animateSeries

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true for every event lets the view claim each gesture, so it also receives the
        // later ACTION_UP.
        super.onTouchEvent(event);
        // Only a finger lift is handled, and only when chart.Q() is true. The coordinates go to
        // chart.R(), and a redraw is requested only if its b() then returns true.
        if (event.getAction() == MotionEvent.ACTION_UP && this.chart.Q()) {
            this.chart.R().a(event.getX(), event.getY());
            if (this.chart.R().b())
                this.invalidate();
        }// if
        return true;
    }//onTouchEvent
}//LineChartView
