/*
 * Builds the drawer panel that lists subscribed shared folders under a keyword box and pages
 * through them 40 rows at a time. loadSubscriptionFolders starts a FolderLoadTask. Its background
 * step fetches one page from FolderApi, and its UI step replaces or appends adapter rows, toggles
 * the empty view and decides whether the footer allows another page. The scroll listener asks for
 * page + 1 once the list bottom is reached. The shared loading flag and the footer's enabled state
 * keep scrolling from starting a second request while one runs or after the last page.
 */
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
import com.quaronix.wepware.api.FolderApi;
import com.quaronix.wepware.core.CustomTextView;
import com.quaronix.wepware.core.ListScrollListener;
import com.quaronix.wepware.adapter.SubscriptionFolderAdapter;
import com.quaronix.wepware.model.SharedFolder;

import java.net.URLEncoder;
import java.util.ArrayList;

public class DrawerSubscriptionView {
	private final String logTag = "DrawerSubscription";
	
    /**
     * Page most recently requested. It is written in the task's background step and read by the
     * scroll listener to pick the next page.
     */
    private int page;
    /**
     * Trimmed keyword of the last load, reused by the scroll listener so later pages keep the same
     * search.
     */
    private String keyword;
    /**
     * True from onPreExecute until a page's rows are shown or its failure is reported; while true,
     * scrolling starts no load.
     */
    private boolean loading;
	
	private Context context;
	private ViewGroup contentView;
	private TextInputEditText keywordInput;
    private ListView folderList;
    private CustomTextView emptyView;
    /**
     * Spinner footer whose enabled state tells the scroll listener whether more pages may exist.
     */
    private ViewGroup footerView;
    private ProgressBar loadingSpinner;
    
    private SubscriptionFolderAdapter adapter;
    
	/**
	 * Any exception is caught here, so fields after the failing step stay null.
	 */
	public DrawerSubscriptionView(Context ctx){
		try {
			context = ctx;
			
	    	loading = false;
	    	page = 1;
	    	
			LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			contentView = (ViewGroup) inflater.inflate(R.layout.drawer_subscription, null);
			keywordInput = contentView.findViewById(R.id.edit_subscription_folder_keyword);
	        folderList = contentView.findViewById(R.id.drawer_subscription_folder_list);
	        emptyView = contentView.findViewById(R.id.empty_view);
	        
            footerView = (ViewGroup) inflater.inflate(R.layout.spinner_footer, null);
	        loadingSpinner = contentView.findViewById(R.id.loading_spinner);
	        footerView.setVisibility(View.VISIBLE);
	        
	        adapter = new SubscriptionFolderAdapter(ctx);
	        
	        folderList.addFooterView(footerView);
	        folderList.setAdapter(adapter);  
	        folderList.setOnScrollListener(scrollListener);
            
		} catch (Exception e) {
		}
	}
	
	public SubscriptionFolderAdapter getAdapter() {
		return adapter;
	}

	public ViewGroup getContentView() {
		return contentView;
	}
	
	/**
	 * Returns the trimmed text of the keyword box, or null if reading it throws.
	 */
	public String getKeyword() {
		String strKeyword = null;
		try {
			strKeyword = keywordInput.getText().toString().trim();
		} catch (Exception e) {
		}
		return strKeyword;
	}
	
	/* 구독 폴더 리스트 */
	public class FolderLoadTask extends AsyncTask<String, String, String> {
		/**
		 * Rows of the page being loaded; onPreExecute resets it to an empty list, so it is null
		 * only when the API call returns null.
		 */
		private ArrayList<SharedFolder> folders;
		
		@Override
	    protected String doInBackground(String... strParams) {
			try {
				// Parameters arrive as page, limit and keyword, the order loadSubscriptionFolders
				// builds them in.
				String page = strParams[0];
				String limit = strParams[1];
				String keyword = strParams[2];
				
				// Sets the outer page on the background thread, so onPostExecute and the scroll
				// listener see the page just requested.
				DrawerSubscriptionView.this.page = Integer.parseInt(page); 			    

				// The keyword is URL-encoded, as spaces or '&' would break the query.
				String searchQuery = String.format("page=%s&limit=%s&keyword=%s", page, limit, URLEncoder.encode(keyword));
				FolderApi api = new FolderApi();
				folders = api.getSubscriptionFolderList(searchQuery);				

			} catch (Exception e) {
			}
			
			return strParams[0];
		}
	    
		@Override
	    protected void onPostExecute(String output) {
			try {
				// A page that could not be loaded is told; the rows shown stay, and the next
				// scroll asks for that page again.
				if(folders == null) {
					Toast.makeText(context, R.string.msg_info_loading_failed, Toast.LENGTH_SHORT).show();
					page--;
					loading = false;
					loadingSpinner.setVisibility(View.GONE);
					return;
				}

				// Page 1 replaces the adapter's rows, as for a new keyword; later pages append to
				// them.
				if(page == 1) {
					adapter.setSubscriptionFeedFolderItemList(folders);
				} else {
					adapter.addSubscriptionFeedFolderItemList(folders);
				}
				
				if(!folders.isEmpty()) {					
					emptyView.setVisibility(View.GONE);
				} else {
					// An empty first page shows the empty view and attaches it to the list once.
					// An empty later page leaves earlier rows on screen, so the empty view stays
					// hidden.
					if(page == 1) {
						emptyView.setVisibility(View.VISIBLE);
						if(folderList.getEmptyView() == null) {
							folderList.setEmptyView(emptyView);
						}
					} else {
						emptyView.setVisibility(View.GONE);
					}
				}
				
				// Pages hold 40 rows, so a shorter or empty page is the last: the footer is then
				// disabled and hidden. Only a full page of 40 keeps it enabled.
				if (folders.size() % 40 > 0 || folders.isEmpty()) {
					// A page of 17 rows gives 17 % 40 = 17 and ends paging; 40 rows give 0 and
					// fall to the else branch.
					footerView.setEnabled(false);
					footerView.setVisibility(View.INVISIBLE);
				} else {
					footerView.setEnabled(true);
					footerView.setVisibility(View.VISIBLE);
				}
				
				// loading is cleared only after the rows are in place, so the next scroll event
				// measures the grown list.
				adapter.notifyDataSetChanged();
				loading = false;	
				loadingSpinner.setVisibility(View.GONE);
				
			} catch (Exception e) {
			}
		}
		/**
		 * Runs on the UI thread inside execute(), so loading is already true when execute returns
		 * and a quick second scroll event starts no other task.
		 */
		@Override
	    protected void onPreExecute() {
			loadingSpinner.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
			loading = true;
			folders = new ArrayList<>();
		}              
	}

	/**
	 * Loads one page of 40 rows; a null keyword searches with an empty one. The 40 must match the
	 * page size the footer check uses.
	 */
	public void loadSubscriptionFolders(int page, String keyword) {
		try {
			this.keyword = keyword!=null?keyword.trim():"";
			String[] searchParams = {Integer.toString(page), Integer.toString(40), this.keyword};
			new FolderLoadTask().execute(searchParams);	
		} catch (Exception e) {
		}		
	}

	/**
	 * Only fills the input box and starts no load.
	 */
	public void setKeyword(String keyword) {
		keywordInput.setText(keyword);	
	}
	
	public void setOnEditorActionListener(TextView.OnEditorActionListener listener) {
		keywordInput.setOnEditorActionListener(listener); 
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		folderList.setOnItemClickListener(listener);
	}	
	
	/**
	 * Field initializers run before the constructor body, so this listener already exists when the
	 * constructor installs it.
	 */
	private ListScrollListener scrollListener = new ListScrollListener() {
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            try {
                // With 41 items and 10 visible, loadedItems is 31, so the load fires once the
                // first visible item reaches 31 and the bottom is on screen.
                int loadedItems = totalItemCount - visibleItemCount;
                // loadedItems > 0 skips lists that fit on one screen.
                if((firstVisibleItem >= loadedItems) && totalItemCount != 0 &&
                        loadedItems > 0 && !loading && footerView.isEnabled()) {
                	int nextPage = DrawerSubscriptionView.this.page + 1;
                	loadSubscriptionFolders(nextPage, keyword);
                }
            } catch(Exception e) {
            }
        }
 
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState){ } 
    };	
}
