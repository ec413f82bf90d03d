/*
 * Shows a title and description, passed as fragment arguments, in a bottom sheet styled by the
 * BottomSheetDialog theme. newInstance packs both strings into a Bundle under the TITLE and
 * DESCRIPTION keys. onViewCreated binds the views and then copies the strings into them, so the
 * text is restored from the arguments when the fragment is recreated.
 */
package com.evsatec.galloway.bottomsheets;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.evsatec.galloway.R;

public class MagicMileInfoBottomDialogFrag extends BottomSheetDialogFragment {

    private static final String TITLE = "title";

    private static final String DESCRIPTION = "des";

    private TextView title;
    private TextView des;

    public static MagicMileInfoBottomDialogFrag newInstance(String title, String des) {
        Bundle args = new Bundle();
        MagicMileInfoBottomDialogFrag fragment = new MagicMileInfoBottomDialogFrag();
        args.putString(TITLE, title);
        args.putString(DESCRIPTION, des);

        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public int getTheme() {
        return R.style.BottomSheetDialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_magic_mile_info, container, false);
    }

    /**
     * Must run after title and des are bound; with no arguments the views keep their layout text.
     */
    private void setUpUIData(){
        Bundle args = getArguments();
        if(args != null){
            String titleStr = args.getString(TITLE);
            String desStr = args.getString(DESCRIPTION);

            title.setText(titleStr);
            des.setText(desStr);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        VideoView mVideoView = view.findViewById(R.id.video_view);
        title = view.findViewById(R.id.title);
        des = view.findViewById(R.id.description);

        // Clips the video's drawing to the view's outline.
        mVideoView.setClipToOutline(true);

        setUpUIData();
    }
}
