/*
 * Downloads one wallpaper named by the launching intent and shows it zoomable. The user can then
 * crop it and set it as the wallpaper, save it under Pictures/HXC, or share it. onCreate reads the
 * URL and name extras, shows a cancelable spinner and downloads on a background thread, then
 * decodes the file on the UI thread into wallpaperBitmap. Each of the three buttons first needs
 * storage permission and writes wallpaperBitmap to a JPEG through writeBitmapToFile. Setting the
 * wallpaper goes through the cropper, whose result onActivityResult decodes and applies with
 * WallpaperManager.
 */
package com.alvenor.hexchest;

import android.Manifest;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.canhub.cropper.CropImage;
import com.canhub.cropper.CropImageView;
import uk.co.senab.photoview.PhotoViewAttacher;
import com.alvenor.hexchest.data.RequestResult;
import com.alvenor.hexchest.views.ToastHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class WallpaperPreviewActivity extends AppCompatActivity
{
    /**
     * Decoded image, null until the download has finished and decoded. Every button compresses it
     * to disk.
     */
    private Bitmap wallpaperBitmap;
    /**
     * Filled by ButterKnife.bind in onCreate through WallpaperPreviewActivity_ViewBinding.
     */
    @BindView(R.id.wallpaper_preview_image) ImageView mWallpaperImage;

    /**
     * From the extra com.alvenor.hexchest.wallpaper_url, and passed to the download.
     */
    private String wallpaperUrl;
    /**
     * Becomes the saved file name with .jpg appended, so a missing extra gives "null.jpg".
     */
    private String wallpaperName;



    //PERMISSION

    /**
     * checks for necessary permission
     */
    private boolean checkStoragePermission()
    {
        // Only the write permission is checked, though both write and read are requested. The
        // method returns true only when the permission is already granted. Both request paths
        // return false, so the caller's action stops and runs only on a later tap.
        if(ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
        {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE))
            {
                // ask for the permission right away
                String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
                ActivityCompat.requestPermissions(this, permissions, 100);
            }
            else {
                // explain the request to the user first, then ask for the permission
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
                builder.setTitle(R.string.permission_request_title);
                builder.setMessage(R.string.permission_request_wallpaper_desc);
                // The dialog has no negative button, and dismissing it any other way requests
                // nothing.
                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
                        ActivityCompat.requestPermissions(WallpaperPreviewActivity.this, permissions, 100);
                    }
                });
                builder.show();
            }
            return false;
        }
        else
            return true;
    }



    //SYSTEMIO

    //wrap the base context
    @Override
    protected void attachBaseContext(Context newBase)                   {super.attachBaseContext(new viewinflate.intercept.ViewPumpContextWrapper(newBase, null));}

    /**
     * activity result, evaluate crop result
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 203 is handled here, and other codes go to the superclass alone.
        if(requestCode == 203)
        {
            CropImage.ActivityResult result = null;
            if(data != null) {
                // A missing extra, or one of another type, leaves result null.
                Parcelable extra = data.getParcelableExtra("CROP_IMAGE_EXTRA_RESULT");
                if(extra instanceof CropImage.ActivityResult) {
                    result = (CropImage.ActivityResult) extra;
                }
            }
            // RESULT_OK with a successful apply shows success and returns. RESULT_OK where
            // anything throws, including getUri on a null result, falls through to the fail toast.
            // Code 204 also shows the fail toast, and any other code, such as RESULT_CANCELED,
            // returns silently.
            if(resultCode == RESULT_OK)
            {
                try {
                    Uri resultUri = result.getUri();
                    // The cropped image is read back through the content resolver. An IOException
                    // from this call or from setBitmap is caught below.
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), resultUri);
                    WallpaperManager manager = WallpaperManager.getInstance(getApplicationContext());
                    manager.setBitmap(bitmap);
                    ToastHelper.showToast(this, getString(R.string.wallpaper_preview_set_success), Toast.LENGTH_LONG);
                    return;
                }
                catch (Exception e) {}
            }
            else if(resultCode != 204) {return;}

            ToastHelper.showToast(this, getString(R.string.wallpaper_preview_set_fail), Toast.LENGTH_LONG);
        }
    }

    /**
     * initialize Activity
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallpaper_preview);
        ButterKnife.bind(this);

        // With no extras there is nothing to load, so the activity closes at once.
        if(getIntent() == null || getIntent().getExtras() == null) {finish(); return;}
        wallpaperUrl = getIntent().getExtras().getString("com.alvenor.hexchest.wallpaper_url");
        wallpaperName = getIntent().getExtras().getString("com.alvenor.hexchest.wallpaper_name");

        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.wallpaper_preview_loading));
        progressDialog.setIndeterminate(true);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Because the dismiss listener finishes the activity, backing out of the spinner closes
        // the screen. Each deliberate dismiss below first clears the listener so the activity
        // stays open.
        progressDialog.setCancelable(true);
        progressDialog.setOnDismissListener
        (
            new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {finish();}
            }
        );
        progressDialog.show();
        // The download runs off the UI thread, and view work is posted back with runOnUiThread.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run()
            {
                try{
                    final RequestResult result = com.canhub.cropper.GameHelper.download(WallpaperPreviewActivity.this, wallpaperUrl);
                    // Any status other than RESULT_OK is turned into an IOException so that it
                    // takes the same error path below.
                    if(result.getStatus() == RequestResult.ResultStatus.RESULT_OK)
                    {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run()
                            {
                                // The payload is taken to be the downloaded File, and
                                // try-with-resources closes the stream.
                                try (FileInputStream in = new FileInputStream((File) result.getPayload())) {
                                    BitmapFactory.Options opts = new BitmapFactory.Options();
                                    // Four bytes per pixel, so a 1080×1920 image takes 1080×1920×4
                                    // = 8,294,400 bytes, about 8.3 MB.
                                    opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
                                    // decodeStream returns null on data it cannot decode instead
                                    // of throwing, so wallpaperBitmap can still be null after this
                                    // line.
                                    wallpaperBitmap = BitmapFactory.decodeStream(in, null, opts);
                                    mWallpaperImage.setImageBitmap(wallpaperBitmap);
                                    // PhotoViewAttacher adds pinch zoom and panning to the
                                    // ImageView.
                                    new PhotoViewAttacher(mWallpaperImage);
                                    progressDialog.setOnDismissListener(null);
                                    progressDialog.dismiss();
                                }
                                catch(IOException e) {
                                    progressDialog.setOnDismissListener(null);
                                    progressDialog.dismiss();
                                    // This code is already on the UI thread, so runOnUiThread runs
                                    // the task at once.
                                    runOnUiThread(new WallpaperErrorTask(WallpaperPreviewActivity.this));
                                }
                            }
                        });
                    }
                    else {throw new IOException();}
                }
                catch(IOException e)
                {
                    progressDialog.setOnDismissListener(null);
                    progressDialog.dismiss();
                    runOnUiThread(new WallpaperErrorTask(WallpaperPreviewActivity.this));
                }
            }
        });
        t.start();
    }



    //UI

    /**
     * set wallpaper, let the user crop the image first
     */
    @OnClick(R.id.wallpaper_preview_set) void setWallpaper()
    {
        // Stops unless the permission is already granted.
        if(!checkStoragePermission()) return;

        // Writes the bitmap to Pictures/HXC/crop.jpg and hands its file Uri to the cropper.
        // start(this) delivers the crop result to onActivityResult.
        Uri imageUri = Uri.fromFile(writeBitmapToFile("crop.jpg"));
        CropImage.ActivityBuilder builder = new CropImage.ActivityBuilder(imageUri);
        builder.setGuidelines(CropImageView.Guidelines.ON);
        builder.start(this);
    }

    /**
     * writeBitmapToFile: write wallpaper to disk
     */
    public File writeBitmapToFile(String fileName) {

        // The folder is the public Pictures directory plus HXC, giving for example
        // …/Pictures/HXC/share.jpg.
        File path = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath() + File.separator + "HXC");
        File file = new File(path, fileName);
        // creates the parent folders; the folder made at the file's own path is removed again below
        file.mkdirs();
        // The delete also removes an earlier file of the same name, so each call overwrites the
        // last.
        if(file.exists()){
            file.delete();
        }
        try (FileOutputStream out = new FileOutputStream(file))
        {
            // Quality 100 is the least-compressed JPEG setting.
            wallpaperBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
        }
        catch (Exception e)
        {
            // Errors, including a null bitmap, are only printed. The File is returned either way,
            // so a caller cannot tell whether valid data was written.
            e.printStackTrace();
        }
        return file;
    }

    /**
     * save wallpaper to the pictures folder
     */
    @OnClick(R.id.wallpaper_preview_save) void saveWallpaper()
    {
        if(!checkStoragePermission()) return;
        // A wallpaper saved again under the same name overwrites the earlier file.
        File imageFile = writeBitmapToFile(wallpaperName + ".jpg");

        //notify the user
        ToastHelper.showToast(this, getString(R.string.wallpaper_preview_save_location, imageFile.getAbsolutePath()), Toast.LENGTH_LONG);
    }

    /**
     * share wallpaper via chooser
     */
    @OnClick(R.id.wallpaper_preview_share) void shareWallpaper()
    {
        if(!checkStoragePermission()) return;

        //ask user to use app
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        Intent intent = new Intent(Intent.ACTION_SEND);
        // The file is always share.jpg, so each share overwrites the previous one.
        File imageFile = writeBitmapToFile("share.jpg");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(imageFile));
        intent.setType("image/jpg");

        startActivity(Intent.createChooser(intent, getString(R.string.wallpaper_preview_share_using)));
    }
}
