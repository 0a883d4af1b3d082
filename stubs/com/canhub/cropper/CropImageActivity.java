// Stand-in for the Android-Image-Cropper library's crop screen: shows the image in the layout
// crop_image_activity (through its binding CropImageActivityBinding); its OK action writes the image
// inside the crop window to the cache folder and returns it as a CropImage.ActivityResult
// (RESULT_OK); an image that cannot be read or written ends the screen with result code 204.
package com.canhub.cropper;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import com.canhub.cropper.databinding.CropImageActivityBinding;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImageActivity extends AppCompatActivity {
    private CropImageActivityBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = CropImageActivityBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        Bitmap bitmap = null;
        Uri source = getIntent().getParcelableExtra(CropImage.CROP_IMAGE_EXTRA_SOURCE);
        if (source != null) {
            try (InputStream in = getContentResolver().openInputStream(source)) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (IOException | SecurityException e) {
                // handled below as an unreadable image
            }
        }
        if (bitmap == null) {
            setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE);
            finish();
            return;
        }
        binding.cropImageView.setImage(bitmap);
        CropImageView.Guidelines guidelines = (CropImageView.Guidelines) getIntent().getSerializableExtra(CropImage.CROP_IMAGE_EXTRA_GUIDELINES);
        if (guidelines != null) binding.cropImageView.setGuidelines(guidelines);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, android.R.id.button1, Menu.NONE, android.R.string.ok).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != android.R.id.button1) return super.onOptionsItemSelected(item);
        File file = new File(getCacheDir(), "cropped.jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            binding.cropImageView.getCroppedImage().compress(Bitmap.CompressFormat.JPEG, 95, out);
            setResult(RESULT_OK, new Intent().putExtra(CropImage.CROP_IMAGE_EXTRA_RESULT, new CropImage.ActivityResult(Uri.fromFile(file))));
        } catch (IOException e) {
            setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE);
        }
        finish();
        return true;
    }
}
