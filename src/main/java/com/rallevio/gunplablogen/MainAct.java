/*
 * Home screen that creates the database tables and stores the localized search term on two API
 * helpers. It wires ten text views to one click handler that opens the matching screen. The six
 * category items all open BlogAct and differ only in the TYPE extra.
 */
package com.rallevio.gunplablogen;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.rallevio.gunplablogen.helper.ADHelper;
import com.rallevio.gunplablogen.helper.DatabaseHelper;
import com.rallevio.gunplablogen.helper.GoogleOpenApiHelper;
import com.rallevio.gunplablogen.helper.YouTubeApiHelper;

public class MainAct extends Activity implements View.OnClickListener {
	
	TextView tvYouTube, tvImage, tvPg, tvMg, tvHguc, tvHg, tvRg, tvSd, tvBookmark, tvMoreApps;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        
        // createDatabase is the only one of these calls given the context; the two table calls
        // take none and run after it.
        DatabaseHelper.createDatabase(this);
        DatabaseHelper.createYouTubeTable();
        DatabaseHelper.createFlickrTable();
        
        tvYouTube = (TextView)findViewById(R.id.tv_youtube);
        tvImage = (TextView)findViewById(R.id.tv_image);
        tvPg = (TextView)findViewById(R.id.tv_pg);
        tvMg = (TextView)findViewById(R.id.tv_mg);
        tvHguc = (TextView)findViewById(R.id.tv_hguc);
        tvHg = (TextView)findViewById(R.id.tv_hg);
        tvRg = (TextView)findViewById(R.id.tv_rg);
        tvSd = (TextView)findViewById(R.id.tv_sd);
        tvBookmark = (TextView)findViewById(R.id.tv_bookmark);
        tvMoreApps = (TextView)findViewById(R.id.tv_more_apps);
        
        tvYouTube.setOnClickListener(this);
        tvImage.setOnClickListener(this);
        tvPg.setOnClickListener(this);
        tvMg.setOnClickListener(this);
        tvHguc.setOnClickListener(this);
        tvHg.setOnClickListener(this);
        tvRg.setOnClickListener(this);
        tvSd.setOnClickListener(this);
        tvBookmark.setOnClickListener(this);
        tvMoreApps.setOnClickListener(this);
        
        // Static fields on the helpers, set from the localized string before any click here can
        // open a screen that uses them.
        GoogleOpenApiHelper.GUNPLA = getString(R.string.gunpla);
        YouTubeApiHelper.GUNPLA = getString(R.string.gunpla);
        
        if("KO".equals(getString(R.string.lang))) {
	    	ADHelper.settingAd(this);
		} else {
			ADHelper.settingAdmob(this);
		}
    }

	@Override
	public void onClick(View v) {
		// Each view maps to one target. Views are compared by identity through equals, so a click
		// from an unregistered view matches no branch and does nothing.
		if(v.equals(tvYouTube)) {
			Intent intent = new Intent(this, YouTubeAct.class);
			startActivity(intent);
		} else if(v.equals(tvImage)) {
			Intent intent = new Intent(this, FlickrListAct.class);
			startActivity(intent);
		} else if(v.equals(tvPg)) {
			// BlogAct reads the category from the TYPE extra, one GoogleOpenApiHelper constant per
			// item.
			Intent intent = new Intent(this, BlogAct.class);
			intent.putExtra("TYPE", GoogleOpenApiHelper.TYPE_PG);
			startActivity(intent);
		} else if(v.equals(tvMg)) {
			Intent intent = new Intent(this, BlogAct.class);
			intent.putExtra("TYPE", GoogleOpenApiHelper.TYPE_MG);
			startActivity(intent);
		} else if(v.equals(tvHguc)) {
			Intent intent = new Intent(this, BlogAct.class);
			intent.putExtra("TYPE", GoogleOpenApiHelper.TYPE_HGUC);
			startActivity(intent);
		} else if(v.equals(tvHg)) {
			Intent intent = new Intent(this, BlogAct.class);
			intent.putExtra("TYPE", GoogleOpenApiHelper.TYPE_HG);
			startActivity(intent);
		} else if(v.equals(tvRg)) {
			Intent intent = new Intent(this, BlogAct.class);
			intent.putExtra("TYPE", GoogleOpenApiHelper.TYPE_RG);
			startActivity(intent);
		} else if(v.equals(tvSd)) {
			Intent intent = new Intent(this, BlogAct.class);
			intent.putExtra("TYPE", GoogleOpenApiHelper.TYPE_SD);
			startActivity(intent);
		} else if(v.equals(tvBookmark)) {
			Intent intent = new Intent(this, BookmarkAct.class);
			startActivity(intent);
		} else if(v.equals(tvMoreApps)) {
			// An ACTION_VIEW intent with a market: URI hands the store search to whatever app
			// handles that scheme.
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("market://search?q=pub:Example Developer"));
			startActivity(intent); 
		}
	}
}
