/*
 * Profile header card that extends the upload-profile-pic card with its own layout. For guests it
 * answers the base class's show-name check with false, and it sends the edit action to the main
 * activity's profile settings. It shows the email as a subtitle for signed-in users who have one.
 * For guests the name view is moved to a vertical bias of 0.5, centring it within its constraints,
 * and the subtitle is left as the layout sets it.
 */
package com.evsatec.galloway.fragments.myJourney;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.lannorix.jillianmichaels.engine.utils.UserPreferences;
import com.lannorix.jillianmichaels.fragments.myDayMyJourneyCardFragments.UploadProfilePicFragment;
import com.evsatec.galloway.R;
import com.evsatec.galloway.activities.GW_MainActivity;

public class GW_MyJourneyUserInfo extends UploadProfilePicFragment {
    @Override
    protected boolean shouldShowUserName(String fullname) {
        return !UserPreferences.isGuestUser();
    }

    @Override
    protected void onProfilePicEditClicked() {
        // Any other host activity makes the edit action do nothing.
        if(sActivity instanceof GW_MainActivity){
            ((GW_MainActivity) sActivity).openUserProfileSettings();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_my_user_info, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView subtitle = view.findViewById(R.id.subtitle);
        String email = UserPreferences.getEmail();
        if (UserPreferences.isGuestUser()) {
            ConstraintLayout.LayoutParams userNameTextViewLayoutParams = (ConstraintLayout.LayoutParams) getUserNameTextView().getLayoutParams();
            userNameTextViewLayoutParams.verticalBias = 0.5f;
            getUserNameTextView().setLayoutParams(userNameTextViewLayoutParams);
        } else if (!UserPreferences.isGuestUser() && !TextUtils.isEmpty(email)) {
            subtitle.setText(email);
        }
        // The settings button reuses the edit handler, so both lead to the profile settings
        // screen.
        view.findViewById(R.id.settings).setOnClickListener(view1 -> onProfilePicEditClicked());
    }
}
