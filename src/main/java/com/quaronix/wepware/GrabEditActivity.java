package com.quaronix.wepware;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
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
import com.quaronix.wepware.api.MemoApi;
import com.quaronix.wepware.api.UploadApi;
import com.quaronix.wepware.config.AppConfig;
import com.quaronix.wepware.core.CustomTextView;
import com.quaronix.wepware.core.GlideImageLoader;
import com.quaronix.wepware.model.Folder;
import com.quaronix.wepware.model.Post;
import com.quaronix.wepware.util.CommonUtil;
import com.quaronix.wepware.util.MediaUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Activity to edit grab(such as title, description, open auth...)
 *
 * @category   UI Activity
 */
public class GrabEditActivity extends AppCompatActivity {
    /*
     * Constant
     */
    private final String TAG = GrabEditActivity.class.getSimpleName();

    /*
     * Widgets
     */
    private CustomTextView titleView; // view to show title

    private ViewGroup imageBorderLayout; // view to show memo item image border
    private ImageView memoImageView; // view to show memo item image
    private ImageView mashUpIconView; // view to show mash up icon
    private CustomTextView bindTextView; // view to show memo item raw text

    private TextInputLayout titleLayout; // input to edit memo subject layout
    private TextInputEditText titleEditText; // input to edit memo subject

    private TextInputLayout descriptionLayout; // input to edit memo description layout
    private TextInputEditText descriptionEditText; // input to edit memo description

    private Spinner folderSpinner; // spinner to select folder
    private FolderAdapter folderAdapter; // folder adapter

    private RadioGroup privacyRadioGroup; // radio group to select open auth
    private MaterialRadioButton publicRadioButton; // set memo as public
    private MaterialRadioButton privateRadioButton; // set memo as private

    private MaterialButton saveButton; // button to upload memo
    private MaterialButton backButton; // button to go back

    private ProgressBar loadingSpinner; // progress bar

    /*
     * Variables
     */
    private Context context; // context
    private GlideImageLoader imageLoader; // image loader
    private MemoApi memoApi; // memo api

    private int requestCode; // request code -> 10 regrab, 11 edit, 12 new media, 13 new open memo
    private String memoIdx; // memo idx
    private String contentType; // content type
    private int openAuth; // open auth -> 0 private, 1 public
    private String folderIdx; // folder idx

    private int mediaType; // media type -> 0 image, 1 video, 3 YouTube
    private int mediaPath; // media path

    private String mediaFilePath; // media file path, available when media type is image or video
    private boolean isRelevantMemoItem; // value to check grab is relevant to current memo item

    private Post memoItem; // memo item

    private String videoId; // GRAB_YOUTUBE, video id to upload
    private String videoTitle; // GRAB_YOUTUBE, fill title edittext
    private String videoDescription; // GRAB_YOUTUBE, fill description edittext

    private String shareSubject; // NEW_OPENMEMO, share subject
    private String shareText; // NEW_OPENMEMO, share text

    /**
     * AsyncTask class to load the memo item
     */
    public class LoadGrabTask extends AsyncTask<String, Integer, String> {
        /*
         * Constant
         */
        private final String TAG = LoadGrabTask.class.getSimpleName();

        // doInBackground - thread to perform a heavy task
        @Override
        protected String doInBackground(String... params) {
            try {
                // A memo already cached by AppNavigator is reused even if its idx differs from
                // memoIdx; the API is only asked when the cache is empty, and the result is then
                // stored back.
                memoItem = AppNavigator.getCurMemoItem();
                if (memoItem == null) {
                    // Example request string: idx=42&type=9 for memo 42 of content type 9.
                    String param = String.format("idx=%s&type=%s", memoIdx, contentType);
                    memoItem = memoApi.getMemo(param);
                    AppNavigator.setCurMemoItem(memoItem);
                }
            } catch (Exception e) {
            }
            return params[0];
        }

        // onPostExecute - thread to update UI after the main work
        @Override
        protected void onPostExecute(String result) {
            try {
                // A memo that could not be loaded leaves nothing to edit, so the screen closes.
                if (memoItem == null) {
                    Toast.makeText(context, getString(R.string.msg_info_loading_failed), Toast.LENGTH_SHORT).show();
                    GrabEditActivity.this.finish();
                    return;
                }

                // check content type
                boolean isTextContent = memoItem.mContentType.equalsIgnoreCase(AppConfig.MEMO_GRAB_TYPE);
                if (!isTextContent) {
                    imageBorderLayout.setVisibility(View.VISIBLE);

                    MediaUtils.loadThumbImage(context, imageLoader, memoItem.mOrgImgUrl, memoItem.mSiteUrl, memoImageView);

                    // Type "9" is a mash-up. When its first bound item is type "5", the raw text
                    // is shown in place of the image.
                    if (memoItem.mContentType.equalsIgnoreCase(AppConfig.MASH_UP_GRAB_TYPE)) {
                        mashUpIconView.setVisibility(View.VISIBLE);

                        // check bind first content type
                        if (memoItem.mBindFirstContentType.equalsIgnoreCase(AppConfig.MASH_UP_GRAB_TEXT_TYPE)) {
                            memoImageView.setVisibility(View.GONE);

                            bindTextView.setText(memoItem.mRawText);
                            bindTextView.setVisibility(View.VISIBLE);
                        } else {
                            memoImageView.setVisibility(View.VISIBLE);

                            bindTextView.setVisibility(View.GONE);
                        }
                    } else {
                        mashUpIconView.setVisibility(View.INVISIBLE);
                    }
                } else {
                    imageBorderLayout.setVisibility(View.GONE);
                }

                // set text data
                titleEditText.setText(memoItem.mSiteUrlTitle);
                descriptionEditText.setText(memoItem.mDescription);

                // check open auth
                if (memoItem.mIsOpen == 1) {
                    publicRadioButton.setChecked(true);
                    privateRadioButton.setChecked(false);
                } else {
                    publicRadioButton.setChecked(false);
                    privateRadioButton.setChecked(true);
                }

                // set open auth
                GrabEditActivity.this.openAuth = memoItem.mIsOpen;
                // set current category idx
                GrabEditActivity.this.folderIdx = memoItem.mFolderIdx;
                // select current category
                selectCurrentFolder();

                // The spinner is only hidden when every step above succeeds; an exception leaves
                // it visible.
                loadingSpinner.setVisibility(View.INVISIBLE);
            } catch (Exception e) {
            }
        }
        // onPreExecute - thread to prepare for the main work
        @Override
        protected void onPreExecute() {
            loadingSpinner.setVisibility(View.VISIBLE);
        }
    }
    /**
     * AsyncTask class to load folder list
     */
    public class LoadFolderListTask extends AsyncTask<String, Integer, String> {
        private final String TAG = LoadFolderListTask.class.getSimpleName();

        private ArrayList<Folder> folderList;

        // doInBackground - thread to perform a heavy task
        @Override
        protected String doInBackground(String... params) {
            try {
                FolderApi folderApi = new FolderApi();
                folderList = folderApi.getFolderListAll("action=list");
            } catch (Exception e) {
            }
            return params[0];
        }

        // onPostExecute - thread to update UI after the main work
        @Override
        protected void onPostExecute(String result) {
            try {
                folderAdapter.setFolderItemList(folderList);
                folderAdapter.notifyDataSetChanged();
            } catch (Exception e) {
            }
        }
        // onPreExecute - thread to prepare for the main work
        @Override
        protected void onPreExecute() {
            // The list is reset before each load, so a failed request hands the adapter an empty
            // list instead of a previous one.
            folderList = new ArrayList<Folder>();
        }
    }

    /**
     * AsyncTask class to save memo
     */
    public class SaveGrabTask extends AsyncTask<String, Integer, String> {
        /*
         * Constant
         */
        private final String TAG = SaveGrabTask.class.getSimpleName();

        /*
         * Variables
         */
        private String title;
        private String description;
        private boolean failed; // the request failed, threw or was refused

        // doInBackground - thread to perform a heavy task
        @Override
        protected String doInBackground(String... params) {
            try {
                // The refresh flag is set before the request and cleared on every path that sends
                // nothing or throws, so it ends true only when a request was made.
                AppConfig.mRefreshGrabsIfNeed = true;

                // get action from request code
                if (requestCode == AppConfig.REQUEST_CODE_GRAB_REGRAB) { // regrab
                    ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

                    BasicNameValuePair idx = new BasicNameValuePair("originalIdx", memoItem.mIdx);
                    BasicNameValuePair type = new BasicNameValuePair("type", memoItem.mContentType);
                    BasicNameValuePair description = new BasicNameValuePair("description", this.description);
                    BasicNameValuePair isOpen = new BasicNameValuePair("isOpen", Integer.toString(openAuth));
                    BasicNameValuePair siteUrlTitle = new BasicNameValuePair("siteUrlTitle", title);
                    BasicNameValuePair categoryIdx = new BasicNameValuePair("categoryIdx", folderIdx);

                    // add params
                    nameValuePairs.add(idx);
                    nameValuePairs.add(type);
                    nameValuePairs.add(description);
                    nameValuePairs.add(isOpen);
                    nameValuePairs.add(siteUrlTitle);
                    nameValuePairs.add(categoryIdx);

                    failed = !memoApi.regrabMemo(nameValuePairs).equalsIgnoreCase("success");
                } else if (requestCode == AppConfig.REQUEST_CODE_GRAB_EDIT) { // edit
                    // True for every content type other than "1" (a memo); that choice picks both
                    // the parameter set below and the API path used by modifyMemo.
                    boolean isNotMemoType = !memoItem.mContentType.equalsIgnoreCase(AppConfig.MEMO_GRAB_TYPE);

                    // prepare parameter
                    ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

                    BasicNameValuePair idx = new BasicNameValuePair("idx", memoItem.mIdx);
                    BasicNameValuePair description = new BasicNameValuePair("description", this.description);
                    BasicNameValuePair isOpen = new BasicNameValuePair("isOpen", Integer.toString(openAuth));
                    BasicNameValuePair title = new BasicNameValuePair("title", this.title);

                    // add param
                    nameValuePairs.add(idx);
                    nameValuePairs.add(description);
                    nameValuePairs.add(isOpen);
                    nameValuePairs.add(title);

                    // add params differently
                    if (isNotMemoType) {
                        BasicNameValuePair action = new BasicNameValuePair("action", "edit");
                        BasicNameValuePair category = new BasicNameValuePair("category", folderIdx);
                        // add params
                        nameValuePairs.add(action);
                        nameValuePairs.add(category);
                    } else {
                        BasicNameValuePair action = new BasicNameValuePair("action", "modify");
                        BasicNameValuePair siteUrlTitle = new BasicNameValuePair("siteUrlTitle", this.title);
                        BasicNameValuePair categoryIdx = new BasicNameValuePair("categoryIdx", folderIdx);
                        BasicNameValuePair tags = new BasicNameValuePair("tags", "");
                        // add params
                        nameValuePairs.add(action);
                        nameValuePairs.add(siteUrlTitle);
                        nameValuePairs.add(categoryIdx);
                        nameValuePairs.add(tags);
                    }

                    // process editing
                    failed = memoApi.modifyMemo(nameValuePairs, isNotMemoType) == 0;
                } else if (requestCode == AppConfig.REQUEST_CODE_GRAB_NEW) { // new media
                    switch (mediaType) {
                        case MediaUtils.MEDIA_TYPE_IMAGE: // image
                            // Image and video pass two empty strings where the YouTube array
                            // carries the video id, so the positions differ: openAuth is the sixth
                            // entry here but the fifth for YouTube.
                            String[] imageParams = new String[]{folderIdx, title, description, "", "", Integer.toString(openAuth)};
                            AppNavigator.startUploadService(context, AppConfig.UPLOAD_TARGET_IMAGE_MYGRABS, MediaUtils.MEDIA_TYPE_IMAGE, mediaFilePath, imageParams);
                            break;
                        case MediaUtils.MEDIA_TYPE_VIDEO: // video
                            String[] videoParams = new String[]{folderIdx, title, description, "", "", Integer.toString(openAuth)};
                            // Video uses arguments 2 and 1 where image uses 0 and 0; the same
                            // folder, title, description and privacy array goes with it.
                            AppNavigator.startUploadService(context, AppConfig.UPLOAD_TARGET_VIDEO_YOUTUBE, MediaUtils.MEDIA_TYPE_VIDEO, mediaFilePath, videoParams);
                            break;
                        case MediaUtils.MEDIA_TYPE_YOUTUBE: // YouTube video
                            String[] youTubeParams = new String[]{folderIdx, title, description, videoId, Integer.toString(openAuth)};
                            UploadApi wepwareUploader = new UploadApi();
                            failed = wepwareUploader.grabYouTubeVideo(youTubeParams) == 0;
                            break;
                        default:
                            // A media type outside 0, 1 and 3 uploads nothing, so no refresh is
                            // requested.
                            AppConfig.mRefreshGrabsIfNeed = false;
                            break;
                    }
                } else if (requestCode == AppConfig.REQUEST_CODE_GRAB_NEW_OPENMEMO) { // new open memo
                    // An open memo needs a description. saveGrab already checks this on the UI
                    // side, and this second check covers the text read in onPreExecute.
                    if (description != null && !description.isEmpty()) {
                        // prepare parameter
                        ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

                        BasicNameValuePair action = new BasicNameValuePair("action", "write");
                        BasicNameValuePair siteUrlTitle = new BasicNameValuePair("siteUrlTitle", title);
                        BasicNameValuePair description = new BasicNameValuePair("description", this.description);
                        BasicNameValuePair categoryIdx = new BasicNameValuePair("categoryIdx", folderIdx);
                        BasicNameValuePair isOpen = new BasicNameValuePair("isOpen", Integer.toString(openAuth));
                        BasicNameValuePair tags = new BasicNameValuePair("tags", "");

                        // add param
                        nameValuePairs.add(action);
                        nameValuePairs.add(siteUrlTitle);
                        nameValuePairs.add(description);
                        nameValuePairs.add(categoryIdx);
                        nameValuePairs.add(isOpen);
                        nameValuePairs.add(tags);

                        // process adding
                        failed = memoApi.addNewOpenMemo(nameValuePairs) == 0;
                    } else {
                        AppConfig.mRefreshGrabsIfNeed = false;
                    }
                } else {
                    AppConfig.mRefreshGrabsIfNeed = false;
                }
            } catch(Exception e) {
                AppConfig.mRefreshGrabsIfNeed = false;
                failed = true;
            }

            return params[0];
        }

        // onPostExecute - thread to update UI after the main work
        @Override
        protected void onPostExecute(String result) {
            try {
                saveButton.setEnabled(true);
                loadingSpinner.setVisibility(View.INVISIBLE);

                // A save that failed is told, and the screen stays open with what was typed.
                if (failed) {
                    Toast.makeText(context, getString(R.string.msg_info_request_failed), Toast.LENGTH_SHORT).show();
                    return;
                }

                // return result to the caller
                Intent data = new Intent();
                // RESULT_OK is returned also when nothing was sent (an unknown media type); the
                // caller can only tell from AppConfig.mRefreshGrabsIfNeed.
                GrabEditActivity.this.setResult(Activity.RESULT_OK , data);
                GrabEditActivity.this.finish();
            } catch(Exception e) {
            }
        }

        // onPreExecute - thread to prepare for the main work
        @Override
        protected void onPreExecute() {
            try {
                loadingSpinner.setVisibility(View.VISIBLE);
                saveButton.setEnabled(false);

                // openAuth is read again from the radio button at save time, so it does not depend
                // on the change listener having fired.
                openAuth = 0;
                if(publicRadioButton.isChecked()) {
                    openAuth = 1;
                }

                // Title and description are read here, on the UI thread, because doInBackground
                // must not touch the views.
                title = titleEditText.getText().toString().trim();
                description = descriptionEditText.getText().toString().trim();
            } catch (Exception e) {
            }
        }
    }

    /*
     * Call-Back
     */
    // onCheckedChangeListener - listener on selecting open auth
    private RadioGroup.OnCheckedChangeListener onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int id) {
            // An unknown id falls to the default branch and leaves nIndex at 0, so openAuth
            // becomes private.
            int nIndex = 0;
            switch (id) {
                case R.id.radio_privacy_public:
                    nIndex = 1;
                    break;
                case R.id.radio_privacy_private:
                    nIndex = 0;
                    break;
                default:
                    break;
            }

            openAuth = nIndex;
        }
    };
    // onItemSelectedListener - listener on selecting folder item
    private AdapterView.OnItemSelectedListener onItemSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, final int pos, long id) {
            try {
                Folder item = folderAdapter.getItem(pos);
                // check whether the selected folder is a group folder
                if(item.mIsOpenAuth == 4) {
                    Toast.makeText(context, getString(R.string.msg_info_folder_group_selected), Toast.LENGTH_SHORT).show();
                    // fall back to the default folder
                    folderIdx = "219842";
                    // This moves the spinner back to the default folder, which fires
                    // onItemSelected again with that folder's position; it stops there as long as
                    // the default folder is not itself a group folder.
                    selectCurrentFolder();
                } else {
                    folderIdx = item.mIdx;
                }
            } catch(Exception e) {
            }
        }
        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {
        }
    };

    // onClickListener - listener on button
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(view == saveButton) {
                saveGrab();
            } else if(view == backButton) {
                onBackPressed();
            }
        }
    };

    /*
     * Methods
     */
    // load folder list
    private void loadFolderList() {
        String[] param = new String[]{"LOAD_FOLDERS"};
        LoadFolderListTask loadFolderListTask = new LoadFolderListTask();
        loadFolderListTask.execute(param);
    }
    // load grab(memo item)
    private void loadGrab() {
        String[] param = new String[]{"LOAD_GRAB"};
        LoadGrabTask loadGrabTask = new LoadGrabTask();
        loadGrabTask.execute(param);
    }
    // save grab
    private void saveGrab() {
        try {
            // validate description (new open memo, or editing a text memo)
            if (requestCode == AppConfig.REQUEST_CODE_GRAB_NEW_OPENMEMO || (requestCode == AppConfig.REQUEST_CODE_GRAB_EDIT && contentType.equalsIgnoreCase(AppConfig.MEMO_GRAB_TYPE))) {
                String description = descriptionEditText.getText().toString().trim();
                if (description == null || description.isEmpty()) {
                    Toast.makeText(context, getString(R.string.msg_info_invalid_description), Toast.LENGTH_LONG).show();
                    return;
                }
            }

            String[] param = new String[]{"SAVE_GRAB"};
            SaveGrabTask saveMemoTask = new SaveGrabTask();
            saveMemoTask.execute(param);
        } catch (Exception e) {
        }
    }
    // select current category
    private void selectCurrentFolder() {
        // This runs both after the memo loads and from the folder listener, and the two tasks
        // finish in either order. If the folder list is still empty, nothing is selected here.
        int nFolderCnt = folderAdapter.getCount();
        for(int i = 0; i < nFolderCnt; i++) {
            Folder item = folderAdapter.getItem(i);
            // There is no break, so if several folders share the idx the last match wins; if none
            // match, the spinner keeps its current selection.
            if(item.mIdx.equalsIgnoreCase(folderIdx)) {
                folderSpinner.setSelection(i);
            }
        }
    }
    // check extra param contains required item
    private void checkRequiredExtras() {
        boolean isRequiredExtraDataAvaiable = true;
        switch (requestCode) {
            case AppConfig.REQUEST_CODE_GRAB_REGRAB: // regrab
            case AppConfig.REQUEST_CODE_GRAB_EDIT: // edit
                // Regrab and edit load the memo by idx and type, so both are required.
                if(memoIdx == null || memoIdx.isEmpty() ||
                        contentType == null || contentType.isEmpty()) {
                    isRequiredExtraDataAvaiable = false;
                }
                break;
            case AppConfig.REQUEST_CODE_GRAB_NEW: // new media
                // New media needs a local file path to upload; a YouTube video needs none.
                if(mediaType != MediaUtils.MEDIA_TYPE_YOUTUBE && (mediaFilePath == null || mediaFilePath.isEmpty())) {
                    isRequiredExtraDataAvaiable = false;
                }
                break;
            case AppConfig.REQUEST_CODE_GRAB_NEW_OPENMEMO: // new open memo
                break;
            default:
                // Any request code other than 10 to 13 closes the screen.
                isRequiredExtraDataAvaiable = false;
                break;
        }

        if(!isRequiredExtraDataAvaiable) {
            String strMessage = getString(R.string.msg_info_loading_failed);
            Toast.makeText(context, strMessage, Toast.LENGTH_SHORT).show();

            // finish current activity
            GrabEditActivity.this.finish();
        }
    }

    /*
     * Framework Methods
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    // onCreate
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_grab_edit);

            titleView = findViewById(R.id.grab_edit_title);
            imageBorderLayout = findViewById(R.id.layout_memo_item_image_border);
            memoImageView = findViewById(R.id.memo_item_image);
            mashUpIconView = findViewById(R.id.memo_item_mash_up_icon);
            bindTextView = findViewById(R.id.memo_item_bind_text);
            titleLayout = findViewById(R.id.titleLayout);
            titleEditText = findViewById(R.id.memo_item_title);
            descriptionLayout = findViewById(R.id.descriptionLayout);
            descriptionEditText = findViewById(R.id.memo_item_description);
            privacyRadioGroup = findViewById(R.id.radio_privacy_group);
            publicRadioButton = findViewById(R.id.radio_privacy_public);
            privateRadioButton = findViewById(R.id.radio_privacy_private);
            folderSpinner = findViewById(R.id.folder_spinner);
            saveButton = findViewById(R.id.btn_save);
            backButton = findViewById(R.id.btn_go_back);
            loadingSpinner = findViewById(R.id.loading_spinner);

            // hook event
            privacyRadioGroup.setOnCheckedChangeListener(onCheckedChangeListener);
            folderSpinner.setOnItemSelectedListener(onItemSelectedListener);

            saveButton.setOnClickListener(onClickListener);
            backButton.setOnClickListener(onClickListener);

            // save context
            context = this;

            // image loader
            imageLoader = new GlideImageLoader();

            memoApi = new MemoApi();

            // get intent gotten
            Intent intent = this.getIntent();

            // A missing request code defaults to 12 (new media), which then requires
            // MEDIA_FILE_PATH.
            this.requestCode = intent.getIntExtra("REQUEST_CODE", AppConfig.REQUEST_CODE_GRAB_NEW);
            this.mediaType = intent.getIntExtra("MEDIA_TYPE", MediaUtils.MEDIA_TYPE_IMAGE); // media type -> 0 image, 1 video, 3 YouTube
            this.mediaPath = intent.getIntExtra("MEDIA_PATH", MediaUtils.MEDIA_PATH_CACHE_GRAB_LIST); // media path
            this.mediaFilePath = intent.getStringExtra("MEDIA_FILE_PATH"); // media file path
            this.isRelevantMemoItem = intent.getBooleanExtra("IS_RELEVANT_MEMO_ITEM", false);

            this.memoIdx = intent.getStringExtra("MEMO_IDX");
            this.contentType = intent.getStringExtra("CONTENT_TYPE");
            this.videoId = intent.getStringExtra("VIDEO_ID");
            this.videoTitle = intent.getStringExtra("VIDEO_TITLE");
            this.videoDescription = intent.getStringExtra("VIDEO_DESCRIPTION");
            this.shareSubject = intent.getStringExtra("SHARE_SUBJECT"); // open memo share subject
            this.shareText = intent.getStringExtra("SHARE_TEXT"); // open memo share text

            // remove the share extras from the intent
            intent.removeExtra("SHARE_TEXT");
            intent.removeExtra("SHARE_SUBJECT");

            // check required extra data available
            checkRequiredExtras();

            // init category adapter
            this.folderIdx = "219842"; // default folder idx
            folderAdapter = new FolderAdapter(context, R.layout.spinner_folder_item);
            folderSpinner.setAdapter(folderAdapter);

            // The folder list and the memo load run as separate tasks with no fixed order; each
            // side calls selectCurrentFolder so the right folder is selected whichever finishes
            // last.
            loadFolderList(); // load category
            if (requestCode == AppConfig.REQUEST_CODE_GRAB_REGRAB) { // regrab
                titleView.setText(getString(R.string.label_grab_edit_regrab_title));

                loadGrab(); // load memo
            } else if (requestCode == AppConfig.REQUEST_CODE_GRAB_NEW) { // new media
                titleView.setText(getString(R.string.label_grab_edit_new_title));

                imageBorderLayout.setVisibility(View.VISIBLE);

                if (mediaFilePath != null && !mediaFilePath.isEmpty()) {
                    File file = new File(mediaFilePath);

                    // The preview is loaded from the local file; ic_no_img is the fallback image.
                    imageLoader.loadImage(context, R.drawable.ic_no_img, memoImageView, Uri.fromFile(file));

                    // set title using file name in case of web capture
                    if (file.exists() && file.isFile()) {
                        // Web captures are matched by bare file name, so two captures with the
                        // same name in different folders map to the same stored entry.
                        if (AppNavigator.mMapWebCaptureUrl.containsKey(file.getName())) {
                            List<NameValuePair> values = AppNavigator.mMapWebCaptureUrl.get(file.getName());
                            if (!values.isEmpty()) {
                                // The subject is read from the second entry of the stored pair
                                // list, so this only finds a title when the web capture stored at
                                // least two pairs for this file name.
                                String subject = values.get(1).getValue();
                                if (subject != null && !subject.isEmpty()) {
                                    titleEditText.setText(subject);
                                }
                            }
                        }
                    }
                }

                // fill title and description for a YouTube video
                if (mediaType == MediaUtils.MEDIA_TYPE_YOUTUBE) {
                    if (videoTitle != null) {
                        titleEditText.setText(videoTitle);
                    }
                    if (videoDescription != null) {
                        descriptionEditText.setText(videoDescription);
                    }
                }
            } else if (requestCode == AppConfig.REQUEST_CODE_GRAB_NEW_OPENMEMO) { // new open memo
                titleView.setText(getString(R.string.label_grab_edit_new_openmemo_title));

                imageBorderLayout.setVisibility(View.GONE);

                String separator = "";
                String subjectSeparator;

                // prepare initial value for open memo
                if (shareSubject != null && !shareSubject.isEmpty()) {
                    // With both a subject and text, a blank line separates them, e.g.
                    // "Title\r\n\r\nbody". If the text has a URL, AppConfig.mShareLinkDelimeter is
                    // used instead.
                    subjectSeparator = "\r\n\r\n"; // blank line between subject and text
                } else {
                    shareSubject = "";
                    subjectSeparator = "";
                }
                if (shareText != null && !shareText.isEmpty()) {
                    String url = CommonUtil.detectUrlInText(shareText);
                    if(url != null && !url.isEmpty()) {
                        separator = AppConfig.mShareLinkDelimeter;
                    } else {
                        separator = subjectSeparator;
                    }
                } else {
                    shareText = "";
                }
                String body = String.format("%s%s%s", shareSubject, separator, shareText);

                // initial value for description
                if (body != null && !body.isEmpty()) {
                    descriptionEditText.setText(body);
                }

                // A new open memo starts as private. The listener then sets openAuth to 0, and
                // onPreExecute reads the same choice again at save time.
                publicRadioButton.setChecked(false);
                privateRadioButton.setChecked(true);
            } else {
                titleView.setText(getString(R.string.label_grab_edit_title));

                // Edit (11) and any other code that reached here load the memo. Codes that failed
                // checkRequiredExtras still get here because finish() does not stop onCreate.
                loadGrab(); // load memo
            }
        } catch (Exception e) {
        }
    }
}
