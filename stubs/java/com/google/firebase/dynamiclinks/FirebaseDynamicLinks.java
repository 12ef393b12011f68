// Stand-in for Firebase Dynamic Links' FirebaseDynamicLinks (needs Google Play services): links are built and read locally.
package com.google.firebase.dynamiclinks;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FirebaseDynamicLinks {
    private static final FirebaseDynamicLinks INSTANCE = new FirebaseDynamicLinks();
    /** Short link -> long link, for the short links built in this process. */
    static final Map<String, Uri> SHORT_LINKS = new ConcurrentHashMap<>();

    public static FirebaseDynamicLinks getInstance() {
        return INSTANCE;
    }

    public DynamicLink.Builder createDynamicLink() {
        return new DynamicLink.Builder();
    }

    /** The deep link of the intent's data: a short link built here, a long link's "link" parameter, or the data itself. */
    public Task<PendingDynamicLinkData> getDynamicLink(Intent intent) {
        Uri data = intent == null ? null : intent.getData();
        if (data == null) return Tasks.forResult(null);
        Uri longLink = SHORT_LINKS.get(data.toString());
        if (longLink != null) data = longLink;
        String link = data.isHierarchical() ? data.getQueryParameter("link") : null;
        // Data that is not a dynamic link still comes back here as its own deep link, whereas
        // Firebase gives a null result for it.
        return Tasks.forResult(new PendingDynamicLinkData(link != null ? Uri.parse(link) : data));
    }
}
