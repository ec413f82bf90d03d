/*
 * Preview page for a workout template that stacks a fixed set of preference cards in its container
 * and lets the pager refresh them. The factory stores the routine, template and position. onAttach
 * keeps the host as a preview activity, and onViewCreated wires the start button and sets the
 * action bar title from the template. Each onResume builds the card list once and adds every card
 * that is not yet attached, tagged with its class simple name. updateAllCardsData and
 * updatePaceCardData pass refresh requests on to the cards; the routine pager calls the first one
 * when a page is selected.
 */
package com.evsatec.galloway.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.lannorix.jillianmichaels.engine.utils.UtilityMethods;
import com.lannorix.jillianmichaels.fragments.TemplateInfoFragment;
import com.lannorix.jillianmichaels.model.Routine;
import com.lannorix.jillianmichaels.model.WorkoutTemplate;
import com.lannorix.jillianmichaels.ultralitefoot.WorkoutPreviewableBaseActivity;
import com.evsatec.galloway.R;

import java.util.ArrayList;
import java.util.List;

public class GW_TemplateInfoFragment extends TemplateInfoFragment
{
    private View.OnClickListener startButtonClickListener;
    protected List<WorkoutPrefsCardBaseFrag> fragList;
    protected WorkoutPreviewableBaseActivity activity;

    public static GW_TemplateInfoFragment getInstance(Routine routine, WorkoutTemplate template , int position)
    {
        GW_TemplateInfoFragment frag = new GW_TemplateInfoFragment();
        frag.setWorkoutActivityArrayList(template);
        frag.setPosition(position);
        frag.setRoutine(routine);
        return frag;
    }

    @Override
    public void onAttach(@NonNull Context context)
    {
        super.onAttach(context);
        // A host that is not a WorkoutPreviewableBaseActivity fails here with ClassCastException.
        // onViewCreated depends on this field being set.
        activity= (WorkoutPreviewableBaseActivity) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater , @Nullable ViewGroup container , @Nullable Bundle savedInstanceState)
    {
        View view = inflater.inflate(getLayoutToInflate() , container , false);
        return view;
    }

    protected int getLayoutToInflate()
    {
        return R.layout.fragment_gw_template_info;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        initView();
    }

    @Override
    public void onViewCreated(@NonNull View view , @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view , savedInstanceState);

        TextView startButton = view.findViewById(R.id.start_workout_button);
        // The listener must be set through setStartButtonClickListener before the view is created.
        // One set afterwards is stored but never applied to the button.
        if(startButtonClickListener != null)
            startButton.setOnClickListener(startButtonClickListener);

        WorkoutTemplate workoutTemplate = getWorkoutTemplate();
        if(workoutTemplate != null)
            activity.initActionBarForWorkoutPreview(UtilityMethods.getWeekDayTitleForTemplate(workoutTemplate));
    }

    private void initView() 
    {
        // Runs on every resume. The list is built only once and attached cards are skipped, so
        // repeated resumes add no duplicates.
        addFragsForCategory();
        inflateAllFrags();
    }

    public void setStartButtonClickListener(View.OnClickListener startButtonClickListener)
    {
        this.startButtonClickListener = startButtonClickListener;
    }

    protected void addFragsForCategory()
    {
        // Cards are added to the container in this list order. getWorkoutTemplate() must not be
        // null here, because its desc field is read.
        if(fragList == null)
        {
            fragList = new ArrayList<>();
            fragList.add(TemplatePaceInfoCardFrag.newInstance(getWorkoutTemplate()));
            fragList.add(new SummaryCardViewFrag(getWorkoutTemplate().desc));
            fragList.add(new PaceCardFrag());
            fragList.add(new RunWalkRatioCardFrag());
            fragList.add(new GW_ModeCardFrag());
        }
    }

    private void inflateAllFrags()
    {
        if(fragList != null)
        {
            for(Fragment frag : fragList)
            {
                // isAdded() stops child transactions from being committed while this fragment is
                // detached, and a card that is already attached is left alone.
                if(isAdded() && !frag.isAdded())
                {
                    // A card restored after recreation lost the values its factory set, so it is
                    // removed and the new card takes its place.
                    Fragment restored = getChildFragmentManager().findFragmentByTag(frag.getClass().getSimpleName());
                    if(restored != null)
                        getChildFragmentManager().beginTransaction().remove(restored).commit();
                    // The class simple name serves as the tag, so at most one card of each class
                    // is tracked. The restored lookup above relies on this tag.
                    getChildFragmentManager().beginTransaction().add(R.id.container , frag , frag.getClass().getSimpleName()).commit();
                }
            }
        }
    }

    public final void updateAllCardsData()
    {
        // Requires fragList to exist; it is first built by addFragsForCategory during onResume.
        // Cards are updated in list order.
        for(WorkoutPrefsCardBaseFrag frag : fragList)
            frag.updateData();
    }

    public final void updatePaceCardData()
    {
        for(WorkoutPrefsCardBaseFrag frag : fragList)
            if(frag instanceof PaceCardFrag)
                frag.updateData();
    }
}
