/* Replacement for the image picker library, which no registry here serves: the system picker chooses the image. */
package com.vansuita.pickimage.bean;

import android.graphics.Bitmap;

/** Either the picked image or the error that kept it from being read. */
public class PickResult {

    private final Bitmap bitmap;
    private final Exception error;

    public PickResult(Bitmap bitmap, Exception error) {
        this.bitmap = bitmap;
        this.error = error;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public Exception getError() {
        return error;
    }
}
