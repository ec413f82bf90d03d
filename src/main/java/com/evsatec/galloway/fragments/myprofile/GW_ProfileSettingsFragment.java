/*
 * Adapts the shared profile settings screen: it swaps in this app's options menu, shows the stored
 * profile picture, forces the action bar color, and opens the shoe tracker and profile editor as
 * child fragments inside content_view. Both child transactions go on the back stack, so Back
 * returns to settings, and use commitAllowingStateLoss so they don't throw if the state was
 * already saved.
 */
package com.evsatec.galloway.fragments.myprofile;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;

import com.lannorix.jillianmichaels.customviews.CircularImageView;
import com.lannorix.jillianmichaels.engine.utils.UserPreferences;
import com.lannorix.jillianmichaels.fragments.ProfileSettingsFragment;
import com.lannorix.jillianmichaels.fragments.onBoardingFragments.AboutYouFragment;
import com.evsatec.galloway.R;
import com.evsatec.galloway.activities.ShoeTrackerFragment;
import com.evsatec.galloway.fragments.GW_AboutYouFrag;
import com.nostra13.universalimageloader.core.ImageLoader;

public class GW_ProfileSettingsFragment extends ProfileSettingsFragment {

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        // Clearing first drops items other menu contributors added, so the menu holds only
        // main_activity_menu.
        menu.clear();
        inflater.inflate(R.menu.main_activity_menu, menu);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //Shoe Tracker Text
        TextView shoeTrackerText = (TextView) view.findViewById(R.id.shoe_tracker);

        //Profile Pic
        CircularImageView profilePic = (CircularImageView) view.findViewById(R.id.user_profile_pic);

        //Set Up profile pic
        String profilePicPath = UserPreferences.getProfilePic();
        // The stored path may be empty or the literal text "null" when no picture is set; both
        // skip loading and leave the view's default image.
        if (!TextUtils.isEmpty(profilePicPath) && !profilePicPath.equalsIgnoreCase("null")) {
            // decodeFile returns null when the path is not a readable local image file; the same
            // string is then handed to the image loader, which can resolve URIs such as remote
            // URLs.
            Bitmap b = BitmapFactory.decodeFile(profilePicPath);
            if (b != null) {
                profilePic.setImageBitmap(b);
            } else {
                ImageLoader.getInstance().displayImage(profilePicPath, profilePic);
            }
        }

        shoeTrackerText.setOnClickListener((View clickedView) ->{
            getChildFragmentManager().beginTransaction().replace(R.id.content_view, new ShoeTrackerFragment(),
                    ShoeTrackerFragment.class.getSimpleName()).addToBackStack(ShoeTrackerFragment.class.getSimpleName()).commitAllowingStateLoss();
        });
    }

    @Override
    protected void setActionBarColor(ActionBar actionBar, int color) {
        // The color passed in is ignored; every call applies R.color.bg_color.
        super.setActionBarColor(actionBar, R.color.bg_color);
    }

    @Override
    protected void showProfile() {
        // The transaction tag is GW_AboutYouFrag's name but the back stack entry uses the base
        // AboutYouFragment's name, so code popping this entry by name must use the base class
        // name.
        getChildFragmentManager().beginTransaction().replace(R.id.content_view, new GW_AboutYouFrag(),
                GW_AboutYouFrag.class.getSimpleName()).addToBackStack(AboutYouFragment.class.getSimpleName()).commitAllowingStateLoss();
    }
}
