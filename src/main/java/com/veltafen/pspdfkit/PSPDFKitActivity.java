/*
 * Hosts the React component registered as "PSPDFKit" in an activity.
 */
package com.veltafen.pspdfkit;

import com.facebook.react.ReactActivity;

public class PSPDFKitActivity extends ReactActivity {
    @Override
    protected String getMainComponentName() {
        return "PSPDFKit";
    }

}
