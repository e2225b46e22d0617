/*
 * Holds two immutable delete flags and passes them to the files service as a parcelable intent
 * extra. writeToParcel and CREATOR must keep the same order, with clearCache first.
 */
package com.garbevan.urbooster.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What a files delete removes: the first flag clears the app caches, the second deletes the
 * empty files and folders.
 */
public class FileInputOptions implements Parcelable {

    private final boolean clearCache;
    private final boolean deleteEmptyFiles;

    public FileInputOptions(boolean clearCache, boolean deleteEmptyFiles) {
        this.clearCache = clearCache;
        this.deleteEmptyFiles = deleteEmptyFiles;
    }

    public boolean getClearCache() { return clearCache; }
    public boolean getDeleteEmptyFiles() { return deleteEmptyFiles; }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each flag is written as 1 or 0 and read back as true for any non-zero int.
        dest.writeInt(clearCache ? 1 : 0);
        dest.writeInt(deleteEmptyFiles ? 1 : 0);
    }

    public static final Creator<FileInputOptions> CREATOR = new Creator<FileInputOptions>() {
        @Override
        public FileInputOptions createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the first readInt fills clearCache, which
            // matches the write order.
            return new FileInputOptions(in.readInt() != 0, in.readInt() != 0);
        }

        @Override
        public FileInputOptions[] newArray(int size) {
            return new FileInputOptions[size];
        }
    };
}
