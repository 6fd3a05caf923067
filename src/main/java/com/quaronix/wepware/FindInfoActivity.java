/*
 * Screen for asking the server to look up an account id or password by email. The selected tab
 * picks the kind of lookup and the button sends it with the typed address. A click collects the
 * tab position and the trimmed email into a map; executeFindInfo turns that map into an ordered
 * two-string array; FindInfoTask sends it off the main thread and then shows a success or failure
 * message under the form. requestFindInfo reaches the same result display through a Retrofit call
 * instead. Both paths share the spinner, the result text and the retry link, and the retry link
 * and the keyboard Done action each just click the send button again.
 */
package com.quaronix.wepware;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;
import com.quaronix.wepware.api.AuthApi;
import com.quaronix.wepware.api.AuthRestApi;
import com.quaronix.wepware.api.RestApiClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

import java.net.URLEncoder;
import java.util.HashMap;

public class FindInfoActivity extends AppCompatActivity {

    private final String TAG = "FindInfoActivity";
    /**
     * Kept so onBackPressed can pass this screen to AppNavigator.
     */
    private Activity activity;
    private TabLayout tabLayout;
    private TextInputLayout emailInputLayout;
    private TextInputEditText emailInput;
    private MaterialButton sendButton;
    private MaterialButton backButton;
    private LinearLayout sendResultLayout;
    private TextView sendResultText;
    private TextView retryToSendText;
    private ProgressBar loadingSpinner;

    /**
     * Runs one lookup. onPreExecute and onPostExecute run on the main thread around
     * doInBackground, which runs on a worker thread, so only those two steps touch views. The
     * params must be {action, keyword} in that order.
     */
    public class FindInfoTask extends AsyncTask<String, Integer, Integer> {

        private final String TAG = "FindInfoTask";
        private AuthApi authApi;

        @Override
        protected void onPreExecute() {
            showProgressBar();
        }

        @Override
        protected Integer doInBackground(String... params) {
            // Stays 0 if building the query or making the call throws, and onPostExecute shows any
            // value other than 1 as a failure.
            int result = 0;
            try {
                String parameters = String.format("action=%s&keyword=%s", params[0], URLEncoder.encode(params[1]));
                authApi = new AuthApi();
                result = authApi.findInfo(parameters);
            } catch (Exception e) {
            }
            return result;
        }

        @Override
        protected void onPostExecute(final Integer result) {
            try {
                hideProgressBar();
                // A result of 1 means the mail was sent: the text takes the success colour and the
                // retry link appears so the user can ask for another mail. Any other value takes
                // the failure colour and hides the link.
                if(result.intValue() == 1){
                    sendResultText.setText(R.string.email_send_result_success);
                    sendResultText.setTextColor(Color.parseColor("#878787"));
                    retryToSendText.setVisibility(View.VISIBLE);
                }else{
                    sendResultText.setText(R.string.email_send_result_failure);
                    sendResultText.setTextColor(Color.parseColor("#ef4a37"));
                    retryToSendText.setVisibility(View.GONE);
                }
                sendResultText.setVisibility(View.VISIBLE);
                sendResultLayout.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                sendResultText.setText(R.string.email_send_result_failure);
                sendResultText.setTextColor(Color.parseColor("#ef4a37"));
                sendResultText.setVisibility(View.VISIBLE);
                retryToSendText.setVisibility(View.GONE);
                sendResultLayout.setVisibility(View.VISIBLE);
            }
        }
    }


    public void showProgressBar() {
        // The spinner is null until onCreate finds the view, so both spinner helpers do nothing
        // before then.
        if(loadingSpinner != null) {
            loadingSpinner.setVisibility(View.VISIBLE);
        }
    }

    public void hideProgressBar() {
        if(loadingSpinner != null){
            // INVISIBLE rather than GONE keeps the spinner's space, so the form does not shift
            // when loading ends.
            loadingSpinner.setVisibility(View.INVISIBLE);
        }
    }


    private void executeFindInfo(HashMap<String, String> map) {
        try {
            // Order matters, because FindInfoTask reads index 0 as the action and index 1 as the
            // keyword.
            String[] params = {map.get("action"), map.get("keyword")};
            new FindInfoTask().execute(params);
        } catch (Exception e) {
        }
    }


    /**
     * Sends the same request as FindInfoTask and shows the same results, but through Retrofit. The
     * map goes to AuthRestApi.findInfo, and enqueue runs the call asynchronously and delivers the
     * callbacks on Android's main thread, so they can update views directly.
     */
    private void requestFindInfo(HashMap<String, String> map) {
        try {
            showProgressBar();

            Context context = getApplicationContext();
            RestApiClient apiClient = RestApiClient.getInstance(context);
            Retrofit retrofit = apiClient.getRetrofit();

            AuthRestApi service = retrofit.create(AuthRestApi.class);
            Call<JsonObject> call = service.findInfo(map);

            call.enqueue(new Callback<JsonObject>() {

                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    try {
                        hideProgressBar();
                        if (response.isSuccessful()) {
                            JsonObject jsonObject = response.body();
                            // The body must carry an integer "result", where 1 is success and any
                            // other value is failure, as in FindInfoTask. If the body or the field
                            // is missing, the exception is caught; the spinner is already hidden
                            // and no result is shown.
                            int result = jsonObject.get("result").getAsInt();
                            if (result == 1) {
                                sendResultText.setText(R.string.email_send_result_success);
                                sendResultText.setTextColor(Color.parseColor("#878787"));
                                retryToSendText.setVisibility(View.VISIBLE);
                            } else {
                                sendResultText.setText(R.string.email_send_result_failure);
                                sendResultText.setTextColor(Color.parseColor("#ef4a37"));
                                retryToSendText.setVisibility(View.GONE);
                            }
                            sendResultText.setVisibility(View.VISIBLE);
                            sendResultLayout.setVisibility(View.VISIBLE);
                        } else {
                            sendResultText.setText(R.string.email_send_result_failure);
                            sendResultText.setTextColor(Color.parseColor("#ef4a37"));
                            sendResultText.setVisibility(View.VISIBLE);
                            retryToSendText.setVisibility(View.GONE);
                            sendResultLayout.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    hideProgressBar();
                    sendResultText.setText(R.string.email_send_result_failure);
                    sendResultText.setTextColor(Color.parseColor("#ef4a37"));
                    sendResultText.setVisibility(View.VISIBLE);
                    retryToSendText.setVisibility(View.GONE);
                    sendResultLayout.setVisibility(View.VISIBLE);
                }
            });


        } catch (Exception e) {
        }
    }


    @Override
    public void onBackPressed() {
        // super finishes this screen first, and then navigation is handed off with the saved
        // activity reference.
        super.onBackPressed();
        AppNavigator.goToSignInWithWepware(activity);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            setContentView(R.layout.activity_find_info);
            activity = this;

            tabLayout = findViewById(R.id.tabLayout);
            emailInputLayout = findViewById(R.id.emailInputLayout);
            emailInput = findViewById(R.id.email);
            sendButton = findViewById(R.id.sendButton);
            backButton = findViewById(R.id.backButton);
            sendResultLayout = findViewById(R.id.sendResultLayout);
            sendResultText = findViewById(R.id.sendResultText);
            retryToSendText = findViewById(R.id.retryToSendText);
            loadingSpinner = findViewById(R.id.loadingSpinner);


            Intent intent = getIntent();
            // The caller picks the starting tab with the "position" extra, which defaults to 0.
            // For example, position 1 selects the second tab and the button takes that tab's
            // label, so a send then uses "searchpw".
            int position = intent.getIntExtra("position", 0);

            TabLayout.Tab tab = tabLayout.getTabAt(position);
            // getTabAt returns null for a position that has no tab. The resulting exception is
            // caught, so the tab layout keeps its default selection and the button keeps its
            // layout text.
            tab.select();
            sendButton.setText(tab.getText());
        }catch(Exception e){
        }

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabSelected(TabLayout.Tab tab) { sendButton.setText(tab.getText());}

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        TextWatcher emailWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s) {
                // Validation reads the field itself and trims it, so spaces around a valid address
                // don't block it; the button is enabled only when the text matches
                // Patterns.EMAIL_ADDRESS. The watcher runs only on edits, so before the first edit
                // the button keeps whatever state the layout gives it.
                String email = emailInput.getText().toString().trim();
                if(!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                    emailInputLayout.setError(getString(R.string.msg_info_sign_up_email));
                    sendButton.setEnabled(false);
                }else{
                    emailInputLayout.setError(null);
                    sendButton.setEnabled(true);
                }
            }
        };

        emailInput.addTextChangedListener(emailWatcher);
        emailInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Done on the keyboard acts like pressing send. handled stays false, so the
                // editor's default Done handling also runs.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    sendButton.performClick();
                }
                return handled;
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                try{
                    // Tab 0 means an id lookup ("searchid"), and every other tab means a password
                    // lookup ("searchpw").
                    String action = (tabLayout.getSelectedTabPosition() == 0)? "searchid" : "searchpw";
                    String keyword = emailInput.getText().toString().trim();
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("action", action);
                    map.put("keyword", keyword);
                    executeFindInfo(map);
                } catch (Exception e) {
                }
            }
        });


        retryToSendText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Sends again with the current tab and field contents, not with the values of the
                // last request.
                sendButton.performClick();
            }
        });


        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Reuses the system back path, so this button also leads to the same navigation.
                onBackPressed();
            }
        });

    }
}
