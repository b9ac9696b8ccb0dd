// Stand-in for the barcode recognizer library.
package com.microblink.recognizers.barcode.pdf417;

import android.os.Parcel;

import com.microblink.recognizers.settings.RecognizerSettings;

public class Pdf417RecognizerSettings extends RecognizerSettings {
    public static final Creator<Pdf417RecognizerSettings> CREATOR = new Creator<Pdf417RecognizerSettings>() {
        public Pdf417RecognizerSettings createFromParcel(Parcel in) { return new Pdf417RecognizerSettings(); }
        public Pdf417RecognizerSettings[] newArray(int size) { return new Pdf417RecognizerSettings[size]; }
    };
}
