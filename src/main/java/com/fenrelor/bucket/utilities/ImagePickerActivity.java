/*
 * Runs a transparent activity that gets one image for its caller, from the camera or the gallery,
 * optionally crops it, and returns it as a URI under MediaStore.EXTRA_OUTPUT. onCreate reads
 * options from the intent extras, hands the title and existing-image flag to an
 * ImageSelectionDialog, then calls start. start either shows that dialog, when a camera exists, or
 * opens the gallery picker at once. Each choice launches another activity whose answer arrives in
 * onActivityResult, which may start a crop and then ends this activity with success or failure.
 * The camera file path is held in mCurrentCameraPhotoPath between the capture request and its
 * result, and is saved across recreation.
 */
package com.fenrelor.bucket.utilities;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;

import com.fenrelor.bucket.R;
import com.fenrelor.bucket.utilities.crop.Crop;
import com.fenrelor.bucket.utilities.dialogs.ImageSelectionDialog;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ImagePickerActivity extends FragmentActivity
{

    /**
     * Extra keys a caller puts in the launch intent. setDataFromIntent reads only the title,
     * existing-image, crop flag, crop size and aspect keys. The existing-image constant's value
     * differs from its name, so callers should pass the constant rather than a literal.
     */
    public static final String keyCanRemoveImage = "keyCanRemoveImage";
    public static final String keyImageAlreadyExist = "kImageAlreadyExist";

    public static final String keyImagePickerTitle = "ImagePickerTitle";
    public static final String keyShouldCropImage = "keyShouldCropImage";
    public static final String keyImageCropMaxScaleWidth = "keyImageCropMaxScaleWidth";
    public static final String keyImageCropMaxScaleHeight = "keyImageCropMaxScaleHeight";
    public static final String keyImageCropAspectX = "keyImageCropAspectX";
    public static final String keyImageCropAspectY = "keyImageCropAspectY";
    public static final String keyImageCover = "ImageCover";

    /**
     * Request code for the camera capture; it must differ from Crop.REQUEST_CROP and
     * Crop.REQUEST_PICK because onActivityResult switches on all three, and duplicate case labels
     * would not compile.
     */
    private final static int AR_REQUEST_IMAGE_CAPTURE = 0;
    /**
     * Bundle key under which the pending camera file path survives recreation of the activity.
     */
    private final static String STATE_FILE_PATH = "STATE_FILE_PATH";

    private ImageSelectionDialog dialog;
    /**
     * Absolute path of the file the camera was asked to write; set by createImageFile and read
     * when the capture result arrives.
     */
    private String mCurrentCameraPhotoPath;
    private boolean mShouldCropImage = true;
    /**
     * Boxed so it stays null when the extra is absent; it is passed to the dialog as is.
     */
    private Boolean imageAlreadyExist;
    private String dialogTitle;
    /**
     * Crop defaults used when the extras omit them: at most 640 by 640 pixels with a 1:1 aspect.
     */
    private int imageCropMaxScaleWidth = 640;
    private int imageCropMaxScaleHeight = 640;
    private int imageCropAspectX = 1;
    private int imageCropAspectY = 1;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.transparent_layout_view);

        dialog = new ImageSelectionDialog();

        Bundle extras = getIntent().getExtras();
        // Extras must be applied before the dialog fields are copied and before start runs,
        // otherwise the dialog and the crop would use the defaults.
        setDataFromIntent(extras);
        dialog.pictureAlreadyExist = imageAlreadyExist;
        dialog._dialogTitle = dialogTitle;
        start();
    }

    /**
     * Copies each recognised extra into its field only when the key is present, so an absent key
     * or a null bundle leaves the default. For example, passing only aspect 16 and 9 crops at 16:9
     * within 640 by 640.
     */
    private void setDataFromIntent(Bundle extras)
    {
        if (extras != null)
        {
            if (extras.containsKey(keyImagePickerTitle))
            {
                dialogTitle = extras.getString(keyImagePickerTitle);
            }

            if (extras.containsKey(keyImageAlreadyExist))
            {
                imageAlreadyExist = extras.getBoolean(keyImageAlreadyExist);
            }
            if (extras.containsKey(keyShouldCropImage))
            {
                mShouldCropImage = extras.getBoolean(keyShouldCropImage);
            }
            if (extras.containsKey(keyImageCropMaxScaleWidth))
            {
                imageCropMaxScaleWidth = extras.getInt(keyImageCropMaxScaleWidth);
            }

            if (extras.containsKey(keyImageCropMaxScaleHeight))
            {
                imageCropMaxScaleHeight = extras.getInt(keyImageCropMaxScaleHeight);
            }
            if (extras.containsKey(keyImageCropAspectX))
            {
                imageCropAspectX = extras.getInt(keyImageCropAspectX);
            }
            if (extras.containsKey(keyImageCropAspectY))
            {
                imageCropAspectY = extras.getInt(keyImageCropAspectY);
            }
        }
    }

    // Save the activity state when it's going to stop.
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        // The camera runs in another activity; if this one is destroyed meanwhile, the path stored
        // here lets the capture result still find its file.
        savedInstanceState.putString(STATE_FILE_PATH, mCurrentCameraPhotoPath);
        super.onSaveInstanceState(savedInstanceState);
    }
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        mCurrentCameraPhotoPath = savedInstanceState.getString(STATE_FILE_PATH);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {

        // Any result other than RESULT_OK, such as the user backing out of the camera or picker,
        // ends with the failure code.
        if (resultCode == RESULT_OK)
        {
            switch (requestCode)
            {
                case AR_REQUEST_IMAGE_CAPTURE:
                {
                    // The captured image is taken from the file this activity chose in
                    // createImageFile, not from data, so the remembered path is turned into a file
                    // URI.
                    Uri uri = Uri.parse("file:" + mCurrentCameraPhotoPath);

                    if (uri == null) {
                        finishWithFailure();
                    } else {
                        if (mShouldCropImage) {
                            // Cropping needs a real file path as well as the URI; for a capture
                            // both refer to the same file.
                            beginCrop(mCurrentCameraPhotoPath, uri);
                        } else {
                            finishWithResultSuccess(uri);
                        }
                    }
                }
                break;

                // Result of the crop screen
                case Crop.REQUEST_CROP:
                {
                    if (data != null && data.getExtras() != null) {
                        // The cropped image's URI is expected under MediaStore.EXTRA_OUTPUT in the
                        // returned extras; if it is absent, the result counts as failure.
                        Uri imageUri = (Uri) data.getExtras().get(MediaStore.EXTRA_OUTPUT);

                        if (imageUri == null) {
                            finishWithFailure();
                        } else {
                            finishWithResultSuccess(imageUri);
                        }
                    } else{
                        finishWithFailure();
                    }
                }
                break;

                // Result of the gallery pick
                case Crop.REQUEST_PICK:
                {
                    // The gallery returns the chosen image as the intent's data URI.
                    Uri sourceUri = data.getData();

                    if (sourceUri == null) {
                        finishWithFailure();
                    } else {
                        if (mShouldCropImage) {
                            // Cropping needs a filesystem path, which FileUtilities resolves from
                            // the URI; a null or empty path ends with failure. Without cropping,
                            // the URI itself is returned.
                            String imagePath = FileUtilities.getPath(this, sourceUri);
                            if (imagePath == null || imagePath.length() == 0) {
                                finishWithFailure();
                            } else {
                                beginCrop(imagePath, sourceUri);
                            }
                        } else {
                            finishWithResultSuccess(sourceUri);
                        }
                    }
                }
                break;

                default:
                {
                    // Any other request code is treated as failure.
                    finishWithFailure();
                }
                break;
            }
        }
        else
        {
            finishWithFailure();
        }

    }

    /**
     * Crops from realPath and sourceUri into a fixed file named cropped in the external cache
     * directory, so each crop overwrites the previous one. Aspect and maximum size come from the
     * extras or their defaults.
     */
    private void beginCrop(String realPath, Uri sourceUri)
    {
        Uri outputUri = Uri.fromFile(new File(getExternalCacheDir(), "cropped"));
        Crop crop = new Crop(realPath, sourceUri).output(outputUri);

         crop.withAspect(imageCropAspectX, imageCropAspectY).withMaxSize(imageCropMaxScaleWidth, imageCropMaxScaleHeight).start(this);

    }

    private void start()
    {

        // With a camera, the user chooses in the dialog. Without one, the gallery picker opens
        // directly and the dialog is never shown.
        if (this.getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_CAMERA))
        {

            dialog.show(this.getSupportFragmentManager(), "");

            // The listeners are plain fields on the dialog, assigned here so each choice calls
            // back into this activity.
            dialog.onCameraClickListener = new ImageSelectionDialog.OnCameraClickListener()
            {

                @Override
                public void onCameraClicked()
                {
                    dispatchTakePictureIntent();
                }
            };

            dialog.onGalleryClickListener = new ImageSelectionDialog.OnGalleryClickListener()
            {

                @Override
                public void onGalleryClicked(Activity activity)
                {
                    Crop.pickImage(activity);
                }
            };

            dialog.onRemovePicClickListener = new ImageSelectionDialog.OnRemovePicClickListener()
            {

                @Override
                public void onRemovePicClicked(Activity activity)
                {

                    // Removal is reported as RESULT_OK with a null URI, so the caller tells
                    // removal from a new image by the null extra.
                    finishWithResultSuccess(null);

                }
            };

            dialog.onBackClikedListener = new ImageSelectionDialog.OnBackClikedListener() {
                @Override
                public void OnBackCliked() {
                    // Back finishes without setResult, so the caller sees the platform default
                    // RESULT_CANCELED rather than the failure code.
                    finish();
                }
            };

        }
        else
        {
            // start pick image
            Crop.pickImage(this);
        }

    }

    private void dispatchTakePictureIntent()
    {
        // Asks a camera app to save a full-size image into a file this activity creates. When no
        // activity resolves the intent, nothing is launched.
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera Activity to handle the intent
        if (takePictureIntent.resolveActivity(getPackageManager()) != null)
        {
            // Create the File where the photo should go
            File photoFile = null;
            try
            {
                // createImageFile also records the path in mCurrentCameraPhotoPath, which
                // onActivityResult later reads.
                photoFile = createImageFile();
            }
            catch (Exception ex)
            {
                // Error occurred while creating the File
                finishWithFailure();
            }
            // Continue only if the File was successfully created
            if (photoFile != null)
            {
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                startActivityForResult(takePictureIntent, AR_REQUEST_IMAGE_CAPTURE);
            }
            else
            {
                finishWithFailure();
            }
        }
    }

    /**
     * Creates an empty, uniquely named PNG file in the shared Pictures directory. The name is
     * Bucket_Photo_, then the yyyyMMdd_HHmmss time and an underscore, then digits added by
     * createTempFile, then .png. It throws IOException when the file cannot be created, which the
     * caller turns into failure.
     */
    private File createImageFile() throws IOException
    {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        String imageFileName = "Bucket_Photo_" + timeStamp + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(imageFileName, /* prefix */
                ".png", /* suffix */
                storageDir /* directory */
        );

        // Remember the path for handling the capture result
        mCurrentCameraPhotoPath = image.getAbsolutePath();
        return image;
    }

    private void finishWithResultSuccess(Uri uri)
    {
        // Success carries the URI under MediaStore.EXTRA_OUTPUT, the same key the crop result is
        // read from; uri is null when the user chose removal.
        setResult(RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, uri));
        finish();
    }

    private void finishWithFailure()
    {
        // 404 is a custom result code, distinct from RESULT_OK (-1) and RESULT_CANCELED (0), so
        // callers can tell failure apart from a back press.
        setResult(404, new Intent());
        finish();
    }

}
