/*
 * Collects up to four photos for property damage, two of the damage and two of documents, keeping
 * each as a file path in the PropertyDamageDataManager singleton, where a null or empty path marks
 * an empty slot. Tapping an empty slot adds a photo; tapping a filled one asks to delete it. Slot
 * numbers 1–4 become request code 100+slot for a capture and 200+slot for a pick, and
 * onActivityResult maps those codes back to the slot's path, bitmap field and view. Each new view
 * loads saved thumbnails in the background, and the next arrow needs the manager to report photos.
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
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import bg.generali.android.R;
import bg.generali.android.data.PropertyDamageDataManager;
import bg.generali.android.tasks.ProgressTask;
import bg.generali.android.ui.util.ImageUtils;
import bg.generali.android.ui.util.LocaleManager;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.util.Calendar;
import java.util.List;

public class PhotoDocumentationFragment extends BaseFragment implements View.OnClickListener
{
	/**
	 * Cached result of isCameraAvailable, meaningful only once checkedCanTakePhoto is true. Both
	 * flags are saved and restored with the instance state.
	 */
	private boolean canTakePhoto = false;
	private boolean checkedCanTakePhoto = false;
	private ImageView damagePhoto1View;
	private ImageView damagePhoto2View;
	private ImageView documentPhoto1View;
	private ImageView documentPhoto2View;
	/**
	 * File URI of the latest camera target. onActivityResult falls back to it when the result
	 * carries no data, and a cancelled result resets it to null.
	 */
	protected Uri photoUri;
	private File picturesDir;
	/**
	 * Decoded thumbnails, one per slot, that this fragment owns. Each is recycled when its slot is
	 * deleted or the view is destroyed, and null shows the camera icon.
	 */
	private Bitmap damagePhoto1Bitmap;
	private Bitmap damagePhoto2Bitmap;
	private Bitmap documentPhoto1Bitmap;
	private Bitmap documentPhoto2Bitmap;


	private void onNextPressed()
	{
		// The manager decides whether enough photos are present; otherwise the user stays on this
		// screen with a hint.
		if (PropertyDamageDataManager.getInstance().hasPhotos())
		{
			openNextScreen();
		}
		else
		{
			Toast.makeText(getActivity(), R.string.populate_information_first_, Toast.LENGTH_SHORT).show();
		}
	}

	private boolean isCameraAvailable()
	{
		// The check runs once per instance. The camera counts as usable only if the device reports
		// the camera feature and at least one activity answers ACTION_IMAGE_CAPTURE. For example,
		// a camera feature with no capture app gives false, and the gallery then opens directly.
		if (!checkedCanTakePhoto)
		{
			PackageManager packageManager = getActivity().getPackageManager();

			boolean hasCameraFlag = packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA);

			List<ResolveInfo> list = packageManager.queryIntentActivities(
					new Intent(MediaStore.ACTION_IMAGE_CAPTURE), PackageManager.MATCH_DEFAULT_ONLY);

			int size = list.size();

			canTakePhoto = hasCameraFlag && size > 0;
			checkedCanTakePhoto = true;
		}

		return canTakePhoto;
	}

	private void loadSavedImages()
	{
		// Decoding runs in the task; the four views are filled from the fields when it finishes.
		LoadSavedImagesTask task = new LoadSavedImagesTask(getActivity());
		task.execute();
	}

	private void setDocumentPhoto2Bitmap(Bitmap bitmap)
	{
		showBitmap(documentPhoto2View, bitmap);
	}

	private void showBitmap(ImageView view, Bitmap bitmap)
	{
		// A null bitmap restores the camera icon, which is how an empty slot looks.
		if (bitmap != null)
		{
			view.setImageDrawable(new BitmapDrawable(getResources(), bitmap));
		}
		else
		{
			view.setImageResource(R.drawable.camera_icon);
		}
	}

	private void choosePhotoSource(boolean empty, int slot)
	{
		// For example, tapping a filled slot 3 leads to confirmDelete(3), while an empty slot 3
		// leads to takeOrPickPhoto(3).
		if (empty)
		{
			takeOrPickPhoto(slot);
		}
		else
		{
			confirmDelete(slot);
		}
	}

	private void openNextScreen()
	{
		// The host is handed on so the next fragment can navigate further by itself.
		PropertyComplementaryDataFragment complementaryDataFragment = new PropertyComplementaryDataFragment();
		complementaryDataFragment.setHost(host);
		host.showFragment(complementaryDataFragment);
	}

	private void openPreviousScreen()
	{
		InsuredPersonFragment insuredPersonFragment = new InsuredPersonFragment();
		insuredPersonFragment.setHost(host);
		host.showFragment(insuredPersonFragment);
	}

	private void createPicturesFolder()
	{
		// If the folder can't be created, a toast is shown and the external storage root is used
		// instead. mkdir creates only this last directory level.
		picturesDir = new File(Environment.getExternalStorageDirectory(), "Generali pictures");

		if (!picturesDir.exists())
		{
			boolean folderCreated = picturesDir.mkdir();
			if (!folderCreated)
			{
				Toast.makeText(getActivity(), R.string.can_not_create_folder_to_store_images, Toast.LENGTH_SHORT).show();
				picturesDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath());
			}
		}
	}

	private void setDocumentPhoto1Bitmap(Bitmap bitmap)
	{
		showBitmap(documentPhoto1View, bitmap);
	}

	private void clearPhotoPath(int requestCode)
	{
		// Only camera codes 101–104 map to slots 1–4; any other code leaves every path unchanged.
		switch (requestCode)
		{
			case 101:
				PropertyDamageDataManager.getInstance().setPhotoPath1("");
				break;
			case 102:
				PropertyDamageDataManager.getInstance().setPhotoPath2("");
				break;
			case 103:
				PropertyDamageDataManager.getInstance().setPhotoPath3("");
				break;
			case 104:
				PropertyDamageDataManager.getInstance().setPhotoPath4("");
				break;
		}
	}

	private void setDamagePhoto2Bitmap(Bitmap bitmap)
	{
		showBitmap(damagePhoto2View, bitmap);
	}

	private void setDamagePhoto1Bitmap(Bitmap bitmap)
	{
		showBitmap(damagePhoto1View, bitmap);
	}

	private void takeOrPickPhoto(int requestCode)
	{
		// Without a usable camera the source dialog is skipped and the gallery pick opens
		// directly.
		if (isCameraAvailable())
		{
			showPhotoSourceDialog(requestCode);
		}
		else
		{
			pickPhoto(requestCode);
		}
	}

	private void recycleBitmap(Bitmap bitmap)
	{
		if (bitmap != null)
		{
			bitmap.recycle();
		}
	}

	private void showPhotoSourceDialog(final int requestCode)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.insert_picture);
		builder.setItems(R.array.import_picture_options_array, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// Item 0 captures and item 1 picks, so the order of import_picture_options_array
				// must match; any other index does nothing.
				if (which == 0)
				{
					capturePhoto(requestCode);
				}
				else
				{
					if (which == 1)
					{
						pickPhoto(requestCode);
					}
				}
			}
		});
		builder.create().show();
	}

	private void capturePhoto(int requestCode)
	{
		try
		{
			// Named by the current time in milliseconds, inside picturesDir.
			File photo = new File(picturesDir.getAbsolutePath() + "/" + Calendar.getInstance().getTimeInMillis() + ".jpg");

			// The path is stored before the camera starts, so a cancelled result can clear it
			// again through clearPhotoPath. Slots 1–3 map to paths 1–3, and any other value maps
			// to path 4.
			if (requestCode == 1)
			{
				PropertyDamageDataManager.getInstance().setPhotoPath1(photo.getAbsolutePath());
			}
			else if (requestCode == 2)
			{
				PropertyDamageDataManager.getInstance().setPhotoPath2(photo.getAbsolutePath());
			}
			else if (requestCode == 3)
			{
				PropertyDamageDataManager.getInstance().setPhotoPath3(photo.getAbsolutePath());
			}
			else
			{
				PropertyDamageDataManager.getInstance().setPhotoPath4(photo.getAbsolutePath());
			}

			// Creating and then deleting the file makes an unwritable folder fail here, with an
			// IOException and a toast, before the camera app is launched. The camera then writes
			// to the same path through EXTRA_OUTPUT.
			if (photo.createNewFile())
			{
				photo.delete();
				photoUri = Uri.fromFile(photo);

				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
				intent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, "2500");
				// Request code 100+slot, e.g. 102 for the second damage photo, marks a camera
				// result for that slot.
				startActivityForResult(intent, 100 + requestCode);
			}
		}
		catch (IOException e)
		{
			Toast.makeText(getActivity(), R.string.unable_to_take_a_picture, Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
	}

	private void pickPhoto(int requestCode)
	{
		try
		{
			Intent choiceIntent = new Intent();

			// Before KitKat a GET_CONTENT request is used, and from KitKat on ACTION_PICK; both
			// accept any image type.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
			{
				choiceIntent = new Intent();
				choiceIntent.setAction(Intent.ACTION_GET_CONTENT);
				choiceIntent.setType("image/*");
			}
			else
			{
				choiceIntent = new Intent(Intent.ACTION_PICK);
				choiceIntent.setType("image/*");
				choiceIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
			}

			Intent chooser = Intent.createChooser(choiceIntent, "Complete action using");
			// Request code 200+slot, e.g. 203 for the first document photo, marks a gallery result
			// for that slot.
			startActivityForResult(chooser, requestCode + 200);
		}
		catch (Exception e)
		{
			// Any exception while building or starting the pick shows this error toast instead.
			Toast.makeText(getActivity(), getString(R.string.image_loading_error), Toast.LENGTH_LONG).show();
		}
	}

	private void confirmDelete(final int requestCode)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.delete);
		builder.setMessage(R.string.do_you_want_to_delete_this_image_);
		// Only Yes deletes; No just closes the dialog.
		builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				deletePhoto(requestCode);
			}
		});
		builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
			}
		});
		builder.create().show();
	}

	/**
	 * Clears the stored path, recycles and drops the slot's bitmap and shows the camera icon again.
	 */
	private void deletePhoto(int requestCode)
	{
		switch (requestCode)
		{
			// Slots 1 and 2 are damage photos and slots 3 and 4 are document photos; any other
			// value does nothing.
			case 1:
				PropertyDamageDataManager.getInstance().setPhotoPath1("");
				recycleBitmap(damagePhoto1Bitmap);
				damagePhoto1Bitmap = null;
				setDamagePhoto1Bitmap(null);
				break;
			case 2:
				PropertyDamageDataManager.getInstance().setPhotoPath2("");
				recycleBitmap(damagePhoto2Bitmap);
				damagePhoto2Bitmap = null;
				setDamagePhoto2Bitmap(null);
				break;
			case 3:
				PropertyDamageDataManager.getInstance().setPhotoPath3("");
				recycleBitmap(documentPhoto1Bitmap);
				documentPhoto1Bitmap = null;
				setDocumentPhoto1Bitmap(null);
				break;
			case 4:
				PropertyDamageDataManager.getInstance().setPhotoPath4("");
				recycleBitmap(documentPhoto2Bitmap);
				documentPhoto2Bitmap = null;
				setDocumentPhoto2Bitmap(null);
				break;
		}
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		// The views drop their bitmaps before those bitmaps are recycled, so no view is left
		// drawing a recycled bitmap.
		damagePhoto1View.setImageResource(R.drawable.camera_icon);
		damagePhoto2View.setImageResource(R.drawable.camera_icon);
		documentPhoto1View.setImageResource(R.drawable.camera_icon);
		documentPhoto2View.setImageResource(R.drawable.camera_icon);
		recycleBitmap(damagePhoto1Bitmap);
		recycleBitmap(damagePhoto2Bitmap);
		recycleBitmap(documentPhoto1Bitmap);
		recycleBitmap(documentPhoto2Bitmap);
		// A slot that the next view's loading does not fill must not show a recycled bitmap.
		damagePhoto1Bitmap = damagePhoto2Bitmap = documentPhoto1Bitmap = documentPhoto2Bitmap = null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View fragmentView = inflater.inflate(R.layout.photo_documentation, null);

		((TextView) fragmentView.findViewById(R.id.fragment_title)).setText(R.string.photo_documentation);

		((TextView) fragmentView.findViewById(R.id.photographs_of_damage_label)).setText(Html.fromHtml(getActivity().getString(R.string.photographs_of_damage_)));
		((TextView) fragmentView.findViewById(R.id.photographs_of_documents_label)).setText(Html.fromHtml(getActivity().getString(R.string.photographs_of_documents_)));

		damagePhoto1View = (ImageView) fragmentView.findViewById(R.id.damage_photo_1);
		damagePhoto1View.setOnClickListener(this);

		damagePhoto2View = (ImageView) fragmentView.findViewById(R.id.damage_photo_2);
		damagePhoto2View.setOnClickListener(this);

		documentPhoto1View = (ImageView) fragmentView.findViewById(R.id.document_photo_1);
		documentPhoto1View.setOnClickListener(this);

		documentPhoto2View = (ImageView) fragmentView.findViewById(R.id.document_photo_2);
		documentPhoto2View.setOnClickListener(this);

		fragmentView.findViewById(R.id.back_arrow).setOnClickListener(this);
		fragmentView.findViewById(R.id.next_arrow).setOnClickListener(this);

		// Started only after all four ImageViews are bound, since the task's result is written
		// into them.
		loadSavedImages();

		return fragmentView;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// A capture with EXTRA_OUTPUT may return no data, so the
		// photoUri chosen before capture is used instead.
		if (resultCode == Activity.RESULT_OK)
		{
			// imageUri is null when both the result data and photoUri are null. Opening then
			// fails, the exception is swallowed and the bitmap stays null, so the slot shows the
			// camera icon.
			Uri uri = data == null ? null : data.getData();
			Uri imageUri = uri == null ? photoUri : uri;

			Bitmap bitmap = null;

			try
			{
				ParcelFileDescriptor parcelFileDescriptor = getActivity().getContentResolver().openFileDescriptor(imageUri, "r");
				FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
				bitmap = ImageUtils.decodeThumbnail(fileDescriptor);
				parcelFileDescriptor.close();
			}
			catch (Exception e)
			{
			}

			// Camera codes 101–104 keep the bitmap decoded from the URI. Gallery codes 201–204
			// first store a file path derived from the returned URI. Before KitKat the thumbnail
			// is decoded again from that path; from KitKat on, the bitmap decoded from the URI is
			// kept.
			switch (requestCode)
			{
				case 101:
					damagePhoto1Bitmap = bitmap;
					setDamagePhoto1Bitmap(bitmap);
					break;
				case 102:
					damagePhoto2Bitmap = bitmap;
					setDamagePhoto2Bitmap(bitmap);
					break;
				case 103:
					documentPhoto1Bitmap = bitmap;
					setDocumentPhoto1Bitmap(bitmap);
					break;
				case 104:
					documentPhoto2Bitmap = bitmap;
					setDocumentPhoto2Bitmap(bitmap);
					break;
				case 201:
					PropertyDamageDataManager.getInstance().setPhotoPath1(ImageUtils.getPathFromUri(getActivity(), data.getData()));
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
					{
						bitmap = ImageUtils.decodeThumbnailPath(PropertyDamageDataManager.getInstance().getPhotoPath1());
					}

					damagePhoto1Bitmap = bitmap;

					// A null thumbnail means the picked item could not be read as an on-device
					// image. Its path is still stored, and the slot shows the camera icon.
					if (bitmap == null)
					{
						Toast.makeText(getActivity(), getString(R.string.please_select_image_that_is_on_device), Toast.LENGTH_LONG).show();
					}

					setDamagePhoto1Bitmap(bitmap);
					break;

				case 202:
					PropertyDamageDataManager.getInstance().setPhotoPath2(ImageUtils.getPathFromUri(getActivity(), data.getData()));
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
					{
						bitmap = ImageUtils.decodeThumbnailPath(PropertyDamageDataManager.getInstance().getPhotoPath2());
					}

					damagePhoto2Bitmap = bitmap;

					if (bitmap == null)
					{
						Toast.makeText(getActivity(), getString(R.string.please_select_image_that_is_on_device), Toast.LENGTH_LONG).show();
					}

					setDamagePhoto2Bitmap(bitmap);
					break;

				case 203:
					PropertyDamageDataManager.getInstance().setPhotoPath3(ImageUtils.getPathFromUri(getActivity(), data.getData()));
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
					{
						bitmap = ImageUtils.decodeThumbnailPath(PropertyDamageDataManager.getInstance().getPhotoPath3());
					}

					documentPhoto1Bitmap = bitmap;

					if (bitmap == null)
					{
						Toast.makeText(getActivity(), getString(R.string.please_select_image_that_is_on_device), Toast.LENGTH_LONG).show();
					}

					setDocumentPhoto1Bitmap(bitmap);
					break;

				case 204:
					PropertyDamageDataManager.getInstance().setPhotoPath4(ImageUtils.getPathFromUri(getActivity(), data.getData()));
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
					{
						bitmap = ImageUtils.decodeThumbnailPath(PropertyDamageDataManager.getInstance().getPhotoPath4());
					}

					documentPhoto2Bitmap = bitmap;

					if (bitmap == null)
					{
						Toast.makeText(getActivity(), getString(R.string.please_select_image_that_is_on_device), Toast.LENGTH_LONG).show();
					}

					setDocumentPhoto2Bitmap(bitmap);
					break;
			}
		}
		else
		{
			// A cancelled or failed camera result clears the path stored before capture; gallery
			// codes keep their paths.
			photoUri = null;
			clearPhotoPath(requestCode);
		}

		// Re-apply the current app language
		LocaleManager.getInstance().setLanguage(getActivity(), LocaleManager.getInstance().getLanguage(), false);
	}

	@Override
	public void onCreate(Bundle bundle)
	{
		super.onCreate(bundle);

		if (bundle != null)
		{
			// Restoring the cached camera check avoids querying the package manager again.
			// Restoring photoUri lets a camera result that arrives after recreation still find its
			// file.
			canTakePhoto = bundle.getBoolean("canTakePhoto");
			checkedCanTakePhoto = bundle.getBoolean("checkedCanTakePhoto");
			photoUri = bundle.getParcelable("photoUri");
		}

		// picturesDir is not saved, so it is worked out again on each creation before any capture
		// can use it.
		createPicturesFolder();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		((BaseActivity) getActivity()).trackScreen("Photo documentation (property) screen");
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putBoolean("canTakePhoto", canTakePhoto);
		outState.putBoolean("checkedCanTakePhoto", checkedCanTakePhoto);
		// The camera app may outlive this activity; its result is read from this URI.
		outState.putParcelable("photoUri", photoUri);
	}

	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
			case R.id.back_arrow:
				openPreviousScreen();
				break;

			case R.id.damage_photo_1:
				// A null or empty stored path counts as an empty slot. For example, an empty path
				// 1 gives choosePhotoSource(true, 1) and so a new photo, while a stored path leads
				// to a delete prompt.
				choosePhotoSource(PropertyDamageDataManager.getInstance().getPhotoPath1() == null || PropertyDamageDataManager.getInstance().getPhotoPath1().length() == 0, 1);
				break;

			case R.id.damage_photo_2:
				choosePhotoSource(PropertyDamageDataManager.getInstance().getPhotoPath2() == null || PropertyDamageDataManager.getInstance().getPhotoPath2().length() == 0, 2);
				break;

			case R.id.document_photo_1:
				choosePhotoSource(PropertyDamageDataManager.getInstance().getPhotoPath3() == null || PropertyDamageDataManager.getInstance().getPhotoPath3().length() == 0, 3);
				break;

			case R.id.document_photo_2:
				choosePhotoSource(PropertyDamageDataManager.getInstance().getPhotoPath4() == null || PropertyDamageDataManager.getInstance().getPhotoPath4().length() == 0, 4);
				break;

			case R.id.next_arrow:
				onNextPressed();
				break;
		}
	}

	/**
	 * doInBackground runs loadSavedBitmaps, and onPostExecute passes on to deliverResult, which
	 * copies the bitmap fields into the four views.
	 */
	private class LoadSavedImagesTask extends ProgressTask
	{
		public LoadSavedImagesTask(Context context)
		{
			super(context);
		}

		/**
		 * Fills the bitmap field for each non-empty path. A path whose file can no longer be
		 * decoded is reset to "", so its slot counts as empty and a tap offers a new photo instead
		 * of a delete prompt.
		 */
		protected Void loadSavedBitmaps(Void... voids)
		{
			PropertyDamageDataManager propertyDamageDataManager = PropertyDamageDataManager.getInstance();

			String path;
			Bitmap bitmap;

			path = propertyDamageDataManager.getPhotoPath1();

			if (path != null && path.length() > 0)
			{
				bitmap = ImageUtils.decodeThumbnailPath(path);

				if (bitmap != null)
					damagePhoto1Bitmap = bitmap;
				else propertyDamageDataManager.setPhotoPath1("");
			}

			path = propertyDamageDataManager.getPhotoPath2();

			if (path != null && path.length() > 0)
			{
				bitmap = ImageUtils.decodeThumbnailPath(path);

				if (bitmap != null)
					damagePhoto2Bitmap = bitmap;
				else
					propertyDamageDataManager.setPhotoPath2("");
			}

			path = propertyDamageDataManager.getPhotoPath3();

			if (path != null && path.length() > 0)
			{
				bitmap = ImageUtils.decodeThumbnailPath(path);

				if (bitmap != null)
					documentPhoto1Bitmap = bitmap;
				else
					propertyDamageDataManager.setPhotoPath3("");
			}

			path = propertyDamageDataManager.getPhotoPath4();

			if (path != null && path.length() > 0)
			{
				bitmap = ImageUtils.decodeThumbnailPath(path);

				if (bitmap != null)
					documentPhoto2Bitmap = bitmap;
				else
					propertyDamageDataManager.setPhotoPath4("");
			}

			return null;
		}

		@Override
		protected void deliverResult(Void result)
		{
			// The views are set straight from the fields, so any slot without a decoded bitmap
			// shows the camera icon.
			super.deliverResult(result);
			setDamagePhoto1Bitmap(damagePhoto1Bitmap);
			setDamagePhoto2Bitmap(damagePhoto2Bitmap);
			setDocumentPhoto1Bitmap(documentPhoto1Bitmap);
			setDocumentPhoto2Bitmap(documentPhoto2Bitmap);
		}

		@Override
		protected Void doInBackground(Void... voids)
		{
			return this.loadSavedBitmaps(voids);
		}

		@Override
		protected void onPostExecute(Void result)
		{
			this.deliverResult(result);
		}
	}


}
