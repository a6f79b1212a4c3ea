// Stand-in for the QR scanning library that no registry serves here; written for this app.
package com.budiyev.android.codescanner;

/** SAFE maps to Camera FOCUS_MODE_AUTO, CONTINUOUS to FOCUS_MODE_CONTINUOUS_PICTURE. */
public enum AutoFocusMode {
    SAFE,
    CONTINUOUS
}
