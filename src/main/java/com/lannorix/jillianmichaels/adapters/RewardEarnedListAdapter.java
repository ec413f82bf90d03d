package com.lannorix.jillianmichaels.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.lannorix.jillianmichaels.fragments.RewardDetailBottomDialogFragment;
import com.lannorix.jillianmichaels.md_mj_bean.RewardInfoBean;
import com.lannorix.jillianmichaels.ultralitefoot.GenericParentActivity;
import com.lannorix.jillianmichaels.ultralitefoot.segmentAnalytics.SegmentAnalyticsTrack;
import com.evsatec.galloway.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.List;

public class RewardEarnedListAdapter extends RecyclerView.Adapter<RewardEarnedListAdapter.EarnedRewardDetailListViewViewHolder> {
    private final Context context;

    private final List<RewardInfoBean> rewardInfoBeanList;

    public RewardEarnedListAdapter(Context context, List<RewardInfoBean> rewardInfoBeanList) {
        this.rewardInfoBeanList = rewardInfoBeanList;

        this.context = context;
    }

    private String getFormattedCouponCode(String couponCode){
        if(couponCode.contains("https://")){
            String[] split = couponCode.split("https://");
            return split[1];
        }else {
            return couponCode;
        }
    }
    /**
     * A null list yields null, so binding skips the row and the click handler does nothing.
     */
    private RewardInfoBean getItem(int position) {
        return rewardInfoBeanList != null ? rewardInfoBeanList.get(position) : null;
    }

    /**
     * Fills the invite-accepted string resource with the date, then colors from the date's first
     * position in that text to the end, so label text before the date keeps the view's own color.
     * If the resource yields a label followed by the date, only the date and anything after it
     * turn black.
     */
    private SpannableString getStyledDate(RewardInfoBean item) {
        String date = context.getString(R.string.reward_detail_list_view_invite_accepted_on, item.getInviteAcceptedDate());
        SpannableString style = new SpannableString(date);
        style.setSpan(new ForegroundColorSpan(Color.BLACK),
                date.indexOf(item.getInviteAcceptedDate()),
                date.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return style;
    }

    @Override
    public int getItemCount() {
        return rewardInfoBeanList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull EarnedRewardDetailListViewViewHolder holder, int position) {
        RewardInfoBean item = getItem(position);
        if (item != null) {
            holder.couponCode.setText(getFormattedCouponCode(item.getCouponCode()));
            holder.inviteAcceptedDate.setText(getStyledDate(item));
            // showImageOnLoading(null) sets no placeholder image while the logo loads. A
            // completed or failed load hides the progress bar.
            holder.progressBar.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(item.getSmallLogoUrl(),
                    holder.promoLogo, new DisplayImageOptions.Builder().showImageOnLoading(null).build(),
                    new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            super.onLoadingComplete(imageUri, view, loadedImage);
                            holder.progressBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            super.onLoadingFailed(imageUri, view, failReason);
                            holder.progressBar.setVisibility(View.GONE);
                        }
                    });
            // Name and description are joined with " - " into the single name view.
            holder.promoName.setText(item.getPromoName() + " - " + item.getRewardDescription());
        }
    }

    @NonNull
    @Override
    public EarnedRewardDetailListViewViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_reward_detail_list_view_row, parent, false);
        return new EarnedRewardDetailListViewViewHolder(itemView);
    }

    /**
     * Inner, not static, so it can reach the adapter's getItem and context.
     */
    class EarnedRewardDetailListViewViewHolder extends RecyclerView.ViewHolder {
        private final ImageView promoLogo;
        private final TextView inviteAcceptedDate;
        private final TextView promoName;
        private final TextView couponCode;
        private final ProgressBar progressBar;

        public EarnedRewardDetailListViewViewHolder(View itemView) {
            super(itemView);
            promoLogo = itemView.findViewById(R.id.reward_detail_profile_pic);
            inviteAcceptedDate = itemView.findViewById(R.id.reward_detail_invite_accepted_date);
            promoName = itemView.findViewById(R.id.reward_detail_user_name);
            couponCode = itemView.findViewById(R.id.reward_detail_list_view_coupon_code);
            progressBar = itemView.findViewById(com.facebook.share.R.id.progress_bar);
            // Set once per holder; the row is looked up at click time through getAdapterPosition,
            // so the listener follows the holder as it is rebound to other rows.
            couponCode.setOnClickListener(v -> {
                RewardInfoBean item = getItem(getAdapterPosition());
                if (item != null) {
                    // The event is sent before the sheet opens, with the promo name and the fixed
                    // type "Promo".
                    SegmentAnalyticsTrack.ReferralAndPromo.bannerClicked(item.getPromoName(), "Promo");
                    showBottomSheet(item);
                }
            });
        }

        private void showBottomSheet(RewardInfoBean item) {
            DialogFragment fragment = RewardDetailBottomDialogFragment.getInstance(item);
            // The cast is why the context must be a GenericParentActivity; the fragment's simple
            // class name serves as its tag.
            fragment.show(((GenericParentActivity) context).getSupportFragmentManager(), fragment.getClass().getSimpleName());
        }
    }
}
