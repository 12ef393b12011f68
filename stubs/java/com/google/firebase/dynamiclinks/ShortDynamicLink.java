// Stand-in for Firebase Dynamic Links' ShortDynamicLink: the short link built locally by DynamicLink.Builder.
package com.google.firebase.dynamiclinks;

import android.net.Uri;

public interface ShortDynamicLink {
    /**
     * Firebase's interface also has getPreviewLink and getWarnings.
     */
    Uri getShortLink();
}
