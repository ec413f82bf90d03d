package com.evsatec.galloway.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.evsatec.galloway.R;
import com.evsatec.galloway.enums.CARD_TYPE;

public class WorkoutRatingFrag extends Fragment {


    /**
     * This rating is used when none is supplied, and it is what getUserRating returns when no mood
     * is checked.
     */
    private static final int DEFAULT_WORKOUT_RATING = 5;

    /**
     * The rating and card type are fixed at construction and are not written to saved state.
     */
    private final int userRating;

    private final CARD_TYPE fragType;

    /**
     * This tracks the enlarged button so that only one mood is shown scaled at a time.
     */
    private RadioButton lastCheckedBtn;

    private RadioGroup emojiMoodGroup;


    /**
     * Mood radio button ids ordered from worst to best, where index 0 is terrible and 4 is great;
     * a rating equals its index plus 1
     */
    private final int reversedRadioBtnIds []= {R.id.terrible_mood, R.id.bad_mood, R.id.okay_mood, R.id.good_mood, R.id.great_mood};





    //region Miscellaneous methods
    //**************************
    //MARK:- Miscellaneous methods
    //**************************



    private void resetScalingForLastCheckedRadioBtn()
    {
        // This is null when no rating was preselected and nothing has been tapped yet.
        if(null!=lastCheckedBtn)
        {
            lastCheckedBtn.setScaleX(1);
            lastCheckedBtn.setScaleY(1);
        }
    }


    private void scaleSelectedMood(RadioButton moodBtn)
    {

        // The button is enlarged to 1.3x. resetScalingForLastCheckedRadioBtn brings it back to 1.
        moodBtn.setScaleY(1.3f);
        moodBtn.setScaleX(1.3f);
    }


    private void setUpCardUIForFragType()
    {
        // A rating of 0 or below checks nothing, and any rating above 5 falls outside the array.
        // For example, a rating of 3 gives index 2, which is okay_mood.
        if(userRating>0)
        {
            //rating has values from 1-5 whereas the array is indexed 0-4, so need to minus 1 from `userRating`
            int resId = reversedRadioBtnIds[userRating -1];

            // requireView means this may only run after the view is created, which is why it is
            // called from onViewCreated.
            RadioButton moodBtn = requireView().findViewById(resId);
            moodBtn.setChecked(true);

            //scaling to clearly indicate the selected mood
            scaleSelectedMood(moodBtn);
            lastCheckedBtn = moodBtn;
        }


        // Only completed-workout cards accept input. Other card types disable each button.
        if(fragType==CARD_TYPE.COMPLETED_WORKOUT)
        {
            emojiMoodGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {

                    RadioButton moodSelected = group.findViewById(checkedId);

                    //scaling the selected mood and restoring the previously checked one
                    scaleSelectedMood(moodSelected);
                    // The previous button must be reset before lastCheckedBtn is overwritten,
                    // because the reset reads the old reference.
                    resetScalingForLastCheckedRadioBtn();
                    lastCheckedBtn = moodSelected;
                }
            });

            emojiMoodGroup.setEnabled(true);

        }
        else
        {
           for (int i=0; i<emojiMoodGroup.getChildCount(); i++)
           {
               View view = emojiMoodGroup.getChildAt(i);
               // Each button is disabled on its own, because disabling a ViewGroup does not
               // disable its children.
               view.setEnabled(false);
           }
        }


    }

    //endregion


    //region Public methods
    //**************************
    //MARK:- Public methods
    //**************************




    public int getUserRating()
    {


        // The rating is the matching index plus 1, so good_mood at index 3 gives 4. This needs the
        // view, because emojiMoodGroup is assigned in onViewCreated.
        for (int i=0; i<reversedRadioBtnIds.length; i++)
        {
            if(emojiMoodGroup.getCheckedRadioButtonId()==reversedRadioBtnIds[i])
                return (i+1);
        }



        return DEFAULT_WORKOUT_RATING;
    }

    //endregion


    //region Overridden  methods
    //**************************
    //MARK:- Overridden  methods
    //**************************




    public WorkoutRatingFrag()
    {
        this(null);
    }


    /**
     * This constructor initializes all properties of this class and then renders them in onViewCreated method in UI
     * @param userRating: it is the rating given by user on 1-5 basis
     * @param cardType: it is the type of card concerned with this fragment
     */
    public WorkoutRatingFrag(int userRating, CARD_TYPE cardType)
    {
        this.userRating = userRating;
        this.fragType = cardType;
    }


    public WorkoutRatingFrag(CARD_TYPE cardType)
    {
        // With the default rating of 5, great_mood starts checked.
        this(DEFAULT_WORKOUT_RATING, cardType);
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_workout_rating, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        emojiMoodGroup = view.findViewById(R.id.mood_selector);
        setUpCardUIForFragType();
    }



    //endregion








}
