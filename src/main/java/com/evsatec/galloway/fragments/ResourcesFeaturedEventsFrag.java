package com.evsatec.galloway.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evsatec.galloway.R;
import com.evsatec.galloway.activities.GW_MainActivity;
import com.evsatec.galloway.adapters.ResourcesFeaturedEventsAdapter;
import com.evsatec.galloway.beans.FeaturedEventsBean;

/**
 * Lists the children of one featured-events entry (the root of the resources index, or an entry
 * with more children) under the entry's title.
 */
public class ResourcesFeaturedEventsFrag extends Fragment {

    /**
     * Kept in a field, like the other list screens; a recreated fragment shows an empty list.
     */
    private FeaturedEventsBean featuredEventsBean;
    private GW_MainActivity activity;

    public static Fragment getInstance(FeaturedEventsBean featuredEventsBean) {
        ResourcesFeaturedEventsFrag frag = new ResourcesFeaturedEventsFrag();
        frag.featuredEventsBean = featuredEventsBean;
        return frag;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The adapter opens links and child entries through GW_MainActivity.
        activity = (GW_MainActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_base_expandable_cardview, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView recyclerView = view.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(new ResourcesFeaturedEventsAdapter(featuredEventsBean != null ? featuredEventsBean.getChildren() : null, activity));
    }

    @Override
    public void onResume() {
        super.onResume();
        if (featuredEventsBean != null && !TextUtils.isEmpty(featuredEventsBean.getTitle())) {
            activity.setToolBarTitle(featuredEventsBean.getTitle());
        }
    }
}
