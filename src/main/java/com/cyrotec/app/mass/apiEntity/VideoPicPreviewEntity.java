/*
 * Describes one preview item by a preview URL, a video URL, whether the source is local or on the
 * network, and whether it is a picture or a video. It implements Parcelable so it can be passed
 * between Android components. writeToParcel and the Parcel constructor must keep the same field
 * order.
 */
package com.cyrotec.app.mass.apiEntity;

import android.os.Parcel;
import android.os.Parcelable;

public class VideoPicPreviewEntity implements Parcelable {
    //文件的类型
    public static final int PIC_TYPE = 0;//是图片
    public static final int VIDEO_TYPE = 1;//是视频

    //url的类型
    public static final int LOCAL_TYPE = 0;//是本地文件
    public static final int NETWORK_TYPE = 1;//是网络文件

    private String pre_url = "";
    private String v_url = "";
    private int url_type; //0 or 1
    private int file_type; // 0 or 1

    public VideoPicPreviewEntity() {
    }

    /**
     * Reads v_url before pre_url, then url_type and file_type, matching writeToParcel. Changing
     * the order on only one side would swap the two URLs.
     */
    protected VideoPicPreviewEntity(Parcel in) {
        v_url = in.readString();
        pre_url = in.readString();
        url_type = in.readInt();
        file_type = in.readInt();
    }

    /**
     * Android uses this static CREATOR to rebuild single instances and arrays from a Parcel.
     */
    public static final Creator<VideoPicPreviewEntity> CREATOR = new Creator<VideoPicPreviewEntity>() {
        @Override
        public VideoPicPreviewEntity createFromParcel(Parcel in) {
            return new VideoPicPreviewEntity(in);
        }

        @Override
        public VideoPicPreviewEntity[] newArray(int size) {
            return new VideoPicPreviewEntity[size];
        }
    };

    public String getPre_url() {
        return pre_url;
    }

    public void setPre_url(String pre_url) {
        this.pre_url = pre_url;
    }

    public String getV_url() {
        return v_url;
    }

    public void setV_url(String v_url) {
        this.v_url = v_url;
    }

    public int getUrl_type() {
        return url_type;
    }

    public void setUrl_type(int url_type) {
        this.url_type = url_type;
    }

    public int getFile_type() {
        return file_type;
    }

    public void setFile_type(int file_type) {
        this.file_type = file_type;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(v_url);
        dest.writeString(pre_url);
        dest.writeInt(url_type);
        dest.writeInt(file_type);
    }
}
