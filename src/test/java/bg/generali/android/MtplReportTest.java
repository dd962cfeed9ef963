/*
 * Drives the injured-party claim flow end to end under Robolectric: sign-in, the report hub, each
 * step activity, and the send. The setup signs in through MainActivity's own screens and keeps its
 * controller, so the hub fragment can still be read after a step returns. openRow builds the step
 * activity from the intent the hub asked to start, and backToHub closes it again; every openRow
 * must be followed by backToHub before the hub's rows are checked. The fill-in helpers write into
 * the current step's views, and only owner also presses next itself. The shared
 * ReportAccidentDataManagerGO instance carries the report between steps and is reset before each
 * test.
 */
package bg.generali.android;

import static bg.generali.android.TestSupport.SEED_PIN;
import static bg.generali.android.TestSupport.click;
import static bg.generali.android.TestSupport.text;
import static bg.generali.android.TestSupport.current;
import static bg.generali.android.TestSupport.newAccount;
import static bg.generali.android.TestSupport.server;
import static bg.generali.android.TestSupport.setDateAndTime;
import static bg.generali.android.TestSupport.type;
import static bg.generali.android.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import bg.generali.android.data.ClaimStatus;
import bg.generali.android.data.ReportAccidentDataManagerGO;
import bg.generali.android.ui.AccidentCircumstancesGoFragment;
import bg.generali.android.ui.CarComplementaryDataFragment2;
import bg.generali.android.ui.ClaimsFragment;
import bg.generali.android.ui.DamagedPartyDataFragment;
import bg.generali.android.ui.DamagedSummaryFragment;
import bg.generali.android.ui.HomeFragment;
import bg.generali.android.ui.MainActivity;
import bg.generali.android.ui.ReportAccidentFragment2;
import bg.generali.android.ui.ReportAccidentGoFragmentActivity;
import bg.generali.android.ui.ReportAccidentOwnerDataFragment;
import bg.generali.android.ui.VehicleDataFragment;

/** J12: damage reported as the injured party against another driver's Generali MTPL policy. */
@RunWith(RobolectricTestRunner.class)
public class MtplReportTest {

    /**
     * Looked up by the place step; the tests expect it to resolve to a motor third party liability
     * policy, unlike 1100249999 in the unknown-policy test.
     */
    private static final String CULPRIT_POLICY = "1100240005";

    /**
     * Kept as a controller so the tests can pause, stop, restart and resume MainActivity around
     * each step activity, as Android would when one activity covers another.
     */
    private ActivityController<MainActivity> home;
    private MainActivity main;
    /**
     * Captured once in setup and read again after every backToHub, so the tests rely on the same
     * fragment instance staying current on MainActivity.
     */
    private ReportAccidentFragment2 hub;
    /**
     * Replaced by every openRow, so isFinishing and recreate always act on the most recently
     * opened step.
     */
    private ActivityController<ReportAccidentGoFragmentActivity> step;

    @Before
    public void openHub() throws Exception {
        // The data manager is shared across tests through getInstance, so an earlier test's report
        // would otherwise already satisfy or block the hub's step checks.
        ReportAccidentDataManagerGO.getInstance().reset();
        // The returned string is the username typed on the login screen below.
        String email = newAccount(SEED_PIN);
        // TestSupport.signIn's steps, keeping MainActivity's controller: the hub redraws its rows in onStart
        home = Robolectric.buildActivity(MainActivity.class).setup();
        main = home.get();
        click(current(main).getView(), R.id.login);
        View login = current(main).getView();
        type(login, R.id.username, email);
        type(login, R.id.password, TestSupport.PASSWORD);
        click(login, R.id.login);
        // Sign-in finishes asynchronously, so the test polls until the home fragment is current
        // before pressing its buttons.
        waitFor("the home screen", () -> current(main) instanceof HomeFragment);
        click(current(main).getView(), R.id.button_car_accident);
        click(current(main).getView(), R.id.button_report_go);
        hub = (ReportAccidentFragment2) current(main);
    }

    /** Full job: five steps reached by their next arrows, check marks on the hub, send, the claims screen. */
    @Test
    public void filesMtplClaimForDamagedVehicleAndShowsIt() throws Exception {
        // placeAndTime accepts the picker's default time; the date dialog is opened again below to
        // replace it with yesterday at 12:30.
        View view = placeAndTime(openRow(R.id.place_and_time), CULPRIT_POLICY);
        assertEquals("Motor third party liability", text(view, R.id.insurance_text));
        click(view, R.id.date_and_time);
        Dialog dates = ShadowDialog.getLatestDialog();
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        setDateAndTime(dates, yesterday, 12, 30);
        dates.findViewById(R.id.ok_button).performClick();
        click(view, R.id.next_arrow);
        // %tR prints the stored time as 24-hour HH:MM, so "12:30" proves the dialog's choice
        // reached the data manager once next was pressed.
        assertEquals("12:30", String.format("%tR", ReportAccidentDataManagerGO.getInstance().getAccidentTime()));
        View vehicle = stepView(VehicleDataFragment.class);
        type(vehicle, R.id.plate_nbr, "CB1234AB");
        ((TextView) vehicle.findViewById(R.id.plate_nbr)).onEditorAction(EditorInfo.IME_ACTION_NEXT);
        waitFor("the vehicle found by its plate", () -> text(vehicle, R.id.vin_nbr).equals("WVWZZZ1KZ8W123456"));
        click(vehicle, R.id.vehicle_brand_button);
        pick(0, "Volkswagen");
        // The model is never picked by hand, so it is expected to follow from the plate lookup and
        // the brand choice.
        assertEquals("Golf", text(vehicle, R.id.vehicle_model_text));
        click(vehicle, R.id.color_button);
        pick(0, "White");
        click(vehicle, R.id.next_arrow);
        owner(stepView(ReportAccidentOwnerDataFragment.class));
        View circumstances = stepView(AccidentCircumstancesGoFragment.class);
        // circumstances returns the document-type dialog so its item count can be checked after
        // the choice.
        AlertDialog documentTypes = circumstances(circumstances);
        assertEquals(3, documentTypes.getListView().getCount());
        click(circumstances, R.id.next_arrow);
        View complementary = stepView(CarComplementaryDataFragment2.class);
        complementary(complementary);
        // After this click next is refused until a sum is typed, as
        // declaredIndemnitiesNeedTheirSum shows, so the sum must follow it.
        complementary.findViewById(R.id.declare_no_indemnities).performClick();
        type(complementary, R.id.sum_indemnity_edit, "150");
        click(complementary, R.id.next_arrow);
        // The last step ends by finishing its activity; that is the only completion signal the hub
        // receives.
        assertTrue(step.get().isFinishing());
        backToHub();
        for (int status : new int[] {R.id.place_and_time_status, R.id.vehicle_data_status, R.id.data_for_incident_status,
                R.id.circumstances_of_accident_status, R.id.complementory_data_status}) {
            // getCreatedFromResId gives the resource the image was loaded from, so each of the
            // five rows must show the check mark rather than the cross.
            assertEquals(R.drawable.checkmark_icon, shadowOf(((ImageView) hub.getView().findViewById(status))
                    .getDrawable()).getCreatedFromResId());
        }
        click(hub.getView(), R.id.send_button);
        waitFor("the claims screen", () -> current(main) instanceof ClaimsFragment);
        // One claim is expected, and the server holds exactly one image for it: the photo handed
        // back in complementary.
        ArrayList<ClaimStatus> claims = hub.getClaimStatuses();
        assertEquals(1, claims.size());
        assertEquals(1, server().imageCount(claims.get(0).getId()));
        assertEquals(View.VISIBLE, current(main).getView().findViewById(R.id.data_list).getVisibility());
        // A successful send is expected to clear the policy number, so the next report starts
        // empty.
        assertEquals("", ReportAccidentDataManagerGO.getInstance().getPolicyNumber());
    }

    /** A culprit's number typed with a trailing space and a plate typed with spaces are both found. */
    @Test
    public void policyNumberAndPlateTypedWithSpacesAreFound() throws Exception {
        // The trailing space must not stop the lookup; the insurance text is expected to fill in
        // just as for the bare number.
        View view = placeAndTime(openRow(R.id.place_and_time), CULPRIT_POLICY + " ");
        assertEquals("Motor third party liability", text(view, R.id.insurance_text));
        click(view, R.id.next_arrow);
        View vehicle = stepView(VehicleDataFragment.class);
        // Spaces inside the plate must still resolve to the same VIN as "CB1234AB" in the full
        // test.
        type(vehicle, R.id.plate_nbr, "CB 1234 AB");
        ((TextView) vehicle.findViewById(R.id.plate_nbr)).onEditorAction(EditorInfo.IME_ACTION_NEXT);
        waitFor("the vehicle found by its plate", () -> text(vehicle, R.id.vin_nbr).equals("WVWZZZ1KZ8W123456"));
    }

    /** Other property instead of a vehicle: its description replaces the vehicle data step. */
    @Test
    public void otherPropertyDamagedAsksForItsDescriptionInsteadOfVehicle() throws Exception {
        View view = placeAndTime(openRow(R.id.place_and_time), CULPRIT_POLICY);
        view.findViewById(R.id.damagedOtherCheckbox).performClick();
        // Other property and the vehicle are exclusive, so ticking one unticks the other.
        assertFalse(((CheckBox) view.findViewById(R.id.damaged_vehicle_checkbox)).isChecked());
        click(view, R.id.next_arrow);
        View property = stepView(DamagedPartyDataFragment.class);
        // Next with an empty description is refused with a toast and the step stays open, so the
        // later stepView calls still find this fragment.
        click(property, R.id.next_arrow);
        assertEquals(main.getString(R.string.please_enter_information_about_event_types), ShadowToast.getTextOfLatestToast());
        type(property, R.id.description_of_damage, "Garden fence, 6 m");
        click(property, R.id.next_arrow);
        owner(stepView(ReportAccidentOwnerDataFragment.class));
        View circumstances = stepView(AccidentCircumstancesGoFragment.class);
        // Hidden for non-vehicle damage; circumstances() reads the same visibility to decide
        // whether to mark a car part.
        assertEquals(View.GONE, circumstances.findViewById(R.id.circumstancesVehicleChoiceLayout).getVisibility());
        backToHub();
        // With other property chosen, the vehicle_data row opens the property step again and shows
        // the description kept in the report.
        assertEquals("Garden fence, 6 m", text(openRow(R.id.vehicle_data), R.id.description_of_damage));
    }

    /**
     * A brand picked before switching to other property, and no colour: the claim is sent all the
     * same. A review centre the server names in Bulgarian only is offered under those names.
     */
    @Test
    public void otherPropertyClaimIsSentAfterABrandWasPicked() throws Exception {
        View view = placeAndTime(openRow(R.id.place_and_time), CULPRIT_POLICY);
        click(view, R.id.next_arrow);
        View vehicle = stepView(VehicleDataFragment.class);
        click(vehicle, R.id.vehicle_brand_button);
        pick(0, "Volkswagen");
        // The back arrow returns to DamagedSummaryFragment, whose view also holds the
        // other-property checkbox that otherPropertyToComplementary ticks.
        click(vehicle, R.id.back_arrow);
        view = stepView(DamagedSummaryFragment.class);
        View complementary = otherPropertyToComplementary(view);
        click(complementary, R.id.offices_button);
        // pick(1, null) waits for the offices list and chooses its second entry; its text carries
        // the name and the address on two lines.
        assertEquals("Пловдив\nбул. Васил Априлов 150", shadowOf(pick(1, null)).getItems()[1].toString());
        // complementary then chooses office 0, so the office picked above is replaced and the
        // colour is still never set.
        complementary(complementary);
        click(complementary, R.id.next_arrow);
        assertTrue(step.get().isFinishing());
        backToHub();
        click(hub.getView(), R.id.send_button);
        waitFor("the claims screen", () -> current(main) instanceof ClaimsFragment);
    }

    /** A row opens only when the step before it is valid. */
    @Test
    public void stepIsRefusedWhileEarlierStepIsIncomplete() throws Exception {
        click(hub.getView(), R.id.vehicle_data);
        // A refused row starts no activity at all, so nothing is recorded for openRow to build.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(main.getString(R.string.populate_previous_steps_first), ShadowToast.getTextOfLatestToast());
        placeAndTime(openRow(R.id.place_and_time), CULPRIT_POLICY);
        backToHub();
        // After the place step only the vehicle row is open; the third row still needs the vehicle
        // step, so it is refused as well.
        click(hub.getView(), R.id.data_for_incident);
        assertNull(shadowOf(main).getNextStartedActivity());
        openRow(R.id.vehicle_data);
        stepView(VehicleDataFragment.class);
        // recreate destroys and rebuilds the activity as a rotation would; the title must still
        // name the injured party's vehicle, so the step's mode survives the rebuild.
        step.recreate();
        assertEquals("still the injured party's vehicle once rotated", main.getString(R.string.information_for_injured),
                text(stepView(VehicleDataFragment.class), R.id.fragment_title));
    }

    /** An unknown culprit's policy shows the server's message and leaves the place step unmarked. */
    @Test
    public void unknownPolicyNumberShowsServerMessage() throws Exception {
        // The wait inside placeAndTime ends on the alert whose message contains this number, since
        // the insurance text never fills in.
        View view = placeAndTime(openRow(R.id.place_and_time), "1100249999");
        assertEquals("There is no policy with number 1100249999.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals("", text(view, R.id.insurance_text));
        backToHub();
        // ex_icon is the cross shown for a step that is not complete.
        assertEquals(R.drawable.ex_icon, shadowOf(((ImageView) hub.getView().findViewById(R.id.place_and_time_status))
                .getDrawable()).getCreatedFromResId());
    }

    /** Declared indemnities need their sum before the last step is accepted. */
    @Test
    public void declaredIndemnitiesNeedTheirSum() throws Exception {
        View view = placeAndTime(openRow(R.id.place_and_time), CULPRIT_POLICY);
        View complementary = otherPropertyToComplementary(view);
        complementary(complementary);
        complementary.findViewById(R.id.declare_no_indemnities).performClick();
        click(complementary, R.id.next_arrow);
        assertEquals(main.getString(R.string.sum_of_indemnity), ShadowToast.getTextOfLatestToast());
        // The toast alone is not enough; the activity must also stay open, so the step is not
        // accepted.
        assertFalse(step.get().isFinishing());
        type(complementary, R.id.sum_indemnity_edit, ".");
        click(complementary, R.id.next_arrow);
        // A lone "." is refused the same way as an empty field.
        assertFalse("a lone separator is no sum", step.get().isFinishing());
        type(complementary, R.id.sum_indemnity_edit, "320.50");
        click(complementary, R.id.next_arrow);
        assertTrue(step.get().isFinishing());
        // "320.50" is stored as 320.5, compared with zero tolerance.
        assertEquals(320.5, ReportAccidentDataManagerGO.getInstance().getCollateralAmount(), 0);
        // The finishing activity is not yet destroyed, so its views still take a second entry;
        // "99,90" shows a comma is read as the decimal separator.
        type(complementary, R.id.sum_indemnity_edit, "99,90");
        click(complementary, R.id.next_arrow);
        assertEquals("a decimal comma", 99.9, ReportAccidentDataManagerGO.getInstance().getCollateralAmount(), 0);
    }

    /** Clicks a hub row and starts the step activity it asks for, as Android would. */
    private View openRow(int row) {
        click(hub.getView(), row);
        // Robolectric records the intent the hub starts instead of launching it, so the test
        // builds the step activity from it.
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Pausing MainActivity before the step is set up, and stopping it afterwards, follows
        // Android's order when one activity covers another, so its onStart runs again on return.
        home.pause();
        step = Robolectric.buildActivity(ReportAccidentGoFragmentActivity.class, intent).setup();
        home.stop();
        // The caller gets the view of the step's first fragment, whichever row was opened.
        return current(step.get()).getView();
    }

    private View stepView(Class<? extends Fragment> expected) {
        Fragment fragment = current(step.get());
        // Checking the class here makes a wrong step transition fail at once instead of in a later
        // findViewById.
        assertEquals(expected, fragment.getClass());
        return fragment.getView();
    }

    /** Leaves the step activity and lets the hub redraw its rows. */
    private void backToHub() {
        // The step is paused first, MainActivity is restarted and resumed so the hub redraws its
        // rows in onStart, and only then is the step stopped and destroyed.
        step.pause();
        home.restart().resume();
        step.stop().destroy();
    }

    /** Date and time (now), the address, the culprit's policy number looked up when the field loses focus. */
    private View placeAndTime(View view, String policy) throws Exception {
        click(view, R.id.date_and_time);
        // OK without touching the picker keeps its preset value, so the accident time is the time
        // of the test run.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_button).performClick();
        type(view, R.id.enter_iban_property, "Sofia, Tsarigradsko shose 115");
        View policyField = view.findViewById(R.id.enter_generaly_policy);
        type(view, R.id.enter_generaly_policy, policy);
        // Focus goes into the policy field and then to the address field, so the policy field
        // loses focus and the lookup starts.
        policyField.requestFocus();
        view.findViewById(R.id.enter_iban_property).requestFocus();
        // Either outcome ends the wait: the insurance text filled in, or an alert whose message
        // contains the typed number, with any trailing space included.
        waitFor("the policy lookup", () -> text(view, R.id.insurance_text).length() > 0
                || ShadowAlertDialog.getLatestAlertDialog() != null
                && String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).contains(policy));
        return view;
    }

    private void owner(View view) {
        type(view, R.id.firstNameEdit, "Ivan");
        type(view, R.id.middleNameEdit, "Petrov");
        type(view, R.id.lastNameEdit, "Ivanov");
        type(view, R.id.addressEdit, "Sofia, Krivolak 14");
        type(view, R.id.telephone, "+359888123456");
        type(view, R.id.emailEdit, "ivan.ivanov@example.bg");
        // The same PIN the account was created with, so the owner's PIN matches the signed-in
        // account.
        type(view, R.id.pin, SEED_PIN);
        click(view, R.id.next_arrow);
    }

    /** Document type from the server, protocol number and date, descriptions; for a vehicle its type and a damaged part. */
    private AlertDialog circumstances(View view) throws Exception {
        click(view, R.id.eventRegisteredWith);
        // The dialog is returned so the caller can count the document types the server supplied.
        AlertDialog types = pick(0, "Police accident report");
        type(view, R.id.enterNumberProtocol, "PR-2211");
        click(view, R.id.enterDateProtocol);
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_button).performClick();
        type(view, R.id.description_of_event, "Hit from behind at a red light");
        type(view, R.id.description_of_damaged_areas, "Rear bumper");
        // The vehicle-type choice and the car diagram are shown only for vehicle damage, so they
        // are skipped for other property.
        if (view.findViewById(R.id.circumstancesVehicleChoiceLayout).getVisibility() == View.VISIBLE) {
            click(view, R.id.vehicleCarChoice);
            view.findViewById(R.id.car_row_5_middle).performClick();
        }
        return types;
    }

    /** Ticks other property on the place step, describes it, and fills owner and circumstances. */
    private View otherPropertyToComplementary(View view) throws Exception {
        view.findViewById(R.id.damagedOtherCheckbox).performClick();
        click(view, R.id.next_arrow);
        View property = stepView(DamagedPartyDataFragment.class);
        type(property, R.id.description_of_damage, "Shop window");
        click(property, R.id.next_arrow);
        owner(stepView(ReportAccidentOwnerDataFragment.class));
        View circumstances = stepView(AccidentCircumstancesGoFragment.class);
        circumstances(circumstances);
        click(circumstances, R.id.next_arrow);
        return stepView(CarComplementaryDataFragment2.class);
    }

    /** A photo handed back as the gallery would, review in an office from the server, IBAN, holder, consent. */
    private void complementary(View view) throws Exception {
        // A real 64 by 48 PNG is written into the step's cache directory so the app can open the
        // file URI handed back below.
        File photo = new File(step.get().getCacheDir(), "damage.png");
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", photo);
        click(view, R.id.overall_photo_1);
        // The photo button starts an activity for result; Robolectric records the request, and the
        // test answers it with RESULT_OK and the file's URI.
        ShadowActivity.IntentForResult request = shadowOf(step.get()).getNextStartedActivityForResult();
        shadowOf(step.get()).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        click(view, R.id.offices_button);
        // The first office is chosen without checking its name, because the list comes from the
        // server.
        pick(0, null);
        type(view, R.id.iban, "BG80BNBG96611020345678");
        type(view, R.id.account_holder, "Ivan Petrov Ivanov");
        view.findViewById(R.id.i_give_consent).performClick();
    }

    /** Waits for a list dialog, checks its first item when given, and picks an item. */
    private static AlertDialog pick(int index, String first) throws Exception {
        // Server-fed lists appear later, so the wait ends only once the latest alert is showing
        // and holds a list view.
        waitFor("a list to pick from", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && ShadowAlertDialog.getLatestAlertDialog().getListView() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (first != null) {
            assertEquals(first, shadowOf(dialog).getItems()[0].toString());
        }
        // clickOnItem runs the dialog's item listener as a tap on that row would.
        shadowOf(dialog).clickOnItem(index);
        return dialog;
    }
}
