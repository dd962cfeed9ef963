/*
 * Lets the user attach up to two damage photos to a chosen claim and upload them. The claim button
 * fetches claim statuses once through ClaimStatusTask, and showClaimStatus then opens the picker.
 * After a claim is chosen, the two image slots open the camera or a picture browser, and
 * onActivityResult turns the result into a file path plus a thumbnail bitmap for that slot. The
 * paths are the lasting state: they survive instance-state saves, LoadPhotosTask decodes them back
 * into previews whenever the view is built, and uploadPhotos sends them. onImagesUploaded then
 * clears each slot whose upload reported no error.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import bg.generali.android.R;
import bg.generali.android.data.ClaimImage;
import bg.generali.android.data.ClaimStatus;
import bg.generali.android.data.ClaimStatusResponse;
import bg.generali.android.data.CodeLabel;
import bg.generali.android.tasks.ProgressTask;
import bg.generali.android.tasks.ClaimStatusTask;
import bg.generali.android.tasks.UploadImagesTask;
import bg.generali.android.ui.callbacks.ClaimStatusView;
import bg.generali.android.ui.callbacks.ListItemCallback;
import bg.generali.android.ui.util.DialogHelper;
import bg.generali.android.ui.util.ImageUtils;
import bg.generali.android.ui.util.LocaleManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Fragment responsible for additional photos section
 */
public class AdditionalPhotosFragment extends BaseFragment implements View.OnClickListener, ClaimStatusView,
        ListItemCallback {

    /**
     * Target file for the camera, set in takePhoto; onActivityResult falls back to it when the
     * result intent carries no URI.
     */
    protected Uri photoUri;

    private ImageView damagePhoto1;
    private ImageView damagePhoto2;
    /**
     * Thumbnails shown in the slots; null means the slot is empty, and a click tests this to
     * choose between adding and deleting.
     */
    private Bitmap photo1;
    private Bitmap photo2;
    private LinearLayout sendButton;
    private RelativeLayout claimNumberButton;
    private TextView claimNumberText;
    /**
     * Claim the photos are uploaded for; the photo slots ignore clicks while it is null.
     */
    private ClaimStatus selectedClaim;

    /**
     * Folder that camera files are written to, set in onCreate; it is the external storage root
     * itself if the subfolder could not be made.
     */
    private File picturesFolder;

    /**
     * Camera availability as computed once by canTakePhoto; checkedCanTakePhoto records that the
     * check ran, and both are saved with the instance state.
     */
    private boolean canTakePhoto = false;
    private boolean checkedCanTakePhoto = false;

    /**
     * Claims offered by the picker, in the order of the last status response; an empty list makes
     * the claim button fetch them.
     */
    private ArrayList<ClaimStatus> claims = new ArrayList<ClaimStatus>();

    /**
     * Absolute file paths of the two slots, where an empty string means no photo; these, not the
     * bitmaps, are saved with the instance state and uploaded.
     */
    private String photo1Path = "";
    private String photo2Path = "";

    /**
     * Uploads photos to the webserver
     */
    private void uploadPhotos() {

        // Presence is judged by the bitmaps, but the upload list below is built from the paths:
        // each non-empty path adds one entry, so with only slot 1 filled the list has one item.
        if (photo1 == null && photo2 == null) {
            Toast.makeText(getActivity(), R.string.please_select_picture, Toast.LENGTH_SHORT).show();
            return;
        }

        ArrayList<CodeLabel> photoPaths = new ArrayList<CodeLabel>();
        if (photo1Path != null && photo1Path.length() > 0) {
            photoPaths.add(ImageUtils.buildImageInfo(selectedClaim.getId(), photo1Path));
        }
        if (photo2Path != null && photo2Path.length() > 0) {
            photoPaths.add(ImageUtils.buildImageInfo(selectedClaim.getId(), photo2Path));
        }

        // The task gets the claim id and this fragment as its callback; selectedClaim must be
        // non-null here, and photos are only added through the slots once a claim is chosen.
        new UploadImagesTask(getActivity(), photoPaths, this, selectedClaim.getId()).execute();
    }

    /**
     * Checks if the device has camera, and therefore if capture option can be offered
     */
    private boolean canTakePhoto() {
        // Both the camera feature and at least one activity answering ACTION_IMAGE_CAPTURE are
        // required; the answer is cached, so the package manager is queried once per saved
        // fragment state.
        if (!checkedCanTakePhoto) {
            PackageManager pm = getActivity().getPackageManager();
            boolean hasCamera = pm.hasSystemFeature(PackageManager.FEATURE_CAMERA);

            Intent picIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            List<ResolveInfo> list = pm.queryIntentActivities(picIntent, PackageManager.MATCH_DEFAULT_ONLY);
            canTakePhoto = hasCamera && list.size() > 0;
            checkedCanTakePhoto = true;
        }
        return canTakePhoto;
    }

    private void setPhoto2Preview(final Bitmap bitmap) {
        setPreview(damagePhoto2, bitmap);
    }

    /**
     * Sets the photo bitmap as preview
     */
    private void setPreview(ImageView destination, Bitmap bitmap) {
        // A null bitmap shows the camera icon, which is the empty-slot look after a deletion or a
        // failed decode.
        if (bitmap != null) {
            destination.setImageDrawable(new BitmapDrawable(getResources(), bitmap));
        } else {
            destination.setImageResource(R.drawable.camera_icon);
        }
    }

    /**
     * Offers a new picture for an empty slot, or deletion for a filled one
     */
    private void handlePhotoClick(boolean noPhoto, final int photoIndex) {
        if (noPhoto) {
            showPhotoSourceMenu(photoIndex);
        } else {
            confirmDeletePhoto(photoIndex);
        }
    }

    /**
     * Dialog that lists the claims numbers for selection
     */
    private void showClaimPicker() {

        // Each item reads as the claim id, a newline, then the check date; the dialog position is
        // the same index into claims, so pos 0 selects claims.get(0).
        final String[] claimNumbers = new String[claims.size()];
        for (int i = 0; i < claims.size(); i++) {
            claimNumbers[i] = Integer.toString(claims.get(i).getId()) + "\n" + claims.get(i).getCheckDate();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.select_claim);
        builder.setItems(claimNumbers, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int pos) {
                selectedClaim = claims.get(pos);
                claimNumberText.setText(Integer.toString(selectedClaim.getId()));
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Shows the selected claim and loads the stored photos
     */
    private void showSelectedClaimAndPhotos() {
        if (selectedClaim != null) {
            claimNumberText.setText(Integer.toString(selectedClaim.getId()));
        }
        // Previews are rebuilt from the saved paths each time the view is created, because
        // onDestroyView recycled the old bitmaps.
        new LoadPhotosTask(getActivity()).execute();
    }

    /**
     * Create pictures folder if it does not exist
     */
    private void createPhotoFolder() {
        // Runs from onCreate, so picturesFolder is set before any takePhoto call.
        picturesFolder = new File(Environment.getExternalStorageDirectory(), "Examplia pictures");
        // have the object build the directory structure, if needed.
        if (!picturesFolder.exists()) {
            // If the folder cannot be made, the user is warned and photos go straight into the
            // external storage root instead.
            if (!picturesFolder.mkdir()) {
                Toast.makeText(getActivity(), R.string.can_not_create_folder_to_store_images, Toast.LENGTH_SHORT).show();
                picturesFolder = new File(Environment.getExternalStorageDirectory().getAbsolutePath());
            }
        }
    }

    private void setPhoto1Preview(final Bitmap bitmap) {
        setPreview(damagePhoto1, bitmap);
    }

    /**
     * Offers a choice of photo source when a camera is available, otherwise opens the picture browser
     */
    private void showPhotoSourceMenu(final int photoindex) {
        // Without a usable camera the source menu is skipped and the picture browser opens
        // directly.
        if (canTakePhoto()) {
            showImportMenu(photoindex);
        } else {
            pickPhoto(photoindex);
        }
    }

    private void showImportMenu(final int photoindex) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.insert_picture);
        // Position 0 of the options array takes a photo and position 1 picks one; any other
        // position does nothing.
        builder.setItems(R.array.import_picture_options_array, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int pos) {
                if (pos == 0) {
                    takePhoto(photoindex);
                } else if (pos == 1) {
                    pickPhoto(photoindex);
                }
            }
        });
        builder.create().show();
    }

    /**
     * Opens Android build in camera
     */
    private void takePhoto(int photoindex) {

        Intent intent = null;

        try {

            // The file name is the current time in milliseconds plus .jpg. The slot path is set
            // before the camera starts, so a cancelled capture has to clear it again in
            // onActivityResult.
            File newFile = new File(picturesFolder.getAbsolutePath() + "/" + Calendar.getInstance().getTimeInMillis() + ".jpg");
            if (photoindex == 1) {
                photo1Path = newFile.getAbsolutePath();
            } else {
                photo2Path = newFile.getAbsolutePath();
            }
            // create a file to save the image
            if (newFile.createNewFile()) {
                // Creating the file shows the folder is writable and the name is free; deleting it
                // again lets the camera app write a new file at that path.
                newFile.delete();
                photoUri = Uri.fromFile(newFile);
                intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                intent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, "2500");
                // The request code is 100 plus the slot, so slot 1 gives 101 and slot 2 gives 102,
                // which onActivityResult tells apart from the picker codes.
                startActivityForResult(intent, photoindex + 100);
            }
        } catch (IOException e) {
            // An IOException while creating the file shows a toast, and no camera is started.
            Toast.makeText(getActivity(), R.string.unable_to_take_a_picture, Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }

    }

    /**
     * Opens Android build in picture browser
     */
    private void pickPhoto(int photoIndex) {
        try {
            Intent intent = new Intent();

            // Before KitKat the generic get-content action is used, later the pick action; both
            // are shown through a chooser.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                intent = new Intent();
                intent.setAction(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
            } else {
                intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            }

            // The request code is 200 plus the slot, giving 201 or 202.
            startActivityForResult(Intent.createChooser(intent, "Complete action using"), 200 + photoIndex);
        } catch (Exception ex) {
            // Any failure to start the chooser only shows a loading-error toast.
            Toast.makeText(getActivity(), getString(R.string.image_loading_error), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Opens confirmation dialog for photo deletion
     */
    private void confirmDeletePhoto(final int photoindex) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.delete);
        builder.setMessage(R.string.do_you_want_to_delete_this_image_);
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deletePhoto(photoindex);
            }
        });
        // The No button just dismisses the dialog and keeps the photo.
        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.create().show();
    }

    /**
     * Clears the photo path and bitmap and resets its preview
     */
    private void deletePhoto(final int photoIndex) {
        // Recycling frees the bitmap's pixel memory, and nulling the field keeps the slot from
        // being drawn or tested as filled afterwards; indexes other than 1 and 2 are ignored.
        switch (photoIndex) {
            case 1:
                photo1Path = "";
                if (photo1 != null) {
                    photo1.recycle();
                    photo1 = null;
                }
                setPhoto1Preview(null);
                break;
            case 2:
                photo2Path = "";
                if (photo2 != null) {
                    photo2.recycle();
                    photo2 = null;
                }
                setPhoto2Preview(null);
                break;
            default:
                break;
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Bitmaps are released together with the view, but the paths stay so that LoadPhotosTask
        // can restore the previews when the view is built again.
        if (photo1 != null) {
            photo1.recycle();
            photo1 = null;
        }
        if (photo2 != null) {
            photo2.recycle();
            photo2 = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.additional_photos, null);

        ((TextView) view.findViewById(R.id.fragment_title)).setText(R.string.photo_documentation);
        ((TextView) view.findViewById(R.id.photographs_of_damage_label)).setText(Html.fromHtml(getString(R.string.photographs_of_damage_)));

        damagePhoto1 = (ImageView) view.findViewById(R.id.damage_photo_1);
        damagePhoto1.setOnClickListener(this);

        damagePhoto2 = (ImageView) view.findViewById(R.id.damage_photo_2);
        damagePhoto2.setOnClickListener(this);

        sendButton = (LinearLayout) view.findViewById(R.id.send_button);
        sendButton.setOnClickListener(this);

        claimNumberButton = (RelativeLayout) view.findViewById(R.id.claim_number_button);
        claimNumberButton.setOnClickListener(this);

        claimNumberText = (TextView) view.findViewById(R.id.claim_number_text);

        // Called after claimNumberText is found, since it writes the selected claim id into it.
        showSelectedClaimAndPhotos();

        return view;
    }

    @Override
    public ArrayList<ClaimStatus> getClaimStatuses() {
        return claims;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A cancelled result leaves both previews untouched and clears the path a cancelled camera
        // was given in takePhoto, as its file was never written. The language reset at the end
        // still runs.
        if (resultCode == Activity.RESULT_OK) {
            Bitmap bitmap = null;
            try {
                Uri uri = null;
                // The picker returns the image as the intent's data; the camera writes to
                // EXTRA_OUTPUT and may return no data, so photoUri is the fallback.
                if (data != null) {
                    uri = data.getData();
                }

                if (uri == null) {
                    uri = photoUri;
                }

                ParcelFileDescriptor descriptor = getActivity().getContentResolver().openFileDescriptor(uri, "r");
                // Any failure to open or decode leaves bitmap null; only request 101 uses this
                // bitmap, and its slot then shows the camera icon.
                bitmap = ImageUtils.decodeThumbnail(descriptor.getFileDescriptor());
                descriptor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }


            switch (requestCode) {
                case 101: {
                    photo1 = bitmap;
                    setPhoto1Preview(photo1);
                    break;
                }
                case 102: {
                    // For slot 2 the camera image is decoded again from the stored path rather
                    // than taken from the bitmap read above.
                    photo2 = ImageUtils.decodeThumbnailPath(photo2Path);
                    setPhoto2Preview(photo2);
                    break;
                }
                case 201:
                    // convert uri to path in the OS
                    photo1Path = ImageUtils.getPathFromUri(getActivity(),data.getData());
                    // When the resolved path cannot be decoded, the slot stays empty and the user
                    // is asked to choose an image stored on the device.
                    photo1 = ImageUtils.decodeThumbnailPath(photo1Path);
                    if (photo1 == null) {
                        Toast.makeText(getActivity(),
                                getString(R.string.please_select_image_that_is_on_device),
                                Toast.LENGTH_LONG).show();
                    }
                    setPhoto1Preview(photo1);
                    break;
                case 202:
                    photo2Path = ImageUtils.getPathFromUri(getActivity(),data.getData());
                    photo2 = ImageUtils.decodeThumbnailPath(photo2Path);
                    if (photo2 == null) {
                        Toast.makeText(getActivity(),
                                getString(R.string.please_select_image_that_is_on_device),
                                Toast.LENGTH_LONG).show();
                    }
                    setPhoto2Preview(photo2);
                    break;
                default:
                    break;
            }
        } else if (requestCode == 101) {
            photo1Path = "";
        } else if (requestCode == 102) {
            photo2Path = "";
        }
        LocaleManager.getInstance().setLanguage(getActivity(), LocaleManager.getInstance().getLanguage(), false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation, the paths, the camera check, the chosen claim and the claim list come
        // back from the bundle; a missing claims entry yields null, which the claim button treats
        // like an empty list.
        if (savedInstanceState != null) {
            photo1Path = savedInstanceState.getString("image1path");
            photo2Path = savedInstanceState.getString("image2path");
            canTakePhoto = savedInstanceState.getBoolean("canTakePhoto");
            checkedCanTakePhoto = savedInstanceState.getBoolean("checkedCanTakePhoto");
            selectedClaim = savedInstanceState.getParcelable("selectedClaim");
            claims = savedInstanceState.getParcelableArrayList("claims");
        }
        // Runs on every creation, so the folder is created again after a restore if needed.
        createPhotoFolder();
    }

    @Override
    public void showClaimStatus(ClaimStatusResponse response) {
        // A response carrying a message is an error and keeps the old claim list; otherwise the
        // list is replaced and the picker opens at once.
        if (response.hasMessage()) {
            DialogHelper.showErrorMessage(getActivity(), response.getMessage());
        } else {
            claims = response.getStatuses();
            showClaimPicker();
        }
    }

    @Override
    public void onImagesUploaded(final ArrayList<ClaimImage> uploadedPhotos, final int claimId) {

        // Per-image errors are joined with " | "; a sent image (null or empty error) adds none. An
        // empty result means every upload succeeded.
        String messages = "";
        for (ClaimImage uploadedPhoto : uploadedPhotos) {
            if (uploadedPhoto.getError() == null || uploadedPhoto.getError().length() == 0) {
                continue;
            } else if (messages.length() == 0) {
                messages = uploadedPhoto.getError();
            } else {
                messages += " | " + uploadedPhoto.getError();
            }
        }

        if (messages.length() == 0) {
            Toast.makeText(getActivity(), R.string.image_s_upload_successful_, Toast.LENGTH_SHORT).show();
        } else {
            String message = getActivity().getString(R.string.rmaining_images_are_not_uploaded_error_s_during_upload_) + messages;
            DialogHelper.showErrorMessage(getActivity(), message);
        }

        // A slot stays filled only if some returned image with an error has its path, compared
        // ignoring case; for example, with an error only for photo2Path, slot 1 is cleared and
        // slot 2 is kept for another send.
        boolean successFirst = true;
        boolean successSecond = true;

        for (ClaimImage uploadedPhoto : uploadedPhotos) {
            if ((uploadedPhoto.getError() != null) && (uploadedPhoto.getError().length() > 0)) {
                if (uploadedPhoto.getPath().equalsIgnoreCase(photo1Path)) {
                    successFirst = false;
                } else if (uploadedPhoto.getPath().equalsIgnoreCase(photo2Path)) {
                    successSecond = false;
                }
            }
        }

        // A sent slot is cleared, its path too, so that the next send does not upload it again.
        if (successFirst) {
            deletePhoto(1);
        }
        if (successSecond) {
            deletePhoto(2);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        ((BaseActivity) getActivity()).trackScreen("Additional photo of an accident screen");
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        // The keys written here must match those read back in onCreate.
        state.putString("image1path", photo1Path);
        state.putString("image2path", photo2Path);
        state.putBoolean("canTakePhoto", canTakePhoto);
        state.putBoolean("checkedCanTakePhoto", checkedCanTakePhoto);
        state.putParcelable("selectedClaim", selectedClaim);
        state.putParcelableArrayList("claims", claims);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.claim_number_button:
                // pick a claim number
                if (claims == null || claims.size() == 0) {
                    ClaimStatusTask claimStatusTask = new ClaimStatusTask(getActivity(), this, -1);
                    claimStatusTask.execute();
                } else {
                    showClaimPicker();
                }
                break;
            case R.id.damage_photo_1:
                // trigger a photo
                if (selectedClaim != null) handlePhotoClick(photo1 == null, 1);
                break;
            case R.id.damage_photo_2:
                // Slot 2 follows the same rule as slot 1: nothing happens until a claim is chosen.
                if (selectedClaim != null) handlePhotoClick(photo2 == null, 2);
                break;
            case R.id.send_button:
                // send to server
                uploadPhotos();
                break;
            default:
                break;
        }
    }

    /**
     * Task that decodes the stored photo paths and shows the previews
     */
    private class LoadPhotosTask extends ProgressTask {

        public LoadPhotosTask(Context context) {
            super(context);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // A path that no longer decodes is blanked, so it is neither shown nor uploaded.
            if (photo1Path != null && photo1Path.length() > 0) {
                Bitmap bitmap = ImageUtils.decodeThumbnailPath(photo1Path);
                if (bitmap != null) {
                    photo1 = bitmap;
                } else {
                    photo1Path = "";
                }
            }

            if (photo2Path != null && photo2Path.length() > 0) {
                Bitmap bitmap = ImageUtils.decodeThumbnailPath(photo2Path);
                if (bitmap != null) {
                    photo2 = bitmap;
                } else {
                    photo2Path = "";
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // Previews are set only after the decoding step has finished; a null bitmap shows the
            // camera icon.
            setPhoto1Preview(photo1);
            setPhoto2Preview(photo2);
        }
    }
}
