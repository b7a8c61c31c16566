/*
 * Holds a list of outage details and carries it between Android components as a Parcelable.
 * writeToParcel writes a one-byte presence flag before the list, and the Parcel constructor reads
 * that flag to decide whether to rebuild the list or leave it null. Both sides must keep the same
 * order.
 */
package com.caltavik.stitchclientandroid.dto.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.caltavik.stitchclientandroid.dto.OutageDetail;

import java.util.ArrayList;
import java.util.List;

/**
 * Model to store 'Outage Status' response
 *
 */
public class GetOutageStatusResponse implements Parcelable {

    public static final Creator<GetOutageStatusResponse> CREATOR = new Creator<GetOutageStatusResponse>() {
        @Override
        public GetOutageStatusResponse createFromParcel(Parcel in) {
            return new GetOutageStatusResponse(in);
        }

        @Override
        public GetOutageStatusResponse[] newArray(int size) {
            return new GetOutageStatusResponse[size];
        }
    };
    List<OutageDetail> outages;

    protected GetOutageStatusResponse(Parcel in) {
        if (in.readByte() == 0x01) {
            outages = new ArrayList<>();
            in.readList(outages, OutageDetail.class.getClassLoader());
        } else {
            outages = null;
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null list goes out as a lone 0x00 byte, so the reader can tell null apart from an
        // empty list, which is sent as 0x01 followed by zero items.
        if (outages == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(outages);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public List<OutageDetail> getOutages() {
        return outages;
    }

    public void setOutages(List<OutageDetail> outages) {
        this.outages = outages;
    }
}
