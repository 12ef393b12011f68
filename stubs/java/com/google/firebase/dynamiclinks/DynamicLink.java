// Stand-in for Firebase Dynamic Links' DynamicLink and its builders: the long link is built locally, the short link from it.
package com.google.firebase.dynamiclinks;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class DynamicLink {
    private DynamicLink() {
    }

    public static class Builder {
        private Uri link;
        private String domain;
        private AndroidParameters android;
        private IosParameters ios;

        Builder() {
        }

        public Builder setLink(Uri link) {
            this.link = link;
            return this;
        }

        public Builder setDynamicLinkDomain(String domain) {
            this.domain = domain;
            return this;
        }

        public Builder setAndroidParameters(AndroidParameters android) {
            this.android = android;
            return this;
        }

        public Builder setIosParameters(IosParameters ios) {
            this.ios = ios;
            return this;
        }

        /** Long link https://domain/?link=…&apn=…&amv=…&ibi=…&isi=…; short link https://domain/ + a code of it. */
        public Task<ShortDynamicLink> buildShortDynamicLink() {
            if (link == null || domain == null) return Tasks.forException(new IllegalArgumentException("link and domain are required"));
            Uri.Builder b = new Uri.Builder().scheme("https").authority(domain).path("/")
                    .appendQueryParameter("link", link.toString());
            if (android != null) {
                b.appendQueryParameter("apn", android.packageName);
                if (android.minimumVersion != 0) b.appendQueryParameter("amv", String.valueOf(android.minimumVersion));
            }
            if (ios != null) {
                b.appendQueryParameter("ibi", ios.bundleId);
                if (ios.appStoreId != null) b.appendQueryParameter("isi", ios.appStoreId);
            }
            Uri longLink = b.build();
            // Firebase gets the short link from its server, but here it is made locally from the
            // long link's String hash in base 36, masked to stay nonnegative, so one long link
            // always gives the same short link, and a colliding long link replaces the earlier
            // entry in SHORT_LINKS.
            final Uri shortLink = Uri.parse("https://" + domain + "/" + Integer.toString(longLink.toString().hashCode() & 0x7fffffff, 36));
            FirebaseDynamicLinks.SHORT_LINKS.put(shortLink.toString(), longLink);
            return Tasks.forResult(() -> shortLink);
        }
    }

    public static class AndroidParameters {
        final String packageName;
        final int minimumVersion;

        AndroidParameters(String packageName, int minimumVersion) {
            this.packageName = packageName;
            this.minimumVersion = minimumVersion;
        }

        public static class Builder {
            private final String packageName;
            private int minimumVersion;

            public Builder(String packageName) {
                this.packageName = packageName;
            }

            public Builder setMinimumVersion(int minimumVersion) {
                this.minimumVersion = minimumVersion;
                return this;
            }

            public AndroidParameters build() {
                return new AndroidParameters(packageName, minimumVersion);
            }
        }
    }

    public static class IosParameters {
        final String bundleId;
        final String appStoreId;

        IosParameters(String bundleId, String appStoreId) {
            this.bundleId = bundleId;
            this.appStoreId = appStoreId;
        }

        public static class Builder {
            private final String bundleId;
            private String appStoreId;

            public Builder(String bundleId) {
                this.bundleId = bundleId;
            }

            public Builder setAppStoreId(String appStoreId) {
                this.appStoreId = appStoreId;
                return this;
            }

            public IosParameters build() {
                return new IosParameters(bundleId, appStoreId);
            }
        }
    }
}
