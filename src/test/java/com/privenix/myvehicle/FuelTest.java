/*
 * Drives FuelFillActivity through its add form and history list, and FuelChartActivity through its
 * charts, for one vehicle added before each test. fill() switches the pager to the form, types the
 * date and values, and taps Save. Results are read back as fuel rows and monthly metrics through
 * the database helper. The tests cover deriving the third of rate, quantity and amount, and input
 * that is refused. They also cover the pre-filled form and currency label, a deletion that
 * recomputes mileage and month totals, a locale with a comma decimal mark, and the chart data.
 */
package com.privenix.myvehicle;

import android.content.Intent;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.privenix.myvehicle.settings.SettingActivity;
import com.privenix.utils.ui.SViewPager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Fuel log (FuelFillActivity) and fuel charts (FuelChartActivity), driven as a user would. */
public class FuelTest extends AppTest {

    /**
     * Id of the vehicle added in setup, passed to every screen.
     */
    private int vid;

    @Before
    public void vehicle() {
        vid = addVehicle("Honda", "City");
    }

    private Intent intent(Class<?> screen) {
        // Every screen gets the vehicle id and the ads flag set to false.
        return new Intent(context, screen).putExtra(AppKeys.dbIdKey, vid)
                .putExtra(AppKeys.EXTRA_ADS_FLAG, false);
    }

    private FuelFillActivity open() {
        return Robolectric.buildActivity(FuelFillActivity.class, intent(FuelFillActivity.class))
                .setup().get();
    }

    /** Fills the add form (page 0) and chooses Save from the options menu. */
    private static void fill(FuelFillActivity a, int year, int month, int day, String odo,
                             String qty, String rate, String amount) {
        ((SViewPager) a.findViewById(R.id.container)).setCurrentItem(0);
        // The deprecated Date constructor counts years from 1900 and months from 0, so 2015, 3, 5
        // becomes Date(115, 2, 5). The screen's own dateFormat is used so the text parses back.
        type(a, R.id.fill_date, FuelFillActivity.dateFormat.format(new Date(year - 1900, month - 1, day)));
        type(a, R.id.odo_reading, odo);
        type(a, R.id.fuel_quantity, qty);
        type(a, R.id.fuel_rate, rate);
        type(a, R.id.fuel_amount, amount);
        // Save validates the form and stores the fill; the form stays open for the next call.
        shadowOf(a).clickMenuItem(R.id.action_save);
    }

    private List<Float> fuel(String column) {
        // Fuel rows are sorted by the fdate column, with the newest first as the assertions show.
        return floats(db().getFuelForVehicleOrdered(vid, "fdate"), column);
    }

    private List<Float> metrics(String column) {
        return floats(db().getFuelMetricsByVehicle(vid), column);
    }

    /**
     * Collects the column from each row as a float and closes the cursor.
     */
    private static List<Float> floats(Cursor c, String column) {
        List<Float> out = new ArrayList<Float>();
        while (c.moveToNext()) {
            out.add(c.getFloat(c.getColumnIndex(column)));
        }
        c.close();
        return out;
    }

    @Test
    public void fillsSaveDeriveTheThirdValueAndAddUpTheMonth() {
        FuelFillActivity a = open();
        // Amount left empty: it is derived as 40 * 2.5 = 100.
        fill(a, 2015, 3, 5, "1000", "40", "2.5", "");
        assertEquals("Successfully added to Fuel record", ShadowToast.getTextOfLatestToast());
        // Quantity left empty: it is derived as 60 / 2 = 30.
        fill(a, 2015, 3, 20, "1400", "", "2", "60");

        // Newest first: the second fill's quantity came from amount / rate, the first's amount
        // from rate * quantity.
        assertEquals(Arrays.asList(30f, 40f), fuel("fquantity"));
        assertEquals(Arrays.asList(60f, 100f), fuel("ftotal"));
        // The later fill's mileage is (1400 - 1000) / 40 = 10; the first fill has no earlier one
        // and gets 0.
        assertEquals(Arrays.asList(10f, 0f), fuel("fillupmileage"));
        // Both fills fall in March, so one month row: 40 + 30 = 70 consumed, 100 + 60 = 160 spent.
        assertEquals(Arrays.asList(70f), metrics("fuelconsumption"));
        assertEquals(Arrays.asList(160f), metrics("fuelcost"));
        assertEquals(1, count(db().getFuelMetricsForMonth(vid, new Date(115, 2, 1).getTime())));

        ListView list = (ListView) a.findViewById(R.id.listofURLs);
        // A header row plus the two fills.
        assertEquals(3, list.getCount());
        // Row 1 is the newest fill and row 2 the older one.
        assertEquals(FuelFillActivity.dateFormat.format(new Date(115, 2, 20)), text(list, 1, R.id.fdate));
        assertEquals(FuelFillActivity.dateFormat.format(new Date(115, 2, 5)), text(list, 2, R.id.fdate));
    }

    private static String text(ListView list, int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id))
                .getText().toString();
    }

    @Test
    public void missingOdometerOrTwoValuesSavesNothing() {
        FuelFillActivity a = open();
        // A fill without an odometer reading is refused.
        fill(a, 2015, 3, 5, "", "40", "2.5", "100");
        assertEquals("Mandatory Fields are empty", ShadowToast.getTextOfLatestToast());
        // Only quantity is given, and one value cannot derive the others.
        fill(a, 2015, 3, 5, "1000", "40", "", "");
        assertEquals("Please input any 2 of Rate, Quantity, Amount", ShadowToast.getTextOfLatestToast());
        // Neither refused fill left a row or a monthly metric behind.
        assertEquals(0, count(db().getFuelForVehicleOrdered(vid, "fdate")));
        assertEquals(0, count(db().getFuelMetricsByVehicle(vid)));
    }

    @Test
    public void formIsPreFilledHistoryShowsTheCurrencyAndSettingsOpen() {
        // The currency code must appear in the amount label.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("pref_cunit", "EUR").commit();
        FuelFillActivity a = open();
        fill(a, 2015, 3, 5, "1000", "40", "2.5", "");
        fill(a, 2015, 3, 20, "1400", "30", "2", "");

        // A second screen opens, pre-filled from the latest fill.
        a = open();
        // The latest fill's values; the odometer is its reading plus quantity * average (10).
        assertEquals("30.0", text(a, R.id.fuel_quantity));
        // The rate is parsed rather than compared as text, so only its value is checked.
        assertEquals(2f, Float.parseFloat(text(a, R.id.fuel_rate)), 0f);
        assertEquals("60.0", text(a, R.id.fuel_amount));
        assertEquals("1700", text(a, R.id.odo_reading));
        assertEquals("Amount (EUR)", text(a, R.id.famt));

        // clickMenuItem returns true only when the screen handled the item.
        assertTrue(shadowOf(a).clickMenuItem(R.id.action_settings));
        assertEquals(SettingActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    private static String text(FuelFillActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void deletingAFillLowersItsMonthAndRecomputesMileage() {
        FuelFillActivity a = open();
        fill(a, 2015, 3, 5, "1000", "40", "2.5", "");
        fill(a, 2015, 3, 20, "1400", "30", "2", "");
        fill(a, 2015, 4, 10, "1760", "20", "3", "");

        ListView list = (ListView) a.findViewById(R.id.listofURLs);
        // A selection left with Back is gone: only the row picked after it is deleted.
        list.setItemChecked(1, true);
        // Back pressed and released, ending the action mode that the row check opened.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Row 2 is the 20 March fill (row 0 is the header).
        assertTrue(action(list, 2, R.id.action_remove));

        // The 40 and 20 fills remain.
        assertEquals(Arrays.asList(20f, 40f), fuel("fquantity"));
        // March keeps only the first fill's 40 and 100; April's 20 and 60 are unchanged.
        assertEquals(Arrays.asList(40f, 20f), metrics("fuelconsumption"));
        assertEquals(Arrays.asList(100f, 60f), metrics("fuelcost"));
        // April now follows 5 March: (1760 - 1000) / 40.
        assertEquals(Arrays.asList(19f, 0f), fuel("fillupmileage"));
        // With one interval left, the average equals that interval's 19.
        assertEquals(Arrays.asList(19f, 0f), fuel("averagemileage"));
        // Header plus the two fills left.
        assertEquals(3, list.getCount());
        // The deleted row's position is unchecked once the mode ends.
        assertFalse(list.isItemChecked(2));
    }

    @Test
    @Config(qualifiers = "de")
    public void derivedValuesAreSavedAsNumbersWhereTheDecimalMarkIsAComma() {
        FuelFillActivity a = open();
        // Rate derived as 65 / 30 = 2.1666…, which reads back as 2.17 below.
        fill(a, 2015, 3, 5, "1000", "30", "", "65");
        // Quantity derived as 52.5 / 2.5 = 21.
        fill(a, 2015, 3, 20, "1400", "", "2.5", "52.5");

        // The derived rate and quantity are stored with a decimal point, so they read back whole.
        assertEquals(Arrays.asList(21f, 30f), fuel("fquantity"));
        assertEquals(Arrays.asList(2.5f, 2.17f), fuel("frate"));
        // One March row: 30 + 21 = 51.
        assertEquals(Arrays.asList(51f), metrics("fuelconsumption"));
    }

    @Test
    public void chartsHoldTheMonthTotalsAndOneMileagePointPerFill() {
        FuelFillActivity a = open();
        fill(a, 2015, 3, 5, "1000", "40", "2.5", "");
        fill(a, 2015, 3, 20, "1400", "30", "2", "");
        fill(a, 2015, 4, 10, "1760", "20", "3", "");

        FuelChartActivity charts = Robolectric.buildActivity(FuelChartActivity.class,
                intent(FuelChartActivity.class)).setup().get();

        BarData cost = ((BarChart) charts.findViewById(R.id.cost_chart)).getData();
        BarData consumption = ((BarChart) charts.findViewById(R.id.consum_chart)).getData();
        // One bar per month, labelled as month and two-digit year.
        assertEquals(Arrays.asList("Mar-15", "Apr-15"), cost.getXVals());
        // March costs 100 + 60 = 160; April costs 20 * 3 = 60.
        assertEquals(Arrays.asList(160f, 60f), values(cost.getDataSets().get(0).getYVals()));
        assertEquals(Arrays.asList("Mar-15", "Apr-15"), consumption.getXVals());
        // March consumed 40 + 30 = 70, April 20.
        assertEquals(Arrays.asList(70f, 20f), values(consumption.getDataSets().get(0).getYVals()));

        LineData mileage = ((LineChart) charts.findViewById(R.id.chart)).getData();
        // One x value per fill.
        assertEquals(3, mileage.getXVals().size());
        // Between fill-ups, in the order saved: none, (1400 - 1000) / 40, (1760 - 1400) / 30.
        assertEquals(Arrays.asList(0f, 10f, 12f), values(mileage.getDataSets().get(1).getYVals()));
        // The third fill's point in the first data set sits at x index 2, one point per fill in
        // saved order.
        assertEquals(2, mileage.getDataSets().get(0).getYVals().get(2).getXIndex());
    }

    private static List<Float> values(List<? extends Entry> entries) {
        // Copies each entry's y value in order.
        Float[] out = new Float[entries.size()];
        for (int i = 0; i < out.length; i++) {
            out[i] = entries.get(i).getVal();
        }
        return Arrays.asList(out);
    }
}
