/*
 * Shows one photo full size. It rebuilds the photo's record from the intent extras, and a
 * background thread fetches a larger image and hands it to a handler that displays it and hides
 * the progress bar. The bookmark icon saves the record through DatabaseHelper unless one with the
 * same id is already stored, and shows a toast for each outcome. The bitmap is freed in onDestroy
 * or, if it arrives after the screen has closed, in the handler.
 */
package com.rallevio.gunplablogen;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.rallevio.gunplablogen.bean.FlickrVo;
import com.rallevio.gunplablogen.helper.ADHelper;
import com.rallevio.gunplablogen.helper.DatabaseHelper;
import com.rallevio.gunplablogen.helper.ImageHelper;

public class FlickrAct extends Activity implements View.OnClickListener{
	
	Bitmap image;
	FlickrVo vo;
	ImageView ivAddBookmark;
	ImageView ivFlickr;
	ProgressBar pbLoading;
	
	/**
	 * Created on the UI thread when the activity is built, so handleMessage runs there and may
	 * touch views.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// The screen closed before the photo came: it is freed here, as onDestroy may find none.
			if(isFinishing()) {
				if(image != null) image.recycle();
				return;
			}
			ivFlickr.setImageBitmap(image);
			pbLoading.setVisibility(View.GONE);
		}
	};
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.flickr);
        
        Intent intent = getIntent();
        String farm = intent.getStringExtra("FARM");
        String server = intent.getStringExtra("SERVER");
        String id = intent.getStringExtra("ID");
        String secret = intent.getStringExtra("SECRET");
        String imageUrl = intent.getStringExtra("IMAGEURL");
        vo = new FlickrVo(farm, server, id, secret, imageUrl);
        
        ivAddBookmark = (ImageView)findViewById(R.id.iv_add_bookmark);
        ivAddBookmark.setOnClickListener(this);
        
        ivFlickr = (ImageView)findViewById(R.id.iv_flickr);
        pbLoading = (ProgressBar)findViewById(R.id.pb_loading);
        
        runGetImage();
        
        if("KO".equals(getString(R.string.lang)))
    		ADHelper.settingAd(this);
    	else
    		ADHelper.settingAdmob(this);
    }

	@Override
	protected void onDestroy() {
		
		// The image may still be null if loading never finished, or it may already be recycled.
		// Both cases are skipped; a photo that comes later is freed by the handler.
		if(image != null && !image.isRecycled())
			image.recycle();
		
		super.onDestroy();
	}

	private void runGetImage(){
		// Swaps the "_s.jpg" suffix for "_z.jpg", so "abc_s.jpg" becomes "abc_z.jpg". A URL
		// without that suffix is fetched unchanged.
		final String imgUrl = vo.imageUrl.replace("_s.jpg", "_z.jpg");
		
		new Thread(){
			public void run(){
				// Written on the worker thread before the message is sent, so the handler reads
				// the finished value.
				image = ImageHelper.getImage(imgUrl);

				Message msg = handler.obtainMessage();
				handler.sendMessage(msg);
			}
		}.start();
	}

	@Override
	public void onClick(View v) {
		// Only the bookmark icon is handled, and clicks from any other view do nothing.
		if(v.equals(ivAddBookmark)){
			
			// The lookup by photo id comes first, so a second tap shows the already-saved message
			// and adds no duplicate row.
			if(DatabaseHelper.existFlickr(vo.id))
	    		Toast.makeText(getApplicationContext(), getString(R.string.msg_exist_bookmark), Toast.LENGTH_SHORT).show();
			else{
				
				FlickrVo inVo = DatabaseHelper.insertFlickr(vo.farm, vo.server, vo.id, vo.secret, vo.imageUrl);

				// A null result from the insert is treated as a failed save.
				if(inVo != null)
					Toast.makeText(getApplicationContext(), getString(R.string.msg_saved_bookmark), Toast.LENGTH_SHORT).show();
				else
					Toast.makeText(getApplicationContext(), getString(R.string.msg_cant_save_bookmark), Toast.LENGTH_SHORT).show();
			}
		}
	}
}
