/*
 * Opens an exercise's description dialog activity once the exercise's how-to video and description
 * audio are on the device, downloading them first when needed. openExerciseDescriptionDialog picks
 * the first video and the first audio media and checks whether they are on the device and what the
 * user's data setting is. It then opens WorkExDescDialogActivity at once, shows a restriction
 * alert, or shows the host's load view and starts a download. A DescriptionDownloadReceiver held
 * in descriptionReceiver waits for that download and then opens the dialog or reports the error;
 * while the field is set, new requests are ignored.
 */
package com.lannorix.jillianmichaels.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.lannorix.jillianmichaels.engine.utils.UserPreferences;
import com.lannorix.jillianmichaels.model.ActiveRecordParentObject;
import com.lannorix.jillianmichaels.model.Exercise;
import com.lannorix.jillianmichaels.model.Media;
import com.lannorix.jillianmichaels.model.Meme;
import com.lannorix.jillianmichaels.model.MemeType;
import com.lannorix.jillianmichaels.recievers.MediaItemDownloadReceiver;
import com.lannorix.jillianmichaels.services.LoloDownloadManagerService;
import com.lannorix.jillianmichaels.services.MissingMediaCalculatorService;
import com.lannorix.jillianmichaels.ultralitefoot.BaseActivity;
import com.lannorix.jillianmichaels.ultralitefoot.WorkExDescDialogActivity;
import com.lannorix.jillianmichaels.ultralitefoot.WorkoutPreviewableBaseActivity;
import com.lannorix.jillianmichaels.utills.UtillFunctions;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ExerciseDescriptionFragment extends BaseFragment {

    protected static final String TAG = "ExerciseDescriptionFragment";

    private DescriptionDownloadReceiver descriptionReceiver;

    /**
     * Weak reference to the host, used to show the load view. onActivityCreated sets it with a
     * cast, so the host must be a WorkoutPreviewableBaseActivity.
     */
    protected WeakReference<WorkoutPreviewableBaseActivity> activity;

    private ProgressDialog loadDialog;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = new WeakReference<>((WorkoutPreviewableBaseActivity) getActivity());
    }

    /**
     * Unregisters and drops the pending receiver. The null field is what lets
     * openExerciseDescriptionDialog accept a new request.
     */
    private void clearDescriptionDownloadRegistration() {
        if (descriptionReceiver != null) {
            descriptionReceiver.unregisterToCallbacks(getActivity());
            descriptionReceiver = null;
        }
    }

    /**
     * Packs what the dialog activity needs. Media bundled in assets is passed by file name and
     * downloaded media by local path, each under its own key. Tips are added only when the list is
     * non-empty, so a null result from fetchAllCoachingTips adds no extra.
     */
    private Intent descriptionDisplayIntent(String exerciseName, ArrayList<String> tipsList, Media videoMedia, Media audioMedia) {
        Intent intent = new Intent(getActivity(), WorkExDescDialogActivity.class);
        intent.putExtra("com.evsatec.gallowayextra_data_exercise_title", exerciseName);
        if (videoMedia != null) {
            if (videoMedia.isAssetMedia())
                intent.putExtra("com.evsatec.gallowayextra_data_video_asset_name", videoMedia.fileName());
            else
                intent.putExtra("com.evsatec.gallowayextra_data_video_file_name", videoMedia.getLocallyStoredMediaPath());
        }
        if (audioMedia != null) {
            if (audioMedia.isAssetMedia())
                intent.putExtra("com.evsatec.gallowayextra_data_audio_asset_name", audioMedia.fileName());
            else
                intent.putExtra("com.evsatec.gallowayextra_data_audio_file_name", audioMedia.getLocallyStoredMediaPath());
        }

        if (tipsList != null && tipsList.size() > 0) {
            intent.putStringArrayListExtra("com.evsatec.gallowayextra_data_exercise_tips", tipsList);
        }

        return intent;
    }

    public void openExerciseDescriptionDialog(final Exercise exercise) {
        // A download for an earlier request is still pending. Ignoring the call keeps one receiver
        // and one download at a time.
        if (descriptionReceiver != null) return;
        List<Media> videoMediaList = null;
        Media videoMedia = null;
        Media audioMedia = null;
        List<Media> audioMediaList = null;
        // Only the first video of the execution meme and the first audio of the description meme
        // are used, and either can stay null.
        Meme howToMeme = exercise.exerciseExecutionMeme();
        if (howToMeme != null) {
            videoMediaList = howToMeme.getAllVideoMedia();
            if (videoMediaList != null && videoMediaList.size() > 0)
                videoMedia = videoMediaList.get(0);
        }

        Meme descMeme = exercise.exerciseDescriptionMeme();
        if (descMeme != null) {
            audioMediaList = descMeme.getAllAudioMedia();
            if (audioMediaList != null && audioMediaList.size() > 0)
                audioMedia = audioMediaList.get(0);
        }


        // This branch runs only when some chosen media is not on the device. With both present or
        // absent, the dialog opens directly in the final else.
        if ((videoMedia != null && !videoMedia.verifyResidence()) || (audioMedia != null && !audioMedia.verifyResidence())) {
            // Under RESTRICT_ALL on mobile data nothing is downloaded, and the user only gets an
            // alert.
            if (UserPreferences.getDataSettings() == LoloDownloadManagerService.DataSetting.RESTRICT_ALL.ordinal() && UtillFunctions.isMobileData(getActivity())) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("Download Restricted");
                builder.setMessage("Please change the data preferences in app settings to download over mobile data.");
                builder.setPositiveButton("OK", (dialogInterface, i) -> {
                    dialogInterface.dismiss();

                });
                builder.show();
            } else if (UserPreferences.getDataSettings() == LoloDownloadManagerService.DataSetting.RESTRICT_VIDEO.ordinal() && UtillFunctions.isMobileData(getActivity().getApplicationContext()) && audioMedia != null && audioMedia.verifyResidence()) {
                // Under RESTRICT_VIDEO on mobile data with the audio present, the dialog opens
                // without downloading, since video is not fetched on this connection.
                startActivity(descriptionDisplayIntent(exercise.getName(), fetchAllCoachingTips(exercise), videoMedia, audioMedia));
            } else {
                // Shows the host's load view. The two listeners below drop the pending receiver
                // and let a WorkoutPreviewFragment parent resume, one on the back key and one on
                // dismissal.
                loadDialog = activity.get().showGlobalLoadView(true, null, null, null, 0, true);
                if (loadDialog != null) {
                    loadDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                        @Override
                        public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                            if (keyCode == KeyEvent.KEYCODE_BACK) {
                                if (descriptionReceiver != null) {
                                    descriptionReceiver.unregisterToCallbacks(getActivity());
                                    descriptionReceiver = null;
                                }
                                Fragment parentFragment = getParentFragment();
                                if (parentFragment != null && parentFragment instanceof WorkoutPreviewFragment)
                                    ((WorkoutPreviewFragment) parentFragment).resumeFromDescription();
                            }
                            // Returning false leaves the back key to the dialog's own handling.
                            return false;
                        }
                    });
                    loadDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            if (descriptionReceiver != null) {
                                descriptionReceiver.unregisterToCallbacks(getActivity());
                                descriptionReceiver = null;
                            }
                            Fragment parentFragment = getParentFragment();
                            if (parentFragment != null && parentFragment instanceof WorkoutPreviewFragment)
                                ((WorkoutPreviewFragment) parentFragment).resumeFromDescription();
                        }
                    });

                }
                // lets see what's available
                if (UtillFunctions.checkConnection(getActivity())) {
                    // Missing audio is always queued. Missing video is skipped with a toast on
                    // mobile data under RESTRICT_VIDEO.
                    ArrayList<Integer> mediaItemsToDownload = new ArrayList<>();
                    if (videoMedia != null && !videoMedia.verifyResidence()) {
                        if ((UtillFunctions.isMobileData(getActivity().getApplicationContext())) && (UserPreferences.getDataSettings() == LoloDownloadManagerService.DataSetting.RESTRICT_VIDEO.ordinal())) {
                            Toast.makeText(getActivity().getApplicationContext(), "Downloading Video over mobile data is restricted. To watch videos, please change Data Settings!", Toast.LENGTH_LONG).show();
                        } else {
                            mediaItemsToDownload.add(videoMedia.id);
                        }
                    }
                    if (audioMedia != null && !audioMedia.verifyResidence()) {
                        mediaItemsToDownload.add(audioMedia.id);
                    }
                    // Example: with no audio media, a missing video and RESTRICT_VIDEO on mobile
                    // data, the restricted branch above is skipped because audio is null. Nothing
                    // is queued here, and the dialog opens without video.
                    if (mediaItemsToDownload.size() > 0) {
                        // Pending missing-media work and any running download are cancelled before
                        // this download starts. The returned token ties the download to the new
                        // receiver.
                        MissingMediaCalculatorService.cancelMissingMediaCalculationAction(getActivity());
                        LoloDownloadManagerService.cancelDownloadAction(getActivity());
                        String offlineDownloadToken = LoloDownloadManagerService.downloadMediaAction(mediaItemsToDownload, getActivity());
                        descriptionReceiver = new DescriptionDownloadReceiver(offlineDownloadToken, exercise, videoMedia, audioMedia);
                        descriptionReceiver.registerForCallBacks(getActivity());
                    } else {
                        ((BaseActivity) getActivity()).hideGlobalLoadView();
                        startActivity(descriptionDisplayIntent(exercise.getName(), fetchAllCoachingTips(exercise), videoMedia, audioMedia));
                    }
                } else {
                    Toast.makeText(getActivity().getApplicationContext(), "No network connection available-- please find a wifi network or check cell coverage", Toast.LENGTH_LONG).show();
                    ((BaseActivity) getActivity()).hideGlobalLoadView();
                }
            }
        } else {
            startActivity(descriptionDisplayIntent(exercise.getName(), fetchAllCoachingTips(exercise), videoMedia, audioMedia));
        }
    }

    /**
     * Returns null when the exercise is null or has no coaching memes. Otherwise it returns the
     * names of the non-null memes, refreshing a meme from its DAO when its name is empty and
     * keeping only names that are then non-empty.
     */
    private ArrayList<String> fetchAllCoachingTips(Exercise exercise) {
        ArrayList<String> coachingTips = null;
        List<Meme> coachingTipsList = null;
        if (exercise != null) coachingTipsList = exercise.getAllMemesOfType(MemeType.MemeTypeKind.Coaching, true);
        if (coachingTipsList != null && coachingTipsList.size() > 0) {
            coachingTips = new ArrayList<>();
            for (Meme aCoachingTipsList : coachingTipsList) {
                if (aCoachingTipsList != null) {
                    if (TextUtils.isEmpty(aCoachingTipsList.name)) {
                        ActiveRecordParentObject.getStaticDao(Meme.class).refresh(aCoachingTipsList);
                    }
                    if (!TextUtils.isEmpty(aCoachingTipsList.name)) coachingTips.add(aCoachingTipsList.name);
                }
            }
        }
        return coachingTips;
    }

    /**
     * Bound to one download token and to the media it waits for. Each callback acts only while
     * this object is still the fragment's current receiver, so events arriving after back,
     * dismissal or replacement are ignored.
     */
    private class DescriptionDownloadReceiver extends MediaItemDownloadReceiver {

        private Exercise exercise;

        private Media descVideo;

        private Media descAudio;

        DescriptionDownloadReceiver(String receiverToken, Exercise exercise, Media descVideo, Media descAudio) {
            super(receiverToken);

            this.exercise = exercise;

            this.descVideo = descVideo;

            this.descAudio = descAudio;
        }

        @Override
        public void onComplete(int downloadLevel) {
            // If the media are still incomplete, the receiver stays registered and waits for a
            // later completion.
            if (descriptionReceiver == this) {
                // The dialog opens only once the audio, if any, is present. The video must be
                // present too, unless video is restricted on mobile data.
                if ((descAudio == null || descAudio.verifyResidence()) && ((descVideo != null && descVideo.verifyResidence()) || (UtillFunctions.isMobileData(getActivity().getApplicationContext()) && UserPreferences.getDataSettings() == LoloDownloadManagerService.DataSetting.RESTRICT_VIDEO.ordinal()))) {
                    // we can play
                    ((BaseActivity) getActivity()).hideGlobalLoadView();
                    startActivity(descriptionDisplayIntent(exercise.getName(), fetchAllCoachingTips(exercise), descVideo, descAudio));
                    // Clearing the receiver after opening lets a later tap start a new request.
                    clearDescriptionDownloadRegistration();
                }
            }
        }

        @Override
        public void onError(String message, int errorCode, int errorExtra) {
            if (descriptionReceiver == this) {
                ((BaseActivity) getActivity()).hideGlobalLoadView();
                // The download's error message is shown as is and the receiver is cleared, so the
                // user can try again.
                Toast.makeText(getActivity().getApplicationContext(), message, Toast.LENGTH_LONG).show();
                clearDescriptionDownloadRegistration();
            }
        }

        @Override
        public void onCancel() {
            if (descriptionReceiver == this) {
                ((BaseActivity) getActivity()).hideGlobalLoadView();
                clearDescriptionDownloadRegistration();
                // Only the fragment's reference to the load view is dropped here; hiding is left
                // to hideGlobalLoadView above.
                if (loadDialog != null) loadDialog = null;
            }
        }

        /**
         * Progress is not shown, and the load view stays as it is until completion, error or
         * cancel.
         */
        @Override
        public void onProgress(int progress, int downloadLevel, int totalMB) {
        }

    }

}
