// Stand-in for the Branch SDK's BranchError: not the real library. Holds an error message.
package io.branch.referral;

/** An error reported to a Branch listener. */
public class BranchError {
    private final String mMessage;

    public BranchError(String message) {
        mMessage = message;
    }

    public String getMessage() {
        return mMessage;
    }
}
