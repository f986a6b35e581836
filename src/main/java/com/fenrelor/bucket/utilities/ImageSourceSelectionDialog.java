/*
 * Shows a titled list dialog whose first three items map to camera, gallery and remove, and
 * reports the user's choice or a cancel through a public listener field. newInstance stores the
 * item array resource id in the fragment arguments, onCreate reads it back, and onCreateDialog
 * builds the AlertDialog from it. The listener should be set before the dialog is shown, because
 * the cancel, dismiss and back-key paths call it directly.
 */
package com.fenrelor.bucket.utilities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;

import com.fenrelor.bucket.R;

public class ImageSourceSelectionDialog extends DialogFragment{

    /**
     * Choices in item order, matching indexes 0, 1 and 2 of the array resource.
     */
    public enum ImageSource{
        camera,
        gallery,
        remove
    }

    /**
     * Receives either the selected source or a cancel notice from the dialog.
     */
    public static interface ImageSourceSelectionDialogListener{

        void onImageSourceSelectionCanceled();
        void onImageSourceSelected(ImageSource source);

    }

    /**
     * Array resource id for the list items, read from the fragment arguments.
     */
    private int sourceSelectionArray;

    /** Listener object for the ImageSourceSelectionDialogListener. */
    public ImageSourceSelectionDialogListener mImageSourceSelectionDialogListener;

    /**
     * The id goes into the arguments rather than a field, so it survives the fragment being
     * recreated; onCreate reads it back from there.
     */
    static ImageSourceSelectionDialog newInstance(int array)
    {
        ImageSourceSelectionDialog f = new ImageSourceSelectionDialog();

        Bundle args = new Bundle();
        args.putInt("array", array);
        f.setArguments(args);

        return f;
    }
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        sourceSelectionArray = getArguments().getInt("array");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The array's item order must match the switch below: the first entry means camera, the
        // second gallery and the third remove.
        builder.setTitle(R.string.image_selection_title).setItems(sourceSelectionArray, new DialogInterface.OnClickListener()
        {

            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // The 'which' argument contains the index position of the selected item
                switch (which)
                {
                    // Indexes above 2 are ignored, and with no listener set, a click does nothing.
                    case 0:
                        if (mImageSourceSelectionDialogListener != null)
                        {
                            mImageSourceSelectionDialogListener.onImageSourceSelected(ImageSource.camera);
                        }
                        break;
                    case 1:
                        if (mImageSourceSelectionDialogListener != null)
                        {
                            mImageSourceSelectionDialogListener.onImageSourceSelected(ImageSource.gallery);
                        }
                        break;
                    case 2:
                        if (mImageSourceSelectionDialogListener != null)
                        {
                            mImageSourceSelectionDialogListener.onImageSourceSelected(ImageSource.remove);
                        }
                        break;
                    default:
                        break;
                }
            }


        });

        Dialog d = builder.create();

        d.setOnCancelListener(new DialogInterface.OnCancelListener()
        {

            @Override
            public void onCancel(DialogInterface dialog)
            {
                mImageSourceSelectionDialogListener.onImageSourceSelectionCanceled();
            }
        });

        d.setOnDismissListener(new DialogInterface.OnDismissListener()
        {

            @Override
            public void onDismiss(DialogInterface dialog)
            {
                mImageSourceSelectionDialogListener.onImageSourceSelectionCanceled();
            }
        });

        d.setOnKeyListener(new DialogInterface.OnKeyListener()
        {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
            {
                boolean result = false;

                // Only the key release is handled, so one back press reports one cancel and
                // dismisses. Returning true consumes it, while the down event returns false and
                // goes to default handling.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP)
                {
                    mImageSourceSelectionDialogListener.onImageSourceSelectionCanceled();
                    dialog.dismiss();
                    result = true;
                }

                return result;
            }
        });

        // Create the AlertDialog object and return it
        return d;
    }

    // the fragment sets itself as the dialog's cancel listener, in place of the one above
    @Override
    public void onCancel(DialogInterface dialog)
    {
        super.onCancel(dialog);
        mImageSourceSelectionDialogListener.onImageSourceSelectionCanceled();
    }

}
