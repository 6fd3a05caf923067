/*
 * Wraps one sign-in outcome: either a LoggedInUser on success or a string resource id for the
 * error. Each constructor sets only its own field and leaves the other null.
 */
package com.quaronix.wepware.auth.ui.login;

import androidx.annotation.Nullable;

/**
 * Authentication result : success (user details) or error message.
 */
class LoginResult {
    @Nullable
    private LoggedInUser success;
    @Nullable
    private Integer error;

    LoginResult(@Nullable LoggedInUser success) {
        this.success = success;
    }

    LoginResult(@Nullable Integer error) {
        this.error = error;
    }

    @Nullable
    Integer getError() {
        return error;
    }

    @Nullable
    LoggedInUser getSuccess() {
        return success;
    }
}
