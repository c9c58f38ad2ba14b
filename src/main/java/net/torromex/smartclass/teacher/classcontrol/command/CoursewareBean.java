/*
 * Carries one courseware entry: type, creation time, title, preview image link, an incomprehension
 * flag and a snapshot content id. It can be passed between Android components as a Parcelable.
 */
package net.torromex.smartclass.teacher.classcontrol.command;

import android.os.Parcel;
import android.os.Parcelable;

public class CoursewareBean  implements Parcelable {
    public int type;//类型
    public String createTime;//创建时间（时间缀）
    public String title;//标题
    public String img;//预览图链接
    public boolean isIncomprehension = false;
    public long snapshotContentId;


    public CoursewareBean(){}

    /**
     * Reads fields in exactly the order writeToParcel writes them. Changing one order without the
     * other misreads every later field.
     */
    protected CoursewareBean(Parcel in) {
        type = in.readInt();
        createTime = in.readString();
        title = in.readString();
        img = in.readString();
        // The boolean travels as a byte: 1 for true, 0 for false.
        isIncomprehension = in.readByte() != 0;
        snapshotContentId = in.readLong();
    }

    /**
     * Android rebuilds instances and arrays from a parcel through this public static CREATOR
     * field.
     */
    public static final Creator<CoursewareBean> CREATOR = new Creator<CoursewareBean>() {
        @Override
        public CoursewareBean createFromParcel(Parcel in) {
            return new CoursewareBean(in);
        }

        @Override
        public CoursewareBean[] newArray(int size) {
            return new CoursewareBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeString(createTime);
        dest.writeString(title);
        dest.writeString(img);
        dest.writeByte((byte) (isIncomprehension ? 1 : 0));
        dest.writeLong(snapshotContentId);
    }
}
