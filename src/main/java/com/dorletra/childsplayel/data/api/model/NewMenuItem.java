/*
 * Mutable menu entry whose eight string fields Gson fills from the JSON keys named in the
 * @SerializedName annotations, and which can pass between Android components as a Parcelable.
 * writeToParcel writes the fields in a fixed order, and the Parcel constructor, reached through
 * CREATOR, reads them back in that same order, so the two lists must change together. The getters
 * and setters give plain access to each field.
 */
package com.dorletra.childsplayel.data.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class NewMenuItem implements Parcelable {
    /**
     * Gson maps these snake_case JSON keys onto the camelCase fields; a key absent from the JSON
     * leaves its field null.
     */
    @SerializedName("id")
    private String id ;
    @SerializedName("name")
    private String name ;
    @SerializedName("status")
    private String status ;
    @SerializedName("app_link_url")
    private String appLinkUrl ;
    @SerializedName("btn_img_url")
    private String btnImgUrl ;
    @SerializedName("btn_caption")
    private String btnCaption ;
    @SerializedName("btn_caption_colour")
    private String btnCaptionColour ;
    @SerializedName("section_header_colour")
    private String sectionHeaderColour ;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getAppLinkUrl() {
        return appLinkUrl;
    }

    public void setAppLinkUrl(String appLinkUrl) {
        this.appLinkUrl = appLinkUrl;
    }

    public String getBtnImgUrl() {
        return btnImgUrl;
    }

    public void setBtnImgUrl(String btnImageUrl) {
        this.btnImgUrl = btnImageUrl;
    }

    public String getBtnCaption() {
        return btnCaption;
    }

    public void setBtnCaption(String btnCaption) {
        this.btnCaption = btnCaption;
    }

    public String getBtnCaptionColour() {
        return btnCaptionColour;
    }

    public void setBtnCaptionColour(String btnCaptionColour) {
        this.btnCaptionColour = btnCaptionColour;
    }

    public String getSectionHeaderColour() {
        return sectionHeaderColour;
    }

    public void setSectionHeaderColour(String sectionHeaderColour) {
        this.sectionHeaderColour = sectionHeaderColour;
    }

    /**
     * No file descriptors are written, so no special content flags are reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the parcel layout and must match the read order in the Parcel constructor,
        // or values land in the wrong fields; writeString accepts null, so unset fields survive
        // the round trip.
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.status);
        dest.writeString(this.appLinkUrl);
        dest.writeString(this.btnImgUrl);
        dest.writeString(this.btnCaption);
        dest.writeString(this.btnCaptionColour);
        dest.writeString(this.sectionHeaderColour);
    }

    /**
     * Android looks up this static CREATOR field by name to rebuild single instances and arrays
     * when unparcelling.
     */
    public static final Creator<NewMenuItem> CREATOR = new Creator<NewMenuItem>() {
        @Override
        public NewMenuItem createFromParcel(Parcel source) {
            return new NewMenuItem(source);
        }

        @Override
        public NewMenuItem[] newArray(int size) {
            return new NewMenuItem[size];
        }
    };

    /**
     * Reads the eight strings in exactly the order writeToParcel wrote them.
     */
    protected NewMenuItem(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.status = in.readString();
        this.appLinkUrl = in.readString();
        this.btnImgUrl = in.readString();
        this.btnCaption = in.readString();
        this.btnCaptionColour = in.readString();
        this.sectionHeaderColour = in.readString();
    }
}
