/*
 * Shows a list of badge images in a RecyclerView and loads each cell's image reference through the
 * Universal Image Loader singleton. The adapter reads beans from the list passed to its
 * constructor, and getItemCount calls size() on that list without a null check. A listener set
 * through setItemClickListener is attached to each row when its holder is built, and each row's
 * tag is set to its holder.
 */
package com.lannorix.jillianmichaels.adapters;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lannorix.jillianmichaels.md_mj_bean.BadgeCellInfoBean;
import com.evsatec.galloway.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class BadgesMyJourneyAdapter extends RecyclerView.Adapter<BadgesMyJourneyAdapter.BadgeViewHolder> {
  private List<BadgeCellInfoBean> badgeCellInfoBeanList;
  private View.OnClickListener onItemClickListener;

  public BadgesMyJourneyAdapter(List<BadgeCellInfoBean> badgeCellInfoBeanList){
    this.badgeCellInfoBeanList = badgeCellInfoBeanList;
  }

  protected BadgeCellInfoBean getItem(int position){
    return badgeCellInfoBeanList.get(position);
  }

  @Override
  public int getItemCount(){
    return badgeCellInfoBeanList.size();
  }

  @Override
  public void onBindViewHolder(@NonNull BadgeViewHolder badgeViewHolder, int i){
    BadgeCellInfoBean badgeCellInfoBean = getItem(i);
    String imgRef = badgeCellInfoBean.getImgRef();
    if (!TextUtils.isEmpty(imgRef)){
      // Null or empty image references are not loaded; the view is cleared instead.
      ImageLoader.getInstance().displayImage(imgRef, badgeViewHolder.imageView);
    } else {
      // Holders are recycled, so a pending load for an earlier item is cancelled first; otherwise
      // it could finish later and put the old badge into this cell.
      ImageLoader.getInstance().cancelDisplayTask(badgeViewHolder.imageView);
      badgeViewHolder.imageView.setImageDrawable(null);
    }
  }

  @NonNull
  @Override
  public BadgeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType){
    // Inflated with a null parent, so layout params on the layout's root are not applied to the
    // row.
    View view = View.inflate(parent.getContext(), R.layout.badges_image_layout_for_my_journey, null);
    return new BadgeViewHolder(view);
  }

  public class BadgeViewHolder extends RecyclerView.ViewHolder {
    private ImageView imageView;
    public BadgeViewHolder(@NonNull View itemView){
      super(itemView);
      imageView = itemView.findViewById(R.id.badges_img);
      itemView.setTag(this);
      // This reads the listener once, when the holder is built, so calling setItemClickListener
      // later does not reach holders that already exist.
      itemView.setOnClickListener(onItemClickListener);
    }
  }
  public void setItemClickListener(View.OnClickListener onItemClickListener){
    this.onItemClickListener = onItemClickListener;
  }

}
