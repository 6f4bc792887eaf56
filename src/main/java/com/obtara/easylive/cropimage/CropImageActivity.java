package com.obtara.easylive.cropimage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Crops a picture to a centered square, at most {@value #MAX_SIDE} pixels a side, and writes it
 * as JPEG to the output uri. The result carries the output uri as "result_output_path";
 * a picture that cannot be read or written ends the activity with RESULT_CANCELED.
 */
public class CropImageActivity extends Activity {

    private static final String EXTRA_SOURCE = "source_uri";
    private static final String EXTRA_OUTPUT = "result_output_path";
    private static final int MAX_SIDE = 640;

    public static void startForResult(Activity activity, int requestCode, Uri source, Uri output) {
        activity.startActivityForResult(createIntent(activity, source, output), requestCode);
    }

    public static void startForResult(Fragment fragment, int requestCode, Uri source, Uri output) {
        fragment.startActivityForResult(createIntent(fragment.getActivity(), source, output), requestCode);
    }

    private static Intent createIntent(Activity activity, Uri source, Uri output) {
        Intent intent = new Intent(activity, CropImageActivity.class);
        intent.putExtra(EXTRA_SOURCE, source);
        intent.putExtra(EXTRA_OUTPUT, output);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri source = getIntent().getParcelableExtra(EXTRA_SOURCE);
        Uri output = getIntent().getParcelableExtra(EXTRA_OUTPUT);
        if (source != null && output != null && crop(source, output)) {
            Intent result = new Intent();
            result.putExtra(EXTRA_OUTPUT, output);
            setResult(RESULT_OK, result);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    private boolean crop(Uri source, Uri output) {
        Bitmap bitmap;
        try (InputStream in = getContentResolver().openInputStream(source)) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            return false;
        }
        if (bitmap == null) {
            return false;
        }
        int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, side, side);
        if (side > MAX_SIDE) {
            square = Bitmap.createScaledBitmap(square, MAX_SIDE, MAX_SIDE, true);
        }
        try (OutputStream out = getContentResolver().openOutputStream(output)) {
            return out != null && square.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (Exception e) {
            return false;
        }
    }
}
