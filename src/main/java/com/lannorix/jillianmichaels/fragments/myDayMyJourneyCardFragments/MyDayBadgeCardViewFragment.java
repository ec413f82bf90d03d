/*
 * Renders a badge card and shows its badge dialog. onCreateView inflates the shared data-entry
 * card layout and enlarges the icon. The base class then calls init, which acts only when the card
 * info is a BadgeCellInfoBean: it loads the icon, fills the title, the badge text and the
 * subtitle, and opens the dialog at once if the badge has no recorded opens. Each tap on the card
 * opens the dialog again. Each dialog shown adds to the open count through the base class.
 * Protected getters let subclasses change the name, description, icon size, subtitle visibility
 * and title colour.
 */
package com.lannorix.jillianmichaels.fragments.myDayMyJourneyCardFragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.lannorix.jillianmichaels.md_mj_bean.BadgeCellInfoBean;
import com.lannorix.jillianmichaels.md_mj_bean.CardInfoBean;
import com.lannorix.jillianmichaels.md_mj_bean.InteractionBean;
import com.fueled.snippety.R;
import com.nostra13.universalimageloader.core.ImageLoader;

public class MyDayBadgeCardViewFragment extends MyDayCardBaseFragment {
    private BadgeCellInfoBean badgeCellInfoBean;

    public MyDayBadgeCardViewFragment() { }

    /**
     * Attaches the card info before the fragment is added, because init reads cardInfoBean.
     */
    public static MyDayBadgeCardViewFragment getInstance(CardInfoBean cardInfoBean){
        MyDayBadgeCardViewFragment instance = new MyDayBadgeCardViewFragment();
        instance.setCardInfo(cardInfoBean);
        return instance;
    }

    @Override
    protected void init(@Nullable Bundle savedInstanceStateBundle) {
        View rootView = getView();
        CardView cardView = rootView.findViewById(com.evsatec.galloway.R.id.data_entry_card);
        ImageView cardIcon = rootView.findViewById(com.evsatec.galloway.R.id.data_entry_card_icon);
        TextView cardName = rootView.findViewById(com.evsatec.galloway.R.id.data_entry_card_title);
        TextView cardDescription = rootView.findViewById(com.evsatec.galloway.R.id.data_entry_card_sub_title);
        TextView badgeDescription = rootView.findViewById(com.evsatec.galloway.R.id.badge_description_text);
        cardView.setOnClickListener(getCardOnClickListener());
        if(cardInfoBean instanceof BadgeCellInfoBean){
            badgeCellInfoBean = (BadgeCellInfoBean) cardInfoBean;
            // Must follow the assignment above, since loadCardIcon reads the badge bean's image
            // reference. It also replaces the sdp sizes set in onCreateView with the pixel values
            // from getHeightParam and getWidthParam.
            loadCardIcon(cardIcon);
            if(cardName != null){
                cardName.setText(getName(badgeCellInfoBean));
                cardName.setTextColor(getResources().getColor(getTitleTextColor()));
            }
            if(badgeDescription !=null){
                badgeDescription.setVisibility(View.VISIBLE);
                badgeDescription.setText(getDescription(badgeCellInfoBean));
            }
            if(cardDescription != null){
                // The subtitle is the two string parts joined by one space.
                cardDescription.setText(getString(com.evsatec.galloway.R.string.badge_card_sub_title_text_part_1) +" "+
                        getString(com.evsatec.galloway.R.string.badge_card_sub_title_text_part_2));
                cardDescription.setVisibility(getVisibility());
            }
            // Auto-opens only while the badge is unopened. openBadgeDialog then raises the open
            // count, so a later init on the same bean skips this step when the base class tracks
            // that same interaction bean.
            if(shouldOpenBadgeDialog()){
                openBadgeDialog();
            }
        }
    }

    /**
     * Left empty, so a completed badge card shows no tick.
     */
    @Override
    protected void markTick() {

    }

    protected String getName(BadgeCellInfoBean badgeCellInfoBean){
        return badgeCellInfoBean.getRoutineName();
    }

    protected String getDescription(BadgeCellInfoBean badgeCellInfoBean){
        return badgeCellInfoBean.getShortName();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(com.evsatec.galloway.R.layout.fragment_data_entry_card_view, container,false);
        ImageView cardIcon = view.findViewById(com.evsatec.galloway.R.id.data_entry_card_icon);
        ViewGroup.LayoutParams cardIconLayoutParams = cardIcon.getLayoutParams();
        cardIconLayoutParams.height = getResources().getDimensionPixelSize(com.intuit.sdp.R.dimen._100sdp);
        cardIconLayoutParams.width = getResources().getDimensionPixelSize(com.intuit.sdp.R.dimen._95sdp);
        cardIcon.requestLayout();
        return view;
    }

    /**
     * Raw pixel values with no density scaling, read by loadCardIcon. Subclasses can override this
     * to resize the icon.
     */
    protected int getHeightParam(){
        return 300;
    }

    protected int getWidthParam(){
        return 300;
    }

    /**
     * Universal Image Loader fetches the image asynchronously. The size set below takes effect
     * first.
     */
    private void loadCardIcon(ImageView imageView){
        ImageLoader.getInstance().displayImage(badgeCellInfoBean.getImgRef(),imageView);
        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        layoutParams.height = getHeightParam();
        layoutParams.width = getWidthParam();
        imageView.setLayoutParams(layoutParams);
    }

    private View.OnClickListener getCardOnClickListener(){
        return view -> openBadgeDialog();
    }

    /**
     * Does nothing when sActivity is null. Otherwise each call, including each tap, records one
     * open and shows a new dialog tagged with the dialog class's simple name.
     */
    private void openBadgeDialog(){
        if(sActivity != null) {
            incrementNoOfOpens();
            BadgeDialogFragment badgeDialogFragment = BadgeDialogFragment.getInstance(badgeCellInfoBean);
            badgeDialogFragment.show(sActivity.getSupportFragmentManager(), BadgeDialogFragment.class.getSimpleName());
        }
    }

    /**
     * Returns false when there is no badge bean. A zero or negative open count counts as unopened.
     */
    private boolean shouldOpenBadgeDialog(){
        if(badgeCellInfoBean != null) {
            InteractionBean badgeInteractionBean = badgeCellInfoBean.getInteractionBean();
            return badgeInteractionBean == null || badgeInteractionBean.getNumOpens() <= 0;
        }
        return false;
    }

    protected int getVisibility(){
        return View.VISIBLE;
    }

    @ColorRes
    protected int getTitleTextColor(){
        return R.color.colorAccent;
    }
}
