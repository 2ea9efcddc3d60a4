package com.theartofdev.edmodo.cropper;

/**
 * Stand-in for android-image-cropper's crop view, of which the app uses only the crop shape type.
 * The replacement's CropImageActivity crops without a view of its own.
 */
public final class CropImageView {

    private CropImageView() {
    }

    public enum CropShape {
        RECTANGLE,
        OVAL
    }
}
