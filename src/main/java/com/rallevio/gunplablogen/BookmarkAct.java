/*
 * Shows the user's saved blog, YouTube and Flickr bookmarks, read through DatabaseHelper, in two
 * lists and a grid, and the radio group shows one of the three at a time. Tapping an entry opens a
 * detail screen, passing its fields as intent extras. A long press asks for confirmation, deletes
 * the entry and rebuilds that view's adapter from the database. The YouTube and Flickr adapters
 * fetch images on background threads into a per-adapter cache, and a Handler then refreshes
 * whichever adapter the view holds at that moment.
 */
package com.rallevio.gunplablogen;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallevio.gunplablogen.bean.BlogVo;
import com.rallevio.gunplablogen.bean.FlickrVo;
import com.rallevio.gunplablogen.bean.YouTubeVo;
import com.rallevio.gunplablogen.helper.ADHelper;
import com.rallevio.gunplablogen.helper.DatabaseHelper;
import com.rallevio.gunplablogen.helper.ImageHelper;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class BookmarkAct extends Activity implements RadioGroup.OnCheckedChangeListener{
	
	RadioGroup rgType;
	LinearLayout llLoading;
	ListView lvBlog;
	ListView lvYouTube;
	GridView gvFlickr;
	/**
	 * Square cell size for the Flickr grid. The value 75 is replaced in onCreate by a third of the
	 * display width, so a 720 px wide screen gives 240 px cells.
	 */
	int imageSize = 75;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bookmark);
        
        rgType = (RadioGroup)findViewById(R.id.rg_type);
        rgType.setOnCheckedChangeListener(this);
        
        llLoading = (LinearLayout)findViewById(R.id.ll_loading);
        
        lvBlog = (ListView)findViewById(R.id.lv_blog);
    	lvBlog.setOnItemClickListener(new AdapterView.OnItemClickListener(){
    		@Override
    		public void onItemClick(AdapterView parent, View v, int position, long id) {
    			// The adapter is read from the list at click time because each reload installs a
    			// new one, so a captured adapter could be stale.
    			BlogAdapter adapter = (BlogAdapter)lvBlog.getAdapter();
    			BlogVo vo = adapter.getItem(position);
    			
    			Intent i = new Intent(BookmarkAct.this, BlogWebAct.class);
    			// Each extra arrives only under this exact key string, so the receiving screen
    			// must read the same spelling.
    			i.putExtra("TITEL", vo.title);
    			i.putExtra("DESRIPTION", vo.description);
    			i.putExtra("LINK", vo.link);
    			i.putExtra("COMMENT", vo.comment);
    			i.putExtra("AUTHOR", vo.author);
    			i.putExtra("PUBDATE", vo.pubDate);
    			startActivity(i);
    		}
    	});
    	lvBlog.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
    		@Override
    		public boolean onItemLongClick(AdapterView parent, View view,
    				int position, long id) {
    			
    			BlogAdapter adapter = (BlogAdapter)lvBlog.getAdapter();
    			// Final so the dialog's button listener can still use this entry after the
    			// long-press handler has returned.
    			final BlogVo vo = adapter.getItem(position);
    			
    			AlertDialog.Builder alt_bld = new AlertDialog.Builder(BookmarkAct.this);
    			alt_bld.setMessage(getString(R.string.msg_delete_bookmark));
    			alt_bld.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
    				public void onClick(DialogInterface dialog, int id) {
    					// Blog bookmarks are deleted by link, not by an id. The reload below then
    					// reads the table again, so the deleted row disappears from the list.
    					DatabaseHelper.deleteBlog(vo.link);
    					runSearchBlog();
    				}
    			});
    			alt_bld.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
    				public void onClick(DialogInterface dialog, int id) {
    					// Only closes the dialog, and the bookmark is kept.
    					dialog.cancel();
    				}
    			});

    			AlertDialog alert = alt_bld.create();
    			alert.show();
    			
    			// Returning true consumes the long press, so no item click follows it.
    			return true;
    		}
    	});
    	
		lvYouTube = (ListView)findViewById(R.id.lv_youtube);
    	lvYouTube.setOnItemClickListener(new AdapterView.OnItemClickListener(){
    		@Override
    		public void onItemClick(AdapterView parent, View v, int position, long id) {
    			YouTubeAdapter adapter = (YouTubeAdapter)lvYouTube.getAdapter();
    			YouTubeVo vo = adapter.getItem(position);
    			
    			Intent i = new Intent(BookmarkAct.this, YouTubeWebAct.class);
    			i.putExtra("ID", vo.id);
    			i.putExtra("TITLE", vo.title);
    			i.putExtra("CONTENT", vo.content);
    			i.putExtra("LINK", vo.link);
    			i.putExtra("NAME", vo.name);
    			i.putExtra("THUMBNAIL", vo.thumbnailUrl);
    			i.putExtra("DURATION", vo.duration);
    			startActivity(i);
    		}
    	});
    	lvYouTube.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
    		@Override
    		public boolean onItemLongClick(AdapterView parent, View view,
    				int position, long id) {
    			
    			YouTubeAdapter adapter = (YouTubeAdapter)lvYouTube.getAdapter();
    			final YouTubeVo vo = adapter.getItem(position);
    			
    			AlertDialog.Builder alt_bld = new AlertDialog.Builder(BookmarkAct.this);
    			alt_bld.setMessage(getString(R.string.msg_delete_bookmark));
    			alt_bld.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
    				public void onClick(DialogInterface dialog, int id) {
    					// YouTube bookmarks are deleted by video id, and the list is then rebuilt
    					// from the database.
    					DatabaseHelper.deleteYouTube(vo.id);
    					runSearchYouTube();
    				}
    			});
    			alt_bld.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
    				public void onClick(DialogInterface dialog, int id) {
    					dialog.cancel();
    				}
    			});

    			AlertDialog alert = alt_bld.create();
    			alert.show();
    			
    			return true;
    		}
    	});
    	
    	WindowManager manager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
    	Display display = manager.getDefaultDisplay();
    	// Integer division, so any remainder pixels are dropped. This must run before
    	// runSearchFlickr, because FlickrAdapter reads imageSize when it sizes each cell.
    	imageSize = display.getWidth() / 3;
    	
    	gvFlickr = (GridView)findViewById(R.id.gv_flickr);
    	gvFlickr.setOnItemClickListener(new AdapterView.OnItemClickListener(){
    		@Override
    		public void onItemClick(AdapterView<?> parent,
    				View v, int position, long id) {
    			FlickrAdapter adapter = (FlickrAdapter)parent.getAdapter();
    			// Reads the adapter's items list directly. The enclosing class can reach this
    			// private field because FlickrAdapter is nested in it.
    			FlickrVo vo = adapter.items.get(position);
    			
    			Intent i = new Intent(BookmarkAct.this, FlickrAct.class);
    			i.putExtra("FARM", vo.farm);
    			i.putExtra("SERVER", vo.server);
    			i.putExtra("ID", vo.id);
    			i.putExtra("SECRET", vo.secret);
    			i.putExtra("IMAGEURL", vo.imageUrl);
    			startActivity(i);
    		}
    	});
    	gvFlickr.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
    		@Override
    		public boolean onItemLongClick(AdapterView parent, View view,
    				int position, long id) {
    			
    			FlickrAdapter adapter = (FlickrAdapter)gvFlickr.getAdapter();
    			final FlickrVo vo = adapter.getItem(position);
    			
    			AlertDialog.Builder alt_bld = new AlertDialog.Builder(BookmarkAct.this);
    			alt_bld.setMessage(getString(R.string.msg_delete_bookmark));
    			alt_bld.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
    				public void onClick(DialogInterface dialog, int id) {
    					// Flickr bookmarks are deleted by photo id, and the grid is then reloaded.
    					DatabaseHelper.deleteFlickr(vo.id);
    					runSearchFlickr();
    				}
    			});
    			alt_bld.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
    				public void onClick(DialogInterface dialog, int id) {
    					dialog.cancel();
    				}
    			});

    			AlertDialog alert = alt_bld.create();
    			alert.show();
    			
    			return true;
    		}
    	});
    	
    	// All three views are filled at start, whatever the radio group shows, so switching tabs
    	// needs no database read.
    	runSearchBlog();
    	runSearchYouTube();
    	runSearchFlickr();
    	
    	// The localized lang string decides which of the two ADHelper setups runs for this screen.
    	if("KO".equals(getString(R.string.lang)))
    		ADHelper.settingAd(this);
    	else
    		ADHelper.settingAdmob(this);
    }

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		
		// Exactly one of the three views is left visible. A checked id matching none of the three
		// leaves the visibility as it was.
		if(R.id.rb_blog == checkedId){
			lvBlog.setVisibility(View.VISIBLE);
			lvYouTube.setVisibility(View.GONE);
			gvFlickr.setVisibility(View.GONE);
		}else if(R.id.rb_youtube == checkedId){
			lvBlog.setVisibility(View.GONE);
			lvYouTube.setVisibility(View.VISIBLE);
			gvFlickr.setVisibility(View.GONE);
		}else if(R.id.rb_flickr == checkedId){
			lvBlog.setVisibility(View.GONE);
			lvYouTube.setVisibility(View.GONE);
			gvFlickr.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Each call builds a new adapter from a fresh database read, and it is both the first load and
	 * the refresh after a delete.
	 */
	private void runSearchBlog(){
		
		ArrayList<BlogVo> list = DatabaseHelper.selectBlog();
		
		BlogAdapter adapter = new BlogAdapter(BookmarkAct.this, R.id.tv_title, list);
		lvBlog.setAdapter(adapter);
	}
	
	private void runSearchYouTube(){
		
		ArrayList<YouTubeVo> list = DatabaseHelper.selectYouTube();
		
		YouTubeAdapter adapter = new YouTubeAdapter(BookmarkAct.this, R.id.tv_title, list);
		lvYouTube.setAdapter(adapter);
	}
	
	private void runSearchFlickr(){
		
		ArrayList<FlickrVo> list = DatabaseHelper.selectFlickr();
		
		FlickrAdapter adapter = new FlickrAdapter(BookmarkAct.this, R.id.tv_title, list);
		gvFlickr.setAdapter(adapter);
	}
	
	private class BlogAdapter extends ArrayAdapter<BlogVo>{

        private ArrayList<BlogVo> items;

        public BlogAdapter(Context context, int textViewResourceId, ArrayList<BlogVo> objects) {
            super(context, textViewResourceId, objects);
            // A second reference to the same list that ArrayAdapter holds, so getView reads
            // entries by position.
            this.items = objects;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
                View v = convertView;
                // A recycled row already has the layout, so inflation happens only when the list
                // supplies none.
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
	
	private class YouTubeAdapter extends ArrayAdapter<YouTubeVo>{
		
		/**
		 * Shared with the superclass, so getItem and items.get return the same entry for a
		 * position.
		 */
		public ArrayList<YouTubeVo> items;
		/**
		 * Thumbnail cache keyed by URL. It is synchronized because download threads write to it
		 * while the UI thread reads it.
		 */
		final Map<String, Bitmap> bitmapMap = Collections.synchronizedMap(new HashMap<String, Bitmap>());
		
		/**
		 * Created with the adapter on the UI thread, so handleMessage runs there and can touch
		 * views. A fresh adapter installed by a reload gets its own cache and handler.
		 */
		Handler bitmapHandler = new Handler(){
        	@Override
			public void handleMessage(Message msg) {
				ListAdapter adapter = lvYouTube.getAdapter();
				// The list may hold a newer adapter than the one whose thread finished, and the
				// check makes sure only a YouTubeAdapter is refreshed.
				if(adapter instanceof YouTubeAdapter){
					((YouTubeAdapter)adapter).notifyDataSetChanged();
				}
			}
        };
        
		public YouTubeAdapter(Context context, int textViewResourceId, ArrayList<YouTubeVo> objects) {
			super(context, textViewResourceId, objects);
			items = objects;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // convertView is ignored, so every row is inflated anew and the size changes below
            // always start from the layout's own parameters.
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
            // Thumbnail is half the display width with a 4:3 aspect. A 720 px screen gives 360 ×
            // 270.
            imageParam.width = (int)(display.getWidth() / 2.0);
            imageParam.height = (int)(imageParam.width * 3.0 / 4.0);
            
            tvTitle.setText(vo.title);
            tvContent.setText(vo.content);
            tvName.setText(vo.name);
            
            // Duration in seconds becomes mm:ss, so 125 gives 2 and 5, shown as "02:05". The "00"
            // pattern only pads, so 6000 s shows as "100:00".
            int min = vo.duration / 60;
            int sec = vo.duration % 60;
            DecimalFormat df = new DecimalFormat("00");
            String duration = df.format(min)+":"+df.format(sec);
            tvDuration.setText(duration);
            
            // On a cache miss the row is returned with the layout's default image and a download
            // starts. The refresh that follows calls getView again, which then finds the bitmap.
            final Bitmap image = bitmapMap.get(vo.thumbnailUrl);
            if (image != null) {
            	ivImage.setImageBitmap(image);
            } else {
            	new Thread(){
            		public void run(){
            			try {
        					// Skips the download once any thread has stored a result for this URL.
        					if (!bitmapMap.containsKey(vo.thumbnailUrl)) {
        						
        						Bitmap _image = ImageHelper.getImage(vo.thumbnailUrl);
        						
        						bitmapMap.put(vo.thumbnailUrl, _image);
        						// The message carries nothing. Its arrival alone makes the handler
        						// redraw the list.
        						Message msg = bitmapHandler.obtainMessage();
        						bitmapHandler.sendMessage(msg);
        					}
        				} catch (Exception e) {}
            		}
            	}.start();
            }
            
			return v;
		}
	}
	
	private class FlickrAdapter extends ArrayAdapter<FlickrVo>{
		
		private ArrayList<FlickrVo> items;
		/**
		 * Per-adapter image cache keyed by image URL, written by download threads and read on the
		 * UI thread.
		 */
		final Map<String, Bitmap> bitmapMap = Collections.synchronizedMap(new HashMap<String, Bitmap>());
		Handler bitmapHandler = new Handler(){
        	@Override
			public void handleMessage(Message msg) {
        		// Refreshes whatever adapter the grid holds now, which after a delete is the newly
        		// built one.
        		FlickrAdapter adapter = (FlickrAdapter)gvFlickr.getAdapter();
				adapter.notifyDataSetChanged();
			}
        };
        
		public FlickrAdapter(Context context, int textViewResourceId, ArrayList<FlickrVo> objects) {
			super(context, textViewResourceId, objects);
			items = objects;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			View v = convertView;
			// Grid cells are recycled, so inflation happens only without a reusable view.
			if (v == null) {
				LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.grid_item_flickr, null);
			}
			
			final FlickrVo vo = items.get(position);
			
			Bitmap image = bitmapMap.get(vo.imageUrl);
			ImageView ivImage = (ImageView)v.findViewById(R.id.iv_image);
			// Set on every call, since a recycled cell must still get the square imageSize ×
			// imageSize parameters computed in onCreate.
			ivImage.setLayoutParams(new RelativeLayout.LayoutParams(imageSize, imageSize));
			if (image != null) {
				ivImage.setImageBitmap(image);
			} else {
				// Shows a placeholder while the picture loads, so a recycled cell does not keep
				// showing another photo.
				ivImage.setImageResource(R.drawable.image_temp);
				
				new Thread() {
					public void run() {
						try {
							// Once a result has been stored for this URL, no further download
							// runs.
							if (!bitmapMap.containsKey(vo.imageUrl)) {
								Bitmap _image = ImageHelper.getImage(vo.imageUrl);
								bitmapMap.put(vo.imageUrl, _image);
								
								Message msg = bitmapHandler.obtainMessage();
								bitmapHandler.sendMessage(msg);
							}
						} catch (Exception e) {}
					}
				}.start();
			}
			
			return v;
		}
	}
}
