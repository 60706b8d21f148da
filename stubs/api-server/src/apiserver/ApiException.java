// Stand-in back end for running the app locally (not the real service): an error reply.
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * An error the API answers with: an HTTP status and the ErrorResponse body
 * {"errors":[{"code":N,"reason":"..."}],"existingUser":bool}. The facade throws it too.
 */
public class ApiException extends RuntimeException {
    public final int status;
    public final int code;
    public final boolean existingUser;

    public ApiException(int status, String reason) {
        this(status, status, reason, false);
    }

    public ApiException(int status, int code, String reason, boolean existingUser) {
        super(reason);
        this.status = status;
        this.code = code;
        this.existingUser = existingUser;
    }

    JsonObject toJson() {
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("reason", getMessage());
        JsonArray errors = new JsonArray();
        errors.add(error);
        JsonObject body = new JsonObject();
        body.add("errors", errors);
        body.addProperty("existingUser", existingUser);
        return body;
    }
}
