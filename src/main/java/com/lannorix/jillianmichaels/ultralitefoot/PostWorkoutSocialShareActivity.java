/*
 * Shows a post-workout selfie fragment and lets the user share the processed photo to a Facebook
 * feed or story, an Instagram feed or story, or any app that accepts an image. onCreate builds the
 * fragment from the launch extras and adds it under its class-name tag. The fragment's processing
 * callbacks go to onPhotoProcessedListener, which disables the share buttons while a photo is
 * processed, then stores the bitmap and file the share methods read and enables the buttons again.
 * Facebook paths share the bitmap through ShareDialog; the other paths share a FileProvider
 * content URI for the file, and the Facebook and Instagram paths send the user to a store page
 * when the target cannot take the content.
 */
package com.lannorix.jillianmichaels.ultralitefoot;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import com.lannorix.jillianmichaels.fragments.PostWorkoutSelfieFragment;
import com.lannorix.jillianmichaels.ultralitefoot.segmentAnalytics.SegmentAnalyticsTrack;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.model.ShareStoryContent;
import com.facebook.share.widget.ShareDialog;

import java.io.File;

public class PostWorkoutSocialShareActivity extends BaseActivity{

    private final String ATTRIBUTION_LINK = "https://go.workout-share.example/link";
    /**
     * Wildcard image MIME type set on every file-sharing intent below, despite the constant's
     * name.
     */
    private final String MEDIA_TYPE_JPEG = "image/*";
    /**
     * Package names used to aim intents at these apps, to grant URI read access and to pick store
     * pages.
     */
    private final String INSTA_PACKAGE = "com.instagram.android", FB_PACKAGE = "com.facebook.katana";

    protected TextView skipBtn;
    protected ImageView retakeBtn;
    private Button fbFeedShareBtn,fbStoryShareBtn, instaFeedShareBtn, instaStoryShareBtn, otherShareBtn;
    private ProgressBar progressSpinnerView;
    private PostWorkoutSelfieFragment postWorkoutSelfieFragment;
    private Bitmap processedBitmap;
    private File imageFile;

    /**
     * Enables or disables all five share buttons together, and shows the spinner exactly when they
     * are disabled. Skip and retake are never touched, so they stay usable during processing.
     */
    private void enableShareButtons(boolean flag){
        fbFeedShareBtn.setEnabled(flag);
        fbStoryShareBtn.setEnabled(flag);
        instaFeedShareBtn.setEnabled(flag);
        instaStoryShareBtn.setEnabled(flag);
        otherShareBtn.setEnabled(flag);
        progressSpinnerView.setVisibility(flag ? View.GONE : View.VISIBLE);
    }

    /**
     * One listener serves every button and dispatches on the view id; ids with no case are
     * ignored.
     */
    private final View.OnClickListener onClickListener = (View v) -> {
        switch (v.getId()){
            case R.id.skip_btn:
                finish();
                break;
            case R.id.retake_selfie_btn:
                PostWorkoutSelfieFragment fragment1 = findPostWorkoutSelfieFragment();
                // The new photo's result comes back through onPhotoProcessedListener, which blocks
                // sharing until processing ends.
                if(fragment1 != null)fragment1.takePhoto();
                break;
            case R.id.fb_feed_share:shareToFB_Feed();break;
            case R.id.fb_story_share:shareToFB_Story();break;
            case R.id.insta_feed_share:shareToInstaFeed();break;
            case R.id.insta_story_share:shareToInstaStory();break;
            case R.id.other_share:shareToOthers();break;
        }
    };

    /**
     * Caches the fragment found under the same tag onCreate uses; returns null while no fragment
     * with that tag is attached.
     */
    private PostWorkoutSelfieFragment findPostWorkoutSelfieFragment(){
        if(postWorkoutSelfieFragment == null){
            postWorkoutSelfieFragment = (PostWorkoutSelfieFragment) getSupportFragmentManager().findFragmentByTag(PostWorkoutSelfieFragment.class.getSimpleName());
        }
        return postWorkoutSelfieFragment;
    }

    public PostWorkoutSelfieFragment.OnPhotoProcessedListener onPhotoProcessedListener = new PostWorkoutSelfieFragment.OnPhotoProcessedListener() {
        @Override
        public void onPhotoProcessed(Bitmap bitmap, Bitmap roundedBitmap,File imageFile) {
            // The full bitmap feeds the Facebook paths and the file feeds the Instagram and
            // generic paths; the rounded bitmap is only shown as a preview.
            processedBitmap = bitmap;
            PostWorkoutSocialShareActivity.this.imageFile = imageFile;
            PostWorkoutSelfieFragment fragment1 = findPostWorkoutSelfieFragment();
            if(fragment1 != null)fragment1.displayRoundedBitmapToImage(roundedBitmap);
            enableShareButtons(true);
        }

        @Override
        public void onPhotoProcessingStart() {
            enableShareButtons(false);
        }
    };

    /**
     * A null bundle yields no fragment, and onCreate then adds nothing to the container.
     */
    @Nullable
    protected PostWorkoutSelfieFragment getFragment(Bundle arguments){
        if (arguments == null) {
            return null;
        }

        return PostWorkoutSelfieFragment.getInstance(arguments);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_workout_social_share);

        skipBtn = findViewById(R.id.skip_btn);
        retakeBtn = findViewById(R.id.retake_selfie_btn);

        fbFeedShareBtn = findViewById(R.id.fb_feed_share);
        fbStoryShareBtn = findViewById(R.id.fb_story_share);
        instaFeedShareBtn = findViewById(R.id.insta_feed_share);
        instaStoryShareBtn = findViewById(R.id.insta_story_share);
        otherShareBtn = findViewById(R.id.other_share);
        progressSpinnerView = findViewById(R.id.share_progress_spinner);


        skipBtn.setOnClickListener(onClickListener);
        retakeBtn.setOnClickListener(onClickListener);

        fbFeedShareBtn.setOnClickListener(onClickListener);
        fbStoryShareBtn.setOnClickListener(onClickListener);
        instaFeedShareBtn.setOnClickListener(onClickListener);
        instaStoryShareBtn.setOnClickListener(onClickListener);
        otherShareBtn.setOnClickListener(onClickListener);

        Intent intent = getIntent();
        Bundle extras = null;
        // A missing intent leaves extras null, so no fragment is made, but an intent without
        // extras gets an empty Bundle, so the fragment is still created.
        if (intent != null) {
            extras = intent.getExtras();
            if (extras == null) {
                extras = new Bundle();
            }
        }
        postWorkoutSelfieFragment = getFragment(extras);

        if (postWorkoutSelfieFragment != null){
            // commitAllowingStateLoss lets the add go through even after state is saved, at the
            // risk that the transaction is not restored.
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.container, postWorkoutSelfieFragment, PostWorkoutSelfieFragment.class.getSimpleName())
                    .commitAllowingStateLoss();
        }
    }

    /**
     * Null until a photo has been processed, which turns both Facebook share methods into no-ops.
     */
    private SharePhoto getFB_SharePhoto(){
        if(processedBitmap != null)return new SharePhoto.Builder().setBitmap(processedBitmap).build();
        return null;
    }

    /**
     * The market: URI needs an installed store app; when none handles it the
     * ActivityNotFoundException leads to the https store page instead.
     */
    private void openFacebookOnPlayStore(){
        try{
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.facebook.katana")));
        } catch (ActivityNotFoundException a1){
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.facebook.katana")));
        }
    }
    private void openInstaOnPlayStore(){
        try{
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.instagram.android")));
        } catch (ActivityNotFoundException a1){
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.instagram.android")));
        }
    }

    private void shareToFB_Feed(){
        SharePhoto sharePhoto = getFB_SharePhoto();
        if(sharePhoto != null){
            // When the share dialog cannot show this content, the user is sent to the store page
            // instead.
            if(ShareDialog.canShow(SharePhotoContent.class)){
                SharePhotoContent photoContent = new SharePhotoContent.Builder()
                        .addPhoto(sharePhoto).build();
                ShareDialog.show(this,photoContent);
                // Logged as soon as the dialog is shown, whether or not the user finishes posting.
                SegmentAnalyticsTrack.OtherEvents.contentShared("FB Feed");
            } else {
                openFacebookOnPlayStore();
            }
        }
    }

    private void shareToFB_Story(){
        SharePhoto sharePhoto = getFB_SharePhoto();
        if(sharePhoto != null){
            if(ShareDialog.canShow(SharePhotoContent.class)){
                // The story uses the photo as its background asset and carries the attribution
                // link.
                ShareStoryContent photoContent = new ShareStoryContent.Builder()
                        .setBackgroundAsset(sharePhoto)
                        .setAttributionLink(ATTRIBUTION_LINK).build();
                ShareDialog.show(this,photoContent);
                SegmentAnalyticsTrack.OtherEvents.contentShared("FB Story");
            } else {
                openFacebookOnPlayStore();
            }
        }
    }

    private void shareToInstaFeed(){
        if(imageFile != null) {
            Intent instaFeedShareIntent = new Intent(android.content.Intent.ACTION_SEND);
            instaFeedShareIntent.setType(MEDIA_TYPE_JPEG);
            // FileProvider exposes the file as a content URI under the given authority; the read
            // flag below lets the receiving app open it.
            instaFeedShareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(PostWorkoutSocialShareActivity.this, "com.evsatec.galloway", imageFile));
            instaFeedShareIntent.setPackage(INSTA_PACKAGE);
            instaFeedShareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // With the package set, resolveActivity returns null when that app is not installed or
            // cannot take the intent, which leads to the store page.
            if(getPackageManager().resolveActivity(instaFeedShareIntent, 0) != null) {
                SegmentAnalyticsTrack.OtherEvents.contentShared("Insta Feed");
                startActivity(instaFeedShareIntent);
            } else {
                openInstaOnPlayStore();
            }
        }
    }

    private void shareToInstaStory(){
        if(imageFile != null) {
            Uri backgroundAssetUri = FileProvider.getUriForFile(PostWorkoutSocialShareActivity.this, "com.evsatec.galloway", imageFile);
            if (backgroundAssetUri != null) {
                // Custom story action; its extras pass the image URI, the link and two background
                // colours to the receiving app.
                Intent instaStoryShareIntent = new Intent("com.instagram.share.ADD_TO_STORY");
                instaStoryShareIntent.setType(MEDIA_TYPE_JPEG);
                instaStoryShareIntent.putExtra("interactive_asset_uri", backgroundAssetUri);
                instaStoryShareIntent.putExtra("content_url", ATTRIBUTION_LINK);
                instaStoryShareIntent.putExtra("top_background_color", "#000000");
                instaStoryShareIntent.putExtra("bottom_background_color", "#000000");
                // Needed because the URI travels in a custom extra, which
                // FLAG_GRANT_READ_URI_PERMISSION on an intent does not cover.
                grantUriPermission(INSTA_PACKAGE, backgroundAssetUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                if(getPackageManager().resolveActivity(instaStoryShareIntent, 0) != null) {
                    SegmentAnalyticsTrack.OtherEvents.contentShared("Insta Story");
                    startActivityForResult(instaStoryShareIntent, 0);
                } else {
                    openInstaOnPlayStore();
                }
            }
        }
    }

    /**
     * No package is set, so the system lets the user choose among image receivers; if none exists
     * nothing happens and no store page is opened.
     */
    private void shareToOthers(){
        if(imageFile != null) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/*");
            shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(PostWorkoutSocialShareActivity.this, "com.evsatec.galloway", imageFile));
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            if (getPackageManager().resolveActivity(shareIntent, 0) != null) {
                SegmentAnalyticsTrack.OtherEvents.contentShared("Other App");
                startActivity(shareIntent);
            }
        }
    }
}
