// Stand-in for the PDF viewer SDK (com.pspdfkit, not served here): the licence check. No key can be verified here,
// so every key is refused, as the SDK refuses an invalid one. The viewer opens only once the check has been made
// (it then runs unlicensed).
package com.pspdfkit;

import android.content.Context;

public final class PSPDFKit {
    private static volatile boolean licenseChecked;

    private PSPDFKit() {}

    public static void initialize(Context context, String licenseKey) {
        licenseChecked = true;
        throw new IllegalArgumentException("PSPDFKit: invalid license key");
    }

    public static boolean isLicenseChecked() {
        return licenseChecked;
    }
}
