// Stand-in for the QR scanning library that no registry serves here; written for this app.
package com.budiyev.android.codescanner;

import androidx.annotation.NonNull;

import com.google.zxing.Result;

/** Receives each decoded code (called on the thread that delivers camera preview frames). */
public interface DecodeCallback {
    void onDecoded(@NonNull Result result);
}
