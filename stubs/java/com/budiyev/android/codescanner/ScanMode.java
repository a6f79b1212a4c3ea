// Stand-in for the QR scanning library that no registry serves here; written for this app.
package com.budiyev.android.codescanner;

/** SINGLE: stop decoding after the first code; CONTINUOUS: keep decoding; PREVIEW: preview only. */
public enum ScanMode {
    SINGLE,
    CONTINUOUS,
    PREVIEW
}
