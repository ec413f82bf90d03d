/*
 * onCreate reads the path and ratio extras, decodes the image through openImageStream, rotates it
 * with rotateImage and keeps it in sourceBitmap. getCroppedBitmap reads sourceBitmap twice: once
 * for the preview and again when Done is pressed, so both show the same crop. Both buttons share
 * one click listener that picks its branch by view id, and every branch finishes the activity.
 * rotateImage and getRoundedCornerBitmap are static and use no activity state. The saved file's
 * name starts with profile_ or cropped_, depending on the profile_status extra.
 */
package com.lannorix.jillianmichaels.ultralitefoot;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Crops a picked photo to the requested aspect ratio. The photo comes as a file path or a content
 * URI in image_extra and is turned upright from its EXIF orientation. The preview shows the centred
 * crop that is saved; Done returns the saved JPEG's path in crop_image_extra with RESULT_OK.
 */
public class ImageProcessingActivity extends AppCompatActivity {

    /**
     * The ratio extras are ints and default to 1 each, so with neither given the crop is square.
     */
    public static final String EXTRA_IMAGE = "image_extra";
    public static final String EXTRA_PROFILE_STATUS = "profile_status";
    public static final String EXTRA_X_ASPECT_RATIO = "extra_x_aspect_ratio";
    public static final String EXTRA_Y_ASPECT_RATIO = "extra_y_aspect_ratio";
    public static final String EXTRA_CROP_IMAGE = "crop_image_extra";

    /**
     * Set once in onCreate; after the load check it is non-null for the life of the screen.
     */
    private Bitmap sourceBitmap;
    private int aspectRatioX;
    private int aspectRatioY;
    private boolean isProfilePhoto;

    /**
     * Turns the bitmap upright using the orientation stored in the photo's EXIF data. A photo
     * without readable EXIF data is returned unchanged.
     */
    public static Bitmap rotateImage(Context context, Bitmap bitmap, String imagePath) {
        // A failed decode arrives here as null and is returned as null, which onCreate then treats
        // as a load failure.
        if (bitmap == null || TextUtils.isEmpty(imagePath)) {
            return bitmap;
        }

        int degrees = 0;
        // try-with-resources closes the stream and allows null, so a missing stream just leaves
        // degrees at 0.
        try (InputStream inputStream = openImageStream(context, imagePath)) {
            if (inputStream != null) {
                ExifInterface exifInterface = new ExifInterface(inputStream);
                // A photo without the tag reads as ORIENTATION_NORMAL and stays unrotated.
                int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                // Only the three pure rotations are mapped; mirrored orientations keep degrees 0.
                if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                    degrees = 90;
                } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                    degrees = 180;
                } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                    degrees = 270;
                }
            }
        } catch (IOException e) {
            // A read error leaves degrees at 0, so the original bitmap is returned.
            e.printStackTrace();
        }

        if (degrees == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // A quarter turn swaps the sides: a 4000x3000 bitmap rotated by 90 becomes 3000x4000.
        // Filtering is on for the rotation.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Returns a copy of the bitmap with rounded corners; the corners outside the radius are
     * transparent. color is the paint used for the rounded mask.
     */
    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int cornerRadius, int color) {
        // ARGB_8888 keeps an alpha channel, which the transparent corners need.
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        RectF rectF = new RectF(rect);

        paint.setColor(color);
        canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint);
        // SRC_IN keeps the photo's pixels only where the rounded mask just drawn is opaque, so the
        // pixels outside the radius stay empty.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return output;
    }

    private static InputStream openImageStream(Context context, String imagePath) throws IOException {
        // content: and file: strings are opened as URIs through the content resolver; anything
        // else is treated as a plain file path.
        if (imagePath.startsWith("content:") || imagePath.startsWith("file:")) {
            return context.getContentResolver().openInputStream(Uri.parse(imagePath));
        }
        return new FileInputStream(imagePath);
    }

    private Bitmap decodeImage(String imagePath) {
        try (InputStream inputStream = openImageStream(this, imagePath)) {
            // Data that cannot be decoded gives null rather than an exception, and onCreate checks
            // for that.
            return BitmapFactory.decodeStream(inputStream);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The largest centred part of the source with the requested aspect ratio.
     */
    private Bitmap getCroppedBitmap() {
        int width = sourceBitmap.getWidth();
        int height = sourceBitmap.getHeight();
        int cropWidth = width;
        // Tries full width first. For 4000x3000 at 16:9, height is 4000*9/16 = 2250, which fits,
        // so the offsets are (0, 375). At 1:1, height would be 4000, which is too tall, so the
        // crop becomes 3000x3000 at offsets (500, 0). Integer division truncates.
        int cropHeight = width * aspectRatioY / aspectRatioX;
        if (cropHeight > height) {
            cropHeight = height;
            cropWidth = height * aspectRatioX / aspectRatioY;
        }
        return Bitmap.createBitmap(sourceBitmap, (width - cropWidth) / 2, (height - cropHeight) / 2, cropWidth, cropHeight);
    }

    private File saveCroppedImage(Bitmap croppedBitmap) throws IOException {
        // getExternalFilesDir returns null when external storage is unavailable, and the internal
        // files directory is used instead.
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (storageDir == null) {
            storageDir = getFilesDir();
        }
        String prefix = isProfilePhoto ? "profile_" : "cropped_";
        // createTempFile adds a unique part to the name, so files never overwrite each other;
        // nothing here deletes older ones.
        File croppedFile = File.createTempFile(prefix + System.currentTimeMillis() + "_", ".jpg", storageDir);
        try (FileOutputStream outputStream = new FileOutputStream(croppedFile)) {
            // JPEG at quality 90.
            croppedBitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
        }
        return croppedFile;
    }

    private final View.OnClickListener onClickListener = v -> {
        int id = v.getId();
        // Done crops sourceBitmap again, giving the same region as the preview.
        if (id == R.id.crop_image_btn) {
            try {
                File croppedFile = saveCroppedImage(getCroppedBitmap());
                Intent data = new Intent();
                data.putExtra(EXTRA_CROP_IMAGE, croppedFile.getAbsolutePath());
                setResult(Activity.RESULT_OK, data);
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(getApplicationContext(), R.string.image_processing_save_failed, Toast.LENGTH_LONG).show();
                // After a failed save the user sees a toast and the caller gets RESULT_CANCELED;
                // finish runs in both cases.
                setResult(Activity.RESULT_CANCELED);
            }
            finish();
        } else if (id == R.id.cancel_image_btn) {
            setResult(Activity.RESULT_CANCELED);
            finish();
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_processing);

        Intent intent = getIntent();
        String imagePath = intent.getStringExtra(EXTRA_IMAGE);
        isProfilePhoto = intent.getBooleanExtra(EXTRA_PROFILE_STATUS, false);
        aspectRatioX = intent.getIntExtra(EXTRA_X_ASPECT_RATIO, 1);
        aspectRatioY = intent.getIntExtra(EXTRA_Y_ASPECT_RATIO, 1);
        // A zero or negative side falls back to 1:1, which keeps the divisions in getCroppedBitmap
        // from dividing by zero.
        if (aspectRatioX <= 0 || aspectRatioY <= 0) {
            aspectRatioX = 1;
            aspectRatioY = 1;
        }

        if (!TextUtils.isEmpty(imagePath)) {
            // Rotating before any crop makes the ratio apply to the upright image.
            sourceBitmap = rotateImage(this, decodeImage(imagePath), imagePath);
        }
        // Covers both a missing path and a decode that failed.
        if (sourceBitmap == null) {
            Toast.makeText(getApplicationContext(), R.string.image_processing_load_failed, Toast.LENGTH_LONG).show();
            setResult(Activity.RESULT_CANCELED);
            finish();
            return;
        }

        findViewById(R.id.crop_image_btn).setOnClickListener(onClickListener);
        // Both buttons share onClickListener. The preview is the same centred crop that Done
        // saves.
        findViewById(R.id.cancel_image_btn).setOnClickListener(onClickListener);
        ((ImageView) findViewById(R.id.image_processing_preview)).setImageBitmap(getCroppedBitmap());
    }
}
