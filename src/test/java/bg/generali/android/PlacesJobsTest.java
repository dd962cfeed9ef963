/*
 * Checks the places screens and the phone buttons from the home screen through the real fragments,
 * ending at the intents handed to Android. home signs in, can give the device a last known GPS
 * location at LAT and LNG, and sets the activity field that every other helper reads, so each test
 * calls it first. Lists are read row by row through their adapters, searches are typed into the
 * search field, and the waits poll until the background distance sort or filter has reached the
 * adapter. started idles the main looper before taking the next recorded intent, and the dial,
 * navigate and camera checks build on it. LAT and LNG are both the sort origin and the start of
 * every expected navigation URL.
 */
package bg.generali.android;

import static bg.generali.android.TestSupport.SEED_PIN;
import static bg.generali.android.TestSupport.click;
import static bg.generali.android.TestSupport.text;
import static bg.generali.android.TestSupport.current;
import static bg.generali.android.TestSupport.newAccount;
import static bg.generali.android.TestSupport.signIn;
import static bg.generali.android.TestSupport.type;
import static bg.generali.android.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.google.android.gms.maps.model.CameraPosition;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import bg.generali.android.ui.BaseFragment;
import bg.generali.android.ui.BranchesFragment;
import bg.generali.android.ui.CarAccidentFragment;
import bg.generali.android.ui.ClaimCentersFragment;
import bg.generali.android.ui.HomeFragment;
import bg.generali.android.ui.HospitalDetailsFragment;
import bg.generali.android.ui.HospitalListFragment;
import bg.generali.android.ui.HospitalMapFragment;
import bg.generali.android.ui.MainActivity;
import bg.generali.android.ui.MapFragment;
import bg.generali.android.ui.OfficeDetailsFragment;
import bg.generali.android.ui.OfficeMapFragment;
import bg.generali.android.ui.PropertyDamageFragment;

/**
 * J7–J10, J15, J16: places (branches, claims centres, medical centres) and the phone buttons, from
 * the home screen through the real screens to the intents the app hands Android.
 */
@RunWith(RobolectricTestRunner.class)
public class PlacesJobsTest {

    /** Central Varna: the Varna office and hospital are nearest, Sofia is farthest. */
    private static final double LAT = 43.2141;
    /**
     * The same point is the start of expected navigation URLs and the origin of kmFrom, so moving
     * it changes every expected distance.
     */
    private static final double LNG = 27.9147;

    /**
     * Set by home and read by every helper; it is null until home runs.
     */
    private MainActivity activity;

    /** Signs a seed-policy account in and, when asked, gives the device a last known location. */
    private View home(boolean located) throws Exception {
        activity = signIn(newAccount(SEED_PIN));
        if (located) {
            Location location = new Location(LocationManager.GPS_PROVIDER);
            location.setLatitude(LAT);
            location.setLongitude(LNG);
            // The fix is stamped with the current time, so it is as fresh as possible when the
            // screens read the last known location.
            location.setTime(System.currentTimeMillis());
            shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE))
                    .setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        }
        return current(activity).getView();
    }

    /** Clicks a button and waits for the screen of the given type. */
    private View open(View screen, int button, Class<? extends Fragment> type) throws Exception {
        click(screen, button);
        waitFor(type.getSimpleName(), () -> type.isInstance(current(activity)));
        return current(activity).getView();
    }

    private View backHome() {
        // Back is pressed one fragment at a time until home is current, however deep the test
        // went.
        while (!(current(activity) instanceof HomeFragment)) {
            activity.onBackPressed();
        }
        return current(activity).getView();
    }

    private ListView list() {
        View view = current(activity).getView();
        View list = view.findViewById(R.id.offices_list);
        // Branches and claims centres use offices_list, the hospital screens use hospital_list, so
        // one helper serves both.
        return (ListView) (list != null ? list : view.findViewById(R.id.hospital_list));
    }

    /** Each row's "name" and "distance" texts. */
    private List<String> rows() {
        ListView list = list();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Asking the adapter for a fresh row with no recycled view reads every item, including
            // rows the list would not yet have drawn.
            View row = list.getAdapter().getView(i, null, list);
            rows.add(text(row, R.id.hospital_name) + " | " + text(row, R.id.hospital_distance));
        }
        return rows;
    }

    /** Waits until the list is sorted by distance (each row shows its km). */
    private List<String> sortedRows(int count) throws Exception {
        // Rows show "Calculating…" until the distances are known, so the wait needs both the full
        // count and no placeholder left.
        waitFor("distances", () -> rows().size() == count && !rows().toString().contains("Calculating"));
        return rows();
    }

    private List<String> search(String text, int count) throws Exception {
        type(current(activity).getView(), R.id.search, text);
        // The filter may finish later, so the wait polls until the adapter holds exactly the
        // expected number of rows.
        waitFor("search " + text, () -> list().getAdapter().getCount() == count);
        return rows();
    }

    private View openRow(int position, Class<? extends Fragment> type) throws Exception {
        // A null view and an id equal to the position are enough for the item-click listener these
        // screens use.
        list().performItemClick(null, position, position);
        waitFor(type.getSimpleName(), () -> type.isInstance(current(activity)));
        return current(activity).getView();
    }

    private Intent started() {
        // Idling runs posted work first, so a click that starts its intent later is still
        // recorded; null means nothing was started.
        ShadowLooper.idleMainLooper();
        return shadowOf(activity).getNextStartedActivity();
    }

    private void assertDialled(String number) {
        Intent intent = started();
        assertEquals(Intent.ACTION_DIAL, intent.getAction());
        // For a tel: URI the scheme-specific part is the bare number, spaces and plus sign kept.
        assertEquals(number, intent.getData().getSchemeSpecificPart());
    }

    private void assertNavigatesTo(double lat, double lng) {
        // The doubles are joined with Double.toString, so LAT prints as 43.2141 and the expected
        // query holds the same digits the app must produce.
        assertEquals("http://maps.google.com/maps?saddr=" + LAT + "," + LNG + "&daddr=" + lat + "," + lng,
                started().getDataString());
    }

    /** The map stand-in's camera once the map screen is shown. */
    private CameraPosition camera() {
        // The map is a child fragment of the current screen, found under map_fragment_view.
        Fragment map = current(activity).getChildFragmentManager().findFragmentById(R.id.map_fragment_view);
        return ((MapFragment) map).getMap().getCameraPosition();
    }

    private void assertCamera(double lat, double lng) {
        CameraPosition camera = camera();
        assertEquals(lat, camera.target.latitude, 1e-9);
        assertEquals(lng, camera.target.longitude, 1e-9);
        // The map screens are expected to centre on the place at zoom 17 exactly.
        assertEquals(17, camera.zoom, 0);
    }

    private void pressDialogButton(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        // Idling lets the button's listener and anything it posts run before the next assertion.
        ShadowLooper.idleMainLooper();
    }

    private static String kmFrom(double lat, double lng) {
        float[] metres = new float[1];
        Location.distanceBetween(LAT, LNG, lat, lng, metres);
        // Metres are truncated to whole kilometres, so 12,999 m reads "12 km"; the screens are
        // expected to show the same truncated figure.
        return (int) (metres[0] / 1000) + " km";
    }

    /** J9: home -> branches (nearest first, km shown) -> search -> details -> call, navigate, map. */
    @Test
    public void findBranchThenCallNavigateAndMap() throws Exception {
        open(home(true), R.id.button_generali_branches, BranchesFragment.class);
        assertEquals("Generali branches", text(current(activity).getView(), R.id.fragment_title));
        // From central Varna the Varna branch must sort first; its distance text is not checked
        // here.
        assertTrue(sortedRows(3).get(0).startsWith("Varna, 64 Knyaz Boris I Blvd | "));
        // The search is lower case and still finds the Plovdiv branch, so matching ignores case.
        search("plovdiv", 1);
        View details = openRow(0, OfficeDetailsFragment.class);
        assertEquals("Plovdiv office", text(details, R.id.office_name));
        assertEquals("31 Ruski Blvd", text(details, R.id.policy_date_property));
        assertEquals("+359 32 900 120", text(details, R.id.phone));
        // The office has one number, so tapping it dials at once with no picker.
        click(details, R.id.officeMobileNumberLayout);
        assertDialled("+359 32 900 120");
        click(details, R.id.officeNavigateTo);
        assertNavigatesTo(42.1427, 24.7431);
        open(details, R.id.gps_layout, OfficeMapFragment.class);
        assertCamera(42.1427, 24.7431);
    }

    /** J15: car-accident menu -> claims centres -> details; without a location navigate only toasts; map on it. */
    @Test
    public void findClaimsCentreWithoutLocation() throws Exception {
        View menu = open(home(false), R.id.button_car_accident, CarAccidentFragment.class);
        open(menu, R.id.button_claims_centers, ClaimCentersFragment.class);
        assertEquals("Claims centers", text(current(activity).getView(), R.id.fragment_title));
        // Without a location the rows keep their placeholder and their given order.
        assertEquals("[Sofia, 47 Cherni Vrah Blvd | Calculating…, Burgas, 80 Aleksandrovska St | Calculating…]",
                rows().toString());
        View details = openRow(1, OfficeDetailsFragment.class);
        assertEquals("Burgas claims centre", text(details, R.id.office_name));
        click(details, R.id.officeNavigateTo);
        assertEquals("Unable to get the current location.", ShadowToast.getTextOfLatestToast());
        // Without a location navigate only toasts, so no intent is recorded at all.
        assertEquals(null, started());
        // On this details screen the title-bar button opens the map.
        open(details, R.id.button_titlebar, OfficeMapFragment.class);
        assertCamera(42.4985, 27.469);
    }

    /** J10: home -> medical centres from the English asset, nearest first -> details -> call, navigate, map. */
    @Test
    public void findMedicalCentreThenCallNavigateAndMap() throws Exception {
        open(home(true), R.id.button_medical_centers, HospitalListFragment.class);
        // The first hospital row shows its vicinity, here an address in Varna, nearest to LAT and
        // LNG.
        assertTrue(sortedRows(6).get(0).startsWith("1 Hristo Smirnenski St, Varna | "));
        View details = openRow(0, HospitalDetailsFragment.class);
        assertEquals("St. Marina University Hospital", text(details, R.id.hospital_name));
        click(details, R.id.hodpistalMobileNumberLayout);
        assertDialled("+359 52 978 000");
        click(details, R.id.hospitalNavigateTo);
        assertNavigatesTo(43.2104, 27.9232);
        open(details, R.id.gps_layout, HospitalMapFragment.class);
        assertCamera(43.2104, 27.9232);
    }

    /** J7: the 112 button dials 112. */
    @Test
    public void call112() throws Exception {
        click(home(false), R.id.button_call_112);
        assertDialled("112");
    }

    /** J8: the call centre by phone, or by Skype: its store page when missing, Skype itself once installed. */
    @Test
    public void callCentreByPhoneOrSkype() throws Exception {
        View home = home(false);
        click(home, R.id.button_call_callcenter);
        // The positive button is the phone choice and dials the call centre.
        pressDialogButton(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertDialled("+35920000000");

        click(home, R.id.button_call_callcenter);
        pressDialogButton(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEUTRAL);
        // With no such package installed, the neutral button sends the user to its store page.
        assertEquals("market://details?id=com.skype.raider", started().getDataString());

        PackageInfo skype = new PackageInfo();
        skype.packageName = "com.skype.raider";
        // Installing the package makes the package manager report it, so the same button now
        // launches that app's Main component with a call URI.
        shadowOf(activity.getPackageManager()).installPackage(skype);
        click(home, R.id.button_call_callcenter);
        pressDialogButton(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEUTRAL);
        Intent intent = started();
        assertEquals("com.skype.raider/.Main", intent.getComponent().flattenToShortString());
        assertEquals("skype:examplia-bg?call", intent.getDataString());
    }

    /** J16: the title-bar hotline of the car-accident and property menus. */
    @Test
    public void hotlinesOfCarAccidentAndPropertyMenus() throws Exception {
        click(open(home(false), R.id.button_car_accident, CarAccidentFragment.class), R.id.button_titlebar);
        assertDialled("15555550100");
        // backHome returns to the home screen so the property menu's own title-bar number can be
        // checked.
        click(open(backHome(), R.id.button_property_accident, PropertyDamageFragment.class), R.id.button_titlebar);
        assertDialled("+35900000000");
    }

    /** Both lists order by whole km from the last location; the list's map opens on the nearest. */
    @Test
    public void listsOrderByDistanceInWholeKm() throws Exception {
        View home = home(true);
        open(home, R.id.button_generali_branches, BranchesFragment.class);
        assertEquals("[Varna, 64 Knyaz Boris I Blvd | " + kmFrom(43.2051, 27.9102)
                        + ", Plovdiv, 31 Ruski Blvd | " + kmFrom(42.1427, 24.7431)
                        + ", Sofia, 12 Graf Ignatiev St | " + kmFrom(42.6925, 23.327) + "]",
                sortedRows(3).toString());
        open(current(activity).getView(), R.id.button_titlebar, OfficeMapFragment.class);
        // The list's map opens on the nearest branch, here the Varna one.
        assertCamera(43.2051, 27.9102);

        open(backHome(), R.id.button_medical_centers, HospitalListFragment.class);
        List<String> rows = sortedRows(6);
        String[] cities = new String[rows.size()];
        // Starting at -1 lets the first row pass; km >= last allows equal distances, as for the
        // three Sofia hospitals.
        int last = -1;
        for (int i = 0; i < rows.size(); i++) {
            String[] parts = rows.get(i).split(" \\| ");
            // The city is the last word of the row's text before the separator, e.g. "Varna" from
            // "1 Hristo Smirnenski St, Varna".
            cities[i] = parts[0].substring(parts[0].lastIndexOf(' ') + 1);
            int km = Integer.parseInt(parts[1].replace(" km", ""));
            assertTrue(rows.toString(), km >= last);
            last = km;
        }
        assertArrayEquals(new String[] {"Varna", "Burgas", "Plovdiv", "Sofia", "Sofia", "Sofia"}, cities);
    }

    /** The search keeps rows whose shown text contains it, any case: offices by place and address, hospitals by vicinity. */
    @Test
    public void searchFiltersOnTheShownText() throws Exception {
        View home = home(false);
        open(home, R.id.button_generali_branches, BranchesFragment.class);
        // Upper-case "RUSKI" finds the Plovdiv branch by its address, so matching ignores case.
        assertEquals("[Plovdiv, 31 Ruski Blvd | Calculating…]", search("RUSKI", 1).toString());
        assertTrue(search("sofia", 1).get(0).startsWith("Sofia, 12 Graf Ignatiev St"));
        // An empty search restores all three rows.
        search("", 3);

        open(backHome(), R.id.button_medical_centers, HospitalListFragment.class);
        waitFor("hospitals", () -> list().getAdapter().getCount() == 6);
        // Three hospitals have Sofia in their vicinity.
        assertEquals(3, search("SOFIA", 3).size());
        assertEquals("[73 Stefan Stambolov St, Burgas | Calculating…]", search("stambolov", 1).toString());
    }

    /**
     * A sort that ends while a search is shown: the list learns of each change of its rows (a sort
     * off the main thread changed them unannounced), and the search stays applied.
     */
    @Test
    public void sortEndingDuringASearchKeepsTheSearch() throws Exception {
        open(home(true), R.id.button_generali_branches, BranchesFragment.class);
        sortedRows(3);
        search("plovdiv", 1);
        // The sort is started again while only one filtered row is shown.
        sortAgain();
        // After the sort settles only the Plovdiv row remains, now with its distance, so the
        // search was applied again.
        assertEquals("[Plovdiv, 31 Ruski Blvd | " + kmFrom(42.1427, 24.7431) + "]", settledRows().toString());

        open(backHome(), R.id.button_medical_centers, HospitalListFragment.class);
        sortedRows(6);
        search("stambolov", 1);
        sortAgain();
        assertEquals(1, settledRows().size());
    }

    /**
     * The location client connects again, as when the app comes back, and the list sorts again.
     * For two seconds the main thread does nothing, and the list must agree with its adapter.
     */
    private void sortAgain() throws Exception {
        ListView list = list();
        ((BaseFragment) current(activity)).onConnected(null);
        // Polls up to 100 times 20 ms, about two seconds, without idling the main looper; the loop
        // stops early if the list and its adapter disagree, and the assert below then fails.
        for (int i = 0; i < 100 && list.getCount() == list.getAdapter().getCount(); i++) {
            Thread.sleep(20);
        }
        assertEquals(list.getCount(), list.getAdapter().getCount());
    }

    /** The rows once the sort's answer and the search it applies again have reached the list. */
    private List<String> settledRows() throws Exception {
        // Idle, wait 200 ms for the background sort to post its result, then idle again so that
        // result and the reapplied search both reach the list.
        ShadowLooper.idleMainLooper();
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();
        return rows();
    }

    /** Several numbers give a picker: an office's (types 1 and 2, the e-mail left out), a hospital's split on ";". */
    @Test
    public void severalNumbersOfferAPicker() throws Exception {
        View home = home(false);
        open(home, R.id.button_generali_branches, BranchesFragment.class);
        View details = openRow(0, OfficeDetailsFragment.class);
        // The office's two numbers are shown joined by a comma.
        assertEquals("+359 2 900 1011, +359 888 900 101", text(details, R.id.phone));
        click(details, R.id.officeMobileNumberLayout);
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("[+359 2 900 1011, +359 888 900 101]",
                Arrays.toString(shadowOf(picker).getItems()));
        // The second number is chosen before the positive button, so it is the one dialled.
        shadowOf(picker).clickOnItem(1);
        pressDialogButton(picker, DialogInterface.BUTTON_POSITIVE);
        assertDialled("+359 888 900 101");

        open(backHome(), R.id.button_medical_centers, HospitalListFragment.class);
        waitFor("hospitals", () -> list().getAdapter().getCount() == 6);
        details = openRow(0, HospitalDetailsFragment.class);
        click(details, R.id.hodpistalMobileNumberLayout);
        picker = ShadowAlertDialog.getLatestAlertDialog();
        // The hospital's numbers come from one string split on ";".
        assertEquals("[+359 2 92301, +359 2 9230 389]", Arrays.toString(shadowOf(picker).getItems()));
        // With no item chosen, the positive button dials the first number.
        pressDialogButton(picker, DialogInterface.BUTTON_POSITIVE);
        assertDialled("+359 2 92301");
    }
}
