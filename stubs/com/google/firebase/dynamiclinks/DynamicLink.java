// Part of the Firebase Dynamic Links stand-in (see FirebaseDynamicLinks): builds the long link
// <domain prefix>/?link=...&<parameters> and stores it under a short id.
package com.google.firebase.dynamiclinks;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.selvaria.app.App;

import java.util.LinkedHashMap;
import java.util.Map;

public final class DynamicLink {

    private DynamicLink() {
    }

    public static final class Builder {

        private final Map<String, String> parameters = new LinkedHashMap<>();
        private Uri link;
        private String domainUriPrefix;

        Builder() {
        }

        public Builder setLink(Uri link) {
            this.link = link;
            return this;
        }

        public Builder setDomainUriPrefix(String domainUriPrefix) {
            this.domainUriPrefix = domainUriPrefix;
            return this;
        }

        public Builder setSocialMetaTagParameters(SocialMetaTagParameters socialMetaTagParameters) {
            parameters.putAll(socialMetaTagParameters.parameters);
            return this;
        }

        public Builder setAndroidParameters(AndroidParameters androidParameters) {
            parameters.putAll(androidParameters.parameters);
            return this;
        }

        public Builder setGoogleAnalyticsParameters(GoogleAnalyticsParameters googleAnalyticsParameters) {
            parameters.putAll(googleAnalyticsParameters.parameters);
            return this;
        }

        /**
         * The suffix argument is ignored: the id is always a base-36 hash of the long link, made
         * on the device, where Firebase's server makes a short or unguessable suffix as asked.
         */
        public Task<ShortDynamicLink> buildShortDynamicLink(int suffix) {
            if (link == null || domainUriPrefix == null) {
                return Tasks.forException(new IllegalArgumentException("A link and a domain URI prefix are required"));
            }
            Uri.Builder longLink = Uri.parse(domainUriPrefix + "/").buildUpon()
                    .appendQueryParameter("link", link.toString());
            for (Map.Entry<String, String> parameter : parameters.entrySet()) {
                longLink.appendQueryParameter(parameter.getKey(), parameter.getValue());
            }
            String longLinkText = longLink.build().toString();
            String id = Integer.toString(longLinkText.hashCode() & 0x7fffffff, 36);
            Uri shortLink = Uri.parse(domainUriPrefix + "/" + id);
            // The short-to-long mapping is kept only on this device, where Firebase keeps it on
            // its servers so the short link resolves anywhere.
            FirebaseDynamicLinks.links().edit().putString(shortLink.toString(), longLinkText).apply();
            return Tasks.forResult(() -> shortLink);
        }
    }

    public static final class SocialMetaTagParameters extends Parameters {

        public static final class Builder {

            private final SocialMetaTagParameters built = new SocialMetaTagParameters();

            public Builder setTitle(String title) {
                built.parameters.put("st", title);
                return this;
            }

            public Builder setDescription(String description) {
                built.parameters.put("sd", description);
                return this;
            }

            public Builder setImageUrl(Uri imageUrl) {
                built.parameters.put("si", imageUrl.toString());
                return this;
            }

            public SocialMetaTagParameters build() {
                return built;
            }
        }
    }

    public static final class AndroidParameters extends Parameters {

        public static final class Builder {

            private final AndroidParameters built = new AndroidParameters();

            public Builder() {
                this(App.getAppContext().getPackageName());
            }

            public Builder(String packageName) {
                built.parameters.put("apn", packageName);
            }

            public Builder setMinimumVersion(int minimumVersion) {
                built.parameters.put("amv", String.valueOf(minimumVersion));
                return this;
            }

            public AndroidParameters build() {
                return built;
            }
        }
    }

    public static final class GoogleAnalyticsParameters extends Parameters {

        public static final class Builder {

            private final GoogleAnalyticsParameters built = new GoogleAnalyticsParameters();

            public Builder setSource(String source) {
                built.parameters.put("utm_source", source);
                return this;
            }

            public Builder setMedium(String medium) {
                built.parameters.put("utm_medium", medium);
                return this;
            }

            public Builder setCampaign(String campaign) {
                built.parameters.put("utm_campaign", campaign);
                return this;
            }

            public GoogleAnalyticsParameters build() {
                return built;
            }
        }
    }

    // The query parameters that one part of the link adds.
    static class Parameters {

        final Map<String, String> parameters = new LinkedHashMap<>();
    }
}
