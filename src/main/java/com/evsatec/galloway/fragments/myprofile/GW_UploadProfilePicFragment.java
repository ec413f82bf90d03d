/*
 * Points the base upload-profile-picture flow at content_view as the container for its selfie
 * fragment.
 */
package com.evsatec.galloway.fragments.myprofile;

import com.lannorix.jillianmichaels.fragments.myDayMyJourneyCardFragments.UploadProfilePicFragment;
import com.evsatec.galloway.R;

public class GW_UploadProfilePicFragment extends UploadProfilePicFragment {

    @Override
    protected int getSelfieFragmentContainerId() {
        return R.id.content_view;
    }
}
