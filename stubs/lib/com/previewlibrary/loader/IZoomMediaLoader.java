// Stand-in for ZoomPreviewPicture (com.previewlibrary.loader.IZoomMediaLoader), written from this
// app's calls: the image loader the app registers for the preview screen.
package com.previewlibrary.loader;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.widget.ImageView;

public interface IZoomMediaLoader {
    void displayImage(Fragment context, String path, ImageView imageView, MySimpleTarget simpleTarget);

    void clearMemory(Context c);
}
