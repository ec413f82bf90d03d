/*
 * Fragment that inflates an empty-state layout, fills in an optional description and, on resume,
 * sets the toolbar title when the host is a GenericParentActivity. Both strings come only from
 * newInstance and are not stored in the arguments, so a fragment the system re-creates has neither
 * set.
 */
package com.evsatec.galloway.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.lannorix.jillianmichaels.ultralitefoot.GenericParentActivity;
import com.evsatec.galloway.R;

public class EmptyStateFrag extends Fragment {

    private String description;
    private String toolbarTitle;

    /**
     * Values are kept only in fields; with no arguments Bundle, they are null after re-creation,
     * and both the title and the description steps then do nothing.
     */
    public static EmptyStateFrag newInstance(String title, String desc) {
        EmptyStateFrag frag = new EmptyStateFrag();
        frag.description = desc;
        frag.toolbarTitle = title;
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_empty_state, container, false);
    }

    @Override
    public void onResume() {
        // Runs on each resume, so the title is set again whenever the user returns to this screen.
        super.onResume();
        // sets toolbar title
        if(!TextUtils.isEmpty(this.toolbarTitle) && this.getActivity() instanceof GenericParentActivity) {
            ((GenericParentActivity)this.getActivity()).setToolBarTitle(toolbarTitle);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // description is added here on creation
        TextView tv = (TextView) view.findViewById(R.id.desc);
        // When no description is given, the text from the layout stays as it is.
        if(!TextUtils.isEmpty(description)) {
            tv.setText(description);
        }
    }
}
