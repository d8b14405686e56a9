/*
 * Shows one video's page in a WebView and lets the user bookmark it. The video fields come in as
 * intent extras from the list screen and are rebuilt into a YouTubeVo, which the bookmark click
 * saves through DatabaseHelper. While the chrome client reports a custom view, back closes that
 * view instead of leaving the screen.
 */
package com.rallevio.gunplablogen;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.rallevio.gunplablogen.bean.YouTubeVo;
import com.rallevio.gunplablogen.helper.ADHelper;
import com.rallevio.gunplablogen.helper.DatabaseHelper;

public class YouTubeWebAct extends Activity implements View.OnClickListener {

	ProgressBar pbLoading;
	WebView wvYouTube;
	ChromeClient chromeClient;
	
	ImageView ivAddBookmark;
	
	YouTubeVo vo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.youtube_web);
		
		Intent intent = getIntent();
		String id = intent.getStringExtra("ID");
		String title = intent.getStringExtra("TITLE");
		String content = intent.getStringExtra("CONTENT");
		String link = intent.getStringExtra("LINK");
		String name = intent.getStringExtra("NAME");
		String thumbnailUrl = intent.getStringExtra("THUMBNAIL");
		// A missing DURATION extra gives 0.
		int duration = intent.getIntExtra("DURATION", 0);
		
		this.vo = new YouTubeVo(id, title, content, link, name, thumbnailUrl, duration);
		
		pbLoading = (ProgressBar)findViewById(R.id.pb_loading);
		
		ivAddBookmark = (ImageView)findViewById(R.id.iv_add_bookmark);
		ivAddBookmark.setOnClickListener(this);
		
		wvYouTube = (WebView)findViewById(R.id.wv_youtube);
		wvYouTube.getSettings().setJavaScriptEnabled(true);
		wvYouTube.getSettings().setBuiltInZoomControls(true);
		wvYouTube.getSettings().setSupportZoom(true);
		wvYouTube.getSettings().setLoadWithOverviewMode(true);
		wvYouTube.getSettings().setUseWideViewPort(true);
		// The JavaScript, zoom, wide viewport and plugin settings are set before loadUrl, so they
		// apply to the first page load.
		wvYouTube.getSettings().setPluginState(WebSettings.PluginState.ON);
		wvYouTube.setBackgroundColor(Color.TRANSPARENT);
		
		chromeClient = new ChromeClient(this);
		
		wvYouTube.setWebChromeClient(chromeClient);
		wvYouTube.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				// The progress bar is hidden only when the WebView reports the page finished.
				pbLoading.setVisibility(View.GONE);
			}
		});
		
		// Loads the LINK extra, the same link the list screen passed in.
		wvYouTube.loadUrl(link);
		
		if("KO".equals(getString(R.string.lang))) {
	    	ADHelper.settingAd(this);
		} else {
			ADHelper.settingAdmob(this);
		}
	}

	@Override
	public void onBackPressed() {
		// A custom view is showing, so back only hides it and the screen stays open.
		if(this.chromeClient.isShowCustomView) {
			this.chromeClient.onHideCustomView();
		} else {
			// Exceptions from destroy are ignored, so leaving the screen still goes ahead.
			try {
				this.wvYouTube.destroy();
			} catch(Exception e) {
				
			}
			
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		wvYouTube.destroy();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		if(v.equals(ivAddBookmark)) {
			// Bookmarks are checked by video id, so pressing again for the same video only shows
			// the "exists" message.
			if(DatabaseHelper.existYouTube(vo.id)) {
				Toast.makeText(getApplicationContext(), getString(R.string.msg_exist_bookmark), Toast.LENGTH_SHORT).show();
			} else {
				YouTubeVo inVo = DatabaseHelper.insertYouTube(vo.id, vo.title, vo.content, vo.link, vo.name, vo.thumbnailUrl, vo.duration);
				// insertYouTube returns null when the save fails, and that picks the failure
				// message.
				if(inVo != null) {
					Toast.makeText(getApplicationContext(), getString(R.string.msg_saved_bookmark), Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getApplicationContext(), getString(R.string.msg_cant_save_bookmark), Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
	

}
