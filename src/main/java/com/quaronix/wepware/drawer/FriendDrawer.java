package com.quaronix.wepware.drawer;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.textfield.TextInputEditText;
import com.quaronix.wepware.R;
import com.quaronix.wepware.adapter.FriendAdapter;
import com.quaronix.wepware.api.PeopleApi;
import com.quaronix.wepware.core.CustomTextView;
import com.quaronix.wepware.core.ScrollSpeedListener;
import com.quaronix.wepware.model.UserProfile;

import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * 이 클래스는 Drawer 레이아웃이다.
 * 친구 목록을 표시하는 Drawer 레이아웃이다.
 */
public class FriendDrawer {

    private final String tag = "DrawerFriend";

    private Context context;

    private FriendAdapter adapter;
    private ViewGroup contentView;
    private ViewGroup footer;
    private ProgressBar loadingSpinner;
    private ListView listView;
    private TextInputEditText keywordInput;
    private CustomTextView emptyView;

    private int page;
    private String keyword;
    private boolean loading;
    private ScrollSpeedListener scrollListener = new ScrollSpeedListener() {

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // 목록의 끝에 도달하면 다음 페이지를 읽어 들인다.
            if (firstVisibleItem >= totalItemCount - visibleItemCount &&
                    totalItemCount != 0 && totalItemCount - visibleItemCount > 0) {
                try {
                    // loading blocks repeat requests while a task runs; a disabled footer means
                    // the last page was short and there is no more data.
                    if (!loading && footer.isEnabled()) {
                        loadFriends(page + 1, keyword);
                    }
                } catch (Exception e) {
                }
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }
    };

    /**
     * 객체를 구성한다.
     */
    public FriendDrawer(Context c) {
        try {
            context = c;
            loading = false;
            page = 1;

            LayoutInflater inflater = (LayoutInflater)
                    context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            contentView = (ViewGroup)
                    inflater.inflate(R.layout.drawer_friend, null);
            keywordInput = contentView.findViewById(R.id.edit_friend_keyword);
            listView = contentView.findViewById(R.id.drawer_friend_list);
            emptyView = contentView.findViewById(R.id.empty_view);
            footer = (ViewGroup) inflater.inflate(R.layout.spinner_footer, null);
            // The footer is added before setAdapter, as ListView requires on older platform
            // versions.
            footer.setVisibility(View.VISIBLE);
            loadingSpinner = contentView.findViewById(R.id.loading_spinner);

            adapter = new FriendAdapter(context, R.layout.drawer_friend_item);
            listView.addFooterView(footer);
            listView.setAdapter(adapter);
            listView.setOnScrollListener(scrollListener);
        } catch (Exception e) {
        }
    }

    /**
     * 친구 목록 어뎁터를 가져오다.
     *
     * @return 친구 목록 어뎁터를 반환
     */
    public FriendAdapter getAdapter() {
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
     * 친구 목록을 읽어 들이다.
     *
     * @param page    [in]읽어 들일 페이지 번호
     * @param keyword [in]검색할 키 값
     */
    public void loadFriends(int page, String keyword) {
        try {
            // A null keyword becomes "", so the query always contains "keyword=".
            this.keyword = (keyword == null) ? "" : keyword.trim();

            FriendLoadTask loadTask = new FriendLoadTask();
            loadTask.execute(Integer.toString(page),
                    Integer.toString(40),
                    this.keyword);
        } catch (Exception e) {
        }
    }

    public void setKeyword(String keyword) {
        keywordInput.setText(keyword);
    }

    // 친구 검색 시 사용되는 콜백 함수를 설정하다.
    public void setOnEditorActionListener(TextView.OnEditorActionListener l) {
        keywordInput.setOnEditorActionListener(l);
    }

    // 메뉴 선택 시 사용되는 콜백 함수를 설정하다.
    public void setOnItemClickListener(AdapterView.OnItemClickListener l) {
        listView.setOnItemClickListener(l);
    }

    /**
     * 친구 목록을 비동기 방식으로 읽어 들이는 클래스이다.
     *
     * <params,progress,result>
     * Params : doInBackground 함수에 사용되는 데이터 타입
     * Progress : onProgressUpdate 함수에 사용되는 데이터 타입
     * Result : onPostExecute 함수의 결과 데이터 타입
     */
    public class FriendLoadTask extends AsyncTask<String, String, String> {

        private ArrayList<UserProfile> friends;

        @Override
        protected String doInBackground(String... param) {
            try {
                String pageStr = param[0];
                String limitStr = param[1];
                String keyword = param[2];

                // 친구 목록을 읽어 들이기 위한 페이지 번호를 설정한다.
                page = Integer.parseInt(pageStr);

                // The keyword is URL-encoded, as spaces or '&' would break the query;
                // String.format with no Locale uses the default locale.
                String query = String.format("page=%s&limit=%s&keyword=%s",
                        pageStr, limitStr, URLEncoder.encode(keyword));

                // 친구 목록을 읽어들인다.
                PeopleApi api = new PeopleApi();
                friends = api.getFriendList(query);
            } catch (Exception e) {
            }

            return param[0];
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // A page that could not be loaded is told; the rows shown stay, and the next
                // scroll asks for that page again.
                if (friends == null) {
                    Toast.makeText(context, R.string.msg_info_loading_failed, Toast.LENGTH_SHORT).show();
                    page--;
                    loading = false;
                    loadingSpinner.setVisibility(View.GONE);
                    return;
                }

                // page is the field set in doInBackground. Page 1 replaces the list and later
                // pages append.
                if (page == 1) {
                    // 읽어들인 친구 목록을 어뎁터에 저장한다.
                    adapter.setFriendItemList(friends);
                } else {
                    // 읽어들인 친구 목록을 어뎁터에 추가한다.
                    adapter.addFriendItemList(friends);
                }

                // The empty view shows only for an empty first page; an empty later page just ends
                // the list.
                if (friends.isEmpty()) {
                    if (page == 1) {
                        emptyView.setVisibility(View.VISIBLE);
                        if (listView.getEmptyView() == null) {
                            listView.setEmptyView(emptyView);
                        }
                    } else {
                        emptyView.setVisibility(View.GONE);
                    }
                } else {
                    emptyView.setVisibility(View.GONE);
                }

                // 푸터 표시 여부를 설정한다. Pages hold 40 rows; a shorter or empty page is the last.
                if (friends.size() % 40 > 0 || friends.isEmpty()) {
                    footer.setEnabled(false);
                    footer.setVisibility(View.INVISIBLE);
                } else {
                    footer.setEnabled(true);
                    footer.setVisibility(View.VISIBLE);
                }

                // 어뎁터 화면을 갱신한다.
                adapter.notifyDataSetChanged();

                // loading stays true if anything above throws, and that blocks all further scroll
                // loads.
                loading = false;

                loadingSpinner.setVisibility(View.GONE);
            } catch (Exception e) {
            }
        }

        @Override
        protected void onPreExecute() {
            loadingSpinner.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);

            // Set on the UI thread before the background work starts, so onScroll cannot start a
            // second task meanwhile.
            loading = true;

            friends = new ArrayList<UserProfile>();
        }
    }
}
