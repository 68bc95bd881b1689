// Stand-in for Google Play services' Plus (sign-in services are not rebuilt): the signed-in person is
// the system property stub.google.user ("id,name,email"), the people in their circles
// stub.google.people ("id,name;id,name;...").
package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.plus.model.people.Person;
import com.google.android.gms.plus.model.people.PersonBuffer;

import java.util.ArrayList;
import java.util.List;

/**
 * Every answer comes from the system properties, never from a signed-in account, so each call
 * gives a person or list even when the client has not connected.
 */
public final class Plus {

    public static final Api API = new Api();

    public static final People PeopleApi = new People() {
        @Override
        public Person getCurrentPerson(GoogleApiClient googleApiClient) {
            String[] fields = user();
            return new Person(fields[0], fields[1], fields[2]);
        }

        // The client, orderBy and pageToken are ignored and every visible person comes back in one
        // buffer, unlike Play services, which orders and pages the result.
        @Override
        public PendingResult<LoadPeopleResult> loadVisible(GoogleApiClient googleApiClient, int orderBy, String pageToken) {
            final PersonBuffer personBuffer = new PersonBuffer(visiblePeople());
            return new PendingResult<LoadPeopleResult>(new LoadPeopleResult() {
                @Override
                public PersonBuffer getPersonBuffer() {
                    return personBuffer;
                }
            });
        }
    };

    public static final Account AccountApi = new Account() {
        @Override
        public String getAccountName(GoogleApiClient googleApiClient) {
            return user()[2];
        }

        @Override
        public void clearDefaultAccount(GoogleApiClient googleApiClient) {
            googleApiClient.setAccountChosen(false);
        }
    };

    private Plus() {
    }

    private static String[] user() {
        String name = System.getProperty("user.name");
        return System.getProperty("stub.google.user",
                (name.hashCode() & Integer.MAX_VALUE) + "," + name + "," + name + "@localhost").split(",");
    }

    static List<Person> visiblePeople() {
        List<Person> people = new ArrayList<Person>();
        for (String person : System.getProperty("stub.google.people", "").split(";")) {
            if (!person.trim().isEmpty()) {
                String[] fields = person.split(",");
                people.add(new Person(fields[0], fields[1]));
            }
        }
        return people;
    }
}
