/*
 * Lists featured events using two view types: banner rows and expandable card rows. Banner rows
 * load an image behind a shimmer placeholder and open the banner's link in a browser when tapped.
 * Card rows show a title and markdown content, and a tap opens a sub-events screen when the event
 * has more children. The holder keeps the current bean and activity from bindData, and
 * getOnClickListener reads both, so bindData must run before that listener is built.
 */
package com.evsatec.galloway.adapters;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lannorix.jillianmichaels.adapters.ExpandableCardViewHolder;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.evsatec.galloway.R;
import com.evsatec.galloway.activities.GW_MainActivity;
import com.evsatec.galloway.beans.FeaturedEventsBean;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import io.noties.markwon.Markwon;

import java.util.List;

public class ResourcesFeaturedEventsAdapter extends RecyclerView.Adapter<ResourcesFeaturedEventsAdapter.ResourcesFeaturedEventViewHolder> {
    /**
     * View type values returned by getItemViewType and checked in onCreateViewHolder.
     */
    private static final int BANNER_LAYOUT = 0;
    private static final int CARDVIEW_ITEM_LAYOUT = 1;
    private final List<FeaturedEventsBean> featuredEventsBeans;
    private final GW_MainActivity activity;

    public ResourcesFeaturedEventsAdapter(List<FeaturedEventsBean> featuredEventsBeans, GW_MainActivity activity) {
        this.featuredEventsBeans = featuredEventsBeans;
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        return featuredEventsBeans != null ? featuredEventsBeans.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Chosen per position from hasBannerData; bindData branches on the same test, so the
        // inflated layout and the binding path stay in step.
        if (featuredEventsBeans.get(position).hasBannerData()) {
            return BANNER_LAYOUT;
        } else {
            return CARDVIEW_ITEM_LAYOUT;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ResourcesFeaturedEventViewHolder holder, int position) {
        holder.bindData(featuredEventsBeans.get(position), activity);
    }

    @NonNull
    @Override
    public ResourcesFeaturedEventViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Both view types use the same holder class, which looks up its banner and card views by
        // id in whichever layout is inflated.
        View view = viewType == BANNER_LAYOUT ? LayoutInflater.from(parent.getContext()).inflate(R.layout.banner_layout, parent, false) :
                LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_expandable_cardview_item, parent, false);

        return new ResourcesFeaturedEventViewHolder(view);
    }

    public static class ResourcesFeaturedEventViewHolder extends ExpandableCardViewHolder {
        private final ImageView bannerImage;
        private final ShimmerFrameLayout shimmerFrameLayout;
        private final TextView info;
        private FeaturedEventsBean currentBean;
        private GW_MainActivity sActivity;

        public ResourcesFeaturedEventViewHolder(@NonNull View itemView) {
            super(itemView);
            bannerImage = itemView.findViewById(R.id.banner_image_view);
            info = itemView.findViewById(R.id.desc);
            shimmerFrameLayout = itemView.findViewById(R.id.shimmer_view_container);
        }

        private void setBannerImage(String url) {
            // A load in progress hides the image and shows the shimmer. Both success and failure
            // show the image view again and stop the shimmer, so a failed load does not leave the
            // placeholder animating.
            ImageLoader.getInstance().displayImage(url, bannerImage, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    setBannerVisibility(View.GONE);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    setBannerVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    setBannerVisibility(View.VISIBLE);
                }
            });
        }

        /**
         * Only GONE counts as "loading"; any other value shows the banner and hides the shimmer,
         * which is set INVISIBLE. The null check lets this run on a layout without a shimmer view.
         */
        private void setBannerVisibility(int visibility) {
            bannerImage.setVisibility(visibility);
            if (shimmerFrameLayout != null) {
                if (visibility == View.GONE) {
                    shimmerFrameLayout.setVisibility(View.VISIBLE);
                    shimmerFrameLayout.startShimmerAnimation();
                } else {
                    shimmerFrameLayout.setVisibility(View.INVISIBLE);
                    shimmerFrameLayout.stopShimmerAnimation();
                }
            }
        }

        public void bindData(FeaturedEventsBean featuredEventsBean, GW_MainActivity sActivity) {
            this.currentBean = featuredEventsBean;
            this.sActivity = sActivity;
            super.bindData(featuredEventsBean.getTitle());
            if (featuredEventsBean.hasBannerData()) {
                // Started before the load so the placeholder animates at once; onLoadingStarted
                // then hides the banner itself.
                shimmerFrameLayout.startShimmerAnimation();
                setBannerImage(featuredEventsBean.getBanner().getImageRef());
            } else {
                if (featuredEventsBean.getContent() != null) {
                    // The plain text is shown first and then replaced by setMarkdown with the
                    // rendered markdown. The text colour is set to black for every card. A new
                    // Markwon instance is built on each bind.
                    info.setText(featuredEventsBean.getContent());
                    info.setTextColor(sActivity.getResources().getColor(R.color.black));
                    Markwon.Builder builder = Markwon.builder(sActivity);
                    Markwon markwon = builder.build();
                    markwon.setMarkdown(info, featuredEventsBean.getContent());
                } else {
                    // Clears text left over from a recycled card.
                    info.setText(null);
                }

                // Non-empty content on a non-collapsible card forces the hidden container visible,
                // because such a card has no expand action to reveal it.
                if (!TextUtils.isEmpty(featuredEventsBean.getContent()) && !featuredEventsBean.isCollapsible()) {
                    hiddenContainer.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        protected View.OnClickListener getOnClickListener() {
            // Only non-collapsible beans get this listener. A banner opens its link with an
            // ACTION_VIEW intent; otherwise, a bean with more children opens the events fragment;
            // any other bean does nothing. Collapsible beans use the base class listener.
            if (!currentBean.isCollapsible()) {
                return v -> {
                    if (currentBean.hasBannerData()) {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                        browserIntent.setData(Uri.parse(currentBean.getBanner().getLink()));
                        sActivity.startActivity(browserIntent);
                    } else if (currentBean.hasMoreChildren()) {
                        sActivity.showResourcesEventsFrag(currentBean);
                    }
                };
            }
            return super.getOnClickListener();
        }
    }
}
