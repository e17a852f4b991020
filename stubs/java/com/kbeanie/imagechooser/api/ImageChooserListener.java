// Stand-in for image-chooser's ImageChooserListener.
package com.kbeanie.imagechooser.api;

public interface ImageChooserListener {
    void onImageChosen(ChosenImage image);
    void onError(String reason);
}
