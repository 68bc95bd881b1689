/*
 * Builds e-mail data for inviting and finding friends. One method returns the device's account
 * addresses; the other returns a mailto intent whose body carries a download link tagged with the
 * user's id and an e-mail source.
 */
package com.solveren.walk.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.solveren.walk.R;
import com.solveren.walk.settings.NoomWalkSettings;

import java.util.ArrayList;
import java.util.List;

public class EmailUtils {

    /** @return the e-mail addresses of the device's accounts, each once; empty when there are none */
    public static List<String> getUserEmails(Context context) {
        List<String> emails = new ArrayList<String>();
        for (Account account : AccountManager.get(context).getAccounts()) {
            // Account names that are not valid addresses are dropped. The contains check keeps
            // each address once, using a linear scan of the list.
            if (com.lorbebex.common.android.utils.EmailUtils.isValidEmailAddress(account.name)
                    && !emails.contains(account.name)) {
                emails.add(account.name);
            }
        }
        return emails;
    }

    /** @return an intent for an e-mail app with an invitation and a download link naming the user */
    public static Intent createInvitationEmailIntent(Context context, String recipient) {
        Uri.Builder link = Uri.parse(context.getString(R.string.base_download_url)).buildUpon();
        String userId = new NoomWalkSettings(context).getUserUuid();
        // Without a stored user id, the link carries only source=email.
        if (userId != null) {
            link.appendQueryParameter("invite", userId);
        }
        link.appendQueryParameter("source", "email");
        // A null recipient becomes an empty mailto address, so the e-mail app opens with no
        // recipient.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", recipient == null ? "" : recipient, null));
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.invite_email_subject));
        // The built link fills the format argument of the invitation text.
        intent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.invite_email_text, link.build().toString()));
        return intent;
    }
}
