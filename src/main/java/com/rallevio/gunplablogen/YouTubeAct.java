/*
 * Lists videos from YouTubeApiHelper and opens one in YouTubeWebAct when tapped. runSearch fetches
 * on a background thread and posts to searchHandler, which runs on the UI thread. what 1 replaces
 * youTubeList and sets a fresh adapter, -1 reports a network failure, and 0 means an empty result.
 * There is no paging and no search counter, so results are applied in the order the fetches
 * finish. Each row loads its thumbnail on a thread into the adapter's bitmap cache and then
 * refreshes the list.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.rallevio.gunplablogen.bean.YouTubeVo;
import com.rallevio.gunplablogen.helper.ADHelper;
import com.rallevio.gunplablogen.helper.ImageHelper;
import com.rallevio.gunplablogen.helper.YouTubeApiHelper;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class YouTubeAct extends Activity {

	SearchView svSearch;
	LinearLayout llLoading;
	ListView lvYouTube;
	ArrayList<YouTubeVo> youTubeList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.youtube);
		
		if("KO".equals(getString(R.string.lang))) {
	    	ADHelper.settingAd(this);
		} else {
			ADHelper.settingAdmob(this);
		}
		
		youTubeList = new ArrayList<YouTubeVo>();
		lvYouTube = (ListView)findViewById(R.id.lv_youtube);
		lvYouTube.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView parent, View view, int position, long id) {
				YouTubeAdapter adapter = (YouTubeAdapter)lvYouTube.getAdapter();
				YouTubeVo vo = adapter.getItem(position);
				Intent intent = new Intent(YouTubeAct.this, YouTubeWebAct.class);
				
				// YouTubeWebAct reads these same keys back to rebuild the YouTubeVo, so a key
				// renamed here must also change there.
				intent.putExtra("ID", vo.id);
				intent.putExtra("TITLE", vo.title);
				intent.putExtra("CONTENT", vo.content);
				intent.putExtra("LINK", vo.link);
				intent.putExtra("NAME", vo.name);
				intent.putExtra("THUMBNAIL", vo.thumbnailUrl);
				intent.putExtra("DURATION", vo.duration);
				
				startActivity(intent);
			}
		});

		llLoading = (LinearLayout)findViewById(R.id.ll_loading);
		// Called after llLoading is assigned, since runSearch shows it first; null asks the helper
		// for its default list.
		runSearch(null);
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
			// Each submit replaces the whole list; there is no page state to reset.
			runSearch(query);
			
			InputMethodManager manager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			manager.hideSoftInputFromWindow(svSearch.getWindowToken(), 0);
			
			return false;
		}
	};
	
	/**
	 * what 1 puts its result in youTubeList, builds a new adapter over it and collapses the search
	 * view; what -1 shows a network toast. Both then hide the loading view.
	 */
	@SuppressWarnings("unchecked")
	Handler searchHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == 1) {
				youTubeList.clear();
				youTubeList.addAll((ArrayList<YouTubeVo>)msg.obj);
				// A new adapter per result means a new, empty bitmap cache, so thumbnails load
				// again after every search.
				lvYouTube.setAdapter(new YouTubeAdapter(YouTubeAct.this, R.id.tv_title, youTubeList));
				// Clears the query text, and setIconified(true) collapses the field back to its
				// icon once results are shown.
				svSearch.setQuery("", true);
    			svSearch.setIconified(true);		
			} else if(msg.what == -1) {
				Toast.makeText(getApplicationContext(), getString(R.string.msg_cannot_internet), Toast.LENGTH_SHORT).show();
			} 
			llLoading.setVisibility(View.GONE);
		}
	};

	private void runSearch(final String searchStr) {
		llLoading.setVisibility(View.VISIBLE);
		Thread t = new Thread() {
			public void run() {
				ArrayList<YouTubeVo> list = YouTubeApiHelper.getYouTubeListEx(searchStr);
				if(list == null) {
					Message msg = searchHandler.obtainMessage();
					msg.what = -1;
					searchHandler.sendMessage(msg);
				} else if(list.size() > 0) {
					Message msg = searchHandler.obtainMessage();
					msg.what = 1;
					msg.obj = list;
					searchHandler.sendMessage(msg);
				} else {
					// what stays 0 for an empty result: it only hides the loading view.
					Message msg = searchHandler.obtainMessage();
					searchHandler.sendMessage(msg);
				}
			}
		};
		t.start();
	}
	
	private class YouTubeAdapter extends ArrayAdapter<YouTubeVo> {

		public ArrayList<YouTubeVo> items;
		
		final Map<String, Bitmap> bitmapMap = Collections.synchronizedMap(new HashMap<String, Bitmap>());
		Handler bitmapHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				YouTubeAdapter adapter = (YouTubeAdapter)lvYouTube.getAdapter();
				adapter.notifyDataSetChanged();
			}
		};
		
		public YouTubeAdapter(Context context, int textViewResourceId, ArrayList<YouTubeVo> objects) {
			super(context, textViewResourceId, objects);
			this.items = objects;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Every call inflates a fresh row; convertView is not reused.
			LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = vi.inflate(R.layout.list_item_youtube, null);
			
			final YouTubeVo vo = items.get(position);
			
			LinearLayout layout = (LinearLayout)v.findViewById(R.id.ll_item);
			ImageView ivImage = (ImageView)v.findViewById(R.id.iv_youtube);
			TextView tvTitle = (TextView)v.findViewById(R.id.tv_title);
			TextView tvContent = (TextView)v.findViewById(R.id.tv_content);
			TextView tvName = (TextView)v.findViewById(R.id.tv_name);
			TextView tvDuration = (TextView)v.findViewById(R.id.tv_duration);
			
			WindowManager manager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
			Display display = manager.getDefaultDisplay();
			
			LinearLayout.LayoutParams imageParam = (LinearLayout.LayoutParams)ivImage.getLayoutParams();
			// Changes the inflated row's own layout params: half the display width and a 4:3
			// height, so a 1080 px wide display gives 540 by 405.
			imageParam.width = (int)(display.getWidth() / 2.0);
			imageParam.height = (int)(imageParam.width * 3.0 / 4.0);
			
			tvTitle.setText(vo.title);
			tvContent.setText(vo.content);
			tvName.setText(vo.name);
			
			// duration is in seconds. 125 gives "02:05", and 3725 gives "62:05" because minutes
			// are not split into hours. The "00" pattern pads each part to at least two digits.
			int min = vo.duration / 60;
			int sec = vo.duration % 60;
			DecimalFormat df = new DecimalFormat("00");
			String duration = df.format(min) + ":" + df.format(sec);
			tvDuration.setText(duration);
			
			// The cache is keyed by thumbnail URL, so rows with the same thumbnail share one
			// bitmap.
			Bitmap image = bitmapMap.get(vo.thumbnailUrl);
			if(image != null) {
				ivImage.setImageBitmap(image);
			} else {
				Thread t = new Thread() {
					public void run() {
						try {
							if(!bitmapMap.containsKey(vo.thumbnailUrl)) {
								Bitmap _image = ImageHelper.getImage(vo.thumbnailUrl);
								bitmapMap.put(vo.thumbnailUrl, _image);
								Message msg = bitmapHandler.obtainMessage();
								// The message only triggers notifyDataSetChanged, so getView runs
								// again and finds the stored bitmap.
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
