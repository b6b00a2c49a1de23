/*
 * Builds in code a full-size, vertical, centred layout with a progress spinner above white waiting
 * text; each call creates new views that the caller must add to a hierarchy.
 */
package com.galvivex.wifiuser.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class SubmitLoadingView {

	public static LinearLayout getView(Context context) {
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		layout.setLayoutParams(lp);
		ProgressBar pb = new ProgressBar(context);
		pb.setIndeterminate(false);

		TextView tv = new TextView(context);
		tv.setText("请稍候...");
		tv.setTextColor(Color.WHITE);
		// setTextSize(float) takes scaled pixels, so the text scales with the user's font setting.
		tv.setTextSize(20f);

		layout.addView(pb);
		layout.addView(tv);

		return layout;
	}

}
