package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.plus.model.people.Person;

/**
 * Stand-in for Google Play services' Plus (not served by any registry here): the profile and
 * account of the account a connected GoogleApiClient signed in.
 */
public final class Plus {

    public static final Api API = new Api("Plus.API");

    public static final Scope SCOPE_PLUS_LOGIN = new Scope("https://www.googleapis.com/auth/plus.login");

    public static final People PeopleApi = new People();

    public static final Account AccountApi = new Account();

    private Plus() {
    }

    public static final class People {
        /** The signed-in user, or null when the client has no account. */
        public Person getCurrentPerson(GoogleApiClient client) {
            String account = client.getAccountName();
            // The display name is the account name before '@'; Google Play services fetches the
            // real profile.
            return account == null ? null : new Person(account.substring(0, account.indexOf('@')));
        }
    }

    public static final class Account {
        public String getAccountName(GoogleApiClient client) {
            return client.getAccountName();
        }

        public void clearDefaultAccount(GoogleApiClient client) {
            client.clearAccount();
        }
    }

    public static final class PlusOptions implements Api.ApiOptions {
        private PlusOptions() {
        }

        public static final class Builder {
            public PlusOptions build() {
                return new PlusOptions();
            }
        }
    }
}
