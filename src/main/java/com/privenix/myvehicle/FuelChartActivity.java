/*
 * Shows three charts of fuel history for one vehicle: per-fillup mileage as lines, and monthly
 * consumption and monthly cost as bars. The activity reads the vehicle id from its intent, opens
 * the database helper and loads the default preferences into static fields. The nested fragment
 * then reads those fields when it builds its view. The fragment is added with a scheduled commit,
 * so its view is created after onCreate has set those fields. Each load method walks a cursor into
 * chart entries, attaches them to a chart in the layout and hands the chart to a shared styling
 * method.
 */
package com.privenix.myvehicle;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.github.mikephil.charting.utils.Legend;
import com.github.mikephil.charting.utils.XLabels;
import com.github.mikephil.charting.utils.YLabels;
import com.google.android.gms.ads.AdView;
import com.privenix.myvehicle.common.BaseActivity;
import com.privenix.myvehicle.common.ThemeUtils;
import com.privenix.myvehicle.database.VehicleDatabase.VehicleDbHelper;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

@SuppressWarnings("ConstantConditions")
public class FuelChartActivity extends BaseActivity {
    /**
     * Turns epoch milliseconds into an abbreviated month and two-digit year, used as the x-axis
     * labels of all three charts.
     */
    private static final DateFormat monthFormat = new SimpleDateFormat("MMM-yy");
    /**
     * Static so the nested static fragment can query it without holding a reference to the
     * activity; onDestroy closes it.
     */
    private static VehicleDbHelper database;
    private static int vehicleId;
    /**
     * Holds the unit strings appended to chart values; read by the fragment, so it must be set
     * before the charts load.
     */
    static SharedPreferences preferences;
    private AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fuel_chart);
        // Only adds the fragment on a first launch; after recreation the fragment manager restores
        // it, and adding again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, new FuelChartFragment()).commit();
        }
        Toolbar toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setHomeButtonEnabled(true);
        setupDrawer();

        database = VehicleDbHelper.getInstance(getBaseContext());
        // The launching intent must carry extras with the vehicle id and ads flag, since getInt is
        // called on the bundle directly.
        final Bundle extras = getIntent().getExtras();
        vehicleId = extras.getInt(AppKeys.dbIdKey);
        adsFlag = extras.getBoolean(AppKeys.EXTRA_ADS_FLAG);

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        adView = (AdView) findViewById(R.id.adView);
        // Keeps whatever setupAdView returns, so the lifecycle methods below act on that view or
        // skip it when it is null.
        adView = ThemeUtils.setupAdView(adView, adsFlag);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_fuel_chart, menu);
        return true;
    }

    @Override
    protected void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //Highlight the menu
        drawerList.setItemChecked(getItemPosition(navigation.getItems(), getClass()), true);
        if (adView != null) {
            adView.resume();
        }

    }

    @Override
    protected void onDestroy() {
        if (adView != null) {
            adView.destroy();
            // Cleared so that later lifecycle calls skip the destroyed view.
            adView = null;
        }
        if (database != null) {
            database.close();
        }
        super.onDestroy();
    }

    /**
     * Fragment showing the fuel mileage, consumption and cost charts.
     */
    static public class FuelChartFragment extends Fragment {
        /**
         * Kept as a field because each load method finds its chart inside it; it must be inflated
         * before the loaders run.
         */
        View rootView;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                      Bundle savedInstanceState) {
            rootView = inflater.inflate(R.layout.fragment_fuel_chart, container, false);

            loadMileageChart();
            loadConsumptionChart();
            loadCostChart();

            return rootView;
        }

        /**
         * Builds two line series from the same fuel rows, overall average and between-fillup
         * mileage, sharing one x index per row.
         */
        private void loadMileageChart() {
            Cursor values = database.getFuelForVehicleOrdered(vehicleId, null);
            ArrayList<Entry> averageEntry = new ArrayList<Entry>();
            ArrayList<Entry> beFillupEntry = new ArrayList<Entry>();
            ArrayList<String> xVals = new ArrayList<String>();
            if (values != null) {
                // An empty cursor is already after its last row, so the loop adds nothing and the
                // chart gets empty data sets.
                values.moveToFirst();
                int i = 0;
                while (!values.isAfterLast()) {
                    long date = values.getLong(values.getColumnIndex("fdate"));
                    float average = values.getFloat(values.getColumnIndex("averagemileage"));
                    float bw = values.getFloat(values.getColumnIndex("fillupmileage"));

                    // The x index i is the row position, which matches the label at the same
                    // position in xVals; the third row gets index 2 and label xVals[2].
                    Entry avg = new Entry(average, i);
                    Entry bwEntry = new Entry(bw, i);
                    i++;
                    averageEntry.add(avg);
                    beFillupEntry.add(bwEntry);
                    xVals.add(monthFormat.format(date));
                    values.moveToNext();
                }
                values.close();
            }
            // creating dataset for average mileage
            LineDataSet avg = new LineDataSet(averageEntry, "Overall Average");
            LineDataSet bw = new LineDataSet(beFillupEntry, "Between Fillup");

            ArrayList<LineDataSet> dataSets = new ArrayList<LineDataSet>();
            // Different template colours keep the two lines apart; the legend uses them as well.
            avg.setColor(ColorTemplate.VORDIPLOM_COLORS[0]);
            dataSets.add(avg);
            bw.setColor(ColorTemplate.VORDIPLOM_COLORS[2]);
            dataSets.add(bw);
            LineData data = new LineData(xVals, dataSets);

            final LineChart chart = (LineChart) rootView.findViewById(R.id.chart);
            // The mileage chart and the consumption chart both read this key, and the cost chart
            // reads its own key; an unset preference gives an empty unit.
            String unit = preferences.getString("pref_funit", "");
            chart.setData(data);
            styleLineChart(chart, unit);
        }

        /**
         * Reads the monthly metrics rows and plots the fuel cost column as one bar per month,
         * labelled by that month.
         */
        private void loadCostChart() {
            ArrayList<String> xVals = new ArrayList<String>();
            ArrayList<BarEntry> yVals = new ArrayList<BarEntry>();
            // Opens its own cursor on the metrics, separate from the one opened by the consumption
            // chart, and closes it after the loop.
            Cursor cv = database.getFuelMetricsByVehicle(vehicleId);
            if (cv != null) {
                cv.moveToFirst();
                int i = 0;
                while (!cv.isAfterLast()) {
                    long date = cv.getLong(cv.getColumnIndex("metricsmonth"));
                    float value = cv.getFloat(cv.getColumnIndex("fuelcost"));
                    xVals.add(monthFormat.format(date));
                    yVals.add(new BarEntry(value, i));
                    i++;
                    cv.moveToNext();
                }
                cv.close();
            }
            BarDataSet costSet = new BarDataSet(yVals, "Monthly Average Cost");
            costSet.setBarSpacePercent(10f);
            costSet.setColor(ColorTemplate.VORDIPLOM_COLORS[4]);
            costSet.setBarShadowColor(Color.WHITE);

            ArrayList<BarDataSet> dataSets = new ArrayList<BarDataSet>();
            dataSets.add(costSet);

            BarData data = new BarData(xVals, dataSets);
            BarChart chart = (BarChart) rootView.findViewById(R.id.cost_chart);
            String unit = preferences.getString("pref_cunit", "");
            chart.setData(data);
            styleBarChart(chart, unit);
        }

        /**
         * Same walk as the cost chart over the monthly metrics, but plotting the fuel consumption
         * column; no colour is set, so the set keeps the library default.
         */
        private void loadConsumptionChart() {
            ArrayList<String> xVals = new ArrayList<String>();
            ArrayList<BarEntry> yVals = new ArrayList<BarEntry>();

            Cursor cv = database.getFuelMetricsByVehicle(vehicleId);
            if (cv != null) {
                cv.moveToFirst();
                int i = 0;
                while (!cv.isAfterLast()) {
                    long date = cv.getLong(cv.getColumnIndex("metricsmonth"));
                    float value = cv.getFloat(cv.getColumnIndex("fuelconsumption"));
                    xVals.add(monthFormat.format(date));
                    yVals.add(new BarEntry(value, i));
                    i++;
                    cv.moveToNext();
                }
                cv.close();
            }
            BarDataSet consumSet = new BarDataSet(yVals, "Monthly Average Consumption");
            consumSet.setBarSpacePercent(10f);
            consumSet.setBarShadowColor(Color.WHITE);

            ArrayList<BarDataSet> dataSets = new ArrayList<BarDataSet>();
            dataSets.add(consumSet);

            BarData data = new BarData(xVals, dataSets);
            BarChart chart = (BarChart) rootView.findViewById(R.id.consum_chart);
            String unit = preferences.getString("pref_funit", "");
            chart.setData(data);
            styleBarChart(chart, unit);
        }

        private void styleLineChart(LineChart chart, String unit) {
            // The leading space separates a value from its unit; with an empty preference only the
            // space is appended.
            chart.setUnit(" " + unit);
            chart.setDrawUnitsInChart(true);
            // Lets the y axis fit the range of the mileage values instead of always starting at
            // zero.
            chart.setStartAtZero(false);
            chart.setDrawYValues(false);
            chart.setDrawBorder(true);
            // Only the bottom edge gets a border, acting as a baseline under the lines.
            chart.setBorderPositions(new BarLineChartBase.BorderPosition[]{
                    BarLineChartBase.BorderPosition.BOTTOM
            });
            // The description repeats the unit, so an unset preference leaves it ending in a slash
            // and a space.
            final String mileage_in_unit = "Fuel Mileage / " + unit;
            chart.setDescription(mileage_in_unit);
            chart.setDescriptionTextSize(14f);
            chart.setGridColor(Color.WHITE);

            chart.setNoDataTextDescription("You need to provide data for the chart.");
            chart.setHighlightEnabled(true);

            // enable touch gestures
            chart.setTouchEnabled(true);

            // enable scaling and dragging
            chart.setDragEnabled(true);
            chart.setScaleEnabled(true);

            // if disabled, scaling can be done on x- and y-axis separately
            chart.setPinchZoom(true);

            chart.setDrawGridBackground(false);
            chart.setDrawVerticalGrid(false);
            chart.setDrawHorizontalGrid(false);

            chart.setBackgroundColor(Color.DKGRAY);

            // Draws the lines in left to right over 2500 milliseconds.
            chart.animateX(2500);

            Legend legend = chart.getLegend();
            legend.setPosition(Legend.LegendPosition.BELOW_CHART_LEFT);
            legend.setForm(Legend.LegendForm.LINE);
            legend.setTextColor(Color.WHITE);

            XLabels xLabels = chart.getXLabels();
            xLabels.setTextColor(Color.WHITE);
            // Keeps the first and last month labels inside the chart bounds instead of clipping
            // them at the edges.
            xLabels.setAvoidFirstLastClipping(true);

            YLabels yLabels = chart.getYLabels();
            yLabels.setTextColor(Color.WHITE);
        }

        /**
         * Shared by the consumption and cost charts; values are printed above each bar with the
         * unit, on a dark background with white text.
         */
        private void styleBarChart(BarChart chart, String unit) {
            chart.setDrawYValues(true);
            chart.setDrawValueAboveBar(true);
            chart.setDescription("");
            // Caps how many values the chart will label, so value text is not drawn once a chart
            // has too many bars.
            chart.setMaxVisibleValueCount(30);

            chart.set3DEnabled(false);
            chart.setPinchZoom(false);
            chart.setUnit(" " + unit);
            chart.setDrawGridBackground(false);
            chart.setDrawHorizontalGrid(true);
            chart.setDrawVerticalGrid(false);
            chart.setBackgroundColor(Color.DKGRAY);
            chart.setValueTextSize(10);
            chart.setDrawBorder(false);

            XLabels xl = chart.getXLabels();
            xl.setPosition(XLabels.XLabelPosition.BOTTOM);
            // Centres each month label under its bar, since there is one label per bar index.
            xl.setCenterXLabelText(true);
            xl.setTextColor(Color.WHITE);

            YLabels yl = chart.getYLabels();
            // Fixes the y axis at six labels whatever the data range.
            yl.setLabelCount(6);
            yl.setPosition(YLabels.YLabelPosition.LEFT);
            yl.setTextColor(Color.WHITE);

            Legend l = chart.getLegend();
            l.setPosition(Legend.LegendPosition.BELOW_CHART_LEFT);
            l.setFormSize(8f);
            l.setXEntrySpace(4f);
            l.setTextColor(Color.WHITE);
        }
    }
}
