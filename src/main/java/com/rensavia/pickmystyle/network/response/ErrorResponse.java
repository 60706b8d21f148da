/*
 * Plain holder for an error reply: a list of error models plus an existing-user flag, reached only
 * through its getters and setters.
 */
package com.rensavia.pickmystyle.network.response;

import java.util.List;

public class ErrorResponse {
    private List<com.rensavia.pickmystyle.models.Error> errors;
    /**
     * False until its setter runs.
     */
    private boolean existingUser;

    public List<com.rensavia.pickmystyle.models.Error> getErrors() {
        return errors;
    }

    public void setErrors(List<com.rensavia.pickmystyle.models.Error> errors) {
        this.errors = errors;
    }

    public boolean isExistingUser() {
        return existingUser;
    }

    public void setExistingUser(boolean existingUser) {
        this.existingUser = existingUser;
    }
}
