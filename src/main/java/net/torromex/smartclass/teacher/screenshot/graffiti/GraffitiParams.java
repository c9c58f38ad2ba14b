package net.torromex.smartclass.teacher.screenshot.graffiti;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What ScreenShotGraffitiActivity edits and where it saves the result; passed as the extra
 * key_graffiti_params.
 */
public class GraffitiParams implements Parcelable {

    /**
     * Image to draw on.
     */
    public String mImagePath;
    /**
     * Save target: a file, or a directory when mSavePathIsDir; empty means DCIM/Graffiti.
     */
    public String mSavePath;
    public boolean mSavePathIsDir;
    /**
     * Image an eraser pen would bring back; GraffitiView offers only the hand pen.
     */
    public String mEraserPath;
    public boolean mEraserImageIsResizeable;
    public boolean mIsFullScreen;
    /**
     * Whether a stroke may start outside the image.
     */
    public boolean mIsDrawableOutside;

    public GraffitiParams() {
    }

    protected GraffitiParams(Parcel in) {
        mImagePath = in.readString();
        mSavePath = in.readString();
        mSavePathIsDir = in.readInt() == 1;
        mEraserPath = in.readString();
        mEraserImageIsResizeable = in.readInt() == 1;
        mIsFullScreen = in.readInt() == 1;
        mIsDrawableOutside = in.readInt() == 1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mImagePath);
        dest.writeString(mSavePath);
        dest.writeInt(mSavePathIsDir ? 1 : 0);
        dest.writeString(mEraserPath);
        dest.writeInt(mEraserImageIsResizeable ? 1 : 0);
        dest.writeInt(mIsFullScreen ? 1 : 0);
        dest.writeInt(mIsDrawableOutside ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<GraffitiParams> CREATOR = new Creator<GraffitiParams>() {
        @Override
        public GraffitiParams createFromParcel(Parcel in) {
            return new GraffitiParams(in);
        }

        @Override
        public GraffitiParams[] newArray(int size) {
            return new GraffitiParams[size];
        }
    };
}
