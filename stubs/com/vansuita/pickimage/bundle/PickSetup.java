/* Replacement for the image picker library, which no registry here serves: the system picker chooses the image. */
package com.vansuita.pickimage.bundle;

/** The largest width and height that a picked image is scaled down to. */
public class PickSetup {

    private int width;
    private int height;

    public PickSetup setWidth(int width) {
        this.width = width;
        return this;
    }

    public PickSetup setHeight(int height) {
        this.height = height;
        return this;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
