/*
 * Holds the login form's validation state and the last sign-in result as LiveData for the activity
 * to observe. loginDataChanged checks username and password against AppConfig limits and
 * CommonUtil rules, then publishes a LoginFormState. setLoginResult turns a display name, or null,
 * into a LoginResult. The repository is only stored here and is not called in this class.
 */
package com.quaronix.wepware.auth.ui.login;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.quaronix.wepware.R;
import com.quaronix.wepware.config.AppConfig;
import com.quaronix.wepware.util.CommonUtil;

public class LoginViewModel extends ViewModel {
    private final String TAG = "LoginViewModel";

    /**
     * The mutable holders stay private; the getters expose them as read-only LiveData so that only
     * this class posts values.
     */
    private MutableLiveData<LoginFormState> loginFormState = new MutableLiveData<>();
    private MutableLiveData<LoginResult> loginResult = new MutableLiveData<>();
    private com.quaronix.wepware.login.data.LoginRepository loginRepository;

    LoginViewModel(com.quaronix.wepware.login.data.LoginRepository loginRepository) {
        this.loginRepository = loginRepository;
    }

    LiveData<LoginFormState> getLoginFormState() {
        return loginFormState;
    }

    LiveData<LoginResult> getLoginResult() {
        return loginResult;
    }

    /**
     * The username is checked first, so when both fields are bad only the username error is
     * reported. setValue must run on the main thread.
     */
    public void loginDataChanged(String username, String password) {
        if (!isUsernameValid(username)) {
            loginFormState.setValue(new LoginFormState(R.string.invalid_username, null));
        } else if (!isPasswordValid(password)) {
            loginFormState.setValue(new LoginFormState(null, R.string.invalid_password));
        } else {
            loginFormState.setValue(new LoginFormState(true));
        }
    }

    // Username validation check
    private boolean isUsernameValid(String username) {
        if (username == null) {
            return false;
        }
        // Both bounds are inclusive. A username exactly USER_ID_MIN_LENGTH or USER_ID_MAX_LENGTH
        // characters long passes this check.
        if ((username.length() < AppConfig.USER_ID_MIN_LENGTH) || (username.length() > AppConfig.USER_ID_MAX_LENGTH)) {
            return false;
        }
        // Reached only after the length check passes, so the character rule is tested on strings
        // of allowed length only.
        if (!CommonUtil.isValidCharacters(username)) {
            return false;
        }
        return true;
    }

    // Password length check
    private boolean isPasswordValid(String password) {
        // Checks length only, with inclusive bounds. The activity's live check also applies
        // CommonUtil.isValidPassword, so the two can disagree on the same text.
        return (password != null) && (password.length() >= AppConfig.USER_PASSWORD_MIN_LENGTH) && (password.length() <= AppConfig.USER_PASSWORD_MAX_LENGTH);
    }

    /**
     * A non-null result becomes a success holding a user with that display name. A null result
     * becomes a failure with login_failed. The activity's setFormEnabled(true) calls this with
     * null, so every re-enable publishes a failure result.
     */
    public void setLoginResult(String result) {
        if (result != null) {
            loginResult.setValue(new LoginResult(new LoggedInUser(result)));
        } else {
            loginResult.setValue(new LoginResult(R.string.login_failed));
        }
    }

}
