/*
 * Follows the launcher flow across screens. The flow runs from the empty start and restore paths,
 * through the drawer entries of a chosen vehicle, to the settings that the fuel form reads. Each
 * screen is built separately with start. Results are passed back by hand with receiveResult, using
 * the intent captured from getNextStartedActivityForResult, so every step of the chain can be
 * checked in turn. Preference values written through the settings screen are picked up by the next
 * FuelFillActivity that is built.
 */
package com.privenix.myvehicle;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.privenix.common.ui.drawer.DrawerAdapter;
import com.privenix.myvehicle.common.BaseActivity;
import com.privenix.myvehicle.settings.BackupSettingsActivity;
import com.privenix.myvehicle.settings.SettingActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Start, adding a vehicle, the drawer, and the app settings as the screens read them.
 */
public class LauncherTest extends AppTest {

    /**
     * Builds the activity, runs it through create, start and resume with setup, and returns it. A
     * null intent lets Robolectric supply a default one.
     */
    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void emptyLauncherAddsVehicleThroughStartAndShowsIt() {
        // With no vehicle stored, the launcher's first step is to start StartActivity for a
        // result.
        MainActivity main = start(MainActivity.class, null);
        ShadowActivity.IntentForResult toStart = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(StartActivity.class.getName(), toStart.intent.getComponent().getClassName());

        // The captured intent is reused, so the start screen sees exactly the extras the launcher
        // sent.
        StartActivity startScreen = start(StartActivity.class, toStart.intent);
        startScreen.findViewById(R.id.veh_add_button).performClick();
        ShadowActivity.IntentForResult toForm = shadowOf(startScreen).getNextStartedActivityForResult();
        assertEquals(VehicleActivity.class.getName(), toForm.intent.getComponent().getClassName());

        VehicleActivity form = start(VehicleActivity.class, toForm.intent);
        type(form, R.id.veh_brand, "Honda");
        type(form, R.id.veh_model, "City");
        type(form, R.id.veh_regno, "KA05");
        // Saving the form is expected to set RESULT_OK and finish it.
        shadowOf(form).clickMenuItem(R.id.action_save);
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        assertTrue(form.isFinishing());

        // The form's OK is handed to the start screen, which passes OK on and finishes.
        shadowOf(startScreen).receiveResult(toForm.intent, Activity.RESULT_OK, null);
        assertEquals(Activity.RESULT_OK, shadowOf(startScreen).getResultCode());
        assertTrue(startScreen.isFinishing());

        // Once the launcher gets OK, main_text begins with brand, model and registration number
        // joined by spaces, and the drawer is shown.
        shadowOf(main).receiveResult(toStart.intent, Activity.RESULT_OK, new Intent());
        String shown = ((TextView) main.findViewById(R.id.main_text)).getText().toString();
        // The actual text is the failure message, so a mismatch shows what was displayed.
        assertTrue(shown, shown.startsWith("Honda City KA05"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.left_drawer).getVisibility());
    }

    @Test
    public void restoreStartsBackupSettingsOnlyOkClosesStartAndAnEmptyLauncherCloses() {
        MainActivity main = start(MainActivity.class, null);
        Intent toStart = shadowOf(main).getNextStartedActivityForResult().intent;
        StartActivity startScreen = start(StartActivity.class, toStart);
        startScreen.findViewById(R.id.restore_button).performClick();
        ShadowActivity.IntentForResult restore = shadowOf(startScreen).getNextStartedActivityForResult();
        assertEquals(BackupSettingsActivity.class.getName(), restore.intent.getComponent().getClassName());

        // A cancelled restore leaves the start screen open; only OK finishes it.
        shadowOf(startScreen).receiveResult(restore.intent, Activity.RESULT_CANCELED, null);
        assertFalse(startScreen.isFinishing());
        shadowOf(startScreen).receiveResult(restore.intent, Activity.RESULT_OK, null);
        assertEquals(Activity.RESULT_OK, shadowOf(startScreen).getResultCode());
        assertTrue(startScreen.isFinishing());

        // Back on the start screen with still no vehicle: the launcher has nothing to show
        shadowOf(main).receiveResult(toStart, Activity.RESULT_CANCELED, null);
        assertTrue(main.isFinishing());
    }

    @Test
    public void drawerEntryOpensItsScreenForThatVehicleWhichChecksIt() {
        // The second vehicle gets one fuel fill at odometer 1500, which its fuel form must show as
        // the current reading.
        addVehicle("Honda", "City");
        int second = addVehicle("Maruti", "Swift");
        ContentValues fill = new ContentValues();
        fill.put("fodometer", 1500);
        fill.put("fquantity", 10);
        fill.put("frate", 100);
        fill.put("vid", second);
        db().insertFuel(fill);

        MainActivity main = start(MainActivity.class, null);
        ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
        // Home toggles the drawer: it starts visible, the first tap hides it and the second shows
        // it again.
        shadowOf(main).clickMenuItem(android.R.id.home);
        assertEquals(View.GONE, drawer.getVisibility());
        shadowOf(main).clickMenuItem(android.R.id.home);
        assertEquals(View.VISIBLE, drawer.getVisibility());

        // A header row opens nothing
        DrawerAdapter rows = (DrawerAdapter) drawer.getAdapter();
        // Position 9 is the header titled with the second vehicle's name; clicking it starts no
        // activity.
        drawer.performItemClick(null, 9, 0);
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals("Maruti Swift", rows.getItemAt(9).title);

        // Each of the second vehicle's entries starts its screen, dark on a new install, with the
        // extras it reads
        Intent restore = null;
        // Positions from 10 to the end of the adapter are treated as the second vehicle's entries;
        // each must start its target with that vehicle's id and the ads flag set.
        for (int position = 10; position < rows.getCount(); position++) {
            // The drawer is made visible on every pass, because each click hides it, as the assert
            // below checks.
            drawer.setVisibility(View.VISIBLE);
            drawer.performItemClick(null, position, 0);
            Intent sent = shadowOf(main).getNextStartedActivityForResult().intent;
            assertEquals(rows.getItemAt(position).targetClass.getName(), sent.getComponent().getClassName());
            assertEquals(second, sent.getIntExtra(AppKeys.dbIdKey, 0));
            assertTrue(sent.getBooleanExtra(AppKeys.EXTRA_ADS_FLAG, false));
            assertEquals(View.GONE, drawer.getVisibility());

            // The ads flag is cleared before the screen is built, so neither screen type may add
            // an ad view.
            sent.putExtra(AppKeys.EXTRA_ADS_FLAG, false);
            Activity screen = start(rows.getItemAt(position).targetClass.asSubclass(Activity.class), sent);
            // Idling the main looper runs posted work, such as checking the drawer row, before the
            // asserts read it.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(R.style.AppDarkTheme, screen.getThemeResId());
            if (screen instanceof BaseActivity) {
                ListView screenDrawer = (ListView) screen.findViewById(R.id.left_drawer);
                assertEquals(position, screenDrawer.getCheckedItemPosition());
                assertNull(screen.findViewById(R.id.adView));
                // The checked entry has its own background and title colour
                screenDrawer.setVisibility(View.VISIBLE);
                // Scrolling to the row above keeps the checked row and its neighbour laid out.
                // getChildAt counts from the first visible row, so positions are offset by
                // getFirstVisiblePosition.
                screenDrawer.setSelection(position - 1);
                shadowOf(Looper.getMainLooper()).idle();
                View checked = screenDrawer.getChildAt(position - screenDrawer.getFirstVisiblePosition());
                View other = screenDrawer.getChildAt(position - 1 - screenDrawer.getFirstVisiblePosition());
                assertNotEquals(colour(other), colour(checked));
                assertNotEquals(title(other).getCurrentTextColor(), title(checked).getCurrentTextColor());
            }
            if (screen instanceof FuelFillActivity) {
                assertEquals("1500", ((TextView) screen.findViewById(R.id.odo_reading)).getText().toString());
                assertNull(screen.findViewById(R.id.adView));
            }
            // The intent sent to the backup screen is kept, so a restore result can be delivered
            // to the launcher after the loop.
            if (screen instanceof BackupRestoreActivity) {
                restore = sent;
            }
        }

        // A restore there reaches the launcher, which lists the restored vehicles
        addVehicle("Tata", "Nano");
        // The vehicle added before this OK result must appear in main_text, so the launcher
        // reloads its vehicles when a restore succeeds.
        shadowOf(main).receiveResult(restore, Activity.RESULT_OK, new Intent().putExtra("result", "Restored successfully"));
        String shown = ((TextView) main.findViewById(R.id.main_text)).getText().toString();
        assertTrue(shown, shown.contains("Tata Nano"));
    }

    private static int colour(View row) {
        // Reads the colour of the background's current state. The cast expects a GradientDrawable
        // there.
        return ((GradientDrawable) row.getBackground().getCurrent()).getColor().getDefaultColor();
    }

    private static TextView title(View row) {
        return (TextView) row.findViewById(R.id.drawer_item_title);
    }

    @Test
    public void settingsUnitsLabelTheFuelFormAndThemeIsChosen() {
        Intent fuel = new Intent().putExtra(AppKeys.dbIdKey, addVehicle("Honda", "City"));
        start(MainActivity.class, null);
        FuelFillActivity form = start(FuelFillActivity.class, fuel);
        // Before any setting is changed the labels use Litre and Rs, and the theme is the dark
        // one.
        assertEquals("Quantity (Litre)|Rate / Litre (Rs)|Total Amount (Rs)", labels(form));
        assertEquals(R.style.AppDarkTheme, form.getThemeResId());

        // setValue on a ListPreference also persists the value, so the next fuel form reads the
        // new units and theme.
        PreferenceActivity settings = start(SettingActivity.class, null);
        ((ListPreference) settings.findPreference("pref_funit")).setValue("Gallon");
        ((ListPreference) settings.findPreference("pref_cunit")).setValue("$");
        ((ListPreference) settings.findPreference("display_theme")).setValue("2");

        form = start(FuelFillActivity.class, fuel);
        assertEquals("Quantity (Gallon)|Rate / Gallon ($)|Total Amount ($)", labels(form));
        // Theme value "2" is expected to select AppTheme instead of the dark default.
        assertEquals(R.style.AppTheme, form.getThemeResId());
    }

    private static String labels(Activity form) {
        // Joins the three label texts with "|", so one assertEquals covers all of them.
        return ((TextView) form.findViewById(R.id.lbl_qty)).getText() + "|"
                + ((TextView) form.findViewById(R.id.lbl_rate)).getText() + "|"
                + ((TextView) form.findViewById(R.id.lbl_amt)).getText();
    }
}
