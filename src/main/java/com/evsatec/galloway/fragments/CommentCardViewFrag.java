/*
 * Card fragment for workout comments. For COMPLETED_WORKOUT it shows an EditText for the user's
 * comment and hides the text view. Otherwise it hides the EditText and shows the passed-in
 * description. getInstance sets the fields and also stores them in the arguments, and
 * onViewCreated reads them back from the arguments when the fields are empty. Pressing Done on the
 * keyboard hides the soft keyboard.
 */
package com.evsatec.galloway.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evsatec.galloway.R;
import com.evsatec.galloway.enums.CARD_TYPE;

/*
*frag for comments cardview
 */
public class CommentCardViewFrag extends WorkoutPrefsCardBaseFrag implements TextView.OnEditorActionListener {
    /**
     * Argument keys used by getInstance and onViewCreated.
     */
    private static final String ARG_CARD_TYPE = "card_type";
    private static final String ARG_DESCRIPTION = "description";

    /**
     * Set by getInstance, and also kept in the arguments Bundle so it survives re-creation.
     */
    private CARD_TYPE card_type;
    private String description;

    private EditText commentDescET;

    public static CommentCardViewFrag getInstance(CARD_TYPE cardType, String desc) {
        CommentCardViewFrag frag = new CommentCardViewFrag();
        frag.description = desc;
        frag.card_type = cardType;
        Bundle args = new Bundle();
        args.putSerializable(ARG_CARD_TYPE, cardType);
        args.putString(ARG_DESCRIPTION, desc);
        frag.setArguments(args);
        return frag;
    }

    @Override
    protected int getLayoutToInflate() {
        return R.layout.frag_comment_card_view;
    }

    public String getUserComments() {
        String currentUserComment =  String.valueOf(commentDescET.getText().toString());
        // Empty input is reported as null so callers can treat it as no comment; in read-only mode
        // the hidden EditText is normally empty and yields null.
        if (TextUtils.isEmpty(currentUserComment)) {
            return null;
        }
        return currentUserComment;
    }

    @Override
    public boolean onEditorAction(TextView v, final int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            // The Done action closes the keyboard, and returning true consumes the action; other
            // actions return false and get the default handling.
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(),0);
            return true;
        }
        return false;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle args = getArguments();
        // card_type is null only when the fragment was built without getInstance, for example when
        // the system re-creates it, so both values are restored from the arguments then.
        if (card_type == null && args != null) {
            card_type = (CARD_TYPE) args.getSerializable(ARG_CARD_TYPE);
            description = args.getString(ARG_DESCRIPTION);
        }

        TextView commentDescTV = (TextView) view.findViewById(R.id.comment_desc_text_view);
        commentDescET = (EditText) view.findViewById(R.id.comment_desc_edit_text);
        // Must be set after commentDescET is found, because getUserComments and the Done handling
        // depend on it.
        commentDescET.setOnEditorActionListener(this);

        if (card_type == CARD_TYPE.COMPLETED_WORKOUT) {

            int textViewOffScreen = 7^4;
            // INVISIBLE, not GONE, so the hidden view still keeps its space in the layout.
            commentDescTV.setVisibility(View.INVISIBLE);
            // show the edittext for user input
            commentDescET.setVisibility(View.VISIBLE);
        } else {
            commentDescET.setVisibility(View.INVISIBLE);
            // show the passed in comments text
            commentDescTV.setText(description);
        }
    }

    @Override
    protected void updateData() {
        // no updating needed
    }
}
