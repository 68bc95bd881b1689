// Stand-in for Google Play services' PlusShare (sign-in services are not rebuilt): builds a plain
// share intent with the text and the call-to-action link (or the content link).
package com.google.android.gms.plus;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public final class PlusShare {

    private PlusShare() {
    }

    public static class Builder {
        private CharSequence text = "";
        private Uri callToActionUrl;
        private Uri contentUrl;

        public Builder(Activity activity) {
        }

        public Builder addCallToAction(String label, Uri uri, String deepLinkId) {
            callToActionUrl = uri;
            return this;
        }

        public Builder setContentUrl(Uri uri) {
            contentUrl = uri;
            return this;
        }

        // A plain share carries no deep link.
        public Builder setContentDeepLinkId(String deepLinkId, String title, String description, Uri thumbnailUri) {
            return this;
        }

        public Builder setText(CharSequence text) {
            this.text = text;
            return this;
        }

        public Intent getIntent() {
            Uri link = callToActionUrl != null ? callToActionUrl : contentUrl;
            return new Intent(Intent.ACTION_SEND).setType("text/plain")
                    .putExtra(Intent.EXTRA_TEXT, link == null ? text.toString() : text + " " + link);
        }
    }
}
