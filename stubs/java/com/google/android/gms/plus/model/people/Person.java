// Stand-in for Google Play services' Plus Person (sign-in services are not rebuilt).
package com.google.android.gms.plus.model.people;

import java.util.ArrayList;
import java.util.List;

/**
 * Play services declares Person as an interface, but here it is a plain class you can construct.
 */
public class Person {

    public static class Emails {
        private final String value;

        Emails(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    private final String id;
    private final String displayName;
    private final List<Emails> emails = new ArrayList<Emails>();

    public Person(String id, String displayName, String... emails) {
        this.id = id;
        this.displayName = displayName;
        for (String email : emails) {
            this.emails.add(new Emails(email));
        }
    }

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public List<Emails> getEmails() {
        return emails;
    }
}
