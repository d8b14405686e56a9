/*
 * Shows a paged list of blog posts of the type named in the launching intent, fetched by
 * GoogleOpenApiHelper on worker threads and handed back to the main thread through two Handlers.
 * runSearch starts a fresh list, and searchHandler fills it and binds a new adapter. Scrolling to
 * the bottom makes runSearchLoad fetch the next page from the current list size, and
 * searchLoadHandler appends it. The listViewLoading flag stops onScroll from starting a second
 * fetch while one is pending. Tapping a row opens BlogWebAct with that post's fields as extras.
 */
package com.rallevio.gunplablogen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.rallevio.gunplablogen.bean.BlogVo;
import com.rallevio.gunplablogen.helper.ADHelper;
import com.rallevio.gunplablogen.helper.GoogleOpenApiHelper;

import java.util.ArrayList;

@SuppressWarnings({ "unchecked", "rawtypes" })
public class BlogAct extends Activity implements AbsListView.OnScrollListener {
	
	TextView tvTitle;	
	LinearLayout llLoading;
	ListView lvBlog;
	SearchView svSearch;
	
	String type;
	// Shared with the adapter. A worker hands its rows over in a message, and only the main thread
	// appends them.
	ArrayList<BlogVo> blogList;
	int page = 1;
	// The query of the last finished search. onScroll passes it to every page fetch.
	String searchWord = "";
	// True while a page fetch is pending, so onScroll starts no other.
	boolean listViewLoading = false;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.blog);
        
        if("KO".equals(getString(R.string.lang))) {
        	ADHelper.settingAd(this);
        } else {
        	ADHelper.settingAdmob(this);
        }
        
        // The type is shown as the title and passed to every fetch.
        type = getIntent().getStringExtra("TYPE");
        
        llLoading = (LinearLayout)findViewById(R.id.ll_loading);
        tvTitle = (TextView)findViewById(R.id.tv_title);
        tvTitle.setText(type);
        lvBlog = (ListView)findViewById(R.id.lv_blog);
        lvBlog.setOnScrollListener(this);
        lvBlog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView parent, View view, int position,
					long id) {
				// Read from the list view because searchHandler binds a new adapter after each
				// search.
				BlogAdapter adapter = (BlogAdapter)lvBlog.getAdapter();
				BlogVo vo = adapter.getItem(position);
				// These extra keys must match the ones BlogWebAct reads, spelling included.
				Intent intent = new Intent(BlogAct.this, BlogWebAct.class);
				intent.putExtra("TITEL", vo.title);
				intent.putExtra("DESRIPTION", vo.description);
				intent.putExtra("LINK", vo.link);
				intent.putExtra("COMMENT", vo.comment);
				intent.putExtra("AUTHOR", vo.author);
				intent.putExtra("PUBDATE", vo.pubDate);
				startActivity(intent);
			}
		});
        
        // 초기 검색 수행
        runSearch("", 0);
    }
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main_menu, menu);
		MenuItem item = menu.findItem(R.id.menu_search);
		svSearch = (SearchView)item.getActionView();
		svSearch.setOnQueryTextListener(queryTextListener);
		return true;
	}
	
	private SearchView.OnQueryTextListener queryTextListener = new SearchView.OnQueryTextListener() {
		@Override
		public boolean onQueryTextChange(String newText) {
			return false;
		}
		@Override
		public boolean onQueryTextSubmit(String query) {
			// search
			page = 1;
			// Offset 0 fetches the first page. The query becomes searchWord only once its result
			// arrives.
			runSearch(query, 0);
			// hide keypad
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(svSearch.getWindowToken(), 0);
			return false;
		}
	};
	
	@SuppressWarnings("unchecked")
	Handler searchHandler = new Handler() {
		public void handleMessage(Message msg) {
			// 1 carries the rows and -1 means the fetch returned null. The loading view is hidden
			// in either case.
			if(msg.what == 1) {
				blogList.addAll((ArrayList<BlogVo>)msg.obj);
				// A new adapter over the list that runSearch has just replaced, so rows from the
				// previous search disappear.
				lvBlog.setAdapter(new BlogAdapter(BlogAct.this, R.id.tv_title, blogList));
				listViewLoading = false;
				// The query is saved before the field is cleared, so later page loads still use
				// it.
				searchWord = svSearch.getQuery().toString();
				svSearch.setQuery("", true);
				svSearch.setIconified(true);
			} else if(msg.what == -1) {
				Toast.makeText(getApplicationContext(), getString(R.string.msg_cannot_internet), Toast.LENGTH_SHORT).show();
			}
			llLoading.setVisibility(View.GONE);
		}
	};
	
	Handler searchLoadHandler = new Handler() {
		public void handleMessage(Message msg) {
			if(msg.what == 1) {
				// The first item is the list the fetch started for, and the second is the fetched
				// rows.
				Pair<ArrayList<BlogVo>, ArrayList<BlogVo>> result = (Pair<ArrayList<BlogVo>, ArrayList<BlogVo>>)msg.obj;
				// A page fetched for the list of an earlier search is dropped.
				if(result.first != blogList) return;
				blogList.addAll(result.second);
				BlogAdapter adapter = (BlogAdapter)lvBlog.getAdapter();
				adapter.notifyDataSetChanged();
				// Only a non-empty page or a new search's list clears the flag. After an empty page or
				// a failure it stays true and onScroll stops fetching.
				listViewLoading = false;
			} else if(msg.what == -1) {
				Toast.makeText(getApplicationContext(), getString(R.string.msg_cannot_internet), Toast.LENGTH_SHORT).show();
			}
			llLoading.setVisibility(View.GONE);
		}
	};
	
	@SuppressWarnings("unchecked")
	private void runSearch(final String searchStr, final int start) {
		llLoading.setVisibility(View.VISIBLE);
		// A new list object on each search. searchLoadHandler compares against it by identity to
		// spot stale pages.
		blogList = new ArrayList<BlogVo>();
	    new Thread() {
	    	public void run() {
	    		ArrayList<BlogVo> list = GoogleOpenApiHelper.getBlogList(type, start, searchStr);
	    		if(list != null) {
	    			Message msg = searchHandler.obtainMessage();
	    			msg.what = 1;
	    			msg.obj = list;
	    			searchHandler.sendMessage(msg);
	    		} else {
	    			Message msg = searchHandler.obtainMessage();
	    			msg.what = -1;
	    			searchHandler.sendMessage(msg);
	    		}
	    	}
	    }.start();
	}
	
	private void runSearchLoad(final String searchStr, final int start) {
		llLoading.setVisibility(View.VISIBLE);
		listViewLoading = true; // is loading
		// Captured so the result can be matched with the search it was fetched for.
		final ArrayList<BlogVo> target = blogList;
	    new Thread() {
	    	public void run() {
	    		ArrayList<BlogVo> list = GoogleOpenApiHelper.getBlogList(type, start, searchStr);
	    		if(list == null) {
	    			Message msg = searchLoadHandler.obtainMessage();
	    			msg.what = -1;
	    			searchLoadHandler.sendMessage(msg);
	    		} else if(list.size() > 0) {
	    			Message msg = searchLoadHandler.obtainMessage();
	    			msg.what = 1;
	    			msg.obj = Pair.create(target, list);
	    			searchLoadHandler.sendMessage(msg);
	    		} else {
	    			Message msg = searchLoadHandler.obtainMessage();
	    			searchLoadHandler.sendMessage(msg);
	    		}
	    	}
	    }.start();
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// An empty list is skipped, so nothing loads before the first search fills it.
		if(!listViewLoading && (totalItemCount != 0) ) {
			// True when the last row is visible. For example, first 10 plus 5 visible equals a
			// total of 15.
			if((firstVisibleItem + visibleItemCount) == totalItemCount) {
				listViewLoading = true;
				// The offset is the row count so far. With 15 rows, the fetch starts at 15.
				runSearchLoad(searchWord, blogList.size());
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {}
	
	// Holds the same list as blogList, so rows appended by searchLoadHandler appear after
	// notifyDataSetChanged.
	private class BlogAdapter extends ArrayAdapter<BlogVo> {
        private ArrayList<BlogVo> items;

        public BlogAdapter(Context context, int textViewResourceId, ArrayList<BlogVo> objects) {
            super(context, textViewResourceId, objects);
            this.items = objects;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row view is reused, and list_item_blog is inflated only when none is
            // given.
            View v = convertView;
            if (v == null) {
                LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.list_item_blog, null);
            }
            BlogVo vo = items.get(position);
            TextView tvTitle = (TextView)v.findViewById(R.id.tv_title);
            TextView tvDescription = (TextView)v.findViewById(R.id.tv_description);
            TextView tvAuthor = (TextView)v.findViewById(R.id.tv_author);
            TextView tvDate = (TextView)v.findViewById(R.id.tv_date);
            tvTitle.setText(vo.title);
            tvDescription.setText(vo.description);
            tvAuthor.setText(vo.author);
            tvDate.setText(vo.pubDate);
            return v;
        }
	}
}
