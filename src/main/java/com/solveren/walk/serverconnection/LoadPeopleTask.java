/*
 * Fetches a list of users from the server on a background thread and hands it to a listener on the
 * UI thread. Each static entry point builds one task in one of two modes: a numbered page, or a
 * fixed list of user ids. doInBackground turns the mode into a JSON body and an API path, posts it
 * to the signed-in user's URL and parses the "result" array. onPostExecute then reports success or
 * failure depending on whether that list is null.
 */
package com.solveren.walk.serverconnection;

import android.content.Context;
import android.os.AsyncTask;

import com.solveren.walk.User;
import com.solveren.walk.utils.FlurryEvent;
import com.solveren.walk.utils.JSONUtils;
import com.lorbebex.common.android.file.FileDownloadUtils;
import com.lorbebex.common.android.utils.DebugUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LoadPeopleTask extends AsyncTask<Void, Void, List<User>> {

    private Context context;
    private OnPeopleLoadedListener downloadListener;
    /**
     * Only meaningful in paged mode; loadPeople passes 0 for it.
     */
    private int pageNum;

    /** When set, the people with these ids are requested instead of a page */
    private List<String> specificUserIds;

    /**
     * Private, so callers choose a mode through loadFriendsAndOthers or loadPeople; a null id list
     * selects the paged endpoint.
     */
    private LoadPeopleTask(Context context, int pageNum, List<String> specificUserIds, OnPeopleLoadedListener listener) {
        this.context = context;
        this.pageNum = pageNum;
        this.specificUserIds = specificUserIds;
        this.downloadListener = listener;
    }

    @Override
    protected List<User> doInBackground(Void... param) {
        String request = buildJsonString();
        DebugUtils.debugLog("NoomWalkServerConnection", request);
        // getUrlForUser throws UserNotSignedInException when nobody is signed in, so this task
        // must only be started after sign-in.
        String url = NoomWalkServerConnection.getUrlForUser(context) + getApiName();

        FlurryEvent flurryEvent = new FlurryEvent("LoadPeopleTask");
        flurryEvent.startEventTrack();
        String response = FileDownloadUtils.executeJsonRequest(url, request);
        flurryEvent.stopEventTrack();

        DebugUtils.debugLog("NoomWalkServerConnection", "response: " + response);

        // Stays null when the response is null or its body does not parse, and onPostExecute
        // treats that as a failure.
        List<User> friendsData = null;
        if (response != null) {
            try {
                JSONObject friendsDataObject = new JSONObject(response);
                friendsData = User.createFromJSONArray(friendsDataObject.getJSONArray("result"));
            }
            catch (JSONException e) {
                DebugUtils.debugLogException(LoadPeopleTask.class.getSimpleName(), e);
            }
        }
        return friendsData;
    }

    private String getApiName() {
        // Uses the same null test that decides whether buildJsonString adds ids; for example, null
        // ids give ".../people" and a list gives ".../peopleWithIds".
        return (specificUserIds != null) ? "/peopleWithIds" : "/people";
    }

    private String buildJsonString() {
        String request = null;

        try {
            JSONObject requestObject = new JSONObject();
            requestObject.put("page", pageNum);
            // putOpt leaves out the key when the converted array is null, so a paged request
            // carries only "page"; an id request still sends "page" with 0.
            requestObject.putOpt("peopleIds", JSONUtils.toJSONArray(specificUserIds));

            request = requestObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Null if building the JSON threw.
        return request;
    }

    @Override
    protected void onPostExecute(List<User> friends) {
        super.onPostExecute(friends);
        // Only null counts as failure, so any non-null list, even an empty one, goes to
        // onPeopleLoaded; the listener is called without a null check, so callers must supply one.
        if (friends == null) {
            downloadListener.onPeopleFailedLoading();
        }
        else {
            downloadListener.onPeopleLoaded(friends);
        }
    }

    public static void loadFriendsAndOthers(Context context, int pageNum, OnPeopleLoadedListener listener) {
        LoadPeopleTask task = new LoadPeopleTask(context, pageNum, null, listener);
        task.execute();
    }

    public static void loadPeople(Context context, List<String> userIds, OnPeopleLoadedListener listener) {
        LoadPeopleTask task = new LoadPeopleTask(context, 0, userIds, listener);
        task.execute();
    }

    public interface OnPeopleLoadedListener {
        public void onPeopleLoaded(List<User> friends);
        public void onPeopleFailedLoading();
    }
}
