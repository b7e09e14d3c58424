/*
 * Shows a title-less error screen whose one image button opens MainActivity.
 */
package com.brarator.pub;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import com.brarator.pub.view.main.MainActivity;

public class WrongTipActivity extends Activity {
private ImageButton errorButton;

@Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	// This must come before setContentView; Android throws if a window feature is requested after
	// content is added.
	requestWindowFeature(Window.FEATURE_NO_TITLE);
	setContentView(R.layout.tiperror);
	errorButton = (ImageButton) findViewById(R.id.errorButton1);
	errorButton.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(WrongTipActivity.this,
					MainActivity.class);
			// This screen is not finished here, so Back returns to it.
			startActivity(intent);
		}
	});
}
}
