package com.quaronix.wepware.drawer;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputEditText;
import com.quaronix.wepware.R;
import com.quaronix.wepware.adapter.ExpandableFolderAdapter;
import com.quaronix.wepware.api.FolderApi;
import com.quaronix.wepware.config.AppConfig;
import com.quaronix.wepware.core.CustomTextView;
import com.quaronix.wepware.core.GlideImageLoader;
import com.quaronix.wepware.model.FolderGroup;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;

/**
 * 이 클래스는 Drawer 레이아웃이다.
 * 사진첩 선택을 위한 메뉴창을 표시하는 Drawer 레이아웃이다.
 */
public class FolderDrawer {

    private final String tag = "DrawerFolder";

    private Context context;
    private ViewGroup contentView;
    private ExpandableFolderAdapter adapter;
    private TextInputEditText keywordInput;
    private CustomTextView emptyView;
    private ProgressBar loadingSpinner;
    private ExpandableListView listView;
    private ViewGroup profileLayout;
    private ImageButton profileImage;
    private CustomTextView username;

    /**
     * 객체를 구성한다.
     */
    public FolderDrawer(Context c) {
        try {
            context = c;

            LayoutInflater inflater = (LayoutInflater)
                    context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            contentView = (ViewGroup)
                    inflater.inflate(R.layout.drawer_folder, null);
            keywordInput = contentView.findViewById(R.id.edit_folder_keyword);
            profileLayout = contentView.findViewById(R.id.layout_profile);
            profileImage = contentView.findViewById(R.id.profile_image);
            username = contentView.findViewById(R.id.username);
            emptyView = contentView.findViewById(R.id.empty_view);
            loadingSpinner = contentView.findViewById(R.id.loading_spinner);

            adapter = new ExpandableFolderAdapter(context);
            listView = contentView.findViewById(R.id.drawer_folder_list);
            listView.setAdapter(adapter);

            // 화면을 구성한다.
            if (AppConfig.mUserName != null && !AppConfig.mUserName.isEmpty() &&
                    AppConfig.mUserProfileImgUrl != null && !AppConfig.mUserProfileImgUrl.isEmpty()) {
                username.setText(AppConfig.mUserName);

                GlideImageLoader glide = new GlideImageLoader();
                glide.loadCircleImage(context, R.drawable.ic_stub_gallery_grabs_profile,
                        profileImage, Uri.parse(AppConfig.mUserProfileImgUrl));

                profileLayout.setVisibility(View.VISIBLE);
            } else {
                profileLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }
    }

    /**
     * 사진첩 목록 확장 리스트 어뎁터를 가져오다.
     *
     * @return 사진첩 목록 확장 리스트 어뎁터를 반환
     */
    public ExpandableFolderAdapter getAdapter() {
        return adapter;
    }

    /**
     * 뷰 레이아웃 객체를 반환하다.
     *
     * @return 뷰 레이아웃 객체를 반환
     */
    public ViewGroup getContentView() {
        return contentView;
    }

    /**
     * 검색 키 값을 반환하다.
     *
     * @return 검색 키 값을 반환
     */
    public String getKeyword() {
        try {
            return keywordInput.getText().toString().trim();
        } catch (Exception e) {
        }

        return null;
    }

    /**
     * 사진첩 목록을 읽어 들이다.
     *
     * @param keyword [in]검색할 키 값
     */
    public void loadMyFolders(String keyword) {
        try {
            FolderLoadTask loadTask = new FolderLoadTask();
            loadTask.execute("list", keyword);
        } catch (Exception e) {
        }
    }

    public void setKeyword(String keyword) {
        keywordInput.setText(keyword);
    }

    // 메뉴 선택 시 사용되는 콜백 함수를 설정하다.
    public void setMenuItemOnClickListener(AdapterView.OnItemClickListener l) {
        listView.setOnItemClickListener(l);
    }

    public void setOnChildClickListener(ExpandableListView.OnChildClickListener l) {
        listView.setOnChildClickListener(l);
    }

    public void setOnClickListener(View.OnClickListener l) {
        profileLayout.setOnClickListener(l);
    }

    // 사진첩 검색 시 사용되는 콜백 함수를 설정하다.
    public void setOnEditorActionListener(TextView.OnEditorActionListener l) {
        keywordInput.setOnEditorActionListener(l);
    }

    public void setOnGroupClickListener(ExpandableListView.OnGroupClickListener l) {
        listView.setOnGroupClickListener(l);
    }

    /**
     * 사진첩 목록을 비동기 방식으로 읽어 들이는 클래스이다.
     *
     * <params,progress,result>
     * Params : doInBackground 함수에 사용되는 데이터 타입
     * Progress : onProgressUpdate 함수에 사용되는 데이터 타입
     * Result : onPostExecute 함수의 결과 데이터 타입
     */
    public class FolderLoadTask extends AsyncTask<String, Integer, String> {

        private ArrayList<FolderGroup> folderGroups;

        @Override
        protected String doInBackground(String... param) {
            try {
                String keyword = param[1];

                String query = "action=list";
                // A null or empty keyword sends only "action=list". The keyword is URL-encoded,
                // as spaces or '&' would break the query.
                if (keyword != null && !keyword.isEmpty()) {
                    query = String.format(Locale.getDefault(), "%s&keyword=%s",
                            query, URLEncoder.encode(keyword));
                }

                // 사용자의 여행 사진첩 목록을 읽어들인다.
                FolderApi api = new FolderApi();
                // If this throws, folderGroups keeps the empty list set in onPreExecute, and the
                // drawer shows the empty view.
                folderGroups = api.getFolderGroupListAll(query);
            } catch (Exception e) {
            }

            // The result value is never used by onPostExecute.
            return param[0];
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // 읽어들인 여행 사진첩을 어뎁터에 저장한다.
                adapter.setFolderGroupList(folderGroups);

                // If getFolderGroupListAll returned null, this throws, and the spinner stays
                // visible because the catch skips the hide.
                if (!folderGroups.isEmpty()) {
                    emptyView.setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                    // The empty view is attached only once; after that ListView shows or hides it
                    // on its own.
                    if (listView.getEmptyView() == null) {
                        listView.setEmptyView(emptyView);
                    }
                }

                // 어뎁터 화면을 갱신한다.
                adapter.notifyDataSetChanged();

                // 확장목록을 설정한다.
                for (int i = 0; i < adapter.getGroupCount(); i++) {
                    listView.expandGroup(i);
                }

                // 로딩중 화면을 감춘다.
                loadingSpinner.setVisibility(View.GONE);
            } catch (Exception e) {
            }
        }

        @Override
        protected void onPreExecute() {
            try {
                // 로딩중을 보여준다.
                loadingSpinner.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
                // Marks the current data invalid before the new load, and folderGroups is reset so
                // a failed load shows empty instead of stale data.
                adapter.notifyDataSetInvalidated();

                folderGroups = new ArrayList<FolderGroup>();
            } catch (Exception e) {
            }
        }
    }
}
