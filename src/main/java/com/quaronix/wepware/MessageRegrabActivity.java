/*
 * Lets the user copy an existing message into one of their folders, editing its title, description
 * and public or private flag before saving. onCreate reads the message index, content type and
 * message type from the intent, then starts two background tasks: one fills the folder spinner,
 * and the other fills the form from the message that AppNavigator holds, fetching it if none is
 * held. The spinner and radio listeners keep categoryIdx and isOpen current. The save button runs
 * saveGrab, which checks the inputs and starts SaveGrabTask, and that task reads those fields and
 * messageItem on its background thread.
 */
package com.quaronix.wepware;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.radiobutton.MaterialRadioButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.quaronix.wepware.adapter.FolderAdapter;
import com.quaronix.wepware.api.FolderApi;
import com.quaronix.wepware.api.MessageApi;
import com.quaronix.wepware.config.AppConfig;
import com.quaronix.wepware.core.CustomTextView;
import com.quaronix.wepware.core.GlideImageLoader;
import com.quaronix.wepware.model.Folder;
import com.quaronix.wepware.model.NotificationItem;
import com.quaronix.wepware.util.MediaUtils;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Regrabs a message into a folder with an edited title, description and privacy setting.
 */

public class MessageRegrabActivity extends AppCompatActivity {
    private final String logTag = MessageRegrabActivity.class.getSimpleName();

    // Navigation params
    private String messageIdx;
    private String contentType;
    private int messageType;
    private int mediaPath;
    private NotificationItem messageItem;

    // Views
    private CustomTextView titleText;
    private TextInputLayout titleLayout, descriptionLayout;
    private TextInputEditText titleInput, descriptionInput;
    private ImageView thumbImage, mashUpIcon;
    private ViewGroup imageBorder;
    private Spinner folderSpinner;
    private RadioGroup privacyGroup;
    private MaterialRadioButton publicRadio, privateRadio;
    private MaterialButton saveButton, backButton;
    private ProgressBar loadingSpinner;

    // APIs
    private MessageApi messageService;
    private FolderAdapter folderAdapter;
    private GlideImageLoader imageLoader;

    private Context context;

    /**
     * 1 when the public radio is checked and 0 otherwise; it is seeded from the loaded message and
     * recomputed from the radios just before saving.
     */
    private int isOpen;
    /**
     * Folder index posted as categoryIdx; it stays null until the spinner reports a selection.
     */
    private String categoryIdx;
    private RadioGroup.OnCheckedChangeListener privacyListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Any checked id other than the public radio, including the private one, counts as
            // private.
            isOpen = checkedId == R.id.radio_privacy_public ? 1 : 0;
        }
    };
    private AdapterView.OnItemSelectedListener folderSelectListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
            try {
                Folder folderItem = folderAdapter.getItem(position);
                // Folders whose mIsOpenAuth is 4 are refused: categoryIdx is forced to a fixed
                // index and the spinner is moved to the folder with that index, which may come
                // back through this same listener with the new position. Any other folder simply
                // lends its mIdx.
                if (folderItem.mIsOpenAuth == 4) {
                    // group folders can't be chosen here, switch to a fixed category
                    Toast.makeText(context, getString(R.string.msg_info_folder_group_selected), Toast.LENGTH_SHORT).show();
                    categoryIdx = "219842";
                    syncFolderSelection();
                } else {
                    categoryIdx = folderItem.mIdx;
                }
            } catch (Exception ex) {
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    };

    private void loadFolders() {
        new LoadFolderListTask().execute("LOAD_FOLDERS");
    }

    /**
     * Save and back share one listener and are told apart by comparing the clicked view with each
     * button.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == saveButton) {
                saveGrab();
            } else if (view == backButton) {
                onBackPressed();
            }
        }
    };

    private void loadMessage() {
        new LoadMessageTask().execute("LOAD_MESSAGE");
    }

    /**
     * Starts the save only when the inputs fit the message type; a toast explains any refusal and
     * the task is not started.
     */
    private void saveGrab() {
        boolean ready = false;

        try {
            String title = titleInput.getText().toString().trim();
            String description = descriptionInput.getText().toString().trim();

            switch (messageType) {
                case 0:
                    // Type 0 needs at least one of the two trimmed fields: a blank title with the
                    // description "hi" passes, while two blank fields fail.
                    if (!title.isEmpty() || !description.isEmpty()) {
                        ready = true;
                    } else {
                        Toast.makeText(context, getString(R.string.msg_info_invalid_title), Toast.LENGTH_LONG).show();
                    }
                    break;

                case 1:
                    // Type 1 ignores the title and needs a non-blank description.
                    if (!description.isEmpty()) {
                        ready = true;
                    } else {
                        Toast.makeText(context, getString(R.string.msg_info_invalid_description), Toast.LENGTH_LONG).show();
                    }
                    break;
            }

            // Any other message type leaves ready false, so nothing is saved and no toast is
            // shown.
            if (ready) {
                new SaveGrabTask().execute("SAVE_GRAB");
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Scans every adapter entry and selects each one whose mIdx matches categoryIdx ignoring case,
     * so with duplicates the last match stays selected; with no match the selection is left as it
     * was.
     */
    private void syncFolderSelection() {
        int count = folderAdapter.getCount();
        for (int i = 0; i < count; i++) {
            Folder folderItem = folderAdapter.getItem(i);
            if (folderItem.mIdx.equalsIgnoreCase(categoryIdx)) {
                folderSpinner.setSelection(i);
            }
        }
    }

    /**
     * The message index and the content type must both be non-empty strings; otherwise a toast is
     * shown and the activity is asked to finish.
     */
    private void validateIntentData() {
        boolean valid = true;

        if (messageIdx == null || messageIdx.isEmpty()) {
            valid = false;
        }

        if (contentType == null || contentType.isEmpty()) {
            valid = false;
        }

        if (valid == false) {
            Toast.makeText(context, getString(R.string.msg_info_loading_failed), Toast.LENGTH_SHORT).show();
            finish();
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
            setContentView(R.layout.activity_grab_edit);

            titleText = findViewById(R.id.grab_edit_title);
            imageBorder = findViewById(R.id.layout_memo_item_image_border);
            thumbImage = findViewById(R.id.memo_item_image);
            mashUpIcon = findViewById(R.id.memo_item_mash_up_icon);
            titleLayout = findViewById(R.id.titleLayout);
            titleInput = findViewById(R.id.memo_item_title);
            descriptionLayout = findViewById(R.id.descriptionLayout);
            descriptionInput = findViewById(R.id.memo_item_description);
            privacyGroup = findViewById(R.id.radio_privacy_group);
            publicRadio = findViewById(R.id.radio_privacy_public);
            privateRadio = findViewById(R.id.radio_privacy_private);
            folderSpinner = findViewById(R.id.folder_spinner);
            saveButton = findViewById(R.id.btn_save);
            backButton = findViewById(R.id.btn_go_back);
            loadingSpinner = findViewById(R.id.loading_spinner);

            titleText.setText(getString(R.string.label_grab_edit_regrab_title));

            privacyGroup.setOnCheckedChangeListener(privacyListener);
            folderSpinner.setOnItemSelectedListener(folderSelectListener);
            saveButton.setOnClickListener(clickListener);
            backButton.setOnClickListener(clickListener);

            // Instances
            context = this;
            imageLoader = new GlideImageLoader();

            Intent intent = getIntent();
            messageType = intent.getIntExtra("MESSAGE_TYPE", 0);
            messageIdx = intent.getStringExtra("MESSAGE_IDX");
            contentType = intent.getStringExtra("CONTENT_TYPE");
            // When the extra is absent, the message list's cache path is used.
            mediaPath = intent.getIntExtra("MEDIA_PATH", MediaUtils.MEDIA_PATH_CACHE_COMMUNITY_LIST);

            validateIntentData();

            messageService = new MessageApi();
            // The adapter is set on the spinner before loadFolders, whose task fills this same
            // adapter when it completes.
            folderAdapter = new FolderAdapter(context, R.layout.spinner_folder_item);
            folderSpinner.setAdapter(folderAdapter);

            loadFolders();

            // The item AppNavigator currently holds is taken first; LoadMessageTask reads it again
            // and fetches only when it is null.
            messageItem = AppNavigator.getCurMessageItem();
            loadMessage();
        } catch (Exception ex) {
        }
    }

    /**
     * Fetches the full folder list off the UI thread and hands it to the spinner's adapter.
     */
    public class LoadFolderListTask extends AsyncTask<String, Integer, String> {
        private final String logTag = LoadFolderListTask.class.getSimpleName();

        private ArrayList<Folder> folderList;

        @Override
        protected void onPreExecute() {
            // Starts from an empty list, so a fetch that throws hands the adapter an empty list.
            folderList = new ArrayList<>();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                String query = "action=" + "list";

                FolderApi folderApi = new FolderApi();
                this.folderList = folderApi.getFolderListAll(query);
            } catch (Exception ex) {
            }

            return params[0];
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // onPostExecute runs on the UI thread, so the adapter is replaced here rather than
                // in doInBackground.
                folderAdapter.setFolderItemList(folderList);
                folderAdapter.notifyDataSetChanged();
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Fills the form from the message, fetching it only when AppNavigator holds none, and closes
     * the screen when no message is available.
     */
    public class LoadMessageTask extends AsyncTask<String, Integer, String> {
        private final String logTag = LoadMessageTask.class.getSimpleName();

        @Override
        protected void onPreExecute() {
            loadingSpinner.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                messageItem = AppNavigator.getCurMessageItem();
                // A fetched item is stored back in AppNavigator, so later calls to
                // getCurMessageItem see it; for example, index 42 with content type 3 builds the
                // query idx=42&type=3.
                if (messageItem == null) {
                    String msgQuery = String.format("idx=%s&type=%s", messageIdx, contentType);
                    messageItem = messageService.getGroupMessage(msgQuery);

                    AppNavigator.setCurMessageItem(messageItem);
                }
            } catch (Exception ex) {
            }

            return params[0];
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // No message to regrab (the fetch failed): said as validateIntentData says it.
                if (messageItem == null) {
                    loadingSpinner.setVisibility(View.INVISIBLE);
                    Toast.makeText(context, getString(R.string.msg_info_loading_failed), Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                }

                // Content type 1 has no image, so the border is hidden and, further down, the
                // title field too; any other type shows the thumbnail.
                if (!messageItem.mContentType.equalsIgnoreCase("1")) {
                    imageBorder.setVisibility(View.VISIBLE);

                    MediaUtils.loadThumbImage(context, imageLoader, messageItem.mOrgImgUrl, messageItem.mSiteUrl, thumbImage);

                    // if mash-up type then show the mash-up merge icon
                    if (messageItem.mContentType.equalsIgnoreCase("9")) {
                        mashUpIcon.setVisibility(View.VISIBLE);
                    } else {
                        mashUpIcon.setVisibility(View.INVISIBLE);
                    }
                } else {
                    imageBorder.setVisibility(View.GONE);
                }

                // Title and description are prefilled with the message's current values, so the
                // user edits them rather than retyping.
                titleInput.setText(messageItem.mSiteUrlTitle);
                descriptionInput.setText(messageItem.mDescription);

                if (messageItem.mContentType.equalsIgnoreCase("1")) {
                    titleLayout.setVisibility(View.GONE);
                }

                // Checking the radios here also fires privacyListener, and isOpen is then copied
                // straight from mIsOpen.
                if (messageItem.mIsOpen == 1) {
                    publicRadio.setChecked(true);
                    privateRadio.setChecked(false);
                } else {
                    publicRadio.setChecked(false);
                    privateRadio.setChecked(true);
                }

                isOpen = messageItem.mIsOpen;

                loadingSpinner.setVisibility(View.INVISIBLE);
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Posts the edited fields for the current message and closes the screen on a success reply.
     */
    public class SaveGrabTask extends AsyncTask<String, Integer, String> {
        private final String logTag = SaveGrabTask.class.getSimpleName();

        @Override
        protected void onPreExecute() {
            try {
                loadingSpinner.setVisibility(View.VISIBLE);
                // The save button stays disabled until onPostExecute, so further taps do not start
                // a second save while one is running.
                saveButton.setEnabled(false);

                // isOpen is rebuilt from the public radio right before the background work, so it
                // holds 1 or 0 whatever the listeners left in it.
                isOpen = 0;
                if (publicRadio.isChecked()) {
                    isOpen = 1;
                }
            } catch (Exception ex) {
            }
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                ArrayList<NameValuePair> postParams = new ArrayList<NameValuePair>();

                // Type 0 posts from=group and type 1 posts from=message; the remaining fields are
                // the same for both.
                switch (messageType) {
                    case 0:
                        postParams.add(new BasicNameValuePair("from", "group"));
                        break;
                    case 1:
                        postParams.add(new BasicNameValuePair("from", "message"));
                        break;
                    default:
                        // This branch cannot be reached through saveGrab, which only starts the
                        // task for types 0 and 1. If it is reached, onPostExecute still runs with
                        // a null result and tells it as a failure.
                        return null;
                }

                postParams.add(new BasicNameValuePair("messageIdx", messageItem.mIdx));
                postParams.add(new BasicNameValuePair("categoryIdx", categoryIdx));
                postParams.add(new BasicNameValuePair("isOpen", Integer.toString(isOpen)));
                postParams.add(new BasicNameValuePair("siteUrlTitle", titleInput.getText().toString().trim()));
                postParams.add(new BasicNameValuePair("description", descriptionInput.getText().toString().trim()));

                // The server's "success" is passed on as the result; anything else is a failure.
                String regrabResult = messageService.regrabMessage(postParams);
                // The refresh flag is raised whenever the call returns without throwing, whether
                // or not the server answered success.
                AppConfig.mRefreshGroupMessagesIfNeed = true;
                return regrabResult;
            } catch (Exception ex) {
            }

            // After an exception the task's own argument, SAVE_GRAB, is returned; it is not
            // success, so onPostExecute reports a failure.
            return params[0];
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // The button and the spinner are reset in both outcomes before the result is
                // checked.
                saveButton.setEnabled(true);
                loadingSpinner.setVisibility(View.INVISIBLE);
                // The screen closes once the server has kept the regrab. A failed one keeps the
                // screen and the user's edits, so the user can save again.
                if ("success".equalsIgnoreCase(result)) {
                    finish();
                } else {
                    Toast.makeText(context, getString(R.string.msg_info_request_failed), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception ex) {
            }
        }
    }
}
