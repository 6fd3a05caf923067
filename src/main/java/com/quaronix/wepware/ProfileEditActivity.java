/*
 * Lets the signed-in user view and edit their profile, change password or email, and verify a
 * mobile number in an embedded WebView page. onCreate binds the views, builds the two change
 * dialogs, sets up the WebView and its JavaScript bridge, then starts LoadProfileTask to fill the
 * form from PeopleApi. Network work runs in three AsyncTask subclasses; each takes an action
 * string as its first parameter and returns it from doInBackground, so onPostExecute can pick its
 * branch. userProfile is shared state: LoadProfileTask fills it, the JavaScript bridge overwrites
 * its mobile fields, and UpdateProfileTask sends them. imagePath and imageUri are set in
 * onActivityResult when a picture is taken or chosen. A successful password, email or profile
 * change opens sign-in and finishes this activity.
 */
package com.quaronix.wepware;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.quaronix.wepware.config.AppConfig;
import com.quaronix.wepware.core.CustomTextView;
import com.quaronix.wepware.core.GlideImageLoader;
import com.quaronix.wepware.model.UserProfile;
import com.quaronix.wepware.api.PeopleApi;
import com.quaronix.wepware.api.ApiHttpClient;
import com.quaronix.wepware.util.CommonUtil;
import com.quaronix.wepware.util.MediaUtils;
import com.zhihu.matisse.Matisse;

import java.io.File;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.cookie.Cookie;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 프로필 수정
 */
public class ProfileEditActivity extends AppCompatActivity{
    private final String tag = "ProfileEditActivity";
    /**
     * Both this and context are set to the activity itself in onCreate, so the listeners and tasks
     * can reach it; they are null until onCreate runs.
     */
    private Activity activity;
    private Context context;
    private MaterialButton goBackButton;
    private MaterialButton saveButton;
    private ImageButton profileImageButton;
    private TextInputEditText aboutMeEdit;
    private TextInputEditText nicknameEdit;
    private CustomTextView userIdText;
    private CustomTextView userEmailText;
    private CustomTextView userMobileText;
    private MaterialButton changePasswordButton;
    private MaterialButton changeEmailButton;
    private MaterialButton checkMobileButton;
    /**
     * Loading 표시
     */
    private ProgressBar progressBar;
    /**
     * 프로필 이미지 표시
     */
    private GlideImageLoader imageLoader;
    /**
     * Starts as an empty UserProfile in onCreate and is replaced by the server copy in
     * LoadProfileTask. JavascriptNiceBridge overwrites its mobile and dupInfo fields, and
     * UpdateProfileTask sends its pic, mobile and dupInfo.
     */
    private UserProfile userProfile;
    /**
     * Created once in onCreate and called from the background threads of all three tasks.
     */
    private PeopleApi profileApi;
    /**
     * 이미지 업로드 절대 경로
     */
    private String imagePath;
    /**
     * Set either before a camera capture, to the file the camera will write, or from the Matisse
     * result. onActivityResult builds imagePath from its last path segment for the camera case and
     * deletes that file when the capture is cancelled. imagePath stays null until a picture is
     * picked; a non-empty imagePath is what makes UpdateProfileTask upload a new picture.
     */
    private Uri imageUri;
    /**
     * 비밀번호 변경 대화상자
     */
    private AlertDialog changePasswordDialog;
    /**
     * Inflated once by createChangePasswordDialog. The dialog is reused, so typed text stays in
     * these fields between openings.
     */
    private TextInputEditText currentPasswordEdit;
    private TextInputEditText newPasswordEdit;
    private TextInputEditText verifyPasswordEdit;
    /**
     * 이메일 변경 대화상자
     */
    private AlertDialog changeEmailDialog;
    /**
     * Lives in the email dialog's layout and is filled by LoadProfileTask, so the dialog must
     * exist before the profile loads.
     */
    private CustomTextView currentEmailText;
    private TextInputEditText newEmailEdit;
    private TextInputEditText emailVerifyPasswordEdit;
    /**
     * 나이스 본인 인증
     */
    private LinearLayout webViewLayout;
    /**
     * Kept hidden inside webViewLayout until a CHECK_MOBILE request returns a page URL. The page
     * reports back through JavascriptNiceBridge, which is registered as "AndroidBridge".
     */
    private WebView webView;
    /**
     * Enter key 입력 처리
     */
    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
            // Next on the nickname field moves focus to the about-me field; Done on about-me moves
            // focus to the Save button.
            if (view == nicknameEdit) {
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    aboutMeEdit.requestFocus();
                }
            } else if (view == aboutMeEdit) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    saveButton.requestFocus();
                }
            }
            // Returning true consumes every editor action, including ones no branch matched, so
            // the keyboard's default handling for them does not run.
            return true;
        }
    };
    /**
     * 사용자 버튼 Click Event 처리
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                AlertDialog dialog = null;
                // The soft keyboard is hidden before any button action, so it does not cover the
                // dialog or the page that opens next.
                CommonUtil.toggleSoftKeyboard(activity, getCurrentFocus(), false);

                if (view == profileImageButton) {
                    // The order of this array fixes the indexes in the switch below: 0 is the
                    // camera, 1 is the album.
                    final String[] items = new String[] {getString(R.string.label_gnb_upload_popup_title_camera), getString(R.string.label_gnb_upload_popup_title_album)};
                    dialog = new AlertDialog.Builder(context)
                            .setItems(items, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        dialog.dismiss();
                                        switch (which) {
                                            case 0:
                                                // 카메라에서 사진 가져 오기.
                                                imageUri = AppNavigator.pickImageFromCamera(activity);
                                                break;
                                            case 1:
                                                // Matisse 활용한 Album 접근.
                                                AppNavigator.goToMatisseForProfile(activity);
                                                break;
                                        }
                                    } catch (Exception e) {
                                    }
                                }
                            })
                            .create();
                    dialog.show();
                } else if (view == changePasswordButton) {
                    // Both change dialogs are built once in onCreate and only shown here, so they
                    // keep whatever was typed last time.
                    dialog = changePasswordDialog;
                    dialog.show();
                } else if (view == changeEmailButton) {
                    dialog = changeEmailDialog;
                    dialog.show();
                } else if (view == checkMobileButton) {
                    // Starts the CHECK_MOBILE request with no confirmation step; the page opens
                    // only if the server returns a URL.
                    requestMobileCheck();
                } else if (view == saveButton) {
                    updateProfile();
                } else if (view == goBackButton) {
                    // Behaves the same as the system back key.
                    onBackPressed();
                }
            } catch (Exception e) {
            }
        }
    };

    /**
     * Builds the email dialog once. On OK, the checks run in order: valid address format,
     * different from the current address, then password length. The first check that fails shows a
     * toast and returns before any request is made.
     */
    private void createChangeEmailDialog() {
        try {
            LinearLayout dialogLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.dialog_change_email, null);
            currentEmailText = dialogLayout.findViewById(R.id.current_email);
            newEmailEdit = dialogLayout.findViewById(R.id.edit_new_email);
            emailVerifyPasswordEdit = dialogLayout.findViewById(R.id.edit_verify_password);

            changeEmailDialog = new AlertDialog.Builder(context)
                    .setView(dialogLayout)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                // The address is trimmed first, so leading or trailing spaces do
                                // not fail the pattern or the comparison below.
                                String newEmail = newEmailEdit.getText().toString().trim();
                                if (!Patterns.EMAIL_ADDRESS.matcher(newEmail).matches()) {
                                    Toast toast = Toast.makeText(context, getString(R.string.msg_info_sign_up_email), Toast.LENGTH_SHORT);
                                    toast.show();
                                    return;
                                }
                                // The comparison ignores case, so "User@Mail" against a current
                                // "user@mail" counts as unchanged and is refused.
                                if (newEmail.equalsIgnoreCase(userProfile.mUserEmail)) {
                                    Toast toast = Toast.makeText(context, getString(R.string.msg_info_change_email_matched), Toast.LENGTH_SHORT);
                                    toast.show();
                                    return;
                                }
                                String password = emailVerifyPasswordEdit.getText().toString().trim();
                                // Both bounds are inclusive: a password exactly
                                // USER_PASSWORD_MIN_LENGTH or USER_PASSWORD_MAX_LENGTH characters
                                // long passes. The length is checked only after trimming.
                                if (password.length() < AppConfig.USER_PASSWORD_MIN_LENGTH || password.length() > AppConfig.USER_PASSWORD_MAX_LENGTH) {
                                    Toast toast = Toast.makeText(context, getString(R.string.msg_info_sign_up_password_length, Integer.toString(AppConfig.USER_PASSWORD_MIN_LENGTH), Integer.toString(AppConfig.USER_PASSWORD_MAX_LENGTH)), Toast.LENGTH_SHORT);
                                    toast.show();
                                    return;
                                }
                                dialog.dismiss();
                                // Reached only after every check passed; email and password become
                                // params[1] and params[2] of the CHANGE_EMAIL task.
                                requestEmailChange(newEmail, password);
                            } catch (Exception e) {
                            }
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .create();
        } catch (Exception e) {
        }
    }

    /**
     * Builds the password dialog once. On OK, it checks: current password length, new password
     * length, the CommonUtil.isValidPassword rule, that the new password differs from the current
     * one, then that the confirmation matches. The first failure shows a toast and stops.
     */
    private void createChangePasswordDialog() {
        try {
            LinearLayout dialogLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.dialog_change_password, null);
            currentPasswordEdit = dialogLayout.findViewById(R.id.edit_current_password);
            newPasswordEdit = dialogLayout.findViewById(R.id.edit_new_password);
            verifyPasswordEdit = dialogLayout.findViewById(R.id.edit_verify_password);

            changePasswordDialog = new AlertDialog.Builder(context)
                    .setView(dialogLayout)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                String currentPassword = currentPasswordEdit.getText().toString().trim();
                                if (currentPassword.length() < AppConfig.USER_PASSWORD_MIN_LENGTH || currentPassword.length() > AppConfig.USER_PASSWORD_MAX_LENGTH) {
                                    Toast toast = Toast.makeText(context, getString(R.string.msg_info_sign_up_password_length, Integer.toString(AppConfig.USER_PASSWORD_MIN_LENGTH), Integer.toString(AppConfig.USER_PASSWORD_MAX_LENGTH)), Toast.LENGTH_SHORT);
                                    toast.show();
                                    return;
                                }
                                String newPassword = newPasswordEdit.getText().toString().trim();
                                if (newPassword.length() < AppConfig.USER_PASSWORD_MIN_LENGTH || newPassword.length() > AppConfig.USER_PASSWORD_MAX_LENGTH) {
                                    Toast toast = Toast.makeText(context, getString(R.string.msg_info_sign_up_password_length, Integer.toString(AppConfig.USER_PASSWORD_MIN_LENGTH), Integer.toString(AppConfig.USER_PASSWORD_MAX_LENGTH)), Toast.LENGTH_SHORT);
                                    toast.show();
                                    return;
                                }
                                if (!CommonUtil.isValidPassword(newPassword)) {
                                    Toast toast = Toast.makeText(context, getString(R.string.msg_info_sign_up_password_character), Toast.LENGTH_LONG);
                                    toast.show();
                                    return;
                                }
                                // This comparison ignores case: "Abc12345" and "abc12345" count as
                                // the same, and the change is refused.
                                if (newPassword.equalsIgnoreCase(currentPassword)) {
                                    Toast toast = Toast.makeText(context, getString(R.string.msg_info_change_password_matched), Toast.LENGTH_SHORT);
                                    toast.show();
                                    return;
                                }
                                String verifyPassword = verifyPasswordEdit.getText().toString().trim();
                                // Unlike the check above, the confirmation must match exactly,
                                // including case.
                                if (!newPassword.equals(verifyPassword)) {
                                    Toast toast = Toast.makeText(context, getString(R.string.msg_info_sign_up_password_confirm), Toast.LENGTH_SHORT);
                                    toast.show();
                                    return;
                                }
                                dialog.dismiss();
                                // The current password goes first and the new one second, matching
                                // how doInBackground reads params[1] and params[2] for
                                // CHANGE_PASSWORD.
                                requestPasswordChange(currentPassword, newPassword);
                            } catch (Exception e) {
                            }
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .create();
        } catch (Exception e) {
        }
    }

    /**
     * A new task is made on each call, because an AsyncTask instance can run only once.
     */
    private void loadProfile() {
        LoadProfileTask loadProfileTask = new LoadProfileTask();
        loadProfileTask.execute(new String[]{"LOAD_PROFILE"});
    }

    private void updateProfile() {
        UpdateProfileTask updateProfileTask = new UpdateProfileTask();
        updateProfileTask.execute(new String[]{"UPDATE_PROFILE"});
    }

    private void requestEmailChange(String email, String password) {
        ChangeRequestTask changeRequestTask = new ChangeRequestTask();
        // The parameter layout is {action, email, password}, and doInBackground reads it by
        // position.
        changeRequestTask.execute(new String[]{"CHANGE_EMAIL", email, password});
    }

    private void requestPasswordChange(String currentPassword, String newPassword) {
        ChangeRequestTask changeRequestTask = new ChangeRequestTask();
        changeRequestTask.execute(new String[]{"CHANGE_PASSWORD", currentPassword, newPassword});
    }

    /**
     * Needs no parameters; doInBackground calls checkMobile with null.
     */
    private void requestMobileCheck() {
        ChangeRequestTask changeRequestTask = new ChangeRequestTask();
        changeRequestTask.execute(new String[]{"CHECK_MOBILE"});
    }

    /**
     * Locks the editable fields and buttons while a task runs. Each task calls this with false in
     * onPreExecute and with true when it finishes.
     */
    private void setFormEnabled(boolean enabled) {
        nicknameEdit.setEnabled(enabled);
        aboutMeEdit.setEnabled(enabled);
        profileImageButton.setEnabled(enabled);
        changePasswordButton.setEnabled(enabled);
        changeEmailButton.setEnabled(enabled);
        saveButton.setEnabled(enabled);
        goBackButton.setEnabled(enabled);
    }

    /**
     * 비밀번호 변경, 이메일 변경, 휴대폰 본인 인증 요청 처리
     */
    public class ChangeRequestTask extends AsyncTask<String, String, String> {
        /**
         * Written in doInBackground and read in onPostExecute; AsyncTask makes background writes
         * visible to onPostExecute. It is reset to 0 before each run.
         */
        private int resultCode;
        /**
         * The page URL returned by checkMobile. If it is null or empty, onPostExecute leaves the
         * screen as it is and shows no message.
         */
        private String niceResultUrl;
        private String errorMessage;
        private ArrayList<NameValuePair> requestParams;
        @Override
        protected void onPreExecute() {
            try {
                // The spinner shows and the form locks before the background work starts.
                progressBar.setVisibility(View.VISIBLE);
                setFormEnabled(false);
                // A change counts as done only when the server answers a non-zero result.
                resultCode = 0;
                errorMessage = null;
            } catch (Exception e) {
            }
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // params[0] is the action name, compared without regard to case; the remaining
                // entries depend on the action.
                String action = params[0];
                requestParams = new ArrayList<NameValuePair>();
                if ("CHANGE_PASSWORD".equalsIgnoreCase(action)) {
                    requestParams.add(new BasicNameValuePair("nowPassWord", params[1]));
                    requestParams.add(new BasicNameValuePair("changePassword", params[2]));
                    JSONObject jsonResult = profileApi.changePassword(requestParams);
                    if (jsonResult != null) {
                        // getInt accepts either a JSON number or a numeric string for "result".
                        resultCode = jsonResult.getInt("result");
                        if (resultCode == 0) {
                            // errorMsg is read only on failure. If the key is missing, the
                            // JSONException is caught, errorMessage stays null, and the generic
                            // failure text is shown instead.
                            errorMessage = jsonResult.getString("errorMsg");
                        }
                    }
                } else if ("CHANGE_EMAIL".equalsIgnoreCase(action)) {
                    requestParams.add(new BasicNameValuePair("email", params[1]));
                    requestParams.add(new BasicNameValuePair("password", params[2]));
                    JSONObject jsonResult = profileApi.changeEmail(requestParams);
                    if (jsonResult != null) {
                        // A "result" value that is not numeric makes parseInt throw. The exception
                        // is caught and resultCode stays 0, so this counts as a failure.
                        resultCode = Integer.parseInt(jsonResult.getString("result"));
                        if (resultCode == 0) {
                            errorMessage = jsonResult.getString("errorMsg");
                        }
                    }
                } else if ("CHECK_MOBILE".equalsIgnoreCase(action)) {
                    // Only the returned URL is kept; there is no result code for this action.
                    niceResultUrl = profileApi.checkMobile(null);
                }
            } catch (Exception e) {
            }
            // The action name is returned even after an exception, so onPostExecute always runs
            // the branch for the request that was made.
            return params[0];
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // The form is re-enabled and the spinner hidden before branching, for every action
                // and outcome.
                setFormEnabled(true);
                progressBar.setVisibility(View.GONE);
                if ("CHANGE_PASSWORD".equalsIgnoreCase(result)) {
                    if (resultCode == 0) {
                        // Without the server's own reason, there was no answer.
                        Toast toast = Toast.makeText(context, errorMessage != null ? errorMessage : getString(R.string.msg_info_request_failed), Toast.LENGTH_SHORT);
                        toast.show();
                    } else {
                        Toast toast = Toast.makeText(context, R.string.msg_info_change_password_success, Toast.LENGTH_SHORT);
                        toast.show();
                        // After a successful change, sign-in opens and this activity finishes, so
                        // the user continues from sign-in.
                        AppNavigator.goToSignIn(activity);
                        activity.finish();
                    }
                } else if ("CHANGE_EMAIL".equalsIgnoreCase(result)) {
                    if (resultCode == 0) {
                        Toast toast = Toast.makeText(context, errorMessage != null ? errorMessage : getString(R.string.msg_info_request_failed), Toast.LENGTH_SHORT);
                        toast.show();
                    } else {
                        Toast toast = Toast.makeText(context, R.string.msg_info_change_email_success, Toast.LENGTH_SHORT);
                        toast.show();
                        AppNavigator.goToSignIn(activity);
                        activity.finish();
                    }
                } else if ("CHECK_MOBILE".equalsIgnoreCase(result)) {
                    if (niceResultUrl != null && !niceResultUrl.isEmpty()) {
                        // Copies the JSESSIONID cookie from the app's HTTP client into the WebView
                        // CookieManager for AppConfig.NICE_CALLBACK_URL. The string is built as
                        // "JSESSIONID=<value>;Domain=<domain>;Path=<path>".
                        List<Cookie> cookies = ApiHttpClient.getInstance().getHttpCookie();
                        for (Cookie httpCookie : cookies) {
                            if (httpCookie.getName().equalsIgnoreCase("JSESSIONID")) {
                                String cookieString = String.format("%s=%s;Domain=%s;Path=%s", httpCookie.getName(), httpCookie.getValue(), httpCookie.getDomain(), httpCookie.getPath());
                                CookieManager cookieManager = CookieManager.getInstance();
                                cookieManager.setCookie(AppConfig.NICE_CALLBACK_URL, cookieString);
                                // Only the first cookie whose name matches is copied.
                                break;
                            }
                        }
                        // The layout is made visible before loading, so the page shows as it
                        // renders.
                        webViewLayout.setVisibility(View.VISIBLE);
                        webView.loadUrl(niceResultUrl);
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    public class UpdateProfileTask extends AsyncTask<String, String, String> {
        private final String tag = "UpdateProfileTask";
        /**
         * Both are read from the views on the UI thread in onPreExecute, so the background thread
         * never touches the views.
         */
        private String intro;
        private String fullName;
        private ArrayList<NameValuePair> requestParams;
        // The server's result of the update; stays 0 when the picture or the update failed.
        private int resultCode;

        @Override
        protected void onPreExecute() {
            try {
                progressBar.setVisibility(View.VISIBLE);
                setFormEnabled(false);
                fullName = nicknameEdit.getText().toString().trim();
                intro = aboutMeEdit.getText().toString().trim();
            } catch (Exception e) {
            }
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                requestParams = new ArrayList<NameValuePair>();
                requestParams.add(new BasicNameValuePair("fullName", fullName));
                requestParams.add(new BasicNameValuePair("intro", intro));
                // Sends the current picture name from the loaded profile. A newPic entry is added
                // below only when a new picture was picked.
                requestParams.add(new BasicNameValuePair("pic", userProfile.mUserImageName));
                requestParams.add(new BasicNameValuePair("mobile", userProfile.mUserMobile));
                // These come from userProfile and may have been replaced by the verification page
                // through JavascriptNiceBridge.
                requestParams.add(new BasicNameValuePair("dupInfo", userProfile.mUserDupInfo));
                // Gender is always sent as "0".
                requestParams.add(new BasicNameValuePair("gender", "0"));
                // The country comes from the device locale, for example "KR" for a Korean locale.
                // It is an empty string when the locale has no country.
                requestParams.add(new BasicNameValuePair("countryCode", Locale.getDefault().getCountry()));
                if (imagePath != null && !imagePath.isEmpty()) {
                    File file = new File(imagePath);

                    // Get the dimensions of the bitmap
                    BitmapFactory.Options bmpOption = new BitmapFactory.Options();
                    bmpOption.inJustDecodeBounds = true;
                    // The options go through MediaUtils.getBitmapOptOptimized with 100 and 80, and
                    // the inSampleSize it sets is used below.
                    bmpOption = MediaUtils.getBitmapOptOptimized(bmpOption, 100, 80);

                    // Decode the image file into a Bitmap
                    Bitmap bitmap;

                    // Determine how much to scale down the image
                    int scaleFactor = (int) Math.pow(2, bmpOption.inSampleSize);
                    // The returned value is used as a power of two: an inSampleSize of 2 gives a
                    // scale of 4, and 0 gives 1, which is full size.
                    bmpOption.inSampleSize = scaleFactor;
                    bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), bmpOption);

                    // 사진 편집 작업.
                    float imageRotationDegrees = MediaUtils.getImageRotationDegrees(file);
                    // The decoded bitmap is only used when the file needs rotating. The rotated
                    // copy is saved as a new cache file and that file is uploaded; otherwise the
                    // original file is uploaded unchanged.
                    if (imageRotationDegrees != 0.0f) {
                        Bitmap rotatedBitmap = MediaUtils.rotateImage(bitmap, imageRotationDegrees);
                        File outputMediaFile = MediaUtils.getOutputMediaFile(context, MediaUtils.MEDIA_TYPE_IMAGE, MediaUtils.MEDIA_PATH_CACHE);
                        MediaUtils.saveBitmap(rotatedBitmap, outputMediaFile);
                        // updateProfileImage uploads the file and returns the server's name for
                        // it, which is sent as newPic; a null return is checked below.
                        String newPic = profileApi.updateProfileImage(outputMediaFile.getAbsolutePath());
                        requestParams.add(new BasicNameValuePair("newPic", newPic));
                    } else {
                        String newPic = profileApi.updateProfileImage(file.getAbsolutePath());
                        requestParams.add(new BasicNameValuePair("newPic", newPic));
                    }
                    // A picture the server did not take (no name back) fails the save.
                    if (requestParams.get(requestParams.size() - 1).getValue() == null) {
                        return params[0];
                    }
                }
                // Runs only when no picture was picked or the upload returned a name. An exception
                // anywhere leaves resultCode at 0.
                resultCode = profileApi.updateProfileInfo(requestParams);
            } catch (Exception e) {
            }
            return params[0];
        }

        @Override
        protected void onPostExecute(String result) {
            // Unlike the other tasks, this method has no try block around its work.
            setFormEnabled(true);
            progressBar.setVisibility(View.GONE);
            // A failed save keeps the screen and what was typed, so the user can save again.
            if (resultCode == 0) {
                Toast.makeText(context, R.string.msg_info_request_failed, Toast.LENGTH_SHORT).show();
                return;
            }
            Toast toast = Toast.makeText(context, R.string.msg_info_change_profile, Toast.LENGTH_SHORT);
            toast.show();
            AppNavigator.goToSignIn(activity);
            // finish() ends this activity, the same as activity.finish() in ChangeRequestTask.
            finish();
        }
    }

    public class LoadProfileTask extends AsyncTask<String, String, String> {
        private final String tag = "LoadProfileTask";
        @Override
        protected void onPreExecute() {
            // The form stays locked until the profile arrives and is shown.
            progressBar.setVisibility(View.VISIBLE);
            setFormEnabled(false);
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // The query is built as "id=<mUserId>". On an exception, userProfile keeps the
                // empty object made in onCreate.
                userProfile = profileApi.getProfileInfo(String.format("id=%s", AppConfig.mUserId));
            } catch (Exception e) {
            }
            return params[0];
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // The picture is loaded only when there is a URL, with ic_no_img as its
                // placeholder.
                if (userProfile.mUserImageUrl != null && !userProfile.mUserImageUrl.isEmpty()) {
                    imageLoader.loadImage(context, R.drawable.ic_no_img, profileImageButton, Uri.parse(userProfile.mUserImageUrl));
                }
                // A null, empty or literal "null" mobile is replaced by a label string. The label
                // is written into userProfile itself, not only into the view.
                if (userProfile.mUserMobile == null || userProfile.mUserMobile.isEmpty() || "null".equalsIgnoreCase(userProfile.mUserMobile)) {
                    userProfile.mUserMobile = getString(R.string.label_profile_edit_mobile);
                }
                userIdText.setText(userProfile.mUserId);
                userEmailText.setText(userProfile.mUserEmail);
                nicknameEdit.setText(userProfile.mUserName);
                aboutMeEdit.setText(userProfile.mUserAboutMe);
                // This works because onCreate creates the email dialog before calling loadProfile.
                currentEmailText.setText(userProfile.mUserEmail);
                userMobileText.setText(userProfile.mUserMobile);
                // The form is enabled only at the end, after every field has been set.
                setFormEnabled(true);
                progressBar.setVisibility(View.GONE);
            } catch (Exception e) {
            }
        }
    }

    public class ProfileWebViewClient extends WebViewClient {
        public ProfileWebViewClient() {
            super();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.startsWith("intent://")) {
                Intent intent = null;
                try {
                    intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    if (intent != null) {
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        intent.setSelector(null);
                        startActivity(intent);
                    }

                } catch (URISyntaxException e) {

                } catch (ActivityNotFoundException e) {
                    String packageName = intent.getPackage();
                    if (packageName != null && !packageName.equals("")) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                    }
                }

                // Returning true stops the WebView from loading the intent URL itself, even when
                // parsing failed.
                return true;
            } else if (url.startsWith("https://play.google.com/store/apps/details?id=") || url.startsWith("market://details?id=")) {
                Uri uri = Uri.parse(url);
                String id = uri.getQueryParameter("id");
                if (id != null && !id.equals("")) startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + id)));
                return true;
            }
            // Every other URL is loaded by the WebView itself.
            return false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }
    }

    public class JavascriptNiceBridge {
        /**
         * The page's script calls AndroidBridge.putNiceCheckResult with five strings. Only
         * userProfile and the mobile text change; the new values reach the server only when Save
         * runs UpdateProfileTask.
         */
        @JavascriptInterface
        public void putNiceCheckResult(String userMobile, String commId, String areaCode, String phoneNum, String dupInfo) {
            // 자바스크립트 스레드에서 호출되므로 화면 변경은 UI 스레드에서 한다.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The profile keeps userMobile as given, while the screen shows the other
                        // three values joined by dashes: "A", "B", "C" becomes "A-B-C".
                        userProfile.mUserMobile = userMobile;
                        userProfile.mUserDupInfo = dupInfo;
                        String mobile = String.format(Locale.getDefault(), "%s-%s-%s", commId, areaCode, phoneNum);
                        userMobileText.setText(mobile);
                        // Hiding the layout returns the user to the form once the result is
                        // stored.
                        webViewLayout.setVisibility(View.GONE);
                    } catch (Exception e) {
                    }
                }
            });
        }
    }

    public void callJavascript(String script) {
        try {
            // A Handler built this way uses the calling thread's Looper. Called on the main
            // thread, the script runs on the main thread, where the WebView must be used.
            Handler handler = new Handler();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The "javascript:" prefix makes the WebView run the script in the current
                    // page; "f()" becomes "javascript:f()".
                    webView.loadUrl("javascript:" + script);
                }
            });
        } catch (Exception e) {
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results update the picture; any other result code goes to the cancel
        // branch below.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // 카메라 촬영 결과
                case AppConfig.REQUEST_CODE_PICK_IMAGE_FROM_CAMERA: {
                    try {
                        // The thumbnail is shown from imageUri right away; the file itself is
                        // uploaded only when Save is pressed.
                        imageLoader.loadThumbnail(activity, AppConfig.mImageThumbnailSize, ContextCompat.getDrawable(activity, R.drawable.ic_no_img), profileImageButton, imageUri);
                        // The path is the image output directory joined with the Uri's last
                        // segment: directory "/d" and a Uri ending "IMG_1.jpg" give
                        // "/d/IMG_1.jpg". It is correct only when the camera file was created in
                        // that directory.
                        imagePath = MediaUtils.getOutputMediaDir(activity, MediaUtils.MEDIA_TYPE_IMAGE) + File.separator + imageUri.getLastPathSegment();
                        // Adds the new photo to the media store; the completion callback does
                        // nothing.
                        MediaScannerConnection.scanFile(activity, new String[]{imagePath}, null, new MediaScannerConnection.OnScanCompletedListener() {
                            @Override
                            public void onScanCompleted(String path, Uri uri) {

                            }
                        });
                    } catch (Exception e) {
                    }
                    break;
                }
                // Matisse 앨범 선택 결과
                case AppConfig.REQUEST_CODE_MATISSE_FOR_PROFILE: {
                    try {
                        // The Uri list and the path list describe the same selection in the same
                        // order, so index 0 pairs them.
                        List<Uri> uris = Matisse.obtainResult(data);
                        List<String> paths = Matisse.obtainPathResult(data);
                        // Only the first selected item is used. An empty result keeps any picture
                        // chosen earlier.
                        if (!paths.isEmpty()) {
                            imageUri = uris.get(0);
                            imagePath = paths.get(0);
                            imageLoader.loadThumbnail(activity, AppConfig.mImageThumbnailSize, ContextCompat.getDrawable(activity, R.drawable.ic_no_img), profileImageButton, imageUri);
                        }
                    } catch (Exception e) {
                    }
                    break;
                }
                default:
                    break;
            }
        } else {
            try {
                // A cancelled camera capture deletes the empty file made for the camera (imageUri);
                // imagePath, a photo chosen earlier, stays chosen.
                if (requestCode == AppConfig.REQUEST_CODE_PICK_IMAGE_FROM_CAMERA && imageUri != null) {
                    File file = new File(MediaUtils.getOutputMediaDir(activity, MediaUtils.MEDIA_TYPE_IMAGE), imageUri.getLastPathSegment());
                    // The file is deleted only if it exists as a regular file, so a capture that
                    // never created it is skipped.
                    if (file.isFile()) {
                        file.delete();
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // The layout must be set before any findViewById call below.
            setContentView(R.layout.activity_profile_edit);
            activity = this;
            context = this;
            imageLoader = new GlideImageLoader();
            userProfile = new UserProfile();
            profileApi = new PeopleApi();
            userIdText = findViewById(R.id.user_id);
            userEmailText = findViewById(R.id.user_email);
            userMobileText = findViewById(R.id.user_mobile);
            changePasswordButton = findViewById(R.id.btn_change_password);
            changeEmailButton = findViewById(R.id.btn_change_email);
            checkMobileButton = findViewById(R.id.btn_check_mobile);
            profileImageButton = findViewById(R.id.btn_profile_image);
            nicknameEdit = findViewById(R.id.nickname);
            aboutMeEdit = findViewById(R.id.aboutme);
            goBackButton = findViewById(R.id.btn_go_back);
            saveButton = findViewById(R.id.btn_save);
            progressBar = findViewById(R.id.loading_spinner);
            webViewLayout = findViewById(R.id.profileEditWebViewLayout);
            webView = findViewById(R.id.profileEditWebView);
            nicknameEdit.setOnEditorActionListener(editorActionListener);
            changePasswordButton.setOnClickListener(clickListener);
            changeEmailButton.setOnClickListener(clickListener);
            checkMobileButton.setOnClickListener(clickListener);
            saveButton.setOnClickListener(clickListener);
            goBackButton.setOnClickListener(clickListener);
            profileImageButton.setOnClickListener(clickListener);
            // Both dialogs are built before loadProfile, because LoadProfileTask writes
            // currentEmailText in the email dialog.
            createChangeEmailDialog();
            createChangePasswordDialog();
            // JavaScript must be on for the verification page and for its calls to AndroidBridge.
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setDomStorageEnabled(true);
            webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            webView.getSettings().setLoadsImagesAutomatically(true);
            webView.getSettings().setBuiltInZoomControls(true);
            webView.getSettings().setSupportZoom(true);
            // With multiple-window support on, window-opening calls from the page go to a
            // WebChromeClient, and none is set here.
            webView.getSettings().setSupportMultipleWindows(true);
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setUseWideViewPort(true);
            webView.setWebViewClient(new ProfileWebViewClient());
            // "AndroidBridge" is the global name the page's script uses to reach
            // putNiceCheckResult.
            webView.addJavascriptInterface(new JavascriptNiceBridge(), "AndroidBridge");

            // The id is shown at once from AppConfig, before the server profile arrives.
            userIdText.setText(AppConfig.mUserId);
            // When mUserSnsStatus is set, the password button is hidden.
            if (AppConfig.mUserSnsStatus) {
                changePasswordButton.setVisibility(View.GONE);
            } else {
                changePasswordButton.setVisibility(View.VISIBLE);
            }
            // No picture is chosen at start, so a save without picking one sends no newPic.
            imagePath = null;
            // The profile load starts last, after every view, dialog and WebView setting it relies
            // on is ready.
            loadProfile();
        } catch (Exception e) {
        }
    }
}
