/*
 * Shows a grid of images fetched page by page through FlickrOpenApi, with a search box that
 * restarts the list. runFlickr raises page and fetches on a background thread. The result goes
 * back through searchHandler on the UI thread, which appends it to list, the same list the grid's
 * adapter wraps. onScroll asks for the next page when the last cell is visible and the loading
 * view is hidden, so that view works as the busy flag for scroll paging. Each cell downloads its
 * own image on a thread into the adapter's bitmap cache, then refreshes the grid.
 */
package com.rallevio.gunplablogen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.Toast;

import com.rallevio.gunplablogen.bean.FlickrVo;
import com.rallevio.gunplablogen.helper.ADHelper;
import com.rallevio.gunplablogen.helper.FlickrOpenApi;
import com.rallevio.gunplablogen.helper.ImageHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class FlickrListAct extends Activity implements AbsListView.OnScrollListener {

	LinearLayout llLoading;
	
	GridView gvFlickr;
	SearchView svSearch;
	ArrayList<FlickrVo> list;
	
	/**
	 * Last page requested. runFlickr increments it before fetching, so 0 makes the next request
	 * page 1. -1 marks that an empty page came back and stops scroll paging. A failed fetch gives
	 * its page back, so the next scroll asks for it again.
	 */
	int page = 0;
	/**
	 * Replaced in onCreate by a third of the display width, so each cell is a square of that side
	 * (1080 px wide gives 360).
	 */
	int imageSize = 75;
	
	String searchWord = "";
	/**
	 * Counts the searches. A fetch carries the count it was started under, and one for an earlier
	 * search is dropped when it ends.
	 */
	int searchCount = 0;
	
	/**
	 * Handler for fetch results. what 1 carries a page to append to list; what 0 means the fetch
	 * returned null. Both paths hide the loading view, and onScroll waits on that before starting
	 * another fetch.
	 */
	@SuppressWarnings("unchecked")
	Handler searchHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A dropped message returns before hiding the loading view; the current search's own
			// fetch hides it when it ends.
			if(msg.arg1 != searchCount) return;
			if(msg.what == 1) {
				ArrayList<FlickrVo> _list = (ArrayList<FlickrVo>)msg.obj;
				// An empty page stops scroll paging until a search submit sets page back to 0.
				if(_list.size() == 0) {
					page = -1;
				}
				list.addAll(_list);
				FlickrAdapter adapter = (FlickrAdapter)gvFlickr.getAdapter();
				adapter.notifyDataSetChanged();
			} else if(msg.what == 0) {
				page--;
				Toast.makeText(FlickrListAct.this, FlickrListAct.this.getText(R.string.msg_cannot_internet), Toast.LENGTH_LONG).show();
			}
			llLoading.setVisibility(View.GONE);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.flickr_list);
	    list = new ArrayList<>();
	    gvFlickr = (GridView)findViewById(R.id.gv_flickr);
	    // The adapter wraps this same list instance, so addAll and clear on list change the grid
	    // once notifyDataSetChanged runs.
	    gvFlickr.setAdapter(new FlickrAdapter(this, 0, list));
	    gvFlickr.setOnScrollListener(this);
	    gvFlickr.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				FlickrAdapter adapter = (FlickrAdapter)parent.getAdapter();
				// items is the activity's list, so position indexes the rows currently shown.
				FlickrVo vo = adapter.items.get(position);
				Intent intent = new Intent(FlickrListAct.this, FlickrAct.class);
				intent.putExtra("FARM", vo.farm);
		    	intent.putExtra("SERVER", vo.server);
		    	intent.putExtra("ID", vo.id);
		    	intent.putExtra("SECRET", vo.secret);
		    	intent.putExtra("IMAGEURL", vo.imageUrl);
		    	startActivity(intent);
			}
		});
	    llLoading = (LinearLayout)findViewById(R.id.ll_loading);
	    
	    WindowManager manager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		Display display = manager.getDefaultDisplay();
		imageSize = display.getWidth() / 3;
	    // Must come after llLoading is assigned, because runFlickr shows it first; a null query
	    // fetches page 1 for the base term alone.
	    runFlickr(null);
	    
	    // The lang string resource picks the ad setup: "KO" uses settingAd, any other value uses
	    // settingAdmob.
	    if("KO".equals(getString(R.string.lang))) {
	    	ADHelper.settingAd(this);
		} else {
			ADHelper.settingAdmob(this);
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.main_menu, menu);
	    MenuItem menuItem = menu.findItem(R.id.menu_search);
	    svSearch = (SearchView)menuItem.getActionView();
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
			// page 0 makes runFlickr ask for page 1. searchCount is raised before the fetch
			// starts, so the new fetch carries the new count and results still in flight for the
			// old search are dropped. The grid is not notified of the clear until the first result
			// arrives.
			page = 0;
			searchWord = query;
			searchCount++;
			list.clear();
			
			runFlickr(query);
			
			InputMethodManager manager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			manager.hideSoftInputFromWindow(svSearch.getWindowToken(), 0);
			
			return false;
		}
	};

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// The scroll listener is registered before llLoading is assigned in onCreate, so the null
		// check covers scroll calls made in between.
		if(llLoading != null && llLoading.getVisibility() != View.VISIBLE) {
			// Fires when the last cell is on screen: for example first 6 plus visible 9 equals
			// total 15. An empty grid (total 0) and page -1 never fetch.
			if(page >= 0 && totalItemCount != 0 && (firstVisibleItem + visibleItemCount == totalItemCount)) {
				runFlickr(searchWord);
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {}
	
	public void runFlickr(final String query) {
		llLoading.setVisibility(View.VISIBLE);
		page++;
		// page and searchCount are copied on the UI thread, so the thread uses the values from
		// when it started even if a new search changes them.
		final int currentPage = page;
		final int count = searchCount;
		Thread t = new Thread() {
			public void run() {
				String queryStr = "GUNPLA";
				// "foo" becomes "GUNPLA foo"; null, or the empty searchWord used before any
				// search, leaves the base term alone.
				if(query != null && !"".equals(query)) {
					queryStr = queryStr + " " + query;
				}
				ArrayList<FlickrVo> _list = FlickrOpenApi.getImageList(currentPage, queryStr);
				Message msg = searchHandler.obtainMessage();
				msg.arg1 = count;
				if(_list != null) {
					msg.obj = _list;
					msg.what = 1;
				} else {
					msg.what = 0;
				}
				searchHandler.sendMessage(msg);
			}
		};
		t.start();
	}
	
	/**
	 * The adapter is created once in onCreate, so its bitmap cache, keyed by image URL, lasts
	 * across searches.
	 */
	private class FlickrAdapter extends ArrayAdapter<FlickrVo> {

		private ArrayList<FlickrVo> items;
		
		final Map<String, Bitmap> bitmapMap = Collections.synchronizedMap(new HashMap<String, Bitmap>());
		Handler bitmapHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				FlickrAdapter adapter = (FlickrAdapter)gvFlickr.getAdapter();
				adapter.notifyDataSetChanged();
			}
		};
		
		public FlickrAdapter(Context context, int textViewResourceId, ArrayList<FlickrVo> objects) {
			super(context, textViewResourceId, objects);
			this.items = objects;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			// Reuses a recycled cell when the grid passes one and inflates a new one only
			// otherwise.
			if (v == null) {
				LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.grid_item_flickr, null);
			}
			
			final FlickrVo vo = items.get(position);
			
			Bitmap image = bitmapMap.get(vo.imageUrl);
			ImageView ivImage = (ImageView)v.findViewById(R.id.iv_image);
			ivImage.setLayoutParams(new RelativeLayout.LayoutParams(imageSize, imageSize));
			if(image != null) {
				ivImage.setImageBitmap(image);
			} else {
				ivImage.setImageResource(R.drawable.image_temp);
				
				Thread t = new Thread() {
					public void run() {
						try {
							// Skips the download when a bitmap for this URL is already stored.
							if(!bitmapMap.containsKey(vo.imageUrl)) {
								Bitmap _image = ImageHelper.getImage(vo.imageUrl);
								bitmapMap.put(vo.imageUrl, _image);
								// The empty message only makes bitmapHandler call
								// notifyDataSetChanged, so getView runs again and finds the cached
								// bitmap.
								Message msg = bitmapHandler.obtainMessage();
								bitmapHandler.sendMessage(msg);
							}							
						} catch(Exception e) {
							
						}
					}
				};
				t.start();
			}		
			return v;
		}
		
	}
	
}
