/*
 * Shows a list of people for one person or group, loaded into a CommunityListFragment. onCreate
 * reads the index, title, list type, counts and an optional starting keyword from the launching
 * intent, sets up the tabs, adds the fragment and runs the first load. Every load goes through
 * loadPeopleList, which turns the shared peopleType and keyword fields into a SearchFilter and
 * hands it to the fragment; tab changes and the keyboard's search action rewrite those fields
 * first. The fragment reports taps back through mHandler, which opens the tapped page with an
 * ACTION_VIEW intent.
 */
package com.quaronix.wepware;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputEditText;
import com.quaronix.wepware.config.AppConfig;
import com.quaronix.wepware.core.CustomTextView;
import com.quaronix.wepware.model.SearchFilter;
import com.quaronix.wepware.util.CommonUtil;

import java.net.URLEncoder;
import java.util.Locale;

public class PeopleActivity extends AppCompatActivity {

	private final String logTag = PeopleActivity.class.getSimpleName();

	private Context context;
	private MaterialButton backButton;
	private CustomTextView titleView;
	private TabLayout tabLayout;
	private TextInputEditText searchInput;

	/**
	 * Sent as the people index, or as the group index when peopleType is 40; the screen is closed
	 * if it or the title is missing or empty.
	 */
	private String peopleIdx;
	private String peopleTitle;

	/**
	 * Counts from the intent, used only in the labels of tabs 1 to 3.
	 */
	private int friendCount;
	private int followingCount;
	private int followerCount;
	/**
	 * List type sent in the filter: 40 for a group's members, otherwise 50, 10, 20 or 30 as set by
	 * the selected tab, starting from the intent's value.
	 */
	private int peopleType;
	/**
	 * Search text for the next load; empty or null means no keyword is put in the filter.
	 */
	private String keyword;

	private FragmentManager fragmentManager;
	private FragmentTransaction fragmentTransaction;
	private CommunityListFragment peopleFragment;

	private final TabLayout.OnTabSelectedListener tabSelectedListener = new TabLayout.OnTabSelectedListener() {
		@Override
		public void onTabSelected(TabLayout.Tab tab) {
			// A new tab starts an unfiltered list, so the old keyword is dropped from both the
			// field and the input box.
			keyword = "";
			searchInput.setText("");

			// Tab position picks the list type, e.g. position 2 gives 20; positions past 3 leave
			// the type unchanged and load nothing.
			switch (tab.getPosition()){
				case 0:
					peopleType = 50;
					break;
				case 1:
					peopleType = 10;
					break;
				case 2:
					peopleType = 20;
					break;
				case 3:
					peopleType = 30;
					break;
				default:
					return;
			}

			loadPeopleList();
		}

		@Override
		public void onTabUnselected(TabLayout.Tab tab) {}

		@Override
		public void onTabReselected(TabLayout.Tab tab) {}
	};

	private final TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Only the search action loads, but the listener reports every action as handled by
			// returning true.
			if(actionId == EditorInfo.IME_ACTION_SEARCH){
				try {
					CommonUtil.toggleSoftKeyboard(context, v, false);
					// The trimmed text replaces the keyword even when it is empty, which reloads
					// the list without a keyword.
					keyword = searchInput.getText().toString().trim();
					loadPeopleList();
				} catch (Exception e) { }
			}

			return true;
		}
	};

	private final View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(v == backButton) onBackPressed();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try{
			setContentView(R.layout.activity_people);

			titleView = findViewById(R.id.people_title);
			backButton = findViewById(R.id.btn_go_back);
			tabLayout = findViewById(R.id.tabLayout);
			searchInput = findViewById(R.id.edit_search_keyword);

			backButton.setOnClickListener(clickListener);
			tabLayout.addOnTabSelectedListener(tabSelectedListener);
			searchInput.setOnEditorActionListener(editorActionListener);
			searchInput.setHint(R.string.label_search_community_keyword_hint);

			Intent intent = getIntent();
			peopleIdx = intent.getStringExtra("PEOPLE_IDX");
			// Without a PEOPLE_TYPE extra the list type is 10, the same type that tab 1 selects.
			peopleType = intent.getIntExtra("PEOPLE_TYPE", 10);
			peopleTitle = intent.getStringExtra("PEOPLE_TITLE");

			friendCount = intent.getIntExtra("FRIEND_CNT", 0);
			followingCount = intent.getIntExtra("FOLLOWING_CNT", 0);
			followerCount = intent.getIntExtra("FOLLOWER_CNT", 0);

			String senderId = intent.getStringExtra("SENDER_ID");
			// A SENDER_ID extra becomes the keyword of the first load only; selecting a tab clears
			// it.
			keyword = (senderId == null || senderId.isEmpty()) ? "" : senderId;

			// finish() does not return from onCreate, so the rest of the setup and the first load
			// still run when an extra is missing.
			checkRequiredExtras();
			titleView.setText(peopleTitle);

			// type 40 shows the members of a group, without tabs
			if(peopleType == 40) {
				tabLayout.setVisibility(View.GONE);
			}else {
				// Tabs 1 to 3 get their count appended, e.g. a friend count of 12 gives "<label>
				// (12)"; tab 0 keeps its layout text, and these calls expect the layout to define
				// at least four tabs.
				String tabText2 = String.format(Locale.getDefault(),"%s (%d)", getString(R.string.label_people_tab2), friendCount);
				String tabText3 = String.format(Locale.getDefault(),"%s (%d)", getString(R.string.label_people_tab3), followingCount);
				String tabText4 = String.format(Locale.getDefault(),"%s (%d)", getString(R.string.label_people_tab4), followerCount);

				tabLayout.getTabAt(1).setText(tabText2);
				tabLayout.getTabAt(2).setText(tabText3);
				tabLayout.getTabAt(3).setText(tabText4);

				tabLayout.setVisibility(View.VISIBLE);
			}

			// context is set after the listeners are attached; the search listener reads it only
			// on later user actions.
			context = this;
			fragmentManager = getSupportFragmentManager();
			initFragment();
			loadPeopleList();
		} catch (Exception e) { }
	}

	/**
	 * Creates the list fragment and registers mHandler with it; this must run before
	 * loadPeopleList, whose posted work calls peopleFragment.
	 */
	private void initFragment(){
		try{
			peopleFragment = new CommunityListFragment();
			// The same fragment index that loadPeopleList puts into the filter.
			peopleFragment.init(AppConfig.FRAGMENT_PEOPLE_IDX, mHandler);

			fragmentTransaction = fragmentManager.beginTransaction();
			// replace, not add: a screen recreated from its saved state drops the restored fragment
			fragmentTransaction.replace(R.id.layout_people_fragment, peopleFragment, AppConfig.FRAGMENT_PEOPLE_TAG);
			fragmentTransaction.show(peopleFragment);
			fragmentTransaction.commit();
		} catch (Exception e) { }
	}

	private void loadPeopleList(){
		try{
			SearchFilter filter = new SearchFilter();
			filter.mFragmentIdx = AppConfig.FRAGMENT_PEOPLE_IDX;
			filter.mContentIdx = AppConfig.CONTENT_COMMUNITY_PEOPLE_LIST_IDX;
			filter.mPeopleType = peopleType;
			filter.mPageIdx = "1";

			// The one-argument URLEncoder.encode uses the platform default charset and turns
			// spaces into '+', e.g. "red car" becomes "red+car".
			if (keyword != null && !keyword.isEmpty()) filter.mKeyword = URLEncoder.encode(keyword);

			// a group is addressed by its group index, everything else by the people index
			if(peopleType == 40) filter.mGroupIdx = peopleIdx;
			else filter.mPeopleIdx = peopleIdx;

			// commit() only schedules the fragment transaction, so the filter is handed over 100
			// ms later on the main thread rather than at once; each load passes page "1" to
			// initLoadParam before fetching.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					peopleFragment.initLoadParam(filter);
					peopleFragment.loadCommunityListData(filter);
				}
			}, 100);
		} catch (Exception e) { }
	}

	private void checkRequiredExtras() {
		try {
			if (peopleIdx == null || peopleIdx.isEmpty() || peopleTitle == null || peopleTitle.isEmpty()) {
				Toast.makeText(this, getString(R.string.msg_info_loading_failed), Toast.LENGTH_SHORT).show();
				finish();
			}
		} catch (Exception e) { }
	}

	@Override
	public void onBackPressed(){ super.onBackPressed(); }

	/**
	 * The list fragment posts HANDLER_SHOW_WEB_VIEW with the page of a tapped person; this screen
	 * has no web page of its own, so the page opens in the browser.
	 */
	@SuppressLint("HandlerLeak")
	public Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// msg.obj must be a String holding the page address; other message codes are ignored.
			if (msg.what == AppConfig.HANDLER_SHOW_WEB_VIEW) startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse((String) msg.obj)));
		}
	};
}
