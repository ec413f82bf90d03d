/*
 * Cardio workout container that replaces the inherited visual workout flow with a countdown
 * screen, its own completion screen and a completion notification. Startup locks the workout view
 * for cardio and swaps a countdown fragment into the visual container, while visual meme and
 * transition actions are ignored. On completion it advances and terminates the current template,
 * and it posts a notification when the workout screen is not visible. It then hands over to the
 * inherited completion handling.
 */
package com.evsatec.galloway.fragments;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.lannorix.jillianmichaels.fragments.CardioCountdownFragment;
import com.lannorix.jillianmichaels.fragments.VisualWorkoutContainerFragment;
import com.lannorix.jillianmichaels.fragments.WorkoutCompletionFragment;
import com.lannorix.jillianmichaels.model.MemeObject;
import com.lannorix.jillianmichaels.model.WorkoutTemplate;
import com.lannorix.jillianmichaels.ultralitefoot.ResumeApplicationActivity;
import com.lannorix.jillianmichaels.ultralitefoot.WorkoutViewActivity;
import com.evsatec.galloway.R;

public class GW_VisualWorkoutContainerFragment extends VisualWorkoutContainerFragment
{
    public static GW_VisualWorkoutContainerFragment newInstance()
    {
        GW_VisualWorkoutContainerFragment frag = new GW_VisualWorkoutContainerFragment();
        // An empty arguments bundle is attached so that getArguments() returns a bundle rather
        // than null.
        Bundle bundle = new Bundle();
        frag.setArguments(bundle);
        return frag;
    }

    @Override
    protected GW_CardioCountdownFragment getCardioCountdownInstance(MemeObject memeObject)
    {
        return GW_CardioCountdownFragment.instance(memeObject);
    }

    @Override
    protected WorkoutCompletionFragment getWorkoutCompletionScreen()
    {
        return WorkoutCompletionFragment.instance(GW_WorkoutCompletionFrag.class);
    }

    /**
     * Empty overrides: visual meme and transition actions from the parent flow are ignored.
     */
    @Override
    protected void onDisplayVisualMemeActionReceived(MemeObject memeObject) {}

    @Override
    protected void onDisplayVisualTransitionActionReceived(MemeObject.VisualControlItem visualControlItem) {}

    @Override
    protected void displayWorkoutStartup()
    {
        if(workoutActivity instanceof WorkoutViewActivity)
            ((WorkoutViewActivity) workoutActivity).lockViewForCardioWorkouts();
        // replace removes any previous child in the container, and the class simple name tag lets
        // the countdown be found later. commitAllowingStateLoss still commits after state has been
        // saved, at the cost of that change being lost on restore.
        getChildFragmentManager().beginTransaction()
                .setCustomAnimations(R.animator.fade_in , R.animator.fade_out)
                .replace(R.id.visual_frag_container , getCardioCountdownInstance(null) , CardioCountdownFragment.class.getSimpleName())
                .commitAllowingStateLoss();
    }

    @Override
    public void onDisplayWorkoutCompletion()
    {
        // Nothing runs, not even the parent's completion handling, unless the host is a
        // WorkoutViewActivity with a current template.
        if(workoutActivity instanceof WorkoutViewActivity && workoutActivity.getCurrentWorkoutTemplate() != null)
        {
            WorkoutTemplate workoutTemplate = workoutActivity.getCurrentWorkoutTemplate();
            // The next style item is processed before the template is terminated.
            workoutTemplate.processNextStyleItem();
            workoutTemplate.terminate();

            final WorkoutViewActivity workoutViewActivity = (WorkoutViewActivity) workoutActivity;
            Context context = getActivity().getApplicationContext();
            if(!workoutViewActivity.isVisible())
            {
                final String CHANNEL_ID = "com.evsatec.galloway_Workout_Completed";
                // Notification channels exist only from Android 8.0 (API 26). Creating a channel
                // whose id already exists leaves it in place, so running this on every completion
                // is harmless.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                {
                    NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID , CHANNEL_ID , NotificationManager.IMPORTANCE_HIGH);
                    NotificationManager notificationManager = getActivity().getSystemService(NotificationManager.class);
                    notificationManager.createNotificationChannel(notificationChannel);
                }

                Intent appStartIntent = new Intent(context , ResumeApplicationActivity.class);
                // FLAG_CANCEL_CURRENT replaces any earlier pending intent with request code 0.
                // FLAG_IMMUTABLE is required when targeting Android 12 and later.
                PendingIntent pendingIntent = PendingIntent.getActivity(context , 0 , appStartIntent , PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                NotificationCompat.Builder builder = new NotificationCompat.Builder(context , CHANNEL_ID);
                builder.setContentIntent(pendingIntent)
                        .setContentTitle("Workout Completed")
                        .setContentText("View details and save your run")
                        .setSmallIcon(R.drawable.jm_bgnd)
                        .setAutoCancel(true)
                        .setContentIntent(pendingIntent)
                        .setTicker("Pat Rivers")
                        .setOngoing(false)
                        .setColor(0xFFFFFFFF);

                // Because the id is fixed, a new completion notification replaces the previous one
                // instead of stacking.
                final int NOTIFICATION_ID = 28736468;
                NotificationManagerCompat.from(context).notify(NOTIFICATION_ID , builder.build());
            }

            // The parent's completion handling runs whether or not a notification was posted.
            super.onDisplayWorkoutCompletion();
        }

    }
}
