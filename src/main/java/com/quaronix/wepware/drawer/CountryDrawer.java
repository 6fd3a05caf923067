package com.quaronix.wepware.drawer;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.quaronix.wepware.R;
import com.quaronix.wepware.api.CountryApi;
import com.quaronix.wepware.core.CustomButton;
import com.quaronix.wepware.core.CustomEditText;
import com.quaronix.wepware.model.CodeItem;
import com.quaronix.wepware.adapter.CountryAdapter;

import java.util.ArrayList;

/**
 * 이 클래스는 Drawer 레이아웃이다.
 * 국가 선택을 위한 메뉴창을 표시하는 Drawer 레이아웃이다.
 */
public class CountryDrawer {

    private final String tag = "DrawerCountry";

    private CountryAdapter adapter;
    private Context context;
    private ViewGroup contentView;
    private ProgressBar loadingSpinner;
    private ViewGroup loadingLayout;

    private int page;
    private CountryLoadTask loadTask;
    private CustomButton worldwideButton;
    public CustomEditText mEditKeyword;
    private ListView listView;

    /**
     * 객체를 구성한다.
     */
    public CountryDrawer(Context c) {
        try {
            context = c;

            LayoutInflater inflater = (LayoutInflater)
                    context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            contentView = (ViewGroup)
                    inflater.inflate(R.layout.drawer_country, null);
            mEditKeyword = contentView.findViewById(R.id.edit_country_keyword);
            loadingLayout = contentView.findViewById(R.id.layout_loading_spinner);
            loadingSpinner = contentView.findViewById(R.id.loading_spinner);
            worldwideButton = contentView.findViewById(R.id.popup_country_worldwide);

            // page starts at 1, so the first load replaces the adapter list instead of appending
            // to it.
            page = 1;
            adapter = new CountryAdapter(context);
            listView = contentView.findViewById(R.id.popup_country_list);
            listView.setAdapter(adapter);
        } catch (Exception e) {
        }
    }

    /**
     * 국가 목록 어뎁터를 반환하다.
     *
     * @return 국가 목록 어뎁터를 반환
     */
    public CountryAdapter getAdapter() {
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
     * 국가 정보 목록을 읽어 들이다.
     *
     * @param page [in]읽어 들일 페이지 번호
     */
    public void loadCountryCnts(int page) {
        try {
            // A new task is always PENDING, so this check always passes; each call starts a
            // separate load.
            loadTask = new CountryLoadTask();
            if (loadTask.getStatus() == AsyncTask.Status.PENDING) {
                // The second argument, 40, is passed as the page size but doInBackground reads
                // only param[0].
                loadTask.execute(Integer.toString(page),
                        Integer.toString(40));
            }
        } catch (Exception e) {
        }
    }

    // 버튼 터치 처리 시 사용되는 콜백 함수를 설정하다.
    public void setOnClickListener(View.OnClickListener l) {
        try {
            worldwideButton.setOnClickListener(l);
        } catch (Exception e) {
        }
    }

    // 국가명 검색 시 사용되는 콜백 함수를 설정하다.
    public void setOnEditorActionListener(TextView.OnEditorActionListener l) {
        try {
            mEditKeyword.setOnEditorActionListener(l);
        } catch (Exception e) {
        }
    }


    // 국가 선택 시 사용되는 콜백 함수를 설정하다.
    public void setOnItemClickListener(AdapterView.OnItemClickListener l) {
        try {
            listView.setOnItemClickListener(l);
        } catch (Exception e) {
        }
    }


    /**
     * 국가 목록을 비동기 방식으로 읽어 들이는 클래스이다.
     *
     * <params,progress,result>
     * Params : doInBackground 함수에 사용되는 데이터 타입
     * Progress : onProgressUpdate 함수에 사용되는 데이터 타입
     * Result : onPostExecute 함수의 결과 데이터 타입
     */
    public class CountryLoadTask extends AsyncTask<String, String, String> {

        private CountryApi dataSource;
        private ArrayList<CodeItem> countries;

        @Override
        protected String doInBackground(String... param) {
            String pageStr = param[0];
            try {
                countries = new ArrayList<CodeItem>();

                // 국가 목록을 읽어 들이기 위한 페이지 번호를 설정한다.
                page = Integer.parseInt(pageStr);

                // 국가 목록을 읽어 들이기 위한 웹서비스 접속 클래스 객체를 생성한다.
                dataSource = new CountryApi();

                // 아직 읽어 들이지 않는지 확인한다.
                if (countries.isEmpty()) {
                    // 국가 목록을 읽어들인다.
                    countries = dataSource.getCountryCntList();
                }
            } catch (Exception e) {
            }

            // A parse or network failure still returns normally; onPostExecute then applies the
            // empty or partial list.
            return param[0];
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // Page 1 replaces the list and later pages append, so page numbers must come in
                // ascending order. A list that could not be loaded is told, and the rows shown
                // stay.
                if (countries == null) {
                    Toast.makeText(context, R.string.msg_info_loading_failed, Toast.LENGTH_SHORT).show();
                } else if (page == 1) {
                    // 읽어들인 국가 목록을 어뎁터에 저장한다.
                    adapter.setCountryCntList(countries);
                } else {
                    // 읽어들인 국가 목록을 어뎁터에 추가한다.
                    adapter.addCountryCntList(countries);
                }

                // 국가 목록 어뎁터 화면을 갱신한다.
                adapter.notifyDataSetChanged();

                // 로딩중 화면을 감춘다.
                loadingLayout.setVisibility(View.GONE);
                loadingSpinner.setVisibility(View.GONE);
            } catch (Exception e) {
            }
        }

        @Override
        protected void onPreExecute() {
            try {
                // 로딩중을 보여준다.
                loadingLayout.setVisibility(View.VISIBLE);
                loadingSpinner.setVisibility(View.VISIBLE);
            } catch (Exception e) {
            }
        }
    }
}
