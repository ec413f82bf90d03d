/*
 * Shows badges as achievement rows by reusing BadgesMyJourneyAdapter's binding while supplying its
 * own row layout, which adds an achievement name and a share button.
 */
package com.evsatec.galloway.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.lannorix.jillianmichaels.adapters.BadgesMyJourneyAdapter;
import com.lannorix.jillianmichaels.md_mj_bean.BadgeCellInfoBean;
import com.lannorix.jillianmichaels.ultralitefoot.BaseActivity;
import com.evsatec.galloway.R;

import java.util.List;

public class YourAchievementsAdapter extends BadgesMyJourneyAdapter {

    private final BaseActivity activity;

    public YourAchievementsAdapter(BaseActivity activity, List<BadgeCellInfoBean> updatedBadges) {
        super(updatedBadges);
        this.activity = activity;
    }

    @Override
    public void onBindViewHolder(@NonNull BadgeViewHolder holder, int position) {
        // Sets the name before delegating to the base binding; the check limits the cast to
        // holders of this subclass.
        if(holder instanceof YourAchievementsHolder)
            ((YourAchievementsHolder)holder).achievementName.setText(getItem(position).getName());

        super.onBindViewHolder(holder, position);
    }

    @NonNull
    @Override
    public YourAchievementsHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_your_achievements , parent, false);

        return new YourAchievementsHolder(view);
    }

    /**
     * Inner rather than static; passes the view to the base holder and adds the name and share
     * views from the achievement layout.
     */
    public class YourAchievementsHolder extends BadgeViewHolder {
        TextView achievementName;

        public YourAchievementsHolder(View view) {
            super(view);
            achievementName = view.findViewById(R.id.text_achievement);

            ImageView shareBtn = view.findViewById(R.id.share_btn);
            // The share button currently does nothing when clicked
            shareBtn.setOnClickListener(v -> {
            });
        }
    }
}
