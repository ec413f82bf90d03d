/*
 * Shows a profile picture and the user's name on a card, and lets the user change the picture. A
 * caller builds the fragment through getInstance with an image location. onViewCreated then either
 * loads that location from the web through ImageLoader or decodes it as a local file, and fills in
 * the name from UserPreferences. The edit button swaps a SelfieEntryFragment into the parent
 * fragment's container. Gallery and camera results come back through onActivityResult and replace
 * the shown bitmap.
 */
package com.lannorix.jillianmichaels.fragments.myDayMyJourneyCardFragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lannorix.jillianmichaels.customviews.CircularImageView;
import com.lannorix.jillianmichaels.engine.utils.UserPreferences;
import com.lannorix.jillianmichaels.fragments.CardBaseFragment;
import com.evsatec.galloway.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;

public class UploadProfilePicFragment extends CardBaseFragment {

    /**
     * Argument key for the picture location; onViewCreated loads values starting with "http" as
     * URLs and treats anything else as a file path.
     */
    protected static final String EXTRA_PROFILE_PIC_URL = "profile_pic_url";
    private View userProfilePicEdit;
    private CircularImageView userProfilePhoto;
    private TextView userNameTextView;


    /**
     * Request codes that onActivityResult uses to tell a gallery pick from a camera capture.
     */
    private final int REQUEST_CODE_GALLERY = 0x1;
    private final int REQUEST_CODE_CAMERA = 0x2;

    /**
     * Asks any app that can return image content; the picked image arrives in onActivityResult
     * under REQUEST_CODE_GALLERY.
     */
    private void choosePhotoFromGallary() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        startActivityForResult(intent, REQUEST_CODE_GALLERY);
    }

    /**
     * Instantiates childClass reflectively so subclasses can share this factory; childClass needs
     * an accessible no-argument constructor and must be this class or a subclass. If instantiation
     * fails, the stack trace is printed and null is returned, so callers must handle a null
     * fragment.
     */
    public static UploadProfilePicFragment getInstance(String url, Class childClass) {
        UploadProfilePicFragment fragment = null;
        try {
            fragment = (UploadProfilePicFragment) childClass.newInstance();
            Bundle args = new Bundle();
            args.putString(EXTRA_PROFILE_PIC_URL, url);
            fragment.setArguments(args);
        } catch (IllegalAccessException | java.lang.InstantiationException e) {
            e.printStackTrace();
        }
        return fragment;
    }

    private void setImage(Bitmap bitmap) {
        userProfilePhoto.setImageBitmap(bitmap);
    }

    private void setImage(String url) {
        // The literal text "null", in any case, is treated like an empty URL, so a serialized null
        // value shows the add-photo placeholder instead of attempting a load.
        if (!TextUtils.isEmpty(url) && !url.equalsIgnoreCase("null")) {
            ImageLoader imageLoader = ImageLoader.getInstance();
            imageLoader.displayImage(url, userProfilePhoto);
        } else {
            userProfilePhoto.setImageResource(R.drawable.add_profile_photo);
        }
    }

    /**
     * Dialog item 0 opens the gallery and item 1 opens the camera; any other index is ignored.
     */
    private void showCameraGalleryOption() {
        String[] items = {"Select photo from gallery", "Capture photo from camera"};

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Select Action");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int item) {
                switch (item) {
                    case 0:
                        choosePhotoFromGallary();
                        break;

                    case 1:
                        takePhotoFromCamera();
                        break;

                    default:
                        break;
                }
            }
        });
        builder.show();
    }

    private void takePhotoFromCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(intent, REQUEST_CODE_CAMERA);

    }

    /**
     * Subclasses can override this to place the selfie screen in a different container of the
     * parent fragment.
     */
    protected int getSelfieFragmentContainerId() {
        return R.id.container;
    }

    protected TextView getUserNameTextView() {
        return userNameTextView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or capture leaves the current picture untouched.
        if (resultCode == Activity.RESULT_CANCELED) {
            return;
        }
        if (requestCode == REQUEST_CODE_GALLERY) {
            if (data != null) {
                try {
                    // Decodes the full image behind the returned content URI; a read failure is
                    // only logged, and the picture stays as it was.
                    Bitmap selectedBitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), data.getData());
                    setImage(selectedBitmap);

                } catch (IOException e) {
                    e.printStackTrace();

                }
            }

        } else if (requestCode == REQUEST_CODE_CAMERA) {
            if (data != null) {
                // When no output location is given, the camera intent returns a small bitmap in
                // the "data" extra, and that bitmap is shown directly.
                Bitmap bitmap = (Bitmap) data.getExtras().get("data");
                setImage(bitmap);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_upload_profile_pic, container, false);
    }

    protected void onProfilePicEditClicked() {
        // Goes through the parent fragment's child manager, so this card must be nested inside
        // another fragment; the selfie screen replaces whatever sits in
        // getSelfieFragmentContainerId().
        SelfieEntryFragment fragment = SelfieEntryFragment.getInstance(null, true);
        getParentFragment().getChildFragmentManager().beginTransaction()
                .replace(getSelfieFragmentContainerId(), fragment, SelfieEntryFragment.class.getSimpleName()).commit();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        userProfilePicEdit = view.findViewById(R.id.edit_user_profile_pic_btn);
        userProfilePhoto = view.findViewById(R.id.user_profile_pic);
        userNameTextView = view.findViewById(R.id.txt_user_name);

        Bundle args = getArguments();
        if (args != null) {
            String profilePicUrl = args.getString(EXTRA_PROFILE_PIC_URL);
            if(!TextUtils.isEmpty(profilePicUrl)) {
                // A value beginning with "http" goes to ImageLoader; any other non-empty value,
                // such as a local path, is decoded from disk.
                if(profilePicUrl.startsWith("http")) {
                    setImage(profilePicUrl);
                } else {
                    setImageFromUri(profilePicUrl);
                }
            }

            // The name is only read when arguments exist, so a fragment created without arguments
            // fills in neither picture nor name here.
            String userName = UserPreferences.getCompleteName();

            if(shouldShowUserName(userName)){
                userNameTextView.setText(userName);
                userNameTextView.setTextColor(getResources().getColor(R.color.colorAccent));
            }
        }

        userProfilePicEdit.setOnClickListener(v -> {
            onProfilePicEditClicked();
        });
    }

    protected void setImageFromUri(String path) {
        if(!TextUtils.isEmpty(path) && !path.equalsIgnoreCase("null")) {
            // decodeFile returns null for a missing or unreadable file, and in that case the
            // current image is kept.
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            if(bitmap != null) {
                setImage(bitmap);
            }
        }
    }

    /**
     * Overridable check; the default rejects empty names and the text "null" in any case.
     */
    protected boolean shouldShowUserName(String userName){
        return !TextUtils.isEmpty(userName) && !userName.equalsIgnoreCase("null");
    }
}
