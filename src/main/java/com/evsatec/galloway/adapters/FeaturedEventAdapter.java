/*
 * Lists upcoming featured events, each with a name, an image and a live countdown to its start.
 * The adapter passes each bean and the owning fragment to the view holder. The holder starts a
 * CountDownTimer that ticks every second and asks the fragment to remove the event when it runs
 * out. Tapping the card opens the routine preview and the edit button opens the event details
 * sheet, both through the fragment. disposeTimer lets callers stop a holder's countdown, which
 * otherwise keeps running until it finishes or the holder is bound again.
 */
package com.evsatec.galloway.adapters;

import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evsatec.galloway.R;
import com.evsatec.galloway.beans.EventDetailBean;
import com.evsatec.galloway.fragments.FeaturedEventsFrag;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class FeaturedEventAdapter extends RecyclerView.Adapter<FeaturedEventAdapter.FeaturedEventViewHolder>
{

    private final List<EventDetailBean> beanList;
    private final FeaturedEventsFrag frag;

    public FeaturedEventAdapter(FeaturedEventsFrag frag, List<EventDetailBean> beanList)
    {
        this.beanList = beanList;
        this.frag = frag;
    }

    /**
     * Returns null for a null or empty list, so bindData skips the row; for a non-empty list an
     * out-of-range index still throws.
     */
    private EventDetailBean getItem(int index)
    {
        if(beanList != null && beanList.size() > 0)
        {
            return beanList.get(index);
        }
        return null;
    }

    @Override
    public int getItemCount()
    {
        return beanList != null ? beanList.size() : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull FeaturedEventViewHolder holder, int position)
    {
        holder.bindData(frag, getItem(position));
    }

    @NonNull
    @Override
    public FeaturedEventViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        return new FeaturedEventViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.featured_event_item, parent, false));
    }

    public static class FeaturedEventViewHolder extends RecyclerView.ViewHolder
    {
        /**
         * Countdown for the event currently bound to this holder; it is cancelled when the holder
         * is bound again and released by disposeTimer.
         */
        private CountDownTimer timer;
        private final TextView eventTime;
        private final TextView eventName;
        private final ImageView routineImage;
        private final ImageView editBTN;

        public FeaturedEventViewHolder(@NonNull View itemView)
        {
            super(itemView);
            routineImage = itemView.findViewById(R.id.routine_image_view);
            editBTN = itemView.findViewById(R.id.edit_btn);
            eventName = itemView.findViewById(R.id.event_name);
            eventTime = itemView.findViewById(R.id.event_time);
        }

        /**
         * Pads each field with zeros to at least two digits, so 1 day, 2 hours, 3 minutes and 4
         * seconds gives 01 : 02 : 03 : 04; 100 days or more print more than two digits.
         */
        private String getFormattedString(int days, int hours, int minutes, int seconds)
        {
            return String.format(Locale.getDefault(), "%02d : %02d : %02d : %02d", days, hours, minutes, seconds);
        }

        /**
         * Hours come from the total hour count, so days are not capped; for example 90061000 ms
         * gives 90061 s, which is 1 day, 1 hour, 1 minute and 1 second.
         */
        private String getFormattedTime(long milliseconds)
        {
            int seconds = (int) (milliseconds / 1000) % 60 ;
            int minutes = (int) (milliseconds / (1000*60)) % 60;
            int totalHours = (int) (milliseconds / (1000*60*60));
            int hours   = totalHours % 24;
            int days  = totalHours / 24;
            return getFormattedString(days, hours, minutes, seconds);
        }

        /**
         * A null bean leaves the views and click listeners as an earlier bind set them.
         */
        public void bindData(final FeaturedEventsFrag frag, final EventDetailBean bean)
        {
            if(bean != null)
            {
                setEventName(bean.getEventName());
                setRoutineImage(bean.getRoutineImage());
                setEventTime(frag, bean);
                itemView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        frag.openWorkoutPreview(bean.getRoutineId());
                    }
                });
                editBTN.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        if(frag != null)
                        {
                            frag.openEventDetailsBottomSheet(bean);
                        }
                    }
                });
            }
        }

        public void disposeTimer()
        {
            if(timer != null)
            {
                timer.cancel();
                timer = null;
            }
        }

        public void setEventName(String eventName)
        {
            this.eventName.setText(eventName);
        }

        /**
         * Cancels any running timer first so that a recycled holder stops updating its text for
         * the previous event. The remaining time is the event date minus now: for an event 90
         * seconds away, the ticks start near 00 : 00 : 01 : 30 and count down, then onFinish
         * removes the event through the fragment. An event at or past its start shows all zeros
         * and starts no timer.
         */
        public void setEventTime(final FeaturedEventsFrag frag, final EventDetailBean bean)
        {
            if(timer != null)
            {
                timer.cancel();
            }
            Calendar calendar = Calendar.getInstance();
            long difference = bean.getEventDate().getTime() - calendar.getTimeInMillis();
            if(difference > 0)
            {
                timer = new CountDownTimer(difference, 1000)
                {
                    @Override
                    public void onTick(long millisUntilFinished)
                    {
                        FeaturedEventViewHolder.this.eventTime.setText(getFormattedTime(millisUntilFinished));
                    }

                    @Override
                    public void onFinish()
                    {
                        frag.removeEvent(bean);
                    }
                };
                timer.start();

            }
            else
            {
                this.eventTime.setText(getFormattedString(0, 0, 0, 0));
            }
        }

        /**
         * Universal Image Loader loads the image from the given URI into the routine image view
         * asynchronously.
         */
        public void setRoutineImage(String routineImage)
        {
            ImageLoader.getInstance().displayImage(routineImage, this.routineImage);
        }
    }
}
