/*
 * Carries a page's file path, key, document path and pixel size across process boundaries as an
 * Android Parcelable.
 */
package com.ralvavan.dp.reader.services.rendering;

import android.os.Parcel;
import android.os.Parcelable;

public class ParcelablePage implements Parcelable {


    private String filePath;
    private String key;
    private String documentPath;

    private int width;
    private int height;

    public ParcelablePage() {

    }


    /**
     * Reads fields in exactly the order writeToParcel writes them, so adding or reordering a field
     * means changing both methods together.
     */
    public ParcelablePage(Parcel in) {

        filePath = in.readString();
        key = in.readString();
        documentPath = in.readString();

        width = in.readInt();
        height = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {

        out.writeString(filePath);
        out.writeString(key);
        out.writeString(documentPath);

        out.writeInt(width);
        out.writeInt(height);

    }

    /**
     * Required by the Parcelable contract; the system uses it to rebuild pages and arrays of pages
     * from a parcel.
     */
    public static final Parcelable.Creator<ParcelablePage> CREATOR
            = new Parcelable.Creator<ParcelablePage>() {
        @Override
        public ParcelablePage createFromParcel(Parcel in) {
            return new ParcelablePage(in);
        }

        @Override
        public ParcelablePage[] newArray(int size) {
            return new ParcelablePage[size];
        }
    };

}
