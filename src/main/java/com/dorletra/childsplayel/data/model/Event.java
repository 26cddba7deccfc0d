/*
 * Immutable calendar entry with start and end dates, title, location and notes, built either from
 * a JSON string or from a Parcel. fromJSON reads five required keys and parses the two date
 * strings through Dates. PARCEL_KEY is the extra name under which an event travels in an Intent,
 * which is where EventService reads it.
 */
package com.dorletra.childsplayel.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dorletra.childsplayel.util.Dates;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class Event implements Parcelable {
    public static final String PARCEL_KEY = "com.dorletra.childsplayel.parcel.event";

    public final Date startDate;

    public final Date endDate;

    public final String title;

    public final String location;

    public final String notes;

    public Event(Date startDate, Date endDate,
                 String title, String location, String notes) {
        this.startDate = startDate;
        this.endDate = endDate;
        this.title = title;
        this.location = location;
        this.notes = notes;
    }

    /**
     * Returns null when the JSON is malformed or any of the five keys is missing, because
     * JSONObject.get throws JSONException for an absent key.
     */
    public static Event fromJSON(String json) {
        try {
            JSONObject eventStatus = new JSONObject(json);
            Date startDate = Dates.INSTANCE.parseDate(eventStatus.get("startDate").toString());
            Date endDate = Dates.INSTANCE.parseDate(eventStatus.get("endDate").toString());
            String title = eventStatus.get("title").toString();
            String location = eventStatus.get("location").toString();
            String notes = eventStatus.get("notes").toString();
            return new Event(startDate, endDate, title, location, notes);
        } catch (JSONException e) {
            return null;
        }
    }

    @Override public int describeContents() { return 0; }

    @Override public void writeToParcel(Parcel dest, int flags) {
        // Dates go in as Serializable and text as strings; CREATOR reads them back in this same
        // order, start date before end date.
        dest.writeSerializable(this.startDate);
        dest.writeSerializable(this.endDate);
        dest.writeString(this.title);
        dest.writeString(this.location);
        dest.writeString(this.notes);
    }
    public static final Parcelable.Creator<Event> CREATOR = new Parcelable.Creator<Event>() {
        public Event createFromParcel(Parcel in) {
            return new Event((Date)in.readSerializable(), (Date)in.readSerializable(), in.readString(), in.readString(), in.readString());
        }

        public Event[] newArray(int size) {
            return new Event[size];
        }
    };
}
