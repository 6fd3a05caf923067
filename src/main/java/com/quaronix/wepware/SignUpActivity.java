/*
 * Runs the account sign-up screen. It collects an id, password, confirmation, email and nickname,
 * and lets the user pick a profile photo from the camera or a Matisse picker. It shows a terms
 * page in a WebView that must be accepted, then posts the form with the photo to the server. A
 * sign-up tap goes through validateInput and then SignUpTask, which reads the fields on the UI
 * thread, prepares the photo and calls AuthApi.signUp in the background, and maps the returned
 * string to navigation or a toast. imageUri and imagePath are shared between the photo dialog,
 * onActivityResult and the task, and imagePath stays null until a photo is picked.
 */
package com.quaronix.wepware;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.textfield.TextInputEditText;
import com.quaronix.wepware.api.AuthApi;
import com.quaronix.wepware.api.AuthRestApi;
import com.quaronix.wepware.api.RestApiClient;
import com.quaronix.wepware.config.AppConfig;
import com.quaronix.wepware.core.GlideImageLoader;
import com.quaronix.wepware.login.data.LoginResponse;
import com.quaronix.wepware.util.CommonUtil;
import com.quaronix.wepware.util.MediaUtils;
import com.zhihu.matisse.Matisse;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SignUpActivity extends AppCompatActivity {

    private final String tag = SignUpActivity.class.getSimpleName();

    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult, so only
     * this screen's permission reply is handled there.
     */
    private static final int permissionRequestCode = 3131;
    /**
     * Both this and context are set to this activity in onCreate, and the anonymous listeners and
     * SignUpTask use them for toasts, dialogs and navigation.
     */
    private Activity activity;
    private Context context;
    private GlideImageLoader imageLoader;
    /**
     * URI of the chosen photo or of the camera's target file. For the camera it is set before
     * capture, so onActivityResult can load the thumbnail and rebuild the file path from it.
     */
    private Uri imageUri;
    /**
     * Path of the photo to upload. It is null when no photo has been picked, and SignUpTask then
     * sends no file.
     */
    private String imagePath;

    private TextInputEditText usernameInput;
    private TextInputEditText passwordInput;
    private TextInputEditText passwordConfirmInput;
    private TextInputEditText emailInput;
    private TextInputEditText nicknameInput;
    private MaterialButton backButton;
    private ImageButton profileImageButton;
    private MaterialButton signUpButton;
    private ProgressBar loadingSpinner;
    private MaterialCheckBox acceptContractCheckBox;
    private LinearLayout contractWebViewLayout;
    private WebView contractWebView;
    private MaterialButton acceptButton;

    /**
     * Returns false as soon as one listed permission is not granted. A null context, a null array
     * or an empty array all give true.
     */
    private boolean hasPermissions(Context context, String[] permissions) {
        if (context != null && permissions != null) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Asks for storage and camera access in a single request, and only while at least one of them
     * is not granted. The reply arrives in onRequestPermissionsResult under permissionRequestCode.
     */
    private void requestRequiredPermissions() {
        String[] permissions = new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA
        };
        if (!hasPermissions(this, permissions)) {
            ActivityCompat.requestPermissions(this, permissions, permissionRequestCode);
        }
    }

    /**
     * Builds the sign-up as a Retrofit multipart call. Each text field becomes a form-data part in
     * a map keyed by field name, and the photo becomes a profileImg file part. On a 2xx reply,
     * success syncs cookies and opens the main screen, while 100 and 200 show the duplicate-email
     * and duplicate-id messages.
     */
    private void submitSignUp() {
        try {
            String username = usernameInput.getText().toString().trim();
            String password = passwordInput.getText().toString().trim();
            String email = emailInput.getText().toString().trim();
            String nickname =  nicknameInput.getText().toString().trim();
            // The country comes from the default locale, so a ko_KR locale gives KR. It is empty
            // when the locale has no country.
            String countryCode = Locale.getDefault().getCountry();
            String gender = "0";
            String intro = "vendor.example";

            // When imagePath is null, this constructor throws, and the catch at the end only hides
            // the progress bar, so no request is made.
            File imageFile = new File(imagePath);
            RequestBody idRequestBody =
                    RequestBody.create(MediaType.parse("multipart/form-data"), username);
            RequestBody pwRequestBody =
                    RequestBody.create(MediaType.parse("multipart/form-data"), password);
            RequestBody emailRequestBody =
                    RequestBody.create(MediaType.parse("multipart/form-data"), email);
            RequestBody fullNameRequestBody =
                    RequestBody.create(MediaType.parse("multipart/form-data"), nickname);
            RequestBody countryCodeRequestBody =
                    RequestBody.create(MediaType.parse("multipart/form-data"), countryCode);
            RequestBody genderRequestBody =
                    RequestBody.create(MediaType.parse("multipart/form-data"), gender);
            RequestBody introRequestBody =
                    RequestBody.create(MediaType.parse("multipart/form-data"), intro);
            RequestBody imageFileRequestBody =
                    RequestBody.create(MediaType.parse("multipart/form-data"), imageFile);

            // 전체 RequestBody
            HashMap<String, RequestBody> map = new HashMap<>();
            // These keys are the same field names SignUpTask puts into postParams.
            map.put("id", idRequestBody);
            map.put("password", pwRequestBody);
            map.put("email", emailRequestBody);
            map.put("fullName", fullNameRequestBody);
            map.put("countryCode", countryCodeRequestBody);
            map.put("gender", genderRequestBody);
            map.put("intro", introRequestBody);

            // The photo goes in its own part named profileImg, with the file's own name as the
            // filename.
            MultipartBody.Part part =
                    MultipartBody.Part.createFormData("profileImg", imageFile.getName(), imageFileRequestBody);

            // The client is final so the callback can reach it for its Gson instance and for
            // syncCookies.
            final RestApiClient client = RestApiClient.getInstance(getApplicationContext());
            client.getRetrofit().create(AuthRestApi.class)
                    .signUpWithWepware(map, part)
                    .enqueue(new Callback<LoginResponse>() {
                        @Override
                        public void onFailure(Call<LoginResponse> call, Throwable t) {
                            hideProgressBar();
                            Toast.makeText(activity, t.getMessage(), Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onResponse(
                                Call<LoginResponse> call,
                                Response<LoginResponse> response) {
                            hideProgressBar();
                            client.getGson().toJson(response);
                            String toastMsg;
                            Activity toastActivity;
                            int duration = Toast.LENGTH_LONG;
                            // For a 2xx reply, mResult is compared case-insensitively. Any value
                            // other than success, 100 or 200 shows the unexpected-error message.
                            if (response.isSuccessful()) {
                                LoginResponse loginResponse = response.body();
                                String result = loginResponse.mResult;

                                client.getGson().toJson(loginResponse);
                                if ("success".equalsIgnoreCase(result)) {
                                    // Cookies are synced before navigating, and the return skips
                                    // the toast below.
                                    client.syncCookies(getApplicationContext());
                                    AppNavigator.goToMain(activity);
                                    return;
                                } else if (result.equalsIgnoreCase("100")) {
                                    toastActivity = activity;
                                    toastMsg = getString(R.string.msg_info_sign_up_email_duplicated);
                                } else if (result.equalsIgnoreCase("200")) {
                                    toastActivity = activity;
                                    toastMsg = getString(R.string.msg_info_sign_up_user_id_duplicated);
                                } else {
                                    toastActivity = activity;
                                    toastMsg = getString(R.string.msg_info_sign_up_upexpected_error);
                                }
                                Toast.makeText(toastActivity, toastMsg, duration).show();
                            } else {
                                // For a non-2xx reply, the toString of the error body is shown as
                                // a short toast.
                                toastActivity = activity;
                                toastMsg = response.errorBody().toString();
                                duration = Toast.LENGTH_SHORT;
                                Toast.makeText(toastActivity, toastMsg, duration).show();
                            }
                        }
                    });
        } catch (Exception e) {
            hideProgressBar();
        }
    }

    /**
     * Runs a sign-up in three stages. onPreExecute, on the UI thread, locks the buttons and copies
     * the fields into postParams. doInBackground prepares the photo and calls AuthApi.signUp off
     * the UI thread, and onPostExecute acts on the returned string.
     */
    public class SignUpTask extends AsyncTask<String, String, String> {
        private final String tag = SignUpTask.class.getSimpleName();
        /**
         * Filled in onPreExecute and read in doInBackground, which keeps all widget access on the
         * UI thread.
         */
        private ArrayList<NameValuePair> postParams = new ArrayList<>();
        @Override
        protected void onPreExecute() {
            try {
                showProgressBar();
                // Both buttons stay disabled until onPostExecute, which blocks a second submit and
                // leaving the screen mid-request.
                signUpButton.setEnabled(false);
                backButton.setEnabled(false);
                String username = usernameInput.getText().toString().trim();
                String password = passwordInput.getText().toString().trim();
                String email = emailInput.getText().toString().trim();
                String nickname =  nicknameInput.getText().toString().trim();
                String countryCode = Locale.getDefault().getCountry();
                String gender = "0";
                String intro = "vendor.example";
                postParams.add(new BasicNameValuePair("id", username));
                postParams.add(new BasicNameValuePair("password", password));
                postParams.add(new BasicNameValuePair("email", email));
                postParams.add(new BasicNameValuePair("fullName", nickname));
                postParams.add(new BasicNameValuePair("countryCode", countryCode));
                postParams.add(new BasicNameValuePair("gender", gender));
                postParams.add(new BasicNameValuePair("intro", intro));
            } catch (Exception e) {
            }
        }

        @Override
        protected String doInBackground(String... strings) {
            String result = null;
            try {
                String fileNamePath = null;
                // Without a photo, fileNamePath stays null and signUp is called with no file.
                if (imagePath != null && !imagePath.isEmpty()) {
                    File file = new File(imagePath);
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // The bounds-only flag is set first, and getBitmapOptOptimized returns the
                    // options used for the decode below.
                    options.inJustDecodeBounds = true;
                    options = MediaUtils.getBitmapOptOptimized(options, 100, 80);
                    // The helper's inSampleSize is treated as an exponent of two. For example, 2
                    // becomes 4 and the bitmap is decoded at a quarter of its width and height,
                    // while 0 becomes 1, which is full size.
                    options.inSampleSize = (int) Math.pow(2, options.inSampleSize);
                    Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
                    // Given a nonzero angle such as 90, the decoded bitmap is rotated, saved to a
                    // new cache file, and that file is uploaded instead. With an angle of 0, the
                    // original file is sent untouched and the decoded bitmap is not used.
                    float rotateAngle = MediaUtils.getImageRotationDegrees(file);
                    if (rotateAngle != 0) {
                        bitmap = MediaUtils.rotateImage(bitmap, rotateAngle);
                        file = MediaUtils.getOutputMediaFile(context, MediaUtils.MEDIA_TYPE_IMAGE, MediaUtils.MEDIA_PATH_CACHE);
                        MediaUtils.saveBitmap(bitmap, file);
                        fileNamePath = file.getAbsolutePath();
                    } else {
                        fileNamePath = file.getAbsolutePath();
                    }
                }
                AuthApi api = new AuthApi();
                // Returns the server's result string. Any exception leaves result null.
                result = api.signUp(postParams, "profileImg", fileNamePath);
            } catch (Exception e) {
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                hideProgressBar();
                Toast toast;
                // A null or empty result shows no message, and only the buttons are re-enabled
                // below.
                if (result != null && !result.isEmpty()) {
                    // On success, finishAffinity closes this activity and the ones below it with
                    // the same affinity after the main screen is opened. The codes 100 and 200
                    // mean a duplicate email and a duplicate id.
                    if (result.equalsIgnoreCase("success")) {
                        AppNavigator.goToMain(activity);
                        finishAffinity();
                    } else if (result.equalsIgnoreCase("100")) {
                        toast = Toast.makeText(activity, getString(R.string.msg_info_sign_up_email_duplicated), Toast.LENGTH_LONG);
                        toast.show();
                    } else if (result.equalsIgnoreCase("200")) {
                        toast = Toast.makeText(activity, getString(R.string.msg_info_sign_up_user_id_duplicated), Toast.LENGTH_LONG);
                        toast.show();
                    } else {
                        toast = Toast.makeText(activity, getString(R.string.msg_info_sign_up_upexpected_error), Toast.LENGTH_LONG);
                        toast.show();
                    }
                }
                // Runs after every non-throwing outcome, including success.
                signUpButton.setEnabled(true);
                backButton.setEnabled(true);
            } catch (Exception e) {
                // An exception in this method shows its message as a short toast.
                Toast.makeText(activity, e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Each call makes a new task, because an AsyncTask can execute only once. doInBackground does
     * not read the argument string.
     */
    private void runSignUpTask() {
        new SignUpTask().execute("SignUpTask");
    }

    /**
     * Checks the fields in a fixed order and stops at the first failure with a toast for that
     * rule. The order is id length and characters, password length and characters, confirmation
     * match, nickname length, email format, and last contract acceptance.
     */
    private boolean validateInput() {
        try {
            String username = usernameInput.getText().toString().trim();
            // Lengths are counted after trimming, and both bounds are inclusive, so a length equal
            // to USER_ID_MIN_LENGTH or USER_ID_MAX_LENGTH passes.
            if (username.length() < AppConfig.USER_ID_MIN_LENGTH  || username.length() > AppConfig.USER_ID_MAX_LENGTH) {
                Toast.makeText(this, getString(
                        R.string.msg_info_sign_up_user_id_length, Integer.toString(AppConfig.USER_ID_MIN_LENGTH), Integer.toString(AppConfig.USER_ID_MAX_LENGTH)),
                        Toast.LENGTH_SHORT).show();
                return false;
            }
            if (!CommonUtil.isValidCharacters(username)) {
                Toast.makeText(this, getString(R.string.msg_info_sign_up_user_id_character), Toast.LENGTH_LONG).show();
                return false;
            }

            String password = passwordInput.getText().toString().trim();
            if (password.length() < AppConfig.USER_PASSWORD_MIN_LENGTH || password.length() > AppConfig.USER_PASSWORD_MAX_LENGTH) {
                Toast.makeText(this, getString(
                        R.string.msg_info_sign_up_password_length, Integer.toString(AppConfig.USER_PASSWORD_MIN_LENGTH), Integer.toString(AppConfig.USER_PASSWORD_MAX_LENGTH)),
                        Toast.LENGTH_SHORT).show();
                return false;
            }
            if (!CommonUtil.isValidPassword(password)) {
                Toast.makeText(this, getString(R.string.msg_info_sign_up_password_character), Toast.LENGTH_LONG).show();
                return false;
            }

            String passwordConfirm = passwordConfirmInput.getText().toString().trim();
            // Both values are trimmed before comparing, so "abc " and "abc" count as equal.
            if (!password.equals(passwordConfirm)) {
                Toast.makeText(this, getString(R.string.msg_info_sign_up_password_confirm), Toast.LENGTH_LONG).show();
                return false;
            }

            String nickname = nicknameInput.getText().toString().trim();
            // An empty nickname defaults to the id and is written back into the field, so
            // SignUpTask later sends the id as fullName.
            if (nickname.isEmpty()) {
                nickname = username;
                nicknameInput.setText(username);
            }
            // Only the minimum is enforced here; USER_NAME_MAX_LENGTH appears only in the message.
            if (nickname.length() < AppConfig.USER_NAME_MIN_LENGTH) {
                Toast.makeText(this, getString(
                        R.string.msg_info_sign_up_user_name_length,
                        Integer.toString(AppConfig.USER_NAME_MIN_LENGTH), Integer.toString(AppConfig.USER_NAME_MAX_LENGTH)),
                        Toast.LENGTH_SHORT).show();
                return false;
            }

            String email = emailInput.getText().toString().trim();
            // Uses the platform email pattern, which an empty string fails.
            if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                Toast.makeText(this, getString(R.string.msg_info_sign_up_email), Toast.LENGTH_LONG).show();
                return false;
            }

            // Checked last, so field errors are reported before the contract prompt.
            if (!acceptContractCheckBox.isChecked()) {
                Toast.makeText(this, getString(R.string.msg_info_sign_up_accept_contract), Toast.LENGTH_LONG).show();
                return false;
            }
            return true;
        } catch (Exception e) {
        }
        return true;
    }
    /**
     * One listener serves all four buttons and tells them apart by identity. It hides the soft
     * keyboard first on every click.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                CommonUtil.toggleSoftKeyboard(activity, getCurrentFocus(), false);
                if (v == profileImageButton) {
                    final String[] items = new String[]{
                            getString(R.string.label_gnb_upload_popup_title_camera),
                            getString(R.string.label_gnb_upload_popup_title_album)
                    };
                    // Item 0 starts the camera and item 1 the Matisse picker. Either result
                    // returns through onActivityResult.
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                            .setTitle(getString(R.string.label_dialog_title_change_picture))
                            .setItems(items, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        dialog.dismiss();
                                        switch (which) {
                                          case 0:
                                              AppConfig.mUserId = "tmp";
                                              // The camera target URI is kept here because
                                              // onActivityResult for the camera reads it, not the
                                              // returned intent.
                                              imageUri = AppNavigator.pickImageFromCamera(activity);
                                              break;
                                          case 1:
                                              AppNavigator.goToMatisseForProfile(activity);
                                              break;
                                        }
                                    } catch (Exception e1) {
                                    }
                                }
                            });
                    builder.create().show();
                } else if (v == acceptButton) {
                    // setChecked(true) fires the check box listener, which makes the terms layout
                    // visible, so hiding it must come after or the layout would stay shown.
                    if (!acceptContractCheckBox.isChecked()) {
                        acceptContractCheckBox.setChecked(true);
                    }
                    contractWebViewLayout.setVisibility(View.GONE);
                } else if (v == signUpButton) {
                    // A new task starts only after every validation rule passes.
                    if (validateInput()) {
                        runSignUpTask();
                    }
                } else if (v == backButton) {
                    onBackPressed();
                }
            } catch (Exception e) {
            }
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only this screen's request code is examined. Granted storage permissions match a case
        // but trigger nothing, and denials are not acted on.
        if (requestCode == permissionRequestCode) {
            for (int i = 0; i < permissions.length; i++) {
                String permission = permissions[i];
                int grantResult = grantResults[i];
                if (grantResult == PackageManager.PERMISSION_GRANTED) {
                    switch (permission) {
                        case Manifest.permission.READ_EXTERNAL_STORAGE:
                            break;
                        case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                            break;
                    }
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A RESULT_OK result updates the photo. For any other result, only a cancelled camera
        // capture is handled.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // The Matisse profile picker result. Only the first picked item is used, and both
                // the URI and the path are stored.
                case AppConfig.REQUEST_CODE_MATISSE_FOR_PROFILE:
                    try {
                        List<Uri> uris = Matisse.obtainResult(data);
                        List<String> paths = Matisse.obtainPathResult(data);
                        // Only the path list is checked for emptiness, and index 0 of the URI list
                        // is read as well.
                        if (!paths.isEmpty()) {
                            imageUri = uris.get(0);
                            imagePath = paths.get(0);
                            // Loads the pick into the profile button as a thumbnail, with
                            // ic_no_img as the placeholder.
                            imageLoader.loadThumbnail(activity, AppConfig.mImageThumbnailSize,
                                    ContextCompat.getDrawable(activity, R.drawable.ic_no_img), profileImageButton, imageUri);
                        }
                    } catch (Exception e) {
                    }
                    break;
                // The camera result. The path is rebuilt from the media output directory plus the
                // URI's last segment, then scanned so the photo appears in the gallery.
                case AppConfig.REQUEST_CODE_PICK_IMAGE_FROM_CAMERA:
                    try {
                        imageLoader.loadThumbnail(activity, AppConfig.mImageThumbnailSize,
                                ContextCompat.getDrawable(activity, R.drawable.ic_no_img), profileImageButton, imageUri);
                        String imageFileName = imageUri.getLastPathSegment();
                        // For example, a URI ending in IMG_1.jpg gives the image output directory
                        // plus /IMG_1.jpg, which SignUpTask reads later.
                        imagePath = MediaUtils.getOutputMediaDir(activity, MediaUtils.MEDIA_TYPE_IMAGE)+ File.separator+ imageFileName;
                        // Scanning registers the new photo with the media store. The completion
                        // callback does nothing.
                        MediaScannerConnection.scanFile(activity, new String[]{imagePath}, null,
                                new MediaScannerConnection.OnScanCompletedListener() {
                                    @Override
                                    public void onScanCompleted(String path, Uri uri) {
                                    }
                                });
                    } catch (Exception e) {
                    }
                    break;
            }
        } else {
            try {
                switch (requestCode) {
                    // A cancelled camera capture deletes the empty file made for the camera
                    // (imageUri, at the path the camera result above would take). imagePath, a
                    // photo chosen earlier, stays chosen.
                    case AppConfig.REQUEST_CODE_PICK_IMAGE_FROM_CAMERA:
                        if (imageUri != null) {
                            File file = new File(MediaUtils.getOutputMediaDir(activity, MediaUtils.MEDIA_TYPE_IMAGE), imageUri.getLastPathSegment());
                            if (file.isFile()) {
                                file.delete();
                            }
                        }
                        break;
                }
            } catch (Exception e) {
            }
        }
    }

    public void showProgressBar()
    {
        // The null check covers calls made before onCreate has looked up the spinner.
        if (loadingSpinner != null) {
            loadingSpinner.setVisibility(View.VISIBLE);
        }
    }

    public void hideProgressBar()
    {
        if (loadingSpinner != null) {
            // INVISIBLE keeps the spinner's space in the layout, unlike GONE.
            loadingSpinner.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        // While the terms layout is showing, back acts like acceptButton: it checks the box, then
        // hides the layout in that order, because the check fires the listener that shows it.
        // Otherwise back finishes normally and opens the sign-in screen.
        if (contractWebViewLayout.getVisibility() == View.VISIBLE) {
            if (!acceptContractCheckBox.isChecked()) {
                acceptContractCheckBox.setChecked(true);
            }
            contractWebViewLayout.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
            AppNavigator.goToSignInWithWepware(activity);
        }
    }

    /**
     * On Next, focus moves through id, password, confirmation, email and nickname. Done on the
     * nickname hides the keyboard and focuses the contract box. Returning true for every action
     * consumes it, so the default IME handling never runs.
     */
    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
            if (view == usernameInput) {
                if (actionId == EditorInfo.IME_ACTION_NEXT)
                    passwordInput.requestFocus();
            } else if (view == passwordInput) {
                if (actionId == EditorInfo.IME_ACTION_NEXT)
                    passwordConfirmInput.requestFocus();
            } else if (view == passwordConfirmInput) {
                if (actionId == EditorInfo.IME_ACTION_NEXT)
                    emailInput.requestFocus();
            } else if (view == emailInput) {
                if (actionId == EditorInfo.IME_ACTION_NEXT)
                    nicknameInput.requestFocus();
            } else if (view == nicknameInput) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    CommonUtil.toggleSoftKeyboard(activity, getCurrentFocus(), false);
                    acceptContractCheckBox.requestFocus();
                }
            }
            return true;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_signup);
            // requestRequiredPermissions only asks while a permission is still not granted, and it
            // is called again at the end of setup.
            requestRequiredPermissions();
            activity = this;
            context = this;
            imageLoader = new GlideImageLoader();
            // Null marks that no photo has been chosen yet.
            imagePath = null;

            usernameInput = findViewById(R.id.username);
            passwordInput = findViewById(R.id.password);
            passwordConfirmInput = findViewById(R.id.passwordConfirm);
            emailInput = findViewById(R.id.email);
            nicknameInput = findViewById(R.id.nickname);
            backButton = findViewById(R.id.backButton);
            profileImageButton = findViewById(R.id.profileImage);
            signUpButton = findViewById(R.id.signUpButton);
            loadingSpinner = findViewById(R.id.loadingSpinner);
            acceptContractCheckBox = findViewById(R.id.acceptContract);
            contractWebViewLayout = findViewById(R.id.contractWebViewLayout);
            contractWebView = findViewById(R.id.contractWebView);
            acceptButton = findViewById(R.id.acceptButton);
            usernameInput.setOnEditorActionListener(editorActionListener);
            passwordInput.setOnEditorActionListener(editorActionListener);
            passwordConfirmInput.setOnEditorActionListener(editorActionListener);
            nicknameInput.setOnEditorActionListener(editorActionListener);
            emailInput.setOnEditorActionListener(editorActionListener);

            acceptButton.setOnClickListener(clickListener);
            profileImageButton.setOnClickListener(clickListener);
            signUpButton.setOnClickListener(clickListener);
            backButton.setOnClickListener(clickListener);
            contractWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
            // Terms page settings cover DOM storage, caching, zoom with built-in controls,
            // automatic images, and a wide viewport with overview mode so the page fits the screen
            // width.
            contractWebView.getSettings().setDomStorageEnabled(true);
            contractWebView.getSettings().setAppCacheEnabled(true);
            contractWebView.getSettings().setSupportZoom(true);
            contractWebView.getSettings().setBuiltInZoomControls(true);
            contractWebView.getSettings().setLoadsImagesAutomatically(true);
            contractWebView.getSettings().setUseWideViewPort(true);
            contractWebView.getSettings().setLoadWithOverviewMode(true);
            contractWebView.loadUrl("https://help.vendor.example/index.php/en/legal/terms-of-service");
            // Any change to the box, checking or unchecking, shows the terms page. This is why
            // acceptButton and back hide the layout after checking the box.
            acceptContractCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    switch (compoundButton.getId()) {
                        case R.id.acceptContract:
                            contractWebViewLayout.setVisibility(View.VISIBLE);
                            break;
                    }
                }
            });
            requestRequiredPermissions();
        } catch (Exception e) {
        }
    }
}
