/*
 * Captures a post-workout selfie through the inherited camera and crop flow, then watermarks it in
 * the background and hands the result to the hosting share activity. init reads the program name
 * and workout id from the arguments, sets a 3:3 crop ratio and opens the camera at once. After
 * cropping, postCropProcessing takes the listener from PostWorkoutSocialShareActivity and runs
 * WaterMarkApplier on the cropped file path. The task decodes, rotates and decorates the image,
 * saves it as a JPEG, and then reports both the watermarked bitmap and a rounded-corner copy on
 * the main thread.
 */
package com.lannorix.jillianmichaels.fragments;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.lannorix.jillianmichaels.fragments.myDayMyJourneyCardFragments.SelfieEntryFragment;
import com.lannorix.jillianmichaels.ultralitefoot.ImageProcessingActivity;
import com.lannorix.jillianmichaels.ultralitefoot.PostWorkoutSocialShareActivity;
import com.lannorix.jillianmichaels.utills.UtillFunctions;
import com.evsatec.galloway.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

public class PostWorkoutSelfieFragment extends SelfieEntryFragment {

    private static final String TAG = PostWorkoutSelfieFragment.class.getSimpleName();

    public static final String EXTRA_PROGRAM_NAME = "extra_program_name";
    public static final String EXTRA_COMPLETED_WORKOUT_ID = "extra_completed_workout_id";

    public static final String KEY_PHOTO_PROCESSED_LISTENER = "key_photo_processed_listener";

    public PostWorkoutSelfieFragment() {
        // Required empty public constructor
    }

    public interface OnPhotoProcessedListener extends Serializable {
        void onPhotoProcessingStart();

        void onPhotoProcessed(Bitmap originalPhoto, Bitmap processedPhoto, File file);
    }

    private String programNameToShare;
    private ImageView selfieImageView;
    private int completedWorkoutId;

    /**
     * The extras become the fragment arguments, which init reads for EXTRA_PROGRAM_NAME and
     * EXTRA_COMPLETED_WORKOUT_ID.
     */
    public static PostWorkoutSelfieFragment getInstance(Bundle extras) {
        PostWorkoutSelfieFragment fragment = new PostWorkoutSelfieFragment();
        fragment.setArguments(extras);
        return fragment;
    }

    /**
     * A null bitmap is ignored, as is any call made before init has found the image view.
     */
    public void displayRoundedBitmapToImage(Bitmap result) {
        if (selfieImageView != null && result != null) {
            selfieImageView.setImageBitmap(result);
        }
    }

    /**
     * Nothing runs if the path is empty, the host is not PostWorkoutSocialShareActivity, or that
     * activity has no listener; in those cases no callback fires at all.
     */
    @Override
    protected void postCropProcessing(String imageUri) {
        if (!TextUtils.isEmpty(imageUri)) {
            OnPhotoProcessedListener onPhotoProcessedListener = null;
            if (sActivity instanceof PostWorkoutSocialShareActivity) {
                onPhotoProcessedListener = ((PostWorkoutSocialShareActivity) sActivity).onPhotoProcessedListener;
            }

            if (onPhotoProcessedListener != null) {
                UtillFunctions.execute(
                        new WaterMarkApplier(sActivity, programNameToShare, onPhotoProcessedListener),
                        new String[]{imageUri});
            }
        }
    }

    /**
     * The task is static and keeps only the application context. dpi and scaleFactor are set in
     * doInBackground before getScaledValue reads them, both there and later in onPostExecute.
     */
    private static class WaterMarkApplier extends AsyncTask<String, Void, Bitmap> {

        private String programNameToShare;
        private OnPhotoProcessedListener onPhotoProcessedListener;
        private float dpi;
        private float scaleFactor;
        private Context context;
        private File imageFile;

        private WaterMarkApplier(Context context, String programNameToShare, OnPhotoProcessedListener onPhotoProcessedListener) {
            this.context = context.getApplicationContext();
            this.programNameToShare = programNameToShare;
            this.onPhotoProcessedListener = onPhotoProcessedListener;
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            Bitmap resultBM = null;
            // params[0] is the cropped image's file path, not a content URI.
            if (context != null && !TextUtils.isEmpty(params[0])) {
                dpi = Resources.getSystem().getDisplayMetrics().density;
                Bitmap sourceBM = decodeUriToBitmap(context, params[0]);
                if (sourceBM != null) {
                    sourceBM = ImageProcessingActivity.rotateImage(context, sourceBM, params[0]);
                    // Pixels per unit of bitmap density set the scale: a 1080 px tall image at
                    // density 480 gives 2.25, and on a screen of density 3 getScaledValue(12)
                    // gives 12 * 2.25 * 3 = 81 px.
                    scaleFactor = sourceBM.getHeight() * 1f / sourceBM.getDensity();
                    int textSize = getScaledValue(12);
                    // 0xFFFFFF has a zero alpha byte, but applyWaterMark calls setAlpha(255) after
                    // setColor, so the text is drawn opaque white.
                    resultBM = applyWaterMark(sourceBM, programNameToShare, 0xFFFFFF, 255, textSize);
                    imageFile = persistImageToFile(resultBM);
                }
            }

            return resultBM;
        }

        /**
         * If either the value or scaleFactor is zero, the value is returned unscaled, only
         * truncated to int.
         */
        private int getScaledValue(float valueToConvert) {
            if (valueToConvert != 0 && scaleFactor != 0) {
                valueToConvert = valueToConvert * scaleFactor * dpi;
            }
            return (int) valueToConvert;
        }

        @Override
        protected void onPostExecute(Bitmap processedBM) {
            super.onPostExecute(processedBM);
            if (processedBM != null) {
                int cornerRadius = getScaledValue(8f);
                Bitmap roundedBM = ImageProcessingActivity.getRoundedCornerBitmap(processedBM, cornerRadius, Color.WHITE);
                if (onPhotoProcessedListener != null) {
                    onPhotoProcessedListener.onPhotoProcessed(processedBM, roundedBM, imageFile);
                }
            }
            context = null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (onPhotoProcessedListener != null) {
                onPhotoProcessedListener.onPhotoProcessingStart();
            }
        }

        /**
         * The string is wrapped as a file Uri and opened through the ContentResolver; a missing
         * file or undecodable data yields null.
         */
        private Bitmap decodeUriToBitmap(Context mContext, String stringUri) {
            Bitmap bitmap = null;
            if (!TextUtils.isEmpty(stringUri) && mContext != null) {
                InputStream imageStream = null;
                try {
                    Uri selectedImage = Uri.fromFile(new File(stringUri));
                    imageStream = mContext.getContentResolver().openInputStream(selectedImage);
                    bitmap = BitmapFactory.decodeStream(imageStream);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } finally {
                    if (imageStream != null) {
                        try {
                            imageStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            return bitmap;
        }

        /**
         * Layers are drawn in order onto a same-sized copy: the source, a full-size gradient, the
         * program name at the bottom left, and the logo at the bottom right. src is recycled
         * before returning, so callers must not touch it afterwards.
         */
        private Bitmap applyWaterMark(Bitmap src, String programName, int programNameTextColor, int programNameTextAlpha, int programNameTextSize) {
            if (src == null) {
                return null;
            }
            int width = src.getWidth();
            int height = src.getHeight();
            int gradientOffset = getScaledValue(5f);
            Bitmap resultBM = Bitmap.createBitmap(width, height, src.getConfig());
            Canvas cs = new Canvas(resultBM);

            // draw source image first
            cs.drawBitmap(src, 0f, 0f, null);

            // Draw Gradient
            Drawable gradientDrawable = ContextCompat.getDrawable(context, R.drawable.fg_gradient_selfie_share);
            if (gradientDrawable != null) {
                gradientDrawable.setBounds(0, 0, src.getWidth(), src.getHeight());
                gradientDrawable.draw(cs);
            }

            // draw program name text second last
            if (!TextUtils.isEmpty(programName)) {
                // Any negative int, meaning an ARGB colour whose alpha byte is 0x80 or higher, is
                // replaced by white; the 0xFFFFFF passed in is positive and is kept.
                if (programNameTextColor <= -1) {
                    programNameTextColor = Color.WHITE;
                }
                if (programNameTextSize <= 0) {
                    programNameTextSize = 12;
                }
                TextPaint paint;
                paint = new TextPaint();
                paint.setColor(programNameTextColor);
                paint.setAlpha(programNameTextAlpha);
                paint.setTextSize(programNameTextSize);
                paint.setAntiAlias(true);
                Typeface font = Typeface.createFromAsset(context.getAssets(), "font/HelveticaNeue-Bold-02.ttf");
                paint.setTypeface(font);
                StaticLayout myStaticLayout;
                // Text wraps at three quarters of the image width, so 810 px for a 1080 px wide
                // image. Both branches build the same layout, using the constructor before Android
                // M and the builder from M on.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    myStaticLayout = new StaticLayout(programName, paint, width * 3 / 4, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
                } else {
                    StaticLayout.Builder builder = StaticLayout.Builder.obtain(programName, 0, programName.length(), paint, width * 3 /4);
                    myStaticLayout = builder.build();
                }
                if (myStaticLayout != null) {
                    // The origin moves so the layout's bottom sits on the image's bottom edge,
                    // inset from the left by gradientOffset. This translation stays on cs, so the
                    // logo is drawn through the fresh canvas resultCS.
                    cs.translate(gradientOffset, height - myStaticLayout.getHeight());
                    myStaticLayout.draw(cs);
                }
            }

            // draw logo last
            Drawable logoDrawable = ContextCompat.getDrawable(context, R.drawable.tm_logo);

            // The logo drawable is rasterised at its intrinsic size so it can be scaled as a
            // bitmap through a matrix.
            Canvas bitmapCanvas = new Canvas();
            Bitmap logoBitmap = Bitmap.createBitmap(logoDrawable.getIntrinsicWidth(), logoDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            bitmapCanvas.setBitmap(logoBitmap);
            logoDrawable.setBounds(0, 0, logoDrawable.getIntrinsicWidth(), logoDrawable.getIntrinsicHeight());
            logoDrawable.draw(bitmapCanvas);
            Canvas resultCS = new Canvas(resultBM);

            // Calculate the scale
            float scale = (float) (height * .08 / logoBitmap.getHeight());

            // Set the matrix scale
            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);

            // Get the bitmap rectangle and transform it with the matrix and fit the result in it
            RectF rect = new RectF(0, 0, logoBitmap.getWidth(), logoBitmap.getHeight());
            // mapRect gives the scaled logo size. The translation is posted after the scale, so
            // the logo's bottom-right corner sits gradientOffset pixels in from the image's
            // bottom-right corner.
            matrix.mapRect(rect);
            matrix.postTranslate((width - rect.width()) - gradientOffset, (height - rect.height()) - gradientOffset);

            // Draw the watermark
            resultCS.drawBitmap(logoBitmap, matrix, null);
            // The intermediate logo bitmap and the source are freed here, because only resultBM is
            // kept.
            logoBitmap.recycle();

            src.recycle();
            return resultBM;
        }

        /**
         * Writes to a uniquely named temp_<millis>….jpg file in the app's external Pictures
         * directory, at JPEG quality 30. It returns null only if the bitmap or context is missing,
         * or if creating the file throws.
         */
        private File persistImageToFile(final Bitmap bitmap) {
            File imageFile = null;
            if (bitmap != null && context != null) {
                FileOutputStream fOut = null;
                try {
                    File extDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                    long time = System.currentTimeMillis();
                    imageFile = File.createTempFile("temp_" + time, ".jpg", extDir);
                    if (imageFile != null) {
                        fOut = new FileOutputStream(imageFile.getAbsolutePath());
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 30, fOut);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (fOut != null) {
                        try {
                            fOut.flush();
                            fOut.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

            }
            return imageFile;
        }
    }

    @Override
    protected void init() {
        // getView() must be non-null here, so this relies on init running after onCreateView has
        // inflated the layout.
        selfieImageView = (ImageView) getView().findViewById(R.id.selfie_image);
        Bundle bundle = getArguments();
        if (bundle != null) {
            programNameToShare = bundle.getString(EXTRA_PROGRAM_NAME);
            completedWorkoutId = bundle.getInt(EXTRA_COMPLETED_WORKOUT_ID, -1);
        }

        // Equal X and Y values request a square crop from the base class.
        aspectRatioX = 3;
        aspectRatioY = 3;

        takePhoto();
    }

    /**
     * If the camera is canceled before any photo has been shown, there is nothing to share, so the
     * host activity is closed. A canceled retake leaves the screen as it is.
     */
    @Override
    protected void onCameraCanceled() {
        super.onCameraCanceled();
        if (sActivity != null && selfieImageView.getDrawable() == null) {
            sActivity.finish();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is inflated with a null parent, so the container's layout params are not
        // applied to the root view.
        return inflater.inflate(R.layout.frag_post_workout_selfie, null);
    }

    /**
     * Any later retake goes through the same camera path as the first capture in init.
     */
    public void takePhoto() {
        takePhotoFromCamera();
    }
}
