package com.solveren.walk.googleplus;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.PlusShare;
import com.google.android.gms.plus.model.people.Person;
import com.solveren.walk.R;
import com.solveren.walk.serverconnection.UploadApkTagHelper;
import com.solveren.walk.settings.NoomWalkSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds and launches a Google+ interactive post that invites friends to install the app.
 */
public class GooglePlusHandler {

    private static final String LABEL_VIEW_ITEM = "INSTALL_APP";

    /**
     * Request code for the interactive post dialog.
     */
    private static final int REQUEST_CODE_INTERACTIVE_POST = 3;

    /**
     * String used to identify the error dialog fragment.
     */
    private static final String TAG_ERROR_DIALOG_FRAGMENT = "errorDialog";

    private FragmentActivity fragmentActivity;

    public GooglePlusHandler(FragmentActivity fragmentActivity) {
        this.fragmentActivity = fragmentActivity;
    }

    /**
     * Starts a Google+ interactive post if the plusClient is available; does nothing otherwise.
     */
    public void shareInviteToNoomWalkPost(GoogleApiClient plusClient) {
        if (plusClient != null) {
            // The dialog's result comes back to fragmentActivity's onActivityResult with
            // REQUEST_CODE_INTERACTIVE_POST.
            fragmentActivity.startActivityForResult(getInteractivePostIntent(plusClient), REQUEST_CODE_INTERACTIVE_POST);
        }
    }

    private Intent getInteractivePostIntent(GoogleApiClient plusClient) {
        return buildIntentToOpenMarket(plusClient);
    }

    private Intent buildIntentToOpenMarket(GoogleApiClient plusClient) {
        PlusShare.Builder builder = new PlusShare.Builder(fragmentActivity);
        Context context = fragmentActivity;

        // The deep-link id reuses the call-to-action URL's query. For example, a URL of
        // base?invite=U&source=gplus&tag=T gives the id "<deep link
        // id>?invite=U&source=gplus&tag=T", so the same parameters reach the app.
        Uri callToActionUrl = getInviteUriWithBaseUrl(context, context.getString(R.string.plus_example_deep_link_url));
        String callToActionDeepLinkId =
                context.getString(R.string.plus_example_deep_link_id) + "?" + callToActionUrl.getQuery();

        // Set call-to-action metadata.
        builder.addCallToAction(
                LABEL_VIEW_ITEM, /** call-to-action button label */
                callToActionUrl,
                /** call-to-action deep-link ID, create a unique URL here **/
                callToActionDeepLinkId);

        // The shared content points at the plain download URL. Only the call-to-action carries the
        // invite parameters.
        builder.setContentUrl(Uri.parse(context.getString(R.string.base_download_url)));
        // Set the target deep-link ID.
        builder.setContentDeepLinkId(context.getString(R.string.plus_example_deep_link_id),
                null, null, null);

        // Set suggested text on the share box.
        builder.setText(context.getString(R.string.google_plus_invitation));
        return builder.getIntent();
    }

    // The addresses of the person's Google+ profile, never null.
    public static List<String> getEmails(Person person) {
        List<String> emails = new ArrayList<String>();
        if (person.getEmails() != null) {
            for (Person.Emails email : person.getEmails()) {
                emails.add(email.getValue());
            }
        }
        return emails;
    }

    // Adds the inviting user, the share source and, if known, the APK tag to the base URL.
    private static Uri getInviteUriWithBaseUrl(Context context, String baseUrl) {
        String userId = new NoomWalkSettings(context).getUserUuid();
        Uri.Builder uriBuilder = Uri.parse(baseUrl).buildUpon().appendQueryParameter("invite", userId);
        uriBuilder.appendQueryParameter("source", "gplus");
        if (UploadApkTagHelper.APK_TAG.value() != null) {
            uriBuilder.appendQueryParameter("tag", UploadApkTagHelper.APK_TAG.value());
        }
        return uriBuilder.build();
    }
}
