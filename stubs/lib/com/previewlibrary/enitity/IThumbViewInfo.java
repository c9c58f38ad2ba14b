// Stand-in for ZoomPreviewPicture (com.previewlibrary.enitity.IThumbViewInfo), written from this
// app's calls: one picture handed to the preview screen.
package com.previewlibrary.enitity;

import java.io.Serializable;

public interface IThumbViewInfo extends Serializable {
    String getUrl();
}
