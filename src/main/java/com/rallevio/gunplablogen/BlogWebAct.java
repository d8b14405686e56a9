package com.rallevio.gunplablogen;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebBackForwardList;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.rallevio.gunplablogen.bean.BlogVo;
import com.rallevio.gunplablogen.helper.ADHelper;
import com.rallevio.gunplablogen.helper.DatabaseHelper;

@SuppressLint("SetJavaScriptEnabled") public class BlogWebAct extends Activity implements View.OnClickListener {

	WebView wvBlog;
	ProgressBar pbLoading;
	ImageView ivAddBookmark;
	private String title;
	private String description;
	private String link;
	private String comment;
	private String author;
	private String pubDate;
	// Set by back once it heads for the opened post: that page's end clears the history.
	boolean backToPost = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.blog_web);
		
		Intent intent = getIntent();
		// Keys match the extras BlogAct puts, spelling included.
		title = intent.getStringExtra("TITEL");
		description = intent.getStringExtra("DESRIPTION");
		link = intent.getStringExtra("LINK");
		comment = intent.getStringExtra("COMMENT");
		author = intent.getStringExtra("AUTHOR");
		pubDate = intent.getStringExtra("PUBDATE");
		
		if("KO".equals(getString(R.string.lang))) {
        	ADHelper.settingAd(this);
        } else {
        	ADHelper.settingAdmob(this);
        }
		
		pbLoading = (ProgressBar)findViewById(R.id.pb_loading);
		ivAddBookmark = (ImageView)findViewById(R.id.iv_add_bookmark);
		ivAddBookmark.setOnClickListener(this);
		
		wvBlog = (WebView)findViewById(R.id.wv_blog);
		wvBlog.getSettings().setJavaScriptEnabled(true);
		wvBlog.getSettings().setBuiltInZoomControls(true);
		wvBlog.getSettings().setSupportZoom(true);
		wvBlog.getSettings().setLoadWithOverviewMode(true);
		wvBlog.getSettings().setUseWideViewPort(true);
		// A transparent background lets the layout background show through.
		wvBlog.setBackgroundColor(Color.TRANSPARENT);
		wvBlog.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				// The bar is hidden on the first finished page and never shown again.
				pbLoading.setVisibility(View.GONE);
				if(backToPost) {
					backToPost = false;
					view.clearHistory();
				}
			}
		});
		wvBlog.loadUrl(link);
	}
	
	@Override
	public void onBackPressed() {
		WebBackForwardList webHistory = wvBlog.copyBackForwardList();
		// Back jumps straight to the first history entry, the opened post. For example, with
		// current index 3 it moves back 3 steps. The history is cleared once the post has loaded,
		// as the move is not done before then, and the next back press leaves the activity.
		if(webHistory.getCurrentIndex() > 0 || wvBlog.canGoBack()) {
			wvBlog.goBackOrForward(-webHistory.getCurrentIndex());
			backToPost = true;
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View v) {
		if(v.equals(ivAddBookmark)) {
			// The link is the duplicate key, so the same post is never bookmarked twice.
			if(DatabaseHelper.existBlog(link)) {
				Toast.makeText(getApplicationContext(), getString(R.string.msg_exist_bookmark), Toast.LENGTH_SHORT).show();
			} else {
				BlogVo vo = DatabaseHelper.insertBlog(title, description, link, comment, author, pubDate);
				// A null result from insertBlog is treated as a failed save.
				if(vo != null) {
					Toast.makeText(getApplicationContext(), getString(R.string.msg_saved_bookmark), Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getApplicationContext(), getString(R.string.msg_cant_save_bookmark), Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
}
