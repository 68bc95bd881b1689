/*
 * Wraps a FacebookHandler for the friends screen: it supplies the title resource, passes friend
 * loading and invite sending straight to the handler, and offers a static check of a friend's JSON
 * for an Android device.
 */
package com.solveren.walk.invitations;

import android.content.Context;

import com.solveren.walk.R;
import com.solveren.walk.facebook.FacebookHandler;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookFriendsController {

    private FacebookHandler facebookHandler;

    public FacebookFriendsController(Context context) {
        facebookHandler = new FacebookHandler(context);
    }

    public int getScreenTitle() {
        return R.string.invites_friends_title;
    }

    public void getFriends(OnFriendsLoadedListener listener) {
        facebookHandler.getFriendsToInvite(listener);
    }

    public void invite(List<String> identifiers, FacebookHandler.OnInvitesSentListener invitesSentListener) {
        facebookHandler.showInviteDialog(identifiers, invitesSentListener);
    }

    public interface OnFriendsLoadedListener {
        void onFriendsLoaded(List<Friend> friends);
    }

    /**
     * Returns true at the first entry of the "devices" array whose "os" value equals "Android"
     * exactly. A missing or empty array gives false, and so does {"devices":[{"os":"iOS"}]}. An
     * entry without "os" makes get throw JSONException.
     */
    public static boolean userHasAndroid(JSONObject friend) throws JSONException {
        if (friend.has("devices")) {
            JSONArray devicesArray = friend.getJSONArray("devices");
            if (devicesArray.length() > 0) {
                for (int i = 0; i < devicesArray.length(); i++) {
                    if (devicesArray.getJSONObject(i).get("os").equals("Android")) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
