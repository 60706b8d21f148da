package com.rensavia.pickmystyle.network.response;

import com.rensavia.pickmystyle.models.Follow;
import com.rensavia.pickmystyle.models.Profile;

import java.util.List;

/**
 * One page of users, as a user's fans or following list. next is null on the last page.
 */
public class AllUsersListResponse {
    private int count;
    private String next;
    private List<Person> results;

    public String getNext() {
        return next;
    }

    public List<Person> getResults() {
        return results;
    }

    /**
     * One listed user: the profile and the current user's follow relation with them.
     */
    public static class Person {
        private Profile profile;
        private Follow follow;

        public Profile getProfile() {
            return profile;
        }

        public Follow getFollow() {
            return follow;
        }
    }
}
