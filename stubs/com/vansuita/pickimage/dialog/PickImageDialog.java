/* Replacement for the image picker library, which no registry here serves: the system picker chooses the image. */
package com.vansuita.pickimage.dialog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.vansuita.pickimage.bean.PickResult;
import com.vansuita.pickimage.bundle.PickSetup;
import com.vansuita.pickimage.listeners.IPickResult;

import java.io.IOException;
import java.io.InputStream;

/**
 * A headless fragment: it asks the system's picker for an image/*, decodes the answer to fit
 * within the setup's size and hands it to the activity, which must be an IPickResult. A
 * cancelled pick hands nothing.
 */
public class PickImageDialog extends Fragment {

    private static final int REQUEST_PICK = 1;
    private PickSetup setup;

    public static PickImageDialog build(PickSetup setup) {
        PickImageDialog dialog = new PickImageDialog();
        dialog.setup = setup;
        return dialog;
    }

    public PickImageDialog show(FragmentActivity activity) {
        activity.getSupportFragmentManager().beginTransaction().add(this, "PickImageDialog").commit();
        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_PICK);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && data != null) {
            ((IPickResult) getActivity()).onPickResult(decode(data));
        }
        getFragmentManager().beginTransaction().remove(this).commit();
    }

    private PickResult decode(Intent data) {
        try (InputStream in = getActivity().getContentResolver().openInputStream(data.getData())) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap == null) throw new IOException("Not an image: " + data.getData());
            float scale = Math.min(1f, Math.min((float) setup.getWidth() / bitmap.getWidth(),
                    (float) setup.getHeight() / bitmap.getHeight()));
            return new PickResult(Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                    Math.round(bitmap.getHeight() * scale), true), null);
        } catch (Exception e) {
            return new PickResult(null, e);
        }
    }
}
