/*
 * Represents a person whose step statistics appear in the app, built either directly or from
 * server JSON. createFromJSONObject reads uuid, is_friend, an optional profile and optional steps,
 * while createFromJSONArray applies it to every element. The comparator sorts friends ahead of
 * non-friends.
 */
package com.solveren.walk;

import com.crashlytics.android.Crashlytics;
import com.solveren.walk.utils.NameUtils;
import com.lorbebex.common.android.utils.DebugUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class User {

  private String userId;
  private String name;
  private String pictureUrl;
  private StepStatistics stats;
  private boolean isFriend;

  public static final Comparator<User> USER_IS_FRIEND_COMPARATOR = new Comparator<User>() {
    @Override
    public int compare(User lhs, User rhs) {
      // Comparing rhs to lhs reverses the natural false-before-true order, so friends come first.
      return new Boolean(rhs.isFriend()).compareTo(lhs.isFriend());
    }
  };

  public User(String userId, String name, String pictureUrl, StepStatistics stats, boolean isFriend) {
    // The stored name is already shortened, so getName and getFirstName work on the short form.
    this.name = NameUtils.getShortName(name);
    this.userId = userId;
    this.pictureUrl = pictureUrl;
    this.stats = stats;
    this.isFriend = isFriend;
  }

  public static User createFromJSONObject(JSONObject o) throws JSONException {
    // getString throws when uuid is absent, so a user without an id is never created.
    String id = o.getString("uuid");
    boolean isFriend = o.optBoolean("is_friend", false);
    String name = "unkown";
    String pictureUrl = null;

    JSONObject profileObject = o.optJSONObject("profile");
    // Without a profile, the name keeps its initial placeholder and the picture URL stays null.
    if (profileObject != null) {
      name = profileObject.optString("name", "unknown");
      pictureUrl = profileObject.optString("picture_url", null);
      if (pictureUrl != null) {
        try {
          pictureUrl = URLDecoder.decode(pictureUrl, "UTF-8");
        } catch (UnsupportedEncodingException e) {
          // If decoding fails, the undecoded URL is kept.
          Crashlytics.logException(e);
        }
      }

    }

    StepStatistics stats = null;
    if (o.has("steps")) {
      stats = StaticStepStatistics.createFromJSONObject(o.getJSONObject("steps"));
    } else {
      // Users without step data get all-zero statistics with no record days.
      stats = new StaticStepStatistics(0, 0, 0, new ArrayList<>());
    }

    return new User(id, name, pictureUrl, stats, isFriend);

  }

  public static List<User> createFromJSONArray(JSONArray l) {
    List<User> friends = null;

    try {
      friends = new ArrayList<User>();

      for (int i = 0; i < l.length(); i++){

        User friend = createFromJSONObject(l.getJSONObject(i));
        if (friend != null) {
          friends.add(friend);
        }
      }
    } catch (JSONException e) {
      DebugUtils.debugLogException(User.class.getSimpleName(), e);
      // One malformed element makes the whole result null rather than a partial list.
      friends = null;
    }

    return friends;
  }

  public String getUserId() {
    return userId;
  }

  public String getName() {
    return name;
  }

  public String getFirstName() {
    // Returns the text before the first space, or the whole name if it has none.
    return name.split(" ")[0];
  }

  public String getPictureUrl() {
    return pictureUrl;
  }

  public StepStatistics getStatistics() {
    return stats;
  }

  public boolean hasBadData() {
    // Any negative total marks the user as having bad data.
    return stats.getStepsToday() < 0 || stats.getStepsLastWeek() < 0 || stats.getStepsAllTime() < 0;
  }

  public boolean isFriend() {
    return isFriend;
  }

}
