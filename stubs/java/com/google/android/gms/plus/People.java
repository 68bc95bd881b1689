// Stand-in for Google Play services' Plus People API (sign-in services are not rebuilt).
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.plus.model.people.Person;
import com.google.android.gms.plus.model.people.PersonBuffer;

public interface People {

    interface LoadPeopleResult {
        PersonBuffer getPersonBuffer();
    }

    Person getCurrentPerson(GoogleApiClient googleApiClient);

    PendingResult<LoadPeopleResult> loadVisible(GoogleApiClient googleApiClient, int orderBy, String pageToken);
}
