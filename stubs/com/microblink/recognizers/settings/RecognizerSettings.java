// Stand-in for the barcode recognizer library.
package com.microblink.recognizers.settings;

import android.os.Parcel;
import android.os.Parcelable;

public class RecognizerSettings implements Parcelable {
    public static final Creator<RecognizerSettings> CREATOR = new Creator<RecognizerSettings>() {
        public RecognizerSettings createFromParcel(Parcel in) { return new RecognizerSettings(); }
        public RecognizerSettings[] newArray(int size) { return new RecognizerSettings[size]; }
    };

    @Override
    public int describeContents() { return 0; }

    /**
     * Writes nothing, so unparcelling yields defaults, unlike the library's settings.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {}
}
