/*
 * Runs the sign-in screen. onCreate binds the views, validates each field as the user types, and
 * refills a saved user ID by decrypting it from AppConfig.mPrefs. The sign-in button runs
 * SignInTask: it disables the form, calls AuthApi off the main thread, and back on the UI thread
 * either stores encrypted credentials as the checkboxes ask and opens the main screen, or
 * re-enables the form with a toast. requestSignIn does the same exchange through Retrofit with the
 * same preference writes. Saved values, flags and key material are shared through static AppConfig
 * and CryptoManager state.
 */
package com.quaronix.wepware.auth.ui.login;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.quaronix.wepware.AppNavigator;
import com.quaronix.wepware.R;
import com.quaronix.wepware.api.AuthApi;
import com.quaronix.wepware.api.AuthRestApi;
import com.quaronix.wepware.api.RestApiClient;
import com.quaronix.wepware.config.AppConfig;
import com.quaronix.wepware.core.CryptoManager;
import com.quaronix.wepware.login.data.LoginResponse;
import com.quaronix.wepware.util.CommonUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.net.URLEncoder;
import java.util.HashMap;

public class SignInWithWepwareActivity extends AppCompatActivity {
    private static final String TAG = "SignInWithWepwareActivity";

    /**
     * Set in onCreate before setFormEnabled is first called. setFormEnabled calls into it, so it
     * must be assigned first.
     */
    private LoginViewModel loginViewModel;

    // 로딩 페이지
    private ProgressBar progressBar;

    // 컴포넌트
    private TextInputLayout usernameLayout;
    private TextInputLayout passwordLayout;
    private TextInputEditText usernameEditText;
    private TextInputEditText passwordEditText;
    private MaterialCheckBox autoLoginCheckBox;
    private MaterialCheckBox saveIdCheckBox;
    private MaterialButton signInButton;
    private MaterialButton signUpButton;
    private MaterialButton findIdButton;
    private MaterialButton resetPasswordButton;
    private MaterialButton backButton;

    /**
     * Keeps this activity so the anonymous listeners and runnables can hand it to AppNavigator.
     */
    private Activity activity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before the findViewById calls below, or they return null.
        setContentView(R.layout.activity_signin_wepware);

        activity = this;

        progressBar = findViewById(R.id.loadingSpinner);
        usernameLayout = findViewById(R.id.usernameLayout);
        passwordLayout = findViewById(R.id.passwordLayout);
        usernameEditText = findViewById(R.id.username);
        passwordEditText = findViewById(R.id.password);
        autoLoginCheckBox = findViewById(R.id.autoLogin);
        saveIdCheckBox = findViewById(R.id.saveId);
        signInButton = findViewById(R.id.signInButton);
        signUpButton = findViewById(R.id.signUpButton);
        findIdButton = findViewById(R.id.findIdButton);
        resetPasswordButton = findViewById(R.id.resetPassword);
        backButton = findViewById(R.id.backButton);

        // The factory is needed because LoginViewModel has no no-arg constructor.
        loginViewModel = ViewModelProviders.of(this, new LoginViewModelFactory()).get(LoginViewModel.class);
        loginViewModel.getLoginFormState().observe(this, new Observer<LoginFormState>() {
            @Override
            public void onChanged(@Nullable LoginFormState loginFormState) {
                if (loginFormState == null) {
                    return;
                }
                // A state carrying any error disables the button. Only the LoginFormState(true)
                // form enables it.
                signInButton.setEnabled(loginFormState.isDataValid());
            }
        });

        loginViewModel.getLoginResult().observe(this, new Observer<LoginResult>() {
            @Override
            public void onChanged(@Nullable LoginResult loginResult) {
                // Returns on null and does nothing with any other result, including the
                // login_failed result that setFormEnabled(true) posts.
                if (loginResult == null) {
                    return;
                }
            }
        });

        // One watcher serves both fields, so it uses focus to tell which field changed. A text
        // change on a field without focus runs neither branch and validates nothing.
        TextWatcher afterTextChangedListener = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // ignore
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // ignore
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The other field's error is cleared first, so only the field being edited shows a
                // message.
                if (usernameEditText.isFocused()) {
                    // 비밀번호 오류 메시지 초기화
                    passwordLayout.setError(null);
                    // 사용자 아이디 유효성 검사
                    String userId = usernameEditText.getText().toString().trim();

                    String message = "";
                    boolean isValidUserId = true;
                    // Empty input fails the length check first, so it gets the length message
                    // rather than the character message. Both bounds are exclusive in the failing
                    // test, so lengths equal to the minimum or maximum pass.
                    if ((userId.length() < AppConfig.USER_ID_MIN_LENGTH) || (userId.length() > AppConfig.USER_ID_MAX_LENGTH)) {
                        isValidUserId = false;
                        // The bounds are converted to strings to fill the placeholders in the
                        // format resource.
                        message = getString(R.string.msg_info_sign_up_user_id_length, Integer.toString(AppConfig.USER_ID_MIN_LENGTH), Integer.toString(AppConfig.USER_ID_MAX_LENGTH));
                    } else if (!CommonUtil.isValidCharacters(userId)) {
                        isValidUserId = false;
                        message = getString(R.string.msg_info_sign_up_user_id_character);
                    }
                    if (!isValidUserId) {
                        // Errors set here only change the layout's hint. They do not disable
                        // signInButton, whose state comes from setFormEnabled and the form-state
                        // observer.
                        usernameLayout.setError(message);
                    } else {
                        usernameLayout.setError(null);
                    }
                } else if (passwordEditText.isFocused()) {
                    // 사용자 아이디 오류 메시지 초기화
                    usernameLayout.setError(null);
                    // 비밀번호 유효성 검사
                    String password = passwordEditText.getText().toString().trim();

                    String message = "";
                    boolean isValidPassword = true;
                    if ((password.length() < AppConfig.USER_PASSWORD_MIN_LENGTH) || (password.length() > AppConfig.USER_PASSWORD_MAX_LENGTH)) {
                        isValidPassword = false;
                        message = getString(R.string.msg_info_sign_up_password_length, Integer.toString(AppConfig.USER_PASSWORD_MIN_LENGTH), Integer.toString(AppConfig.USER_PASSWORD_MAX_LENGTH));
                    } else if (!CommonUtil.isValidPassword(password)) {
                        isValidPassword = false;
                        message = getString(R.string.msg_info_sign_up_password_character);
                    }
                    if (!isValidPassword) {
                        passwordLayout.setError(message);
                    } else {
                        passwordLayout.setError(null);
                    }
                }
            }
        };

        usernameEditText.addTextChangedListener(afterTextChangedListener);
        passwordEditText.addTextChangedListener(afterTextChangedListener);
        passwordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's Done action submits the form through the same click listener.
                // Returning false leaves the action unconsumed, so the default handling still
                // runs.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    signInButton.performClick();
                }
                return false;
            }
        });

        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the spinner at once; SignInTask.onPreExecute shows it again.
                showProgressBar();

                String userId = usernameEditText.getText().toString();
                String password = passwordEditText.getText().toString();

                // signInInBackground and requestSignIn read back the keys "id" and "password".
                // requestSignIn sends the whole map, "device" included, as the request parameters.
                HashMap<String, String> signInParams = new HashMap<>();
                signInParams.put("id", userId);
                signInParams.put("password", password);
                signInParams.put("device", "Android");

                signInInBackground(signInParams);
            }
        });

        signUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppNavigator.goToSignUp(activity);
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        findIdButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // findIdButton passes 0 and resetPasswordButton passes 1 to the same AppNavigator
                // call.
                AppNavigator.goToFindInfo(activity, 0);
            }
        });
        resetPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppNavigator.goToFindInfo(activity, 1);
            }
        });

        // The checkboxes start from the AppConfig flags, not from saved instance state.
        autoLoginCheckBox.setChecked(AppConfig.mIsAutoSignIn);
        saveIdCheckBox.setChecked(AppConfig.mIsSaveId);

        String savedUserId;
        // The saved ID is restored only when the save-ID flag is set. It is reversed the way
        // onPostExecute stored it: the string's bytes are decrypted with the same CryptoManager
        // key and IV.
        if (AppConfig.mIsSaveId) {
            try {
                savedUserId = AppConfig.mPrefs.getString("pref_key_signin_user_id", "");
                // getBytes uses the default charset, the reverse of the new String(enc_id) used
                // when saving. Any exception, from reading or decrypting, leaves the field empty
                // instead of failing onCreate.
                byte[] enc = savedUserId.getBytes();
                byte[] dec = CryptoManager.AESDecrypt(CryptoManager.getAESKey(), CryptoManager.getAESIv(), enc);
                String dec_str = new String(dec);

                // 사용자 아이디를 텍스트 박스에 설정
                usernameEditText.setText(dec_str);
            } catch (Exception e) {
                usernameEditText.setText("");
            }
        }

        // Enables every control, signInButton included, whatever the form state is. It also posts
        // a login_failed result through setLoginResult(null).
        setFormEnabled(true);
    }

    @Override
    public void onBackPressed() {
        // The default back handling runs first, then AppNavigator opens the sign-in screen.
        // backButton routes here as well.
        super.onBackPressed();

        AppNavigator.goToSignIn(activity);
    }

    public void showProgressBar() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * INVISIBLE hides the spinner but keeps its space in the layout. Both spinner methods do
     * nothing if the view was not found.
     */
    public void hideProgressBar() {
        if (progressBar != null) {
            progressBar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Disables the form, then packs id and password into a two-element array in the order
     * doInBackground reads them. Any exception here is swallowed with no message.
     */
    private void signInInBackground(HashMap<String, String> params) {
        try {
            setFormEnabled(false);
            String userId = params.get("id");
            String password = params.get("password");

            String[] userInfo = new String[2];
            userInfo[0] = userId;
            userInfo[1] = password;

            // AsyncTask runs onPreExecute and onPostExecute on the UI thread and doInBackground on
            // a worker thread, so the views are touched only in the first and last.
            new SignInTask().execute(userInfo);
        } catch (Exception e) {
        }
    }

    /**
     * The Retrofit path for sign-in. It posts the params map through AuthRestApi, and Retrofit
     * delivers the callbacks on the main thread, so they may touch views directly.
     */
    private void requestSignIn(HashMap<String, String> params) {
        try {
            setFormEnabled(false);
            String userId = params.get("id");
            String password = params.get("password");

            final RestApiClient client = RestApiClient.getInstance(getApplicationContext());

            AuthRestApi api = client.getRetrofit().create(AuthRestApi.class);
            Call<LoginResponse> callLogin = api.signInWithWepware(params);

            client.getGson().toJson(params);

            callLogin.enqueue(new Callback<LoginResponse>() {
                @Override
                public void onFailure(Call<LoginResponse> call, Throwable t) {
                    // Network or conversion failure: the form is re-enabled so the user can retry,
                    // and a generic error toast is shown.
                    hideProgressBar();

                    setFormEnabled(true);

                    Toast.makeText(getApplicationContext(), getString(R.string.msg_info_sign_in_upexpected_error), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                    client.getGson().toJson(response);

                    hideProgressBar();

                    // isSuccessful is true for 2xx codes. A 2xx response whose mResult is not
                    // "success", compared without case, counts as an ID/password mismatch.
                    if (response.isSuccessful()) {
                        LoginResponse info = response.body();
                        String result = info.mResult;

                        client.getGson().toJson(info);

                        if (("success").equalsIgnoreCase(result)) {
                            client.syncCookies(getApplicationContext());

                            // 자동 로그인 저장
                            if (autoLoginCheckBox.isChecked()) {
                                // 사용자 아이디 및 비밀번호를 암호화 후 저장
                                byte[] enc_key = CryptoManager.getAESKey();
                                byte[] enc_iv = CryptoManager.getAESIv();
                                byte[] enc_id = CryptoManager.AESEncrypt(enc_key, enc_iv, userId.getBytes());
                                byte[] enc_password = CryptoManager.AESEncrypt(enc_key, enc_iv,  password.getBytes());

                                // 암호화된 사용자 아이디 및 비밀번호를 쉐어드 Preference에 저장
                                String saved_id = new String(enc_id);
                                String saved_password = new String(enc_password);
                                AppConfig.mPrefs.edit().putString("pref_key_signin_user_id", saved_id).apply();

                                AppConfig.mPrefs.edit().putString("pref_key_signin_password", saved_password).apply();
                                AppConfig.mPrefs.edit().putBoolean("pref_key_signin_automatically", true).apply();
                            } else {
                                AppConfig.mPrefs.edit().putBoolean("pref_key_signin_automatically", false).apply();
                            }
                            // When both boxes are checked the ID key is written twice, each time
                            // with the same key, IV and input. Each apply() writes asynchronously.
                            if (saveIdCheckBox.isChecked()) {
                                // 사용자 아이디를 암호화 후 저장
                                byte[] enc_key = CryptoManager.getAESKey();
                                byte[] enc_iv = CryptoManager.getAESIv();
                                byte[] enc_id = CryptoManager.AESEncrypt(enc_key, enc_iv, userId.getBytes());

                                // 암호화된 사용자 아이디를 쉐어드 Preference에 저장
                                String saved_id = new String(enc_id);
                                AppConfig.mPrefs.edit().putString("pref_key_signin_user_id", saved_id).apply();
                                AppConfig.mPrefs.edit().putBoolean("pref_key_save_id", true).apply();
                            } else {
                                AppConfig.mPrefs.edit().putBoolean("pref_key_save_id", false).apply();
                            }
                            // 메인 화면으로 전환
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    AppNavigator.goToMain(activity);
                                    finish();
                                }
                            }, 100);
                        } else {
                            // Failed
                            setFormEnabled(true);
                            Toast.makeText(getApplicationContext(), getString(R.string.msg_info_sign_in_id_password_mismatched), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // 2xx 외의 코드
                        setFormEnabled(true);
                        Toast.makeText(getApplicationContext(), getString(R.string.msg_info_sign_in_upexpected_error), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            String message = e.getMessage();
            message = "Exception => " + message;

            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Enabling also resets the view model's result through setLoginResult(null), which is why the
     * username field is handled apart from the others. backButton is never changed, so back stays
     * usable during a request.
     */
    private void setFormEnabled(boolean isEnabled) {
        if (isEnabled == true) {
            loginViewModel.setLoginResult(null);
            usernameEditText.setEnabled(true);
        } else {
            usernameEditText.setEnabled(false);
        }

        passwordEditText.setEnabled(isEnabled);
        autoLoginCheckBox.setEnabled(isEnabled);
        saveIdCheckBox.setEnabled(isEnabled);
        signInButton.setEnabled(isEnabled);
        signUpButton.setEnabled(isEnabled);
        findIdButton.setEnabled(isEnabled);
        resetPasswordButton.setEnabled(isEnabled);
    }

    /**
     * A non-static inner task, so it can reach the activity's views, preferences and navigation.
     * It keeps the credentials in fields so onPostExecute can store them after the worker
     * finishes.
     */
    public class SignInTask extends AsyncTask<String, Integer, Integer> {
        private final String TAG = "SignInTask";

        private String userId;
        private String password;

        /**
         * Created on each doInBackground run and kept so onPostExecute can sync its cookies on
         * success.
         */
        private AuthApi authApi;

        protected void onPreExecute() {
            //초기화 작업
            showProgressBar();
        }

        @Override
        protected Integer doInBackground(String... params) {
            // Stays 0 if any exception is thrown. onPostExecute treats 0, like any value other
            // than 1 or 2, as an unexpected error.
            int result = 0;

            try {
                authApi = new AuthApi();
                userId = params[0];
                password = params[1];

                // Each value is URL-encoded with the one-argument URLEncoder.encode, so a password
                // like "a&b=c" is sent as "a%26b%3Dc" and cannot add extra fields to the query.
                String query = String.format("id=%s&password=%s&device=Android", URLEncoder.encode(userId), URLEncoder.encode(password));
                result = authApi.signIn(query);
            } catch (Exception e) {
            }
            return result;
        }

        /**
         * Runs on the UI thread. Any exception in the body is swallowed with no message.
         */
        protected void onPostExecute(Integer result) {
            try {
                hideProgressBar();

                // result is never null here because doInBackground always returns a boxed int. If
                // authApi failed to build, result stays 0, so this branch only runs with authApi
                // set.
                if (result == 1) {
                    authApi.syncCookies(getApplicationContext());

                    // Same persistence rules as requestSignIn: the encrypted ID and password plus
                    // the flag when auto-login is checked, and only a false flag otherwise.
                    if (autoLoginCheckBox.isChecked()) {
                        byte[] enc_key = CryptoManager.getAESKey();
                        byte[] enc_iv = CryptoManager.getAESIv();
                        byte[] enc_id = CryptoManager.AESEncrypt(enc_key, enc_iv, userId.getBytes());
                        byte[] enc_password = CryptoManager.AESEncrypt(enc_key, enc_iv,  password.getBytes());

                        String saved_id = new String(enc_id);
                        String saved_password = new String(enc_password);
                        AppConfig.mPrefs.edit().putString("pref_key_signin_user_id", saved_id).apply();
                        AppConfig.mPrefs.edit().putString("pref_key_signin_password", saved_password).apply();
                        AppConfig.mPrefs.edit().putBoolean("pref_key_signin_automatically", true).apply();
                    } else {
                        AppConfig.mPrefs.edit().putBoolean("pref_key_signin_automatically", false).apply();
                    }
                    // Stores the encrypted ID under the same key that onCreate reads when the
                    // save-ID flag is set.
                    if (saveIdCheckBox.isChecked()) {
                        // 사용자 아이디를 암호화 후 저장
                        byte[] enc_key = CryptoManager.getAESKey();
                        byte[] enc_iv = CryptoManager.getAESIv();
                        byte[] enc_id = CryptoManager.AESEncrypt(enc_key, enc_iv, userId.getBytes());

                        // 암호화된 사용자 아이디를 쉐어드 Preference에 저장
                        String saved_id = new String(enc_id);
                        AppConfig.mPrefs.edit().putString("pref_key_signin_user_id", saved_id).apply();
                        AppConfig.mPrefs.edit().putBoolean("pref_key_save_id", true).apply();
                    } else {
                        AppConfig.mPrefs.edit().putBoolean("pref_key_save_id", false).apply();
                    }

                    // This path opens the main screen with goToMainFromSignIn, after the same 100
                    // ms delay, and then finishes this screen.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            AppNavigator.goToMainFromSignIn(activity);
                            finish();
                        }
                    }, 100);
                } else if (result == 2) {
                    // Failed
                    setFormEnabled(true);
                    Toast.makeText(getApplicationContext(), getString(R.string.msg_info_sign_in_id_password_mismatched), Toast.LENGTH_SHORT).show();
                } else {
                    setFormEnabled(true);
                    Toast.makeText(getApplicationContext(), getString(R.string.msg_info_sign_in_upexpected_error), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
            }
        }
    }
}
