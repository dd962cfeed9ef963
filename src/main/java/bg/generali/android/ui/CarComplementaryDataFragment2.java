/*
 * Holds the last step of an accident report for a car: where the damage is reviewed (an office, or
 * an address given by province and city), bank details, a privacy consent, a declaration of
 * collateral with its sum, and four photos. The form values live in the object returned by
 * ReportAccidentDataManagerGO.getInstance(). loadData copies them into the views when the view is
 * built, and saveData writes them back on onStop and on the next arrow. Province, city and office
 * lists are fetched by tasks that call back into onListLoaded or showOffice, and each list is then
 * offered in a dialog. Photos come from the camera or the gallery under request codes 100 + slot
 * and 200 + slot. Their paths are stored in the data manager and their thumbnails are kept in the
 * four bitmap fields.
 */
package bg.generali.android.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import bg.generali.android.R;
import bg.generali.android.data.City;
import bg.generali.android.data.Office;
import bg.generali.android.data.OfficeResponse;
import bg.generali.android.data.Province;
import bg.generali.android.data.ReportAccidentDataManagerGO;
import bg.generali.android.tasks.CitiesTask;
import bg.generali.android.tasks.OfficesTask;
import bg.generali.android.tasks.ProgressTask;
import bg.generali.android.tasks.ProvinceListTask;
import bg.generali.android.ui.callbacks.ListCallback;
import bg.generali.android.ui.callbacks.OfficeView;
import bg.generali.android.ui.util.DialogHelper;
import bg.generali.android.ui.util.ImageUtils;
import bg.generali.android.ui.util.LocaleManager;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The fragment is its own listener for clicks, both checkboxes and the review-place radio group.
 * It also receives list loads (ListCallback) and office results (OfficeView), so it is passed to
 * ProvinceListTask, CitiesTask and OfficesTask as their callback.
 */
public class CarComplementaryDataFragment2 extends BaseFragment implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, RadioGroup.OnCheckedChangeListener, ListCallback,
        OfficeView {

    /**
     * Uri of the file that takePicture hands to the camera. onActivityResult reads the image from
     * it when the result Intent is null or carries no Uri, and a cancelled or failed result sets
     * it back to null.
     */
    protected Uri photoUri;
    /**
     * Starts empty from the constructor, but onCreate may replace it with null when the saved
     * state has no list. showDistrictPicker treats null and empty alike and downloads the list
     * again.
     */
    private ArrayList<Province> provinces;
    private ArrayList<City> cities;
    /**
     * Picking a different province in showProvinceDialog replaces the city list with an empty one
     * and clears selectedCity, so a city can't outlive the province it belongs to.
     */
    private Province selectedProvince;
    private City selectedCity;
    /**
     * Null until OfficesTask answers through showOffice. After that the cached list is reused by
     * showOfficePicker and returned by getOffices.
     */
    private ArrayList<Office> offices;
    private Office selectedOffice;

    /**
     * Result of the camera check in hasCamera; it is only meaningful once checkedCanTakePhoto is
     * true. Both flags go into the saved state, so the check runs at most once per restored
     * fragment.
     */
    private boolean canTakePhoto = false;
    private boolean checkedCanTakePhoto = false;

    private RadioButton inOfficeRadio;
    private RadioButton onAddressRadio;

    private CheckBox giveConsent;
    private CheckBox declareNoIndemnities;

    private ImageView overallPhoto1View;
    private ImageView overallPhoto2View;
    private ImageView vehiclePhoto1View;
    private ImageView vehiclePhoto2View;

    private EditText addressField;
    private EditText indemnitySum;

    private EditText accountHolderField;
    private EditText ibanField;

    private RelativeLayout districtButton;
    private RelativeLayout cityButton;
    private RelativeLayout officesButton;

    private TextView districtText;
    private TextView cityText;
    private TextView officeText;

    private LinearLayout addressLayout;
    private LinearLayout officeLayout;

    /**
     * Set in onCreate to a folder on external storage, or to the storage root when the folder
     * can't be made. takePicture names its camera output files inside it.
     */
    private File pictureFolder;

    /**
     * Thumbnails held for the four photo slots, so deletePhoto and onDestroyView can recycle them.
     * They are not saved in the bundle; PhotoLoadTask rebuilds them from the stored paths each
     * time loadData runs.
     */
    private Bitmap overallPhoto1Bitmap;
    private Bitmap overallPhoto2Bitmap;
    private Bitmap vehiclePhoto1Bitmap;
    private Bitmap vehiclePhoto2Bitmap;

    public CarComplementaryDataFragment2() {
        provinces = new ArrayList<>();
        cities = new ArrayList<>();
    }

    /**
     * Builds a fresh AccidentCircumstancesGoFragment on each call and gives it the same host
     * before asking the host to show it. Nothing is saved here directly.
     */
    private void goBack() {
        AccidentCircumstancesGoFragment fragment = new AccidentCircumstancesGoFragment();
        fragment.setHost(host);
        host.showFragment(fragment);
    }

    /**
     * Requires every view field to be bound, so it is only called at the end of onCreateView.
     * setChecked on a checkbox or radio button notifies the listeners registered just before. The
     * radio therefore also switches the address and office layouts, and the collateral box shows
     * or hides the sum field when its state changes.
     */
    private void loadData() {
        ReportAccidentDataManagerGO dataManager = ReportAccidentDataManagerGO.getInstance();

        giveConsent.setChecked(dataManager.isPrivacyConsent());
        declareNoIndemnities.setChecked(dataManager.isCollateralByOthers());

        ibanField.setText(dataManager.getIban());
        accountHolderField.setText(dataManager.getAccountHolder());

        RadioButton reviewPlaceRadio;

        // The office radio is checked only when the stored flag is true; any other stored state
        // selects the address radio.
        if (dataManager.isUseOfficeRepresentation()) {
            reviewPlaceRadio = inOfficeRadio;
        } else {
            reviewPlaceRadio = onAddressRadio;
        }

        reviewPlaceRadio.setChecked(true);

        // Office, province and city are copied only when stored. Otherwise the fields keep what
        // onCreate restored from the bundle, and the text views keep the text the layout gives
        // them.
        if (dataManager.getOffice() != null) {
            selectedOffice = dataManager.getOffice();
            officeText.setText(selectedOffice.getName());
        }

        if (dataManager.getProvince() != null) {
            selectedProvince = dataManager.getProvince();
            districtText.setText(selectedProvince.getLocalizedName());
        }

        if (dataManager.getCity() != null) {
            selectedCity = dataManager.getCity();
            cityText.setText(selectedCity.getLocalizedName());
        }

        addressField.setText(dataManager.getReviewAddress());

        // A stored sum of 0 leaves the field empty; any other value is written with
        // Double.toString, so 1000 shows as "1000.0" and 150.5 as "150.5".
        if (dataManager.getCollateralAmount() != 0) {
            indemnitySum.setText(Double.toString(dataManager.getCollateralAmount()));
        }

        // The thumbnails are decoded from the stored paths inside the task; the image views are
        // updated in its deliverResult.
        new PhotoLoadTask(getActivity()).execute();
    }

    /**
     * Called from onStop and before validation on the next arrow, so the data manager always holds
     * what was last on screen. Privacy consent and the collateral flag are not written here,
     * because onCheckedChanged stores them as soon as they change.
     */
    private void saveData() {
        ReportAccidentDataManagerGO dataManager = ReportAccidentDataManagerGO.getInstance();

        dataManager.setIban(ibanField.getText().toString().trim());

        dataManager.setAccountHolder(accountHolderField.getText().toString().trim());

        // The flag is stored from the radio alone, even when no office or city has been chosen
        // yet.
        dataManager.setUseOfficeRepresentation(inOfficeRadio.isChecked());

        // With the address radio checked but no city chosen, review type, province, city and
        // address are not written at all, so values stored earlier stay in the data manager. The
        // office branch behaves the same way when no office is chosen.
        if (onAddressRadio.isChecked()) {
            if (selectedCity != null) {
                // the city with id 4091 gets review place type 2, every other city type 3
                dataManager.setReview(selectedCity.getLocationId() == 4091 ? 2 : 3);
                dataManager.setProvince(selectedProvince);
                dataManager.setCity(selectedCity);
                dataManager.setReviewAddress(addressField.getText().toString().trim());
            }
        } else {
            if (selectedOffice != null) {
                // Review place type 1 marks review in an office, next to types 2 and 3 from the
                // address branch.
                dataManager.setReview(1);
                dataManager.setOffice(selectedOffice);
            }

        }

        // The sum is only stored while the checkbox is checked and the field is not empty. A comma
        // is read as the decimal point, so "150,5" is 150.5; text that is no number, such as a lone
        // separator, stores 0, which validation refuses. An empty field keeps the old sum.
        if (declareNoIndemnities.isChecked() && !indemnitySum.getText().toString().equals("")) {
            try {
                dataManager.setCollateralAmount(Double.parseDouble(indemnitySum.getText().toString().replace(',', '.')));
            } catch (NumberFormatException e) {
                dataManager.setCollateralAmount(0);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Saving after super.onStop means leaving the screen in any way, including the back arrow
        // or switching apps, keeps the typed values.
        saveData();
    }

    @Override
    public void onDestroyView() {
        // The placeholder icon is set on every view before the bitmaps are recycled, so no view is
        // left drawing a recycled bitmap. The fields still point at the recycled bitmaps until
        // loadData replaces them.
        super.onDestroyView();

        vehiclePhoto1View.setImageResource(R.drawable.camera_icon);
        overallPhoto2View.setImageResource(R.drawable.camera_icon);
        vehiclePhoto2View.setImageResource(R.drawable.camera_icon);
        overallPhoto1View.setImageResource(R.drawable.camera_icon);

        recycleBitmap(overallPhoto1Bitmap);
        recycleBitmap(overallPhoto2Bitmap);
        recycleBitmap(vehiclePhoto1Bitmap);
        recycleBitmap(vehiclePhoto2Bitmap);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null root, so the layout's root view gets no layout parameters from the
        // container.
        View view = inflater.inflate(R.layout.complementory_data_go, null);

        final TextView titleView = (TextView) view.findViewById(R.id.fragment_title);
        titleView.setText(R.string.additional_information);

        overallPhoto1View = (ImageView) view.findViewById(R.id.overall_photo_1);
        overallPhoto1View.setOnClickListener(this);

        overallPhoto2View = (ImageView) view.findViewById(R.id.overall_photo_2);
        overallPhoto2View.setOnClickListener(this);

        vehiclePhoto1View = (ImageView) view.findViewById(R.id.my_vehicle_photo_1);
        vehiclePhoto1View.setOnClickListener(this);

        vehiclePhoto2View = (ImageView) view.findViewById(R.id.my_vehicle_photo_2);
        vehiclePhoto2View.setOnClickListener(this);

        officeLayout = (LinearLayout) view.findViewById(R.id.office_generali_layout);
        addressLayout = (LinearLayout) view.findViewById(R.id.address_by_me_layout);
        districtButton = (RelativeLayout) view.findViewById(R.id.district_button);
        districtButton.setOnClickListener(this);

        cityButton = (RelativeLayout) view.findViewById(R.id.city_button);
        cityButton.setOnClickListener(this);

        officesButton = (RelativeLayout) view.findViewById(R.id.offices_button);
        officesButton.setOnClickListener(this);

        addressField = (EditText) view.findViewById(R.id.address);

        districtText = (TextView) view.findViewById(R.id.district);
        cityText = (TextView) view.findViewById(R.id.city);
        officeText = (TextView) view.findViewById(R.id.office);

        // the back arrow returns to the previous step
        view.findViewById(R.id.back_arrow).setOnClickListener(this);

        // the next arrow validates the data and closes the screen
        view.findViewById(R.id.next_arrow).setOnClickListener(this);

        giveConsent = (CheckBox) view.findViewById(R.id.i_give_consent);
        // The listener is attached before loadData runs, so the setChecked call there also reaches
        // onCheckedChanged.
        giveConsent.setOnCheckedChangeListener(this);

        ibanField = (EditText) view.findViewById(R.id.iban);

        accountHolderField = (EditText) view.findViewById(R.id.account_holder);

        onAddressRadio = (RadioButton) view.findViewById(R.id.on_address);

        inOfficeRadio = (RadioButton) view.findViewById(R.id.in_office);

        declareNoIndemnities = (CheckBox) view.findViewById(R.id.declare_no_indemnities);
        declareNoIndemnities.setOnCheckedChangeListener(this);

        indemnitySum = (EditText) view.findViewById(R.id.sum_indemnity_edit);

        RadioGroup reviewPlaceGroup = (RadioGroup) view.findViewById(R.id.review_place_radio_group);
        // Registered before loadData; checking a radio there fires this listener and shows the
        // matching address or office layout.
        reviewPlaceGroup.setOnCheckedChangeListener(this);

        loadData();

        return view;
    }

    @Override
    public ArrayList<Office> getOffices() {
        // Returns the cached office list, which is null until showOffice has received a non-empty
        // result.
        return offices;
    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {

        if (resultCode == Activity.RESULT_OK) {
            // The camera result usually has no data Uri, so the file given to the camera through
            // photoUri is read instead.
            Uri actualUri = (data != null) ? data.getData() : null;
            Bitmap bitmap = null;
            if (actualUri == null) {
                actualUri = photoUri;
            }

            // Any failure, such as a null Uri or a missing file, is caught and leaves bitmap null,
            // which later shows the camera placeholder.
            try {
                ParcelFileDescriptor pfd = getActivity().getContentResolver().openFileDescriptor(actualUri, "r");
                FileDescriptor fd = pfd.getFileDescriptor();
                bitmap = ImageUtils.decodeThumbnail(fd);
                pfd.close();
            } catch (Exception e) {
                // bitmap stays null when the image can't be read
            }

            switch (requestCode) {
                // For camera results the slot's path was already stored by takePicture, so only
                // the thumbnail field and the view change here.
                case 101:
                    overallPhoto1Bitmap = bitmap;
                    setOverallPhoto1(bitmap);
                    break;

                case 102:
                    overallPhoto2Bitmap = bitmap;
                    setOverallPhoto2(bitmap);
                    break;

                case 103:
                    vehiclePhoto1Bitmap = bitmap;
                    setVehiclePhoto1(bitmap);
                    break;

                case 104:
                    vehiclePhoto2Bitmap = bitmap;
                    setVehiclePhoto2(bitmap);
                    break;
                // The gallery case turns the returned Uri into a file path through
                // ImageUtils.getPathFromUri. A null path falls into the redecode below, so the
                // slot ends empty and the toast asks for an image stored on the device.
                case 201:
                    ReportAccidentDataManagerGO.getInstance()
                            .setPhotoPath1(ImageUtils.getPathFromUri(getActivity(), data.getData()));

                    // Below SDK 19, or when the Uri gives no file path to upload, the thumbnail is
                    // decoded again from the stored path, so such a slot stays empty. From 19 on,
                    // the bitmap decoded from the descriptor above is kept.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT || ReportAccidentDataManagerGO.getInstance().getPhotoPath1() == null) {
                        bitmap = ImageUtils.decodeThumbnailPath(
                                ReportAccidentDataManagerGO.getInstance().getPhotoPath1());
                    }
                    overallPhoto1Bitmap = bitmap;
                    if (bitmap == null) {
                        Toast.makeText(getActivity(), getString(R.string.please_select_image_that_is_on_device),
                                Toast.LENGTH_LONG).show();
                    }
                    setOverallPhoto1(bitmap);
                    break;
                case 202:
                    ReportAccidentDataManagerGO.getInstance()
                            .setPhotoPath2(ImageUtils.getPathFromUri(getActivity(), data.getData()));

                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT || ReportAccidentDataManagerGO.getInstance().getPhotoPath2() == null) {
                        bitmap = ImageUtils.decodeThumbnailPath(
                                ReportAccidentDataManagerGO.getInstance().getPhotoPath2());
                    }
                    overallPhoto2Bitmap = bitmap;

                    if (bitmap == null) {
                        Toast.makeText(getActivity(), getString(R.string.please_select_image_that_is_on_device),
                                Toast.LENGTH_LONG).show();
                    }
                    setOverallPhoto2(bitmap);
                    break;
                // Unlike the other gallery slots, this one always decodes the thumbnail from the
                // stored path, whatever the SDK level, and the bitmap read from the descriptor
                // above is not used.
                case 203:
                    ReportAccidentDataManagerGO.getInstance()
                            .setPhotoPath3(ImageUtils.getPathFromUri(getActivity(), data.getData()));
                    vehiclePhoto1Bitmap = ImageUtils.decodeThumbnailPath(ReportAccidentDataManagerGO
                            .getInstance().getPhotoPath3());

                    if (vehiclePhoto1Bitmap == null) {
                        Toast.makeText(getActivity(), getString(R.string.please_select_image_that_is_on_device),
                                Toast.LENGTH_LONG).show();
                    }
                    setVehiclePhoto1(vehiclePhoto1Bitmap);
                    break;
                case 204:
                    ReportAccidentDataManagerGO.getInstance()
                            .setPhotoPath4(ImageUtils.getPathFromUri(getActivity(), data.getData()));

                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT || ReportAccidentDataManagerGO.getInstance().getPhotoPath4() == null) {
                        bitmap = ImageUtils.decodeThumbnailPath(
                                ReportAccidentDataManagerGO.getInstance().getPhotoPath4());
                    }
                    vehiclePhoto2Bitmap = bitmap;

                    if (bitmap == null) {
                        Toast.makeText(getActivity(), getString(R.string.please_select_image_that_is_on_device),
                                Toast.LENGTH_LONG).show();
                    }
                    setVehiclePhoto2(bitmap);
                    break;
            }
        } else {
            // Cancelled or failed results clear photoUri. clearPhotoData then resets the slot path
            // that takePicture stored before the camera opened; gallery codes had no path written
            // yet, so they are left as they were.
            photoUri = null;
            clearPhotoData(requestCode);
        }
        // Runs after every result, successful or not, and applies again the language that
        // LocaleManager holds.
        LocaleManager.getInstance().setLanguage(getActivity(), LocaleManager.getInstance().getLanguage(), false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            // The keys must match the ones written in onSaveInstanceState. A missing list comes
            // back null, which the pickers treat like an empty list and load again.
            canTakePhoto = savedInstanceState.getBoolean("canTakePhoto");
            checkedCanTakePhoto = savedInstanceState.getBoolean("checkedCanTakePhoto");
            provinces = savedInstanceState.getParcelableArrayList("provinces");
            cities = savedInstanceState.getParcelableArrayList("cities");
            selectedProvince = savedInstanceState.getParcelable("selectedProvince");
            selectedCity = savedInstanceState.getParcelable("selectedCity");
            offices = savedInstanceState.getParcelableArrayList("officesList");
            selectedOffice = savedInstanceState.getParcelable("selectedOffice");
        }

        createPictureFolder();
    }

    @Override
    public void showOffice(OfficeResponse result) {
        if (result.hasMessage()) {
            DialogHelper.showErrorMessage(getActivity(), result.getMessage());
            return;
        }

        if (result.getOffices().size() == 0) {
            DialogHelper.showErrorResource(getActivity(),
                    R.string.unable_to_get_offices_check_your_internet_connection_);

            return;
        }

        offices = result.getOffices();
        showOfficeDialog();
    }

    @Override
    public void onListLoaded(ArrayList<?> results, int type) {
        // type 1 delivers provinces, type 2 delivers cities
        switch (type) {
            case 1:
                if (results != null) {
                    provinces = (ArrayList<Province>) results;
                    showProvinceDialog();
                } else {
                    DialogHelper.showErrorResource(getActivity(),
                            R.string.unable_to_download_provinces_check_your_internet_connection_);
                }
                break;
            case 2:
                if (results != null) {
                    cities = (ArrayList<City>) results;
                    showCityDialog();
                } else {
                    DialogHelper.showErrorResource(getActivity(),
                            R.string.unable_to_download_cities_check_your_internet_connection_);
                }
                break;
        }
    }

    @Override
    public void onResume() {
        // Reports this screen under a fixed name to the host activity, which must be a
        // BaseActivity or the cast throws.
        super.onResume();
        ((BaseActivity) getActivity()).trackScreen("Complementory data (car) screen");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Each key here is read back in onCreate; renaming one on only one side loses that value.
        outState.putBoolean("canTakePhoto", canTakePhoto);
        outState.putBoolean("checkedCanTakePhoto", checkedCanTakePhoto);
        outState.putParcelableArrayList("provinces", provinces);
        outState.putParcelableArrayList("cities", cities);
        outState.putParcelable("selectedProvince", selectedProvince);
        outState.putParcelable("selectedCity", selectedCity);
        outState.putParcelableArrayList("officesList", offices);
        outState.putParcelable("selectedOffice", selectedOffice);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.i_give_consent:
                ReportAccidentDataManagerGO.getInstance().setPrivacyConsent(isChecked);
                break;
            case R.id.declare_no_indemnities:
                ReportAccidentDataManagerGO.getInstance().setCollateralByOthers(isChecked);
                indemnitySum.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (checkedId == R.id.on_address) {
            addressLayout.setVisibility(View.VISIBLE);
            officeLayout.setVisibility(View.GONE);
        } else {
            addressLayout.setVisibility(View.GONE);
            officeLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.offices_button:
                showOfficePicker();
                break;
            case R.id.district_button:
                showDistrictPicker();
                break;
            case R.id.city_button:
                showCityPicker();
                break;
            case R.id.next_arrow:
                // Saving first lets the validation check what is on screen now. A result of -1
                // means no error and closes the activity; any other value is shown as a string
                // resource in a toast.
                saveData();

                int errorResource = ReportAccidentDataManagerGO.getInstance().getFinalValidationError();

                if (errorResource == -1) {
                    getActivity().finish();
                } else {
                    Toast.makeText(getActivity(), errorResource, Toast.LENGTH_SHORT).show();
                }

                break;
            case R.id.back_arrow:
                goBack();
                break;
            case R.id.overall_photo_1:
                // A slot counts as empty when its path is null or the empty string, which is the
                // value deletePhoto, clearPhotoData and PhotoLoadTask write to clear a slot.
                boolean empty1 = ReportAccidentDataManagerGO.getInstance().getPhotoPath1() == null
                        || ReportAccidentDataManagerGO.getInstance().getPhotoPath1().length() == 0;
                handlePhotoClick(empty1, 1);
                break;
            case R.id.overall_photo_2:
                boolean empty2 = ReportAccidentDataManagerGO.getInstance().getPhotoPath2() == null
                        || ReportAccidentDataManagerGO.getInstance().getPhotoPath2().length() == 0;
                handlePhotoClick(empty2, 2);
                break;
            case R.id.my_vehicle_photo_1:
                boolean empty3 = ReportAccidentDataManagerGO.getInstance().getPhotoPath3() == null
                        || ReportAccidentDataManagerGO.getInstance().getPhotoPath3().length() == 0;
                handlePhotoClick(empty3, 3);
                break;
            case R.id.my_vehicle_photo_2:
                boolean empty4 = ReportAccidentDataManagerGO.getInstance().getPhotoPath4() == null
                        || ReportAccidentDataManagerGO.getInstance().getPhotoPath4().length() == 0;
                handlePhotoClick(empty4, 4);
                break;
        }
    }

    /**
     * Decodes a thumbnail for each of the four stored paths, then puts all four into the image
     * views. A stored path whose image can't be decoded is reset to the empty string. The slot
     * then counts as empty, and a tap offers to add a photo rather than to delete one.
     */
    private class PhotoLoadTask extends ProgressTask {
        public PhotoLoadTask(Context context) {
            super(context);
        }

        /**
         * Non-empty paths are decoded one slot at a time. A successful decode replaces the slot's
         * bitmap field; a failed one leaves the field as it was and only clears the path.
         */
        protected Void loadPhotos(Void... params) {
            ReportAccidentDataManagerGO dataGO = ReportAccidentDataManagerGO.getInstance();

            String path1 = dataGO.getPhotoPath1();

            if (path1 != null && path1.length() > 0) {
                Bitmap bitmap1 = ImageUtils.decodeThumbnailPath(path1);
                if (bitmap1 != null) {
                    overallPhoto1Bitmap = bitmap1;
                } else {
                    dataGO.setPhotoPath1("");
                }
            }

            String path2 = dataGO.getPhotoPath2();

            if (path2 != null && path2.length() > 0) {
                Bitmap bitmap2 = ImageUtils.decodeThumbnailPath(path2);
                if (bitmap2 != null) {
                    overallPhoto2Bitmap = bitmap2;
                } else {
                    dataGO.setPhotoPath2("");
                }
            }

            String path3 = dataGO.getPhotoPath3();

            if (path3 != null && path3.length() > 0) {
                Bitmap bitmap3 = ImageUtils.decodeThumbnailPath(path3);
                if (bitmap3 != null) {
                    vehiclePhoto1Bitmap = bitmap3;
                } else {
                    dataGO.setPhotoPath3("");
                }
            }

            String path4 = dataGO.getPhotoPath4();

            if (path4 != null && path4.length() > 0) {
                Bitmap bitmap4 = ImageUtils.decodeThumbnailPath(path4);
                if (bitmap4 != null) {
                    vehiclePhoto2Bitmap = bitmap4;
                } else {
                    dataGO.setPhotoPath4("");
                }
            }

            return null;
        }

        @Override
        protected void deliverResult(Void result) {
            super.deliverResult(result);
            setOverallPhoto1(overallPhoto1Bitmap);
            setOverallPhoto2(overallPhoto2Bitmap);
            setVehiclePhoto1(vehiclePhoto1Bitmap);
            setVehiclePhoto2(vehiclePhoto2Bitmap);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Delegates to loadPhotos, which returns null because the task carries no result
            // value.
            return loadPhotos(params);
        }

        @Override
        protected void onPostExecute(Void result) {
            deliverResult(result);
        }
    }

    /**
     * Asks the package manager only once. The answer is true only when the device reports a camera
     * and at least one activity resolves ACTION_IMAGE_CAPTURE as a default handler. Later calls
     * return the cached flag.
     */
    private boolean hasCamera() {
        if (!checkedCanTakePhoto) {
            PackageManager packageManager = getActivity().getPackageManager();

            boolean isNoCameraDevice = !packageManager
                    .hasSystemFeature(PackageManager.FEATURE_CAMERA);

            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            List<ResolveInfo> list = packageManager.queryIntentActivities(intent,
                    PackageManager.MATCH_DEFAULT_ONLY);

            canTakePhoto = !(list.size() == 0 || isNoCameraDevice);

            checkedCanTakePhoto = true;
        }

        return canTakePhoto;
    }

    private void showDistrictPicker() {
        // Null or empty lists start ProvinceListTask; a loaded list opens the dialog straight
        // away.
        if (provinces == null || provinces.size() == 0) {
            // ProvinceListTask answers through onListLoaded with type 1.
            new ProvinceListTask(getActivity(), this).execute();
        } else {
            showProvinceDialog();
        }
    }

    private void showOfficePicker() {
        // Null or empty lists start OfficesTask; a cached list opens the dialog straight away.
        if (offices == null || offices.size() == 0) {
            // OfficesTask answers through showOffice.
            new OfficesTask(getActivity(), this, true).execute();
        } else {
            showOfficeDialog();
        }
    }

    private void showCityPicker() {
        // Cities are loaded per province, so without a selected province only a toast is shown.
        if (selectedProvince == null) {
            Toast.makeText(getActivity(), R.string.select_district, Toast.LENGTH_SHORT).show();
            return;
        }
        // An empty or null list is loaded by CitiesTask, which answers through onListLoaded with
        // type 2. A filled list is shown directly.
        if (cities == null || cities.size() == 0) {
            new CitiesTask(getActivity(), this, selectedProvince.getProvinceId()).execute();
        } else {
            showCityDialog();
        }
    }

    private void showProvinceDialog() {
        // Dialog item i is the localized name of provinces[i], so the clicked index maps straight
        // back into the list.
        String[] titles = new String[provinces.size()];

        for (int i = 0; i < provinces.size(); i++) {
            titles[i] = provinces.get(i).getLocalizedName();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(R.string.select_district);
        builder.setItems(titles, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Provinces are compared by id; choosing the one already selected keeps the loaded
                // cities and the chosen city.
                if (selectedProvince == null
                        || provinces.get(which).getProvinceId() != selectedProvince.getProvinceId()) {
                    selectedProvince = provinces.get(which);
                    // An empty list makes the next city tap run CitiesTask for the newly chosen
                    // province.
                    cities = new ArrayList<>();
                    selectedCity = null;
                    districtText.setText(selectedProvince.getLocalizedName());
                    cityText.setText(R.string.city);
                }
            }
        });

        builder.create().show();
    }


    private void showCityDialog() {
        // Item i is the localized name of cities[i], and a click stores that city and shows its
        // name.
        String[] cityNames = new String[cities.size()];

        for (int i = 0; i < cities.size(); i++) {
            cityNames[i] = cities.get(i).getLocalizedName();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(R.string.select_city);
        builder.setItems(cityNames, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                selectedCity = cities.get(which);
                cityText.setText(selectedCity.getLocalizedName());
            }
        });

        builder.create().show();
    }

    private void showOfficeDialog() {
        // Each entry puts the office's location name and its address on two lines. After a choice,
        // officeText shows the office's getName, which can differ from the list text.
        String[] officesArray = new String[offices.size()];

        for (int i = 0; i < offices.size(); i++) {
            officesArray[i] = offices.get(i).getLocationName() + "\n" + offices.get(i).getAddress();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(R.string.select_office);
        builder.setItems(officesArray, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                selectedOffice = offices.get(which);
                officeText.setText(selectedOffice.getName());
            }
        });

        builder.create().show();
    }

    private void createPictureFolder() {
        // mkdir creates only this last folder level. When it fails, a toast is shown and the
        // storage root itself is used for camera files.
        pictureFolder = new File(Environment.getExternalStorageDirectory(), "Generali pictures");

        boolean isPictureFolderCreated = pictureFolder.exists();

        if (!isPictureFolderCreated) {
            if (!pictureFolder.mkdir()) {
                Toast.makeText(getActivity(), R.string.can_not_create_folder_to_store_images, Toast.LENGTH_SHORT).show();

                pictureFolder = new File(Environment.getExternalStorageDirectory().getAbsolutePath());
            }
        }
    }

    private void setOverallPhoto1(Bitmap bitmap) {
        setPhotoImage(overallPhoto1View, bitmap);
    }

    private void setOverallPhoto2(Bitmap bitmap) {
        setPhotoImage(overallPhoto2View, bitmap);
    }

    private void setVehiclePhoto1(Bitmap bitmap) {
        setPhotoImage(vehiclePhoto1View, bitmap);
    }

    private void setVehiclePhoto2(Bitmap bitmap) {
        setPhotoImage(vehiclePhoto2View, bitmap);
    }

    private void setPhotoImage(ImageView view, Bitmap bitmap) {
        // A null bitmap, whether the slot is empty or decoding failed, shows the camera icon
        // instead.
        if (bitmap != null) {
            view.setImageDrawable(new BitmapDrawable(getResources(), bitmap));
        } else {
            view.setImageResource(R.drawable.camera_icon);
        }
    }

    private void handlePhotoClick(boolean empty, int photoIndex) {
        // An empty slot starts adding a photo; a filled slot asks whether to delete it.
        if (empty) {
            takePhotoOrPick(photoIndex);
        } else {
            confirmDeletePhoto(photoIndex);
        }
    }

    private void takePhotoOrPick(int photoIndex) {
        // Without a usable camera, the gallery picker opens directly and no choice is offered.
        if (hasCamera()) {
            showPhotoOptions(photoIndex);
        } else {
            pickPicture(photoIndex);
        }
    }

    private void confirmDeletePhoto(final int photoIndex) {
        // Only the Yes button deletes; No closes the dialog and changes nothing.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.delete);
        builder.setMessage(R.string.do_you_want_to_delete_this_image_);

        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                deletePhoto(photoIndex);
            }
        });

        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        builder.create().show();
    }

    private void showPhotoOptions(final int photoIndex) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(R.string.insert_picture);
        // Item 0 takes a picture and item 1 picks one, so the order in
        // import_picture_options_array must match; any other index does nothing.
        builder.setItems(R.array.import_picture_options_array, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    takePicture(photoIndex);
                } else if (which == 1) {
                    pickPicture(photoIndex);
                }
            }
        });

        builder.create().show();
    }

    private void pickPicture(int photoIndex) {
        // The request code is photoIndex + 200, so slot 3 returns as 203. Any exception while
        // starting the chooser only shows a toast.
        try {
            Intent intent = new Intent();
            // Below KitKat the picker uses ACTION_GET_CONTENT, from KitKat on ACTION_PICK, both
            // limited to images.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                intent.setAction(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
            } else {
                intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, photoUri);
            }

            startActivityForResult(Intent.createChooser(intent,
                    "Complete action using"), photoIndex + 200);
        } catch (Exception ex) {
            Toast.makeText(getActivity(), getString(R.string.image_loading_error), Toast.LENGTH_LONG).show();
        }
    }

    private void takePicture(int photoIndex) {
        try {
            // The file name is the current time in milliseconds, so consecutive pictures get
            // distinct names within the folder.
            File path = new File(pictureFolder.getAbsolutePath() + "/" +
                    Calendar.getInstance().getTimeInMillis() + ".jpg");

            // The path is stored in the slot before the camera starts, so onActivityResult and
            // clearPhotoData can act on it; any index other than 1, 2 or 3 writes slot 4.
            if (photoIndex == 1) {
                ReportAccidentDataManagerGO.getInstance().setPhotoPath1(path.getAbsolutePath());
            } else if (photoIndex == 2) {
                ReportAccidentDataManagerGO.getInstance().setPhotoPath2(path.getAbsolutePath());
            } else if (photoIndex == 3) {
                ReportAccidentDataManagerGO.getInstance().setPhotoPath3(path.getAbsolutePath());
            } else {
                ReportAccidentDataManagerGO.getInstance().setPhotoPath4(path.getAbsolutePath());
            }

            // createNewFile tests that the file can be made in the folder, and the file is deleted
            // again before the camera opens. When the call returns false, no camera is launched.
            if (path.createNewFile()) {
                path.delete();
                photoUri = Uri.fromFile(path);
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                intent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, "2500");
                // The request code is photoIndex + 100, so slot 2 returns to onActivityResult as
                // 102.
                startActivityForResult(intent, photoIndex + 100);
            }
        } catch (IOException e) {
            Toast.makeText(getActivity(), R.string.unable_to_take_a_picture, Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    private void deletePhoto(int photoIndex) {
        // Clearing a slot means an empty path, a recycled and nulled bitmap, and the placeholder
        // icon, in that order. Indexes outside 1 to 4 do nothing.
        switch (photoIndex) {
            case 1:
                ReportAccidentDataManagerGO.getInstance().setPhotoPath1("");
                recycleBitmap(overallPhoto1Bitmap);
                overallPhoto1Bitmap = null;
                setOverallPhoto1(null);
                break;
            case 2:
                ReportAccidentDataManagerGO.getInstance().setPhotoPath2("");
                recycleBitmap(overallPhoto2Bitmap);
                overallPhoto2Bitmap = null;
                setOverallPhoto2(null);
                break;
            case 3:
                ReportAccidentDataManagerGO.getInstance().setPhotoPath3("");
                recycleBitmap(vehiclePhoto1Bitmap);
                vehiclePhoto1Bitmap = null;
                setVehiclePhoto1(null);
                break;
            case 4:
                ReportAccidentDataManagerGO.getInstance().setPhotoPath4("");
                recycleBitmap(vehiclePhoto2Bitmap);
                vehiclePhoto2Bitmap = null;
                setVehiclePhoto2(null);
                break;
        }
    }

    private void clearPhotoData(int requestCode) {
        // Only the camera codes reset a path, because takePicture writes the path before the
        // camera starts; gallery codes and any other code are ignored.
        switch (requestCode) {
            case 101:
                ReportAccidentDataManagerGO.getInstance().setPhotoPath1("");
                break;
            case 102:
                ReportAccidentDataManagerGO.getInstance().setPhotoPath2("");
                break;
            case 103:
                ReportAccidentDataManagerGO.getInstance().setPhotoPath3("");
                break;
            case 104:
                ReportAccidentDataManagerGO.getInstance().setPhotoPath4("");
                break;
        }
    }

    private void recycleBitmap(Bitmap bitmap) {
        // Null-safe, so it can be called for slots that never held a photo.
        if (bitmap != null) {
            bitmap.recycle();
        }
    }
}
