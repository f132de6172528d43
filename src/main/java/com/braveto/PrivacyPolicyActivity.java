/*
 * Shows the bundled privacy policy HTML in a WebView with JavaScript enabled, and its back button
 * returns to MainActivity by clearing the screens above it.
 */
package com.braveto;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.braveto.bitmapUtils.Utils;

public class PrivacyPolicyActivity extends Activity {

	WebView wbPrivacyPolicy;
	ImageView imageViewBack;
	
	TextView textViewTitle;
	Typeface typefaceTitle;

	// Oncreate() method--  
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		 
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_privacy_policy);
	  
		wbPrivacyPolicy = (WebView) findViewById(R.id.privacypolicyweb);
		imageViewBack = (ImageView) findViewById(R.id.imageViewBack);
		typefaceTitle = Typeface.createFromAsset(getApplicationContext().getAssets(), Utils.appFontTitle);
		textViewTitle = (TextView) findViewById(R.id.textViewTitle);
		textViewTitle.setTypeface(typefaceTitle);
		wbPrivacyPolicy.getSettings().setJavaScriptEnabled(true);
		wbPrivacyPolicy.loadUrl("file:///android_asset/html/privacypolicy.html");
		
		imageViewBack.setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View v) {
				
				Intent newIntent = new Intent(PrivacyPolicyActivity.this,MainActivity.class);
				newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// Reads MainActivity's static imgList and createnew, so that screen's folder task
				// must already have run; the button shows only when no images were found, and the
				// same check after startActivity sets it again.
				if(MainActivity.imgList.size()==0)
				{
					MainActivity.createnew.setVisibility(View.VISIBLE);
				}
				else
				{
					MainActivity.createnew.setVisibility(View.GONE);
				}
				startActivity(newIntent);
				if(MainActivity.imgList.size()==0)
				{
					MainActivity.createnew.setVisibility(View.VISIBLE);
				}
				else
				{
					MainActivity.createnew.setVisibility(View.GONE);
				}
				finish();  
				
			}
		});

	}

}
