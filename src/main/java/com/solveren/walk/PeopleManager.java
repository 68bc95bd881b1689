/*
 * Keeps one shared, in-memory copy of the friends list, fetched through NoomWalkServerConnection
 * and pushed to registered FriendsUpdateListener objects. loadPeople answers from the cache when
 * it is non-empty and recent. Otherwise it starts a server request, and the reply comes back to
 * this manager's onPeopleLoaded or onPeopleFailedLoading callback, which updates the cache and
 * passes the result to every listener. Listeners should be added before loading, because results
 * go only to those already registered. Static helpers build the current user from settings and
 * check whether that user appears in a list.
 */
package com.solveren.walk;

import android.content.Context;

import com.solveren.common.utils.CollectionUtils;
import com.solveren.walk.comments.Person;
import com.solveren.walk.serverconnection.LoadPeopleTask;
import com.solveren.walk.serverconnection.NoomWalkServerConnection;
import com.solveren.walk.settings.NoomWalkSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * The Proxy to {@link NoomWalkServerConnection}
 */
public class PeopleManager implements LoadPeopleTask.OnPeopleLoadedListener {

    /**
     * Cached friends count as fresh for 300,000 ms: a loadPeople call 299 s after the last success
     * replays the cache, while one at 301 s goes to the server.
     */
    private static final long MAX_TIME_BETWEEN_UPDATES = 1000 * 60 * 5L; // 5 mins
    private static PeopleManager instance = null;

    /**
     * Zero until the first successful load, so the age test alone also forces the first request.
     */
    private long lastUpdateTimeInMillis = 0L;
    private List<FriendsUpdateListener> listeners = new ArrayList<FriendsUpdateListener>();
    private List<User> friends = new ArrayList<User>();
    private final NoomWalkServerConnection serverConnection;

    private PeopleManager(final Context context) {
        serverConnection = new NoomWalkServerConnection(context);
    }

    /**
     * Linear scan of the most recently loaded friends; returns null when no id matches, including
     * before any load has finished.
     */
    public User findUserById(String userId) {
        User person = null;
        for (User user : friends) {
            if (user.getUserId().equals(userId)) {
                person = user;
                break;
            }
        }
        return person;
    }

    public interface FriendsUpdateListener {
        void onFriendsUpdated(List<User> persons);

        void onFriendsDataError();
    }

    /**
     * Method that will try to load people. If there is no data or the last update is older than
     * {@value #MAX_TIME_BETWEEN_UPDATES} ms, asks a server.
     * Otherwise just returns existing data for all registered listeners.
     * The result arrives through {@link FriendsUpdateListener#onFriendsUpdated(List)}<br/> or
     * {@link FriendsUpdateListener#onFriendsDataError()}
     */
    public void loadPeople() {
        long timeSinceUpdate = System.currentTimeMillis() - lastUpdateTimeInMillis;
        // Either test triggers a request; otherwise every registered listener, not only the
        // caller's, receives the cached list synchronously.
        if (CollectionUtils.isEmpty(friends) || timeSinceUpdate > MAX_TIME_BETWEEN_UPDATES) {
            reloadPeople();
        } else {
            for (FriendsUpdateListener listener : listeners) {
                listener.onFriendsUpdated(friends);
            }
        }
    }

    /**
     * Method that asks server to give people (anyway)
     */
    public void reloadPeople() {
        // Skips the freshness check; this manager is passed as the callback, so the reply reaches
        // listeners through onPeopleLoaded or onPeopleFailedLoading.
        serverConnection.requestFriendsData(0, this);
    }

    /**
     * The context is used only on the first call, which creates the server connection; later calls
     * ignore their argument.
     */
    public static PeopleManager getInstance(final Context context) {
        if (instance == null) {
            instance = new PeopleManager(context);
        }
        return instance;
    }

    public void addListener(FriendsUpdateListener friendsUpdateListener) {
        listeners.add(friendsUpdateListener);
    }

    @Override
    public void onPeopleLoaded(List<User> friends) {
        // The previously delivered list object is replaced, not emptied, so a listener still
        // holding it keeps its data.
        this.friends = friends;
        lastUpdateTimeInMillis = System.currentTimeMillis();
        for (FriendsUpdateListener listener : listeners) {
            listener.onFriendsUpdated(friends);
        }
    }

    @Override
    public void onPeopleFailedLoading() {
        // The previous list and timestamp are kept, so a stale cache stays stale and the next
        // loadPeople asks the server again.
        for (FriendsUpdateListener listener : listeners) {
            listener.onFriendsDataError();
        }
    }

    /**
     * Builds a new User on each call from stored settings, with live step statistics; the name
     * falls back to the anonymous string when the user is not signed in.
     */
    public static User getCurrentUser(Context context) {
        NoomWalkSettings settings = new NoomWalkSettings(context);
        String userId = settings.getUserUuid();
        String userName = null;
        StepStatistics stepStatistics = new LiveStepStatistics(new StepStatisticsCalculator(context));
        if (settings.isSignedIn()) {
            userName = settings.getFullName();
        } else {
            userName = context.getString(R.string.anonymous_user_name);
        }
        return new User(userId, userName, settings.getPictureUrl(), stepStatistics, false);
    }

    /**
     * Compares each Person uid with the stored user uuid; an empty list gives false.
     */
    public static boolean isCurrentUserInList(List<Person> persons, Context context) {
        boolean isCurrentUserInList = false;
        User currentUser = PeopleManager.getCurrentUser(context);
        String currentUserId = currentUser.getUserId();
        for (Person person : persons) {
            String uid = person.getUid();
            if (uid.equals(currentUserId)) {
                isCurrentUserInList = true;
                break;
            }
        }
        return isCurrentUserInList;
    }
}
