// Stand-in for Google Play services' old PlusClient (sign-in services are not rebuilt): answers from
// the same settings as the Plus stand-in.
package com.google.android.gms.plus;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.plus.model.people.Person;
import com.google.android.gms.plus.model.people.PersonBuffer;

import java.util.List;

public class PlusClient {

    public interface OnPeopleLoadedListener {
        void onPeopleLoaded(ConnectionResult status, PersonBuffer personBuffer, String nextPageToken);
    }

    public Person getCurrentPerson() {
        return Plus.PeopleApi.getCurrentPerson(null);
    }

    public void loadPeople(OnPeopleLoadedListener listener, int collection, int orderBy, int maxResults, String pageToken) {
        List<Person> people = Plus.visiblePeople();
        listener.onPeopleLoaded(new ConnectionResult(ConnectionResult.SUCCESS),
                new PersonBuffer(people.subList(0, Math.min(maxResults, people.size()))), null);
    }
}
