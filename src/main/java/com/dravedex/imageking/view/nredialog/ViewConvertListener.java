/*
 * An abstract convert callback made Parcelable so it can be placed in a dialog's saved state.
 */
package com.dravedex.imageking.view.nredialog;

import android.os.Parcel;
import android.os.Parcelable;

import com.othershe.nicedialog.ViewHolder;

public abstract class ViewConvertListener implements Parcelable {

    public ViewConvertListener() {
    }

    public ViewConvertListener(Parcel in) {
    }

    public abstract void convert(ViewHolder holder, DialogHolder dialogHolder);

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Nothing is written, so no field of a subclass is carried through a parcel.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    public static final Creator<ViewConvertListener> CREATOR = new Creator<ViewConvertListener>() {
        @Override
        public ViewConvertListener createFromParcel(Parcel in) {
            // A listener rebuilt from a parcel is an anonymous subclass whose convert does
            // nothing, whatever subclass was written.
            return new ViewConvertListener(in) {
                @Override
                public void convert(ViewHolder holder, DialogHolder dialogHolder) {
                }
            };
        }

        @Override
        public ViewConvertListener[] newArray(int size) {
            return new ViewConvertListener[size];
        }
    };
}
