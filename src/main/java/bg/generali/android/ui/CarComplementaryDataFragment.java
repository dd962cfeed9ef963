/*
 * Collects the last part of a car accident claim: four photos, bank details, consent and
 * co-insurance flags, and where the vehicle will be inspected. The inspection place is either an
 * address built from province and city lists, or an office. Every value is read from and written
 * back to the shared ReportAccidentDataManager singleton. Check boxes write at once, while text
 * fields and the inspection choice are written by saveFormData on next and in onStop. Province,
 * city and office lists are downloaded on first use by tasks that call back into onListLoaded and
 * showOffice. They are cached in fields and kept across recreation through onSaveInstanceState and
 * onCreate.
 */
package bg.generali.android.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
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
import bg.generali.android.data.ReportAccidentDataManager;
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
 * Acts as its own listener for clicks, check boxes, the inspection radio group and the list and
 * office download callbacks, so each handler switches on the view id or list type.
 */
public class CarComplementaryDataFragment extends BaseFragment implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener,
		RadioGroup.OnCheckedChangeListener, ListCallback, OfficeView {
	// Camera requests use 100 + photo index, gallery requests 200 + photo index.
	private static final int PHOTO_RESULT_OVERALL_1 = 101;
	private static final int PHOTO_RESULT_OVERALL_2 = 102;
	private static final int PHOTO_RESULT_DAMAGE_1 = 103;
	private static final int PHOTO_RESULT_DAMAGE_2 = 104;
	private static final int WRITE_REQUEST_OVERALL_1 = 201;
	private static final int WRITE_REQUEST_OVERALL_2 = 202;
	private static final int WRITE_REQUEST_DAMAGE_1 = 203;
	private static final int WRITE_REQUEST_DAMAGE_2 = 204;

	/**
	 * Each photo slot has a view and the thumbnail shown in it; the bitmap fields hold those
	 * thumbnails and are recycled on delete and when the view is destroyed.
	 */
	private ImageView overallPhoto1View;
	private Bitmap overallPhoto1Bitmap;
	private ImageView overallPhoto2View;
	private Bitmap overallPhoto2Bitmap;
	private ImageView vehiclePhoto1View;
	private Bitmap vehiclePhoto1Bitmap;
	private ImageView vehiclePhoto2View;
	private Bitmap vehiclePhoto2Bitmap;
	private View searchServicesButton;
	/**
	 * Cached lookup lists; provinces and cities start empty and offices starts null, and a null or
	 * empty list makes the next picker tap download it.
	 */
	private ArrayList<Province> provinces;
	private ArrayList<City> cities;
	private ArrayList<Office> offices;
	private Province selectedProvince;
	private City selectedCity;
	private Office selectedOffice;
	/**
	 * Output URI handed to the camera app; onActivityResult falls back to it when the result
	 * intent carries no data URI.
	 */
	protected Uri photoUri;
	/**
	 * Folder for camera photos, set by createImageFolder in onCreate, so captureFromCamera depends
	 * on onCreate having run.
	 */
	private File imageFolder;
	private boolean canTakePhoto;
	/**
	 * True once hasCamera has computed canTakePhoto, so the package queries run at most once per
	 * saved state.
	 */
	private boolean checkedCanTakePhoto;
	private LinearLayout officeGeneraliLayout;
	private LinearLayout addressByMeLayout;
	private RelativeLayout districtButton;
	private RelativeLayout cityButton;
	private RelativeLayout officesButton;
	private TextView districtText;
	private TextView cityText;
	private TextView officeText;
	private EditText addressEdit;
	private CheckBox consentCheck;
	private EditText ibanEdit;
	private EditText accountHolderEdit;
	private RadioButton onAddressRadio;
	private RadioButton inOfficeRadio;
	private CheckBox coInsuranceCheck;

	/**
	 * Offices is left null here; loadOffices treats null the same as an empty list.
	 */
	public CarComplementaryDataFragment() {
		canTakePhoto = false;
		checkedCanTakePhoto = false;

		provinces = new ArrayList<Province>();
		cities = new ArrayList<City>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.complementory_data, null);
		TextView fragmentTitleText = (TextView) view.findViewById(R.id.fragment_title);
		fragmentTitleText.setText(R.string.complementory_data);

		overallPhoto1View = (ImageView) view.findViewById(R.id.overall_photo_1);
		overallPhoto1View.setOnClickListener(this);
		overallPhoto2View = (ImageView) view.findViewById(R.id.overall_photo_2);
		overallPhoto2View.setOnClickListener(this);
		vehiclePhoto1View = (ImageView) view.findViewById(R.id.my_vehicle_photo_1);
		vehiclePhoto1View.setOnClickListener(this);
		vehiclePhoto2View = (ImageView) view.findViewById(R.id.my_vehicle_photo_2);
		vehiclePhoto2View.setOnClickListener(this);
		searchServicesButton = view.findViewById(R.id.search_services_button);
		searchServicesButton.setOnClickListener(this);

		officeGeneraliLayout = (LinearLayout) view.findViewById(R.id.office_generali_layout);
		addressByMeLayout = (LinearLayout) view.findViewById(R.id.address_by_me_layout);
		districtButton = (RelativeLayout)view.findViewById(R.id.district_button);
		districtButton.setOnClickListener(this);
		cityButton = (RelativeLayout)view.findViewById(R.id.city_button);
		cityButton.setOnClickListener(this);
		officesButton = (RelativeLayout)view.findViewById(R.id.offices_button);
		officesButton.setOnClickListener(this);
		addressEdit = (EditText)view.findViewById(R.id.address);
		districtText = (TextView)view.findViewById(R.id.district);
		cityText = (TextView)view.findViewById(R.id.city);
		officeText = (TextView)view.findViewById(R.id.office);
		
		view.findViewById(R.id.back_arrow).setOnClickListener(this);
		view.findViewById(R.id.next_arrow).setOnClickListener(this);

		consentCheck = (CheckBox) view.findViewById(R.id.i_give_consent);
		consentCheck.setOnCheckedChangeListener(this);

		ibanEdit = (EditText) view.findViewById(R.id.iban);
		accountHolderEdit = (EditText) view.findViewById(R.id.account_holder);
		onAddressRadio = (RadioButton) view.findViewById(R.id.on_address);
		inOfficeRadio = (RadioButton) view.findViewById(R.id.in_office);

		coInsuranceCheck = (CheckBox) view.findViewById(R.id.co_insurance);
		coInsuranceCheck.setOnCheckedChangeListener(this);

		// The group listener is attached before loadFormData runs, so checking a radio button
		// there also shows the matching address or office layout.
		RadioGroup reviewPlaceGroup = (RadioGroup) view.findViewById(R.id.review_place_radio_group);
		reviewPlaceGroup.setOnCheckedChangeListener(this);

		loadFormData();

		return view;
	}

	private void loadFormData() {
		ReportAccidentDataManager manager = ReportAccidentDataManager.getInstance();
		// setChecked fires onCheckedChanged, which writes the same value straight back to the
		// manager.
		consentCheck.setChecked(manager.getPrivacyAccepted());
		coInsuranceCheck.setChecked(manager.getCoInsurance());
		ibanEdit.setText(manager.getIban());
		accountHolderEdit.setText(manager.getAccountHolder());
		// Checking one button fires the group listener, which switches the visible layout; with
		// useRepresentation false the address layout is shown.
		if (manager.getUseRepresentation()) {
			inOfficeRadio.setChecked(true);
		} else {
			onAddressRadio.setChecked(true);
		}
		// Stored selections replace any restored in onCreate only when the manager has them; a
		// null value keeps the restored field and label.
		if (manager.getOffice() != null) {
			selectedOffice = manager.getOffice();
			officeText.setText(selectedOffice.getName());
		}
		if (manager.getProvince() != null){
			selectedProvince = manager.getProvince();
			districtText.setText(selectedProvince.getLocalizedName());
		}
		if (manager.getCity() != null){
			selectedCity = manager.getCity();
			cityText.setText(selectedCity.getLocalizedName());
		}
		addressEdit.setText(manager.getReviewAddress());
		// Stored image paths are decoded by a task, and the tiles keep their placeholder until its
		// onPostExecute runs.
		new LoadSavedPhotosTask(getActivity()).execute();
	}

	/**
	 * Called both from the next button and from onStop, so leaving the screen keeps partial input
	 * in the manager.
	 */
	private void saveFormData() {
		ReportAccidentDataManager manager = ReportAccidentDataManager.getInstance();
		manager.setIban(ibanEdit.getText().toString().trim());
		manager.setAccountHolder(accountHolderEdit.getText().toString().trim());
		// The inspection place is stored only when its choice is complete: an address needs a
		// selected city and an office needs a selected office; otherwise earlier stored values
		// stay as they were.
		manager.setUseRepresentation(inOfficeRadio.isChecked());
		if (onAddressRadio.isChecked()) {
			if (selectedCity != null) {
				// Review type is 2 when the city's location id is 4091 and 3 for any other city;
				// the office branch uses 1.
				manager.setReview(selectedCity.getLocationId() == 4091 ? 2 : 3);
				manager.setProvince(selectedProvince);
				manager.setCity(selectedCity);
				manager.setReviewAddress(addressEdit.getText().toString().trim());
			}
		} else {
			if (selectedOffice != null){
				manager.setReview(1);
				manager.setOffice(selectedOffice);
			}
		}
	}

	/**
	 * The four setters only pick the view; setPhotoView does the work.
	 */
	private void setOverallPhoto1(Bitmap bitmap) {
		setPhotoView(overallPhoto1View, bitmap);
	}

	private void setOverallPhoto2(Bitmap bitmap) {
		setPhotoView(overallPhoto2View, bitmap);
	}

	private void setVehiclePhoto1(Bitmap bitmap) {
		setPhotoView(vehiclePhoto1View, bitmap);
	}

	private void setVehiclePhoto2(Bitmap bitmap) {
		setPhotoView(vehiclePhoto2View, bitmap);
	}

	/**
	 * A null bitmap shows the camera icon, which is how an empty tile looks.
	 */
	private void setPhotoView(ImageView photoView, Bitmap photoBitmap) {
		if (photoBitmap != null) {
			photoView.setImageDrawable(new BitmapDrawable(getResources(),
					photoBitmap));
		} else {
			photoView.setImageResource(R.drawable.camera_icon);
		}

	}

	/**
	 * The caller passes true when the slot's stored path is null or empty; a filled slot is
	 * deleted only after confirmation.
	 */
	private void handlePhotoClick(boolean isImageMissing, int index) {
		if (isImageMissing) {
			addPhoto(index);
		} else {
			confirmDeletePhoto(index);
		}
	}

	private void addPhoto(int index) {
		// Without a usable camera the source dialog is skipped and the gallery opens directly.
		if (hasCamera()) {
			showPhotoSourceDialog(index);
		} else {
			pickFromGallery(index);
		}
	}

	/**
	 * The result is computed once and cached, and onSaveInstanceState saves it in the bundle.
	 * Taking a photo needs both a camera feature and at least one activity that handles
	 * ACTION_IMAGE_CAPTURE.
	 */
	private boolean hasCamera() {
		if (!checkedCanTakePhoto) {
			PackageManager packageManager = getActivity().getPackageManager();
			boolean hasCamera = packageManager
					.hasSystemFeature(PackageManager.FEATURE_CAMERA);
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			List<ResolveInfo> list = packageManager.queryIntentActivities(
					intent, PackageManager.MATCH_DEFAULT_ONLY);
			// For example, a device with a camera but no app that answers ACTION_IMAGE_CAPTURE
			// gets false.
			canTakePhoto = hasCamera && list.size() > 0;
			checkedCanTakePhoto = true;
		}
		return canTakePhoto;
	}

	private void loadProvinces() {
		// A null or empty list triggers a download, whose result arrives in onListLoaded with
		// type 1. A cached list opens the picker directly.
		if (provinces == null || provinces.size() == 0) {
			new ProvinceListTask(getActivity(), this).execute();
		} else {
			showProvincePicker();
		}
	}

	private void loadOffices() {
		// Offices start as null, so the first tap always runs OfficesTask. The result arrives
		// in showOffice.
		if (offices == null || offices.size() == 0) {
			new OfficesTask(getActivity(), this, true).execute();
		} else {
			showOfficePicker();
		}
	}

	private void loadCities() {
		// Cities depend on the province, so without one only a toast is shown.
		if (selectedProvince == null) {
			Toast.makeText(getActivity(), R.string.select_district,
					Toast.LENGTH_SHORT).show();
			return;
		}
		// The province picker replaces cities with an empty list when the province changes, so
		// this download runs again for the new province; its result returns to onListLoaded with
		// type 2.
		if (cities == null || cities.size() == 0) {
			new CitiesTask(getActivity(), this, selectedProvince.getProvinceId()).execute();
		} else {
			showCityPicker();
		}
	}

	private void showProvincePicker() {
		String[] provinceNames = new String[provinces.size()];
		for (int i = 0; i < provinces.size(); i++) {
			provinceNames[i] = provinces.get(i).getLocalizedName();
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.select_district);
		builder.setItems(provinceNames, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Picking the same province again keeps the city; only a different province id
				// clears the city list, the city selection and the city label.
				if (selectedProvince == null
						|| provinces.get(which).getProvinceId() != selectedProvince
								.getProvinceId()) {
					selectedProvince = provinces.get(which);
					cities = new ArrayList<City>();
					selectedCity = null;
					districtText.setText(selectedProvince.getLocalizedName());
					cityText.setText(R.string.city);
				}
			}
		});
		builder.create().show();
	}

	private void showCityPicker() {
		// Names are listed in the same order as cities, so the dialog's which index maps straight
		// back to an entry.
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

	private void showOfficePicker() {
		String[] officeArray = new String[offices.size()];
		for (int i = 0; i < offices.size(); i++) {
			// Each entry shows name and address on two lines, while the label below shows only the
			// name.
			officeArray[i] = offices.get(i).getName() + "\n" + offices.get(i).getAddress();
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.select_office);
		builder.setItems(officeArray, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				selectedOffice = offices.get(which);
				officeText.setText(selectedOffice.getName());
			}
		});
		builder.create().show();
	}

	/**
	 * Only the positive button deletes; the negative button just closes the dialog.
	 */
	private void confirmDeletePhoto(final int index) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.delete);
		builder.setMessage(R.string.do_you_want_to_delete_this_image_);
		builder.setPositiveButton(R.string.yes,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						deletePhoto(index);
					}

				});
		builder.setNegativeButton(R.string.no,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Nothing to do here
					}
				});
		builder.create().show();
	}

	/**
	 * Setting the path to an empty string marks the slot empty for onClick and
	 * LoadSavedPhotosTask; the bitmap is recycled and the tile shows the placeholder. Indexes
	 * outside 1 to 4 do nothing.
	 */
	private void deletePhoto(int index) {
		ReportAccidentDataManager rad = ReportAccidentDataManager.getInstance();
		switch (index) {
		case 1:
			rad.setFirstImagePath("");
			recycleBitmap(overallPhoto1Bitmap);
			overallPhoto1Bitmap = null;
			setOverallPhoto1(null);
			break;
		case 2:
			rad.setSecondImagePath("");
			recycleBitmap(overallPhoto2Bitmap);
			overallPhoto2Bitmap = null;
			setOverallPhoto2(null);
			break;
		case 3:
			rad.setThirdImagePath("");
			recycleBitmap(vehiclePhoto1Bitmap);
			vehiclePhoto1Bitmap = null;
			setVehiclePhoto1(null);
			break;
		case 4:
			rad.setFourthImagePath("");
			recycleBitmap(vehiclePhoto2Bitmap);
			vehiclePhoto2Bitmap = null;
			setVehiclePhoto2(null);
			break;
		}
	}

	/**
	 * Empty slots have null bitmaps, so this check lets callers pass any slot.
	 */
	private void recycleBitmap(Bitmap bitmap) {
		if (bitmap != null) {
			bitmap.recycle();
		}
	}

	private void showPhotoSourceDialog(final int index) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.insert_picture);
		builder.setItems(R.array.import_picture_options_array,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Item 0 is treated as the camera and item 1 as the gallery, following the
						// order of import_picture_options_array.
						if (which == 0) {
							captureFromCamera(index);
						} else if (which == 1) {
							pickFromGallery(index);
						}
					}
				});
		builder.create().show();
	}
	

	private void captureFromCamera(int index) {
		try {
			// The file name is the current time in milliseconds, so each capture gets a new file
			// in imageFolder.
			File pictureFile = new File(imageFolder.getAbsolutePath() + "/"
					+ Calendar.getInstance().getTimeInMillis() + ".jpg");
			// The path is stored before the camera starts, so a cancelled capture is cleared again
			// through clearPhotoData in onActivityResult. Any index other than 1 to 3 goes to the
			// fourth slot.
			if (index == 1) {
				ReportAccidentDataManager.getInstance().setFirstImagePath(pictureFile.getAbsolutePath());
			} else if (index == 2) {
				ReportAccidentDataManager.getInstance().setSecondImagePath(pictureFile.getAbsolutePath());
			} else if (index == 3) {
				ReportAccidentDataManager.getInstance().setThirdImagePath(pictureFile.getAbsolutePath());
			} else {
				ReportAccidentDataManager.getInstance().setFourthImagePath(pictureFile.getAbsolutePath());
			}
			// createNewFile returns false if the file already exists, and then no camera is
			// started; the new file is deleted right away so that the camera app creates it at
			// photoUri.
			if (pictureFile.createNewFile()) {
				pictureFile.delete();
				photoUri = Uri.fromFile(pictureFile);
				Intent takePicture = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				takePicture.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
				takePicture.putExtra(MediaStore.EXTRA_SIZE_LIMIT, "2500");
				// Request code is index plus 100: for example index 3 gives 3 + 101 - 1 = 103,
				// PHOTO_RESULT_DAMAGE_1.
				startActivityForResult(takePicture,
						index + PHOTO_RESULT_OVERALL_1 - 1);
			}
		} catch (IOException e) {
			Toast.makeText(getActivity(), R.string.unable_to_take_a_picture,
					Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
	}

	private void pickFromGallery(int index) {
		try {
			Intent intent = new Intent();
			// Before KitKat the picker uses ACTION_GET_CONTENT, and from KitKat on ACTION_PICK;
			// both filter to images and are wrapped in a chooser.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
				intent = new Intent();
				intent.setAction(Intent.ACTION_GET_CONTENT);
				intent.setType("image/*");
			} else {
				intent = new Intent(Intent.ACTION_PICK);
				intent.setType("image/*");
				intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
			}
			// Request code is index plus 200: for example index 2 gives 2 + 201 - 1 = 202,
			// WRITE_REQUEST_OVERALL_2.
			startActivityForResult(
					Intent.createChooser(intent, "Complete action using"),
					index + WRITE_REQUEST_OVERALL_1 - 1);
		} catch (Exception e) {
			// Any failure to start the chooser is reported as an image loading error.
			Toast.makeText(getActivity(),
					getString(R.string.image_loading_error), Toast.LENGTH_LONG)
					.show();
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.next_arrow:
			saveFormData();
			// A value of -1 means the stored data has no review error; any other value is a string
			// resource id shown as a toast, and the activity stays open.
			int errorId = ReportAccidentDataManager.getInstance().getReviewError();
			if (errorId == -1) {
				getActivity().finish();
			} else {
				Toast.makeText(getActivity(), errorId, Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.back_arrow:
			goToPreviousStep();
			break;
		case R.id.overall_photo_1:
			// A null or empty stored path means the tile is empty, so the tap adds a photo;
			// otherwise it asks to delete.
			handlePhotoClick(ReportAccidentDataManager.getInstance().getFirstImagePath() == null || ReportAccidentDataManager.getInstance().getFirstImagePath().length() == 0, 1);
			break;
		case R.id.overall_photo_2:
			handlePhotoClick(ReportAccidentDataManager.getInstance().getSecondImagePath() == null || ReportAccidentDataManager.getInstance().getSecondImagePath().length() == 0, 2);
			break;
		case R.id.my_vehicle_photo_1:
			handlePhotoClick(ReportAccidentDataManager.getInstance().getThirdImagePath() == null || ReportAccidentDataManager.getInstance().getThirdImagePath().length() == 0, 3);
			break;
		case R.id.my_vehicle_photo_2:
			handlePhotoClick(ReportAccidentDataManager.getInstance().getFourthImagePath() == null || ReportAccidentDataManager.getInstance().getFourthImagePath().length() == 0, 4);
			break;
		case R.id.search_services_button:
			// The search button only shows a toast with the button's id name.
			Toast.makeText(getActivity(), "search_services_button", Toast.LENGTH_SHORT).show();
			break;
		case R.id.district_button:
			loadProvinces();
			break;
		case R.id.city_button:
			loadCities();
			break;
		case R.id.offices_button:
			loadOffices();
			break;
		}
	}

	private void goToPreviousStep() {
		AccidentCircumstancesFragment previousStep = new AccidentCircumstancesFragment();
		previousStep.setHost(host);
		host.showFragment(previousStep);
	}


	@Override
	public void onStop() {
		super.onStop();
		// Whenever onStop runs, the current form values are stored in the shared manager.
		saveFormData();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// Views get the placeholder before the bitmaps are recycled, so no view is left drawing a
		// recycled bitmap.
		overallPhoto1View.setImageResource(R.drawable.camera_icon);
		overallPhoto2View.setImageResource(R.drawable.camera_icon);
		vehiclePhoto1View.setImageResource(R.drawable.camera_icon);
		vehiclePhoto2View.setImageResource(R.drawable.camera_icon);

		recycleBitmap(overallPhoto1Bitmap);
		recycleBitmap(overallPhoto2Bitmap);
		recycleBitmap(vehiclePhoto1Bitmap);
		recycleBitmap(vehiclePhoto2Bitmap);
	}

	@Override
	public ArrayList<Office> getOffices() {
		return offices;
	}
	

	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent imageReturnedIntent) {
		// On success the image is first decoded into a thumbnail, then placed in the slot chosen
		// by the request code.
		if (resultCode == Activity.RESULT_OK) {

			// Stays null if opening or decoding fails, because the catch below ignores the
			// exception; a null bitmap shows as the placeholder.
			Bitmap bitmap = null;
			try {
				Uri selectedImage = null;
				// When the intent or its data is null, photoUri is used, which is the camera
				// output set by captureFromCamera.
				if (imageReturnedIntent != null) {
					selectedImage = imageReturnedIntent.getData();
				}
				if (selectedImage == null) {
					selectedImage = photoUri;
				}
				ContentResolver resolver = getActivity()
						.getContentResolver();
				ParcelFileDescriptor fileDescriptor = resolver
						.openFileDescriptor(selectedImage, "r");
				FileDescriptor imageSource = fileDescriptor
						.getFileDescriptor();
				bitmap = ImageUtils.decodeThumbnail(imageSource);
				fileDescriptor.close();
			} catch (Exception e) {
			}
			String bitmapPath = null;
			
			switch (requestCode) {
			// Camera results only update the thumbnail, because their paths were stored before
			// capture.
			case PHOTO_RESULT_OVERALL_1:
				overallPhoto1Bitmap = bitmap;
				setOverallPhoto1(bitmap);
				break;
			case PHOTO_RESULT_OVERALL_2:
				overallPhoto2Bitmap = bitmap;
				setOverallPhoto2(bitmap);
				break;
			case PHOTO_RESULT_DAMAGE_1:
				vehiclePhoto1Bitmap = bitmap;
				setVehiclePhoto1(bitmap);
				break;
			case PHOTO_RESULT_DAMAGE_2:
				vehiclePhoto2Bitmap = bitmap;
				setVehiclePhoto2(bitmap);
				break;
			case WRITE_REQUEST_OVERALL_1:
				// Gallery results store the file path resolved from the returned URI, which may be
				// null; the code reads imageReturnedIntent.getData() without a null check.
				bitmapPath = ImageUtils.getPathFromUri(getActivity(), imageReturnedIntent.getData());
				ReportAccidentDataManager.getInstance().setFirstImagePath(bitmapPath);
				// On API 19 and above, this tile keeps the bitmap decoded from the returned URI
				// above. Below 19, or when the URI gives no file path to upload, it is decoded
				// again from that path, so such a tile stays empty.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT || bitmapPath == null) {
					bitmap = ImageUtils.decodeThumbnailPath(ReportAccidentDataManager.getInstance().getFirstImagePath());
				}
				overallPhoto1Bitmap = bitmap;
				// A null thumbnail means the picked image could not be decoded, so the user is
				// asked to pick an image stored on the device.
				if (bitmap == null) {
					Toast.makeText(getActivity(), getString(R.string.please_select_image_that_is_on_device), Toast.LENGTH_LONG).show();
				}
				setOverallPhoto1(overallPhoto1Bitmap);
			break;
			case WRITE_REQUEST_OVERALL_2:
				bitmapPath = ImageUtils.getPathFromUri(getActivity(), imageReturnedIntent.getData());
				ReportAccidentDataManager.getInstance().setSecondImagePath(bitmapPath);
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT || bitmapPath == null) {
					bitmap = ImageUtils.decodeThumbnailPath(ReportAccidentDataManager.getInstance().getSecondImagePath());
				}
				overallPhoto2Bitmap = bitmap;
				if (bitmap == null) {
					Toast.makeText(getActivity(), getString(R.string.please_select_image_that_is_on_device), Toast.LENGTH_LONG).show();
				}
				setOverallPhoto2(bitmap);
			break;
			case WRITE_REQUEST_DAMAGE_1:
				bitmapPath = ImageUtils.getPathFromUri(getActivity(), imageReturnedIntent.getData());
				ReportAccidentDataManager.getInstance().setThirdImagePath(bitmapPath);
				// This slot always decodes from the stored path, whatever the API level, so a null
				// path leaves its tile empty.
				bitmap = ImageUtils.decodeThumbnailPath(ReportAccidentDataManager.getInstance().getThirdImagePath());
				vehiclePhoto1Bitmap = bitmap;
				if (bitmap == null) {
					Toast.makeText(getActivity(), getString(R.string.please_select_image_that_is_on_device), Toast.LENGTH_LONG).show();
				}
				setVehiclePhoto1(bitmap);
			break;
			case WRITE_REQUEST_DAMAGE_2:
				bitmapPath = ImageUtils.getPathFromUri(getActivity(), imageReturnedIntent.getData());
				ReportAccidentDataManager.getInstance().setFourthImagePath(bitmapPath);
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT || bitmapPath == null) {
					bitmap = ImageUtils.decodeThumbnailPath(ReportAccidentDataManager.getInstance().getFourthImagePath());
				}
				vehiclePhoto2Bitmap = bitmap;
				if (bitmap == null) {
					Toast.makeText(getActivity(), getString(R.string.please_select_image_that_is_on_device), Toast.LENGTH_LONG).show();
				}
				setVehiclePhoto2(bitmap);
			break;
			}

		} 
		else {
			// A cancelled or failed result drops the camera URI; clearPhotoData acts only on
			// camera request codes, because gallery paths are stored only after success.
			photoUri = null;
			clearPhotoData(requestCode);
		}
         // Runs after every result, success or not, and applies the language returned by
         // LocaleManager again.
         LocaleManager.getInstance().setLanguage(getActivity(), LocaleManager.getInstance().getLanguage(), false);   
    }

	/**
	 * Decodes thumbnails for the four stored paths in doInBackground and shows all four in
	 * onPostExecute; a slot without a stored path keeps its current bitmap field.
	 */
	private class LoadSavedPhotosTask extends ProgressTask {

		public LoadSavedPhotosTask(Context context) {
			super(context);
		}

		@Override
		protected Void doInBackground(Void... params) {
			ReportAccidentDataManager rad = ReportAccidentDataManager.getInstance();
			String photo1 = rad.getFirstImagePath();
			Bitmap bitmap = null;
			// A path whose decode returns null is reset to an empty string, so the tile is treated
			// as empty when tapped.
			if (photo1 != null && photo1.length() > 0) {
				bitmap = ImageUtils.decodeThumbnailPath(photo1);
				if (bitmap != null) {
					overallPhoto1Bitmap = bitmap;
				} else {
					rad.setFirstImagePath("");
				}
			}
			String photo2 = rad.getSecondImagePath();
			if (photo2 != null && photo2.length() > 0) {
				bitmap = ImageUtils.decodeThumbnailPath(photo2);
				if (bitmap != null) {
					overallPhoto2Bitmap = bitmap;
				} else {
					rad.setSecondImagePath("");
				}
			}
			String photo3 = rad.getThirdImagePath();
			if (photo3 != null && photo3.length() > 0) {
				bitmap = ImageUtils.decodeThumbnailPath(photo3);
				if (bitmap != null) {
					vehiclePhoto1Bitmap = bitmap;
				} else {
					rad.setThirdImagePath("");
				}
			}
			String photo4 = rad.getFourthImagePath();
			if (photo4 != null && photo4.length() > 0) {
				bitmap = ImageUtils.decodeThumbnailPath(photo4);
				if (bitmap != null) {
					vehiclePhoto2Bitmap = bitmap;
				} else {
					rad.setFourthImagePath("");
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Null fields show the camera placeholder through setPhotoView.
			setOverallPhoto1(overallPhoto1Bitmap);
			setOverallPhoto2(overallPhoto2Bitmap);
			setVehiclePhoto1(vehiclePhoto1Bitmap);
			setVehiclePhoto2(vehiclePhoto2Bitmap);
		}

	}

	private void createImageFolder() {
        // Photos go to a folder in external storage; if it is missing and cannot be created, a
        // toast is shown and the storage root is used instead.
        imageFolder = new File(android.os.Environment.getExternalStorageDirectory(), "Generali pictures");
        if (!imageFolder.exists()) {
        	if (!imageFolder.mkdir()) {
        		Toast.makeText(getActivity(), R.string.can_not_create_folder_to_store_images, Toast.LENGTH_SHORT).show();
        		imageFolder = new File(android.os.Environment.getExternalStorageDirectory().getAbsolutePath());
        	}
        }
	}

	/**
	 * Only camera request codes clear anything; gallery codes fall through the switch unchanged.
	 */
	private void clearPhotoData(int requestCode) {
		ReportAccidentDataManager rad = ReportAccidentDataManager.getInstance();
		switch (requestCode) {
		case PHOTO_RESULT_OVERALL_1:
			overallPhoto1Bitmap = null;
			rad.setFirstImagePath("");
			break;
		case PHOTO_RESULT_OVERALL_2:
			overallPhoto2Bitmap = null;
			rad.setSecondImagePath("");
			break;
		case PHOTO_RESULT_DAMAGE_1:
			vehiclePhoto1Bitmap = null;
			rad.setThirdImagePath("");
			break;
		case PHOTO_RESULT_DAMAGE_2:
			vehiclePhoto2Bitmap = null;
			rad.setFourthImagePath("");
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keys read here must match those written in onSaveInstanceState; offices uses the key
		// officesList.
		if (savedInstanceState != null) {
			canTakePhoto = savedInstanceState.getBoolean("canTakePhoto");
			checkedCanTakePhoto = savedInstanceState.getBoolean("checkedCanTakePhoto");
			provinces = savedInstanceState.getParcelableArrayList("provinces");
			cities = savedInstanceState.getParcelableArrayList("cities");
			selectedProvince = savedInstanceState
					.getParcelable("selectedProvince");
			selectedCity = savedInstanceState.getParcelable("selectedCity");
			offices = savedInstanceState.getParcelableArrayList("officesList");
			selectedOffice = savedInstanceState.getParcelable("selectedOffice");
		}
		
		// Runs on every create, so imageFolder is set before any capture.
		createImageFolder();
	}

	@Override
	public void showOffice(OfficeResponse result) {
		// A server message takes precedence, and an empty list is reported as a connection
		// problem; otherwise the list is cached and the picker opens.
		if (result.hasMessage()) {
			DialogHelper.showErrorMessage(getActivity(), result.getMessage());
		} else if (result.getOffices().size() == 0) {
			DialogHelper
					.showErrorResource(
							getActivity(),
							R.string.unable_to_get_offices_check_your_internet_connection_);
		} else {
			offices = result.getOffices();
			showOfficePicker();
		}
	}

	@Override
	public void onListLoaded(ArrayList<?> items, int type) {
		// Type 1 carries provinces and type 2 cities, matching the tasks started in loadProvinces
		// and loadCities; null items mean the download failed, and the cached list is kept.
		switch (type) {
		case 1:
			if (items == null) {
				DialogHelper
						.showErrorResource(
								getActivity(),
								R.string.unable_to_download_provinces_check_your_internet_connection_);
			} else {
				// The cast is unchecked and relies on type 1 lists holding Province objects.
				provinces = (ArrayList<Province>) items;
				showProvincePicker();
			}
			break;
		case 2:
			if (items == null) {
				DialogHelper
						.showErrorResource(
								getActivity(),
								R.string.unable_to_download_cities_check_your_internet_connection_);
			} else {
				cities = (ArrayList<City>) items;
				showCityPicker();
			}
		default:

		}
	}

	@Override
	public void onResume() {
		super.onResume();
		((BaseActivity) getActivity()).trackScreen("Complementory data (car) screen");
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Restored in onCreate under the same keys, so cached lists and selections survive
		// recreation without being downloaded again.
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
		// Check boxes write to the manager as soon as they change, unlike the text fields, which
		// are saved only by saveFormData.
		switch (buttonView.getId()) {
		case R.id.i_give_consent:
			ReportAccidentDataManager.getInstance().setPrivacyAccepted(isChecked);
			break;
		case R.id.co_insurance:
			ReportAccidentDataManager.getInstance().setCoInsurance(isChecked);
			break;
		default:
			break;
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Any checked id other than on_address, including the office button, shows the office
		// layout.
		if (checkedId == R.id.on_address) {
			addressByMeLayout.setVisibility(View.VISIBLE);
			officeGeneraliLayout.setVisibility(View.GONE);
		} else {
			addressByMeLayout.setVisibility(View.GONE);
			officeGeneraliLayout.setVisibility(View.VISIBLE);
		}		
	}

}
