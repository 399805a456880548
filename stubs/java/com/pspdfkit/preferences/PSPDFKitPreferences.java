// Stand-in for the PDF viewer SDK (com.pspdfkit, not served here): viewer preferences kept in SharedPreferences;
// the annotation creator is given to annotations the user makes.
package com.pspdfkit.preferences;

import android.content.Context;
import android.content.SharedPreferences;

public final class PSPDFKitPreferences {
    private static final String CREATOR = "annotation_creator";
    private final SharedPreferences preferences;

    private PSPDFKitPreferences(Context context) {
        preferences = context.getSharedPreferences("pspdfkit_preferences", Context.MODE_PRIVATE);
    }

    public static PSPDFKitPreferences get(Context context) {
        return new PSPDFKitPreferences(context);
    }

    public void setAnnotationCreator(String creator) {
        preferences.edit().putString(CREATOR, creator).apply();
    }

    public String getAnnotationCreator() {
        return preferences.getString(CREATOR, null);
    }
}
