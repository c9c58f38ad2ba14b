/*
 * Camera actions a camera view offers: capture with a callback and listener, camera switching,
 * flash mode, zoom up to getMaxZoom, and recording, where stopRecord returns a bitmap.
 */
package net.torromex.smartclass.teacher.mycamera;

import android.graphics.Bitmap;
import android.hardware.Camera;

/**
 * 类描述 相机的拍照、切换、闪光灯、缩放与录像操作
 */

public interface CameraOperation {

    public void takePicture(Camera.PictureCallback pictureCallback, CameraContainer.TakePictureListener listener);

    public void switchCamera();

    public void setFlashMode(CameraView.FlashMode flashMode);

    public CameraView.FlashMode getFlashMode();

    int getZoom();

    void setZoom(int zoom);

    int getMaxZoom();

    boolean startRecord();

    Bitmap stopRecord();
}
