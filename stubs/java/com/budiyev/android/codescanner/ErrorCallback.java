// Stand-in for the QR scanning library that no registry serves here; written for this app.
package com.budiyev.android.codescanner;

import androidx.annotation.NonNull;

/** Receives camera failures (open, configure, preview). */
public interface ErrorCallback {
    void onError(@NonNull Exception error);
}
