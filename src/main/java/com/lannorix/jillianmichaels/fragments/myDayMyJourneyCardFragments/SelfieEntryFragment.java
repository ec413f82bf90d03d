/*
 * Lets the user pick a photo from the gallery or take one with the camera, sends it through a crop
 * screen, and then uploads the cropped file by starting a background service. init runs from
 * onActivityCreated: it reads the profile-photo flag, picks the crop aspect ratio and shows a
 * two-choice dialog. onActivityResult turns each result into a path and passes it to the next
 * step. The camera's target file survives recreation through onSaveInstanceState, and the cropped
 * path is kept in a field so the upload response handler can apply it as the profile picture.
 */
package com.lannorix.jillianmichaels.fragments.myDayMyJourneyCardFragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.lannorix.jillianmichaels.engine.utils.UserPreferences;
import com.lannorix.jillianmichaels.fragments.CardBaseFragment;
import com.lannorix.jillianmichaels.fragments.MyDayMyJourneyParentFragment;
import com.lannorix.jillianmichaels.md_mj_bean.ActionableCellInfoBean;
import com.lannorix.jillianmichaels.md_mj_bean.CardInfoBean;
import com.lannorix.jillianmichaels.ultralitefoot.ImageProcessingActivity;
import com.lannorix.jillianmichaels.ultralitefoot.segmentAnalytics.SegmentAnalyticsTrack;
import com.lannorix.jillianmichaels.webapis.UltralitefootAPIService;
import com.lannorix.jillianmichaels.webapis.WebApiResponse;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SelfieEntryFragment extends CardBaseFragment {

    private static final String TAG = SelfieEntryFragment.class.getSimpleName();
    private ActionableCellInfoBean actionableCellInfoBean;
    /**
     * The file the camera writes into, created before the capture app is launched.
     * REQUEST_CODE_CAMERA results are read from this path, so it is saved and restored across
     * recreation.
     */
    private File photoFile;
    private ProgressDialog progressDialog;
    /**
     * Path returned by the crop screen; kept after the upload starts so SelfieEntryServerResponse
     * can store it and show it as the profile picture.
     */
    private String cropedImageFilePath;
    /**
     * These three request codes tell onActivityResult which step produced a result: gallery pick,
     * camera capture or crop.
     */
    protected final int REQUEST_CODE_GALLERY = 1;
    protected final int REQUEST_CODE_CAMERA = 2;
    public final int REQUEST_CODE_CROPED = 5055;
    /**
     * Crop ratio handed to the crop screen; init sets it to 2:2 for profile photos and 3:4
     * otherwise.
     */
    protected int aspectRatioX;
    protected int aspectRatioY;
    /**
     * Read from the arguments in init; stays false unless getInstance was given true.
     */
    private boolean isProfilePhoto;

    private static final String EXTRA_IS_PROFILE_PHOTO = "extra_is_profile_photo";

    private static final String STATE_PHOTO_FILE_PATH = "state_photo_file_path";


    /**
     * choose photo from gallary
     */
    private void choosePhotoFromGallary() {
        // The gallery returns a content URI rather than a file path; onActivityResult keeps it as
        // the URI's string form.
        Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(galleryIntent, REQUEST_CODE_GALLERY);
    }

    private File createImageFile() throws IOException {
        // Second-resolution prefix; createTempFile appends a random part, so two shots in the same
        // second still get distinct files in the app's external Pictures folder.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = timeStamp + "_";
        File storageDir = sActivity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        return File.createTempFile(imageFileName, ".jpg", storageDir);
    }

    public static SelfieEntryFragment getInstance(CardInfoBean cardInfoBean) {
        // Defaults to a progress photo rather than a profile photo.
        return getInstance(cardInfoBean, false);
    }

    public static SelfieEntryFragment getInstance(CardInfoBean cardInfoBean, boolean isProfilePhoto) {
        SelfieEntryFragment frag = new SelfieEntryFragment();
        frag.setCardInfo(cardInfoBean);

        // Arguments are attached only for profile photos; init treats missing arguments as false,
        // so both paths give the same flag.
        if (isProfilePhoto) {
            Bundle args = new Bundle();
            args.putBoolean(EXTRA_IS_PROFILE_PHOTO, isProfilePhoto);
            frag.setArguments(args);
        }

        return frag;
    }

    private void hitAPI(UltralitefootAPIService.WEB_SERVICE_TYPES web_service_type, OnServerResponseReceiver onServerResponseReceiver, String photoFilePath) {
        // An empty path means nothing to upload, so no spinner is shown and no service is started.
        if (!TextUtils.isEmpty(photoFilePath)) {
            showProgressSpinner();
            // The last flag is true only when the parent is not MyDayMyJourneyParentFragment, the
            // same test the response handler uses to choose between refreshing that parent and
            // updating the profile picture.
            Intent selfieUploadIntent = getIntentForService(web_service_type, onServerResponseReceiver, true, !(getParentFragment() instanceof MyDayMyJourneyParentFragment));
            selfieUploadIntent.putExtra("isProfilePic", isProfilePhoto);
            selfieUploadIntent.putExtra("photoFilePath", photoFilePath);
            if (sActivity != null) {
                sActivity.startService(selfieUploadIntent);
            }
        }
    }

    /**
     * Show Progress Spinner on the screen
     */
    private void showProgressSpinner() {
        // A new non-cancelable spinner is created for each upload and stays on screen until
        // SelfieEntryServerResponse dismisses it.
        progressDialog = new ProgressDialog(sActivity);
        progressDialog.setIndeterminate(true);

        String msg = "Uploading Photo...";

        progressDialog.setMessage(msg);

        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    private void startCropImageActivity(String imagePath) {
        // Passes the raw path or URI string with the profile flag and aspect ratio; the cropped
        // file path comes back under crop_image_extra to the REQUEST_CODE_CROPED branch.
        Intent cropImageIntent = new Intent(getContext(), ImageProcessingActivity.class);
        cropImageIntent.putExtra("image_extra", imagePath);
        cropImageIntent.putExtra("profile_status",isProfilePhoto);
        cropImageIntent.putExtra("extra_x_aspect_ratio", aspectRatioX);
        cropImageIntent.putExtra("extra_y_aspect_ratio", aspectRatioY);
        startActivityForResult(cropImageIntent, REQUEST_CODE_CROPED);
    }


    /**
     * Handles the upload reply without inspecting the request code or response. Inside the My
     * Day/My Journey parent it asks that parent to reload. Otherwise it finds
     * UploadProfilePicFragment among the parent's children, then saves and shows the cropped path.
     * The spinner is dismissed in both branches.
     */
    private class SelfieEntryServerResponse implements OnServerResponseReceiver {

        @Override
        public void onServerResponseReceived(int requestCode, WebApiResponse webApiResponse) {
            Fragment parentFragment = getParentFragment();
            if (parentFragment instanceof MyDayMyJourneyParentFragment) {
                MyDayMyJourneyParentFragment parent = (MyDayMyJourneyParentFragment) parentFragment;
                parent.refreshData();
            } else {
                UploadProfilePicFragment fragment =
                        (UploadProfilePicFragment) parentFragment.getChildFragmentManager().findFragmentByTag(UploadProfilePicFragment.class.getSimpleName());
                // Skips the update when the path is empty or is the text "null".
                if (null != fragment && !TextUtils.isEmpty(cropedImageFilePath) && !cropedImageFilePath.equalsIgnoreCase("null")) {
                    UserPreferences.setProfilePic(cropedImageFilePath);
                    fragment.setImageFromUri(cropedImageFilePath);
                }
            }

            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Runs from onActivityCreated after any saved camera file is restored, and sets the flag and
     * ratio before the chooser appears so both are ready when results arrive.
     */
    protected void init() {
        Bundle args = getArguments();
        if (args != null) {
            isProfilePhoto = args.getBoolean(EXTRA_IS_PROFILE_PHOTO, false);
        }

        if (isProfilePhoto) {
            aspectRatioX = 2;
            aspectRatioY = 2;
        } else {
            aspectRatioX = 3;
            aspectRatioY = 4;
        }

        if (cardInfoBean != null) {
            if (cardInfoBean instanceof ActionableCellInfoBean) {
                actionableCellInfoBean = (ActionableCellInfoBean) cardInfoBean;
            }
        }
        // Because init runs on every onActivityCreated, this chooser also appears again after the
        // activity is recreated.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Select Action");
        String[] actionItems = {"Select photo from gallery", "Capture photo from camera"};
        builder.setItems(actionItems, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The index follows the order of actionItems: 0 is gallery, 1 is camera.
                switch (which) {
                    case 0:
                        choosePhotoFromGallary();
                        break;
                    case 1:
                        takePhotoFromCamera();
                        break;
                }


            }
        });
        builder.show();
    }


    /**
     * Does nothing when no camera app can handle the capture or the file can't be created, so the
     * chooser closes without a result.
     */
    protected void takePhotoFromCamera() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // Ensure that there's a camera activity to handle the intent
        if (sActivity != null && takePictureIntent.resolveActivity(sActivity.getPackageManager()) != null) {
            // Create the File where the photo should go
            photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                // Error occurred while creating the File
                ex.printStackTrace();
            }
            if (photoFile != null) {
                // FileProvider wraps the file in a content URI so the camera app can write into
                // the app's own folder; the authority string must match a provider declared in the
                // manifest.
                Uri photoURI = FileProvider.getUriForFile(sActivity,
                        "com.evsatec.galloway",
                        photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);

                // Asks for the front camera for profile selfies; camera apps are free to ignore
                // this extra.
                if( isProfilePhoto ){
                    takePictureIntent.putExtra("android.intent.extras.CAMERA_FACING", Camera.CameraInfo.CAMERA_FACING_FRONT);
                }
                startActivityForResult(takePictureIntent, REQUEST_CODE_CAMERA);
            }
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Restores the camera target first, so a capture result delivered after recreation still
        // finds its file.
        if (savedInstanceState != null) {
            String savedPhotoPath = savedInstanceState.getString(STATE_PHOTO_FILE_PATH);
            if (savedPhotoPath != null) {
                photoFile = new File(savedPhotoPath);
            }
        }

        init();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (photoFile != null) {
            outState.putString(STATE_PHOTO_FILE_PATH, photoFile.getAbsolutePath());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Gallery and camera results set imagePath for cropping, while a crop result goes straight
        // to upload.
        if (resultCode == Activity.RESULT_OK) {
            String imagePath = null;
            switch (requestCode) {

                case REQUEST_CODE_GALLERY:
                    if (null != data) {
                        Uri selectedImageUri = data.getData();
                        if (null != selectedImageUri) {
                            imagePath = selectedImageUri.toString();
                        }
                    }
                    break;
                case REQUEST_CODE_CAMERA:

                    if (null != photoFile) {
                        imagePath = photoFile.getAbsolutePath();
                    }

                    break;
                case REQUEST_CODE_CROPED:
                    // Kept in the field as well as passed on, because the response handler reads
                    // it later.
                    cropedImageFilePath = data.getStringExtra("crop_image_extra");
                    postCropProcessing(cropedImageFilePath);
                    break;
            }

            // The crop branch leaves imagePath null, so a finished crop never starts cropping
            // again.
            if (!TextUtils.isEmpty(imagePath)) {
                startCropImageActivity(imagePath);
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            // Called for a cancelled gallery pick, camera capture or crop alike.
            onCameraCanceled();
        }

    }

    /**
     * Empty hook that subclasses can override to react to any cancelled step.
     */
    protected void onCameraCanceled(){

    }

    /**
     * Subclasses may override this to handle the cropped file differently; here a non-empty path
     * logs an analytics event and then starts the upload.
     */
    protected void postCropProcessing(String cropedImageFilePath) {
        if (!TextUtils.isEmpty(cropedImageFilePath)) {
            SegmentAnalyticsTrack.OtherEvents.progressPictureTaken();
            hitAPI(UltralitefootAPIService.WEB_SERVICE_TYPES.WS_USER_PHOTO_UPLOAD, new SelfieEntryServerResponse(), cropedImageFilePath);
        }
    }

}
