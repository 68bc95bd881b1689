// Stand-in for the Facebook SDK 3.x Request (sign-in services are not rebuilt): answers "me" and the
// friend FQL query from settings instead of the Graph API. The user is the system property
// stub.facebook.user ("id,name,email"), the friends stub.facebook.friends ("id,name[,pictureUrl];...").
package com.facebook;

import android.os.AsyncTask;
import android.os.Bundle;

import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Request {

    public interface Callback {
        void onCompleted(Response response);
    }

    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Response response);
    }

    private final Session session;
    private final String graphPath;
    private final Bundle parameters;
    private final Callback callback;

    public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.session = session;
        this.graphPath = graphPath;
        this.parameters = parameters;
        this.callback = callback;
    }

    // The stand-in answers every API version alike.
    public void setVersion(String version) {
    }

    /** Runs the requests off the main thread; each callback is then called on the main thread. */
    public static AsyncTask<Void, Void, Response[]> executeBatchAsync(final Request... requests) {
        return new AsyncTask<Void, Void, Response[]>() {
            @Override
            protected Response[] doInBackground(Void... params) {
                Response[] responses = new Response[requests.length];
                for (int i = 0; i < requests.length; i++) {
                    responses[i] = requests[i].execute();
                }
                return responses;
            }

            @Override
            protected void onPostExecute(Response[] responses) {
                for (int i = 0; i < requests.length; i++) {
                    if (requests[i].callback != null) {
                        requests[i].callback.onCompleted(responses[i]);
                    }
                }
            }
        }.execute();
    }

    public static AsyncTask<Void, Void, Response[]> executeMeRequestAsync(Session session, final GraphUserCallback callback) {
        return executeBatchAsync(new Request(session, "me", null, HttpMethod.GET, new Callback() {
            @Override
            public void onCompleted(Response response) {
                callback.onCompleted((GraphUser) response.getGraphObject(), response);
            }
        }));
    }

    /**
     * Nothing goes over the network. Only "me" and "/fql" are known, and any other path gives an
     * error response with code -1. A null or closed session fails before the path is looked at.
     */
    private Response execute() {
        if (session == null || !session.isOpened()) {
            return error("The session is not open");
        }
        try {
            if (graphPath.equals("me")) {
                return new Response(new GraphUser(me()), null);
            } else if (graphPath.equals("/fql")) {
                return new Response(new GraphObject(new JSONObject().put("data", selectFriends(parameters.getString("q")))), null);
            }
            return error("Unknown path " + graphPath);
        } catch (JSONException e) {
            return error(e.toString());
        }
    }

    private JSONObject me() throws JSONException {
        // Without stub.facebook.user, the user's id is the hash of the JVM's user name with the
        // sign bit cleared. The name is that user name, and the email is the name at localhost.
        String defaultName = System.getProperty("user.name");
        String[] fields = System.getProperty("stub.facebook.user",
                (defaultName.hashCode() & Integer.MAX_VALUE) + "," + defaultName + "," + defaultName + "@localhost").split(",");
        JSONObject user = new JSONObject().put("id", fields[0]).put("name", fields[1]);
        if (fields.length > 2 && session.getPermissions().contains("email")) {
            user.put("email", fields[2]);
        }
        return user;
    }

    /** Returns the configured friends with the columns that the query selects; a quoted literal comes back as "anon". */
    private JSONArray selectFriends(String query) throws JSONException {
        JSONArray rows = new JSONArray();
        if (!session.getPermissions().contains("user_friends")) {
            return rows;
        }
        // The FQL query is not run. Everything after FROM is ignored, so every configured friend
        // is returned. Only uid, name, pic_square and quoted literals produce columns, and other
        // columns are dropped.
        String[] columns = query.substring("SELECT".length(), query.indexOf(" FROM ")).split(",");
        for (String friend : System.getProperty("stub.facebook.friends", "").split(";")) {
            if (friend.trim().isEmpty()) {
                continue;
            }
            String[] fields = friend.split(",");
            JSONObject row = new JSONObject();
            for (String column : columns) {
                column = column.trim();
                if (column.startsWith("'")) {
                    row.put("anon", column.substring(1, column.length() - 1));
                } else if (column.equals("uid")) {
                    row.put("uid", fields[0]);
                } else if (column.equals("name")) {
                    row.put("name", fields[1]);
                } else if (column.equals("pic_square")) {
                    row.put("pic_square", fields.length > 2 ? fields[2] : "http://graph.facebook.com/" + fields[0] + "/picture?type=square");
                }
            }
            rows.put(row);
        }
        return rows;
    }

    private static Response error(String message) {
        return new Response(null, new FacebookRequestError(-1, "StandInException", message));
    }
}
