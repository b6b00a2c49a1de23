/*
 * Base activity that rotates tips in a TextSwitcher every 3 seconds and opens a screen for the tip
 * the user taps. TipHandler holds the tip array and position. Subclasses call setTipsSwitcher with
 * their switcher to start the rotation.
 */
package com.galvivex.wifiuser.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TextSwitcher;

import com.elvozo.wifi.R;

public class TabActivity extends Activity {
	protected TipHandler mTipHandler = new TipHandler();
	
	protected TextSwitcher tips;

	class TipHandler extends Handler {
		/**
		 * Index of the next tip, one past the tip on screen.
		 */
		int index;
		String[] tipsArray;

		@Override
		public void handleMessage(Message msg) {
			if (msg.what != 0)
				return;
			if (tipsArray != null) {
				if (index >= tipsArray.length) {
					index = 0;
				}
				tips.setText(tipsArray[index]);
				index++;
				// Reschedules itself, so the rotation keeps going as long as tipsArray is set.
				sendEmptyMessageDelayed(0, 3000);
			}
		}

		/**
		 * Loads the array without starting the rotation.
		 */
		public void setTips(int resid) {
			tipsArray = getResources().getStringArray(resid);
		}

		public void showTips(int resid) {
			tipsArray = getResources().getStringArray(resid);
			// Any pending tick is removed first so the loop is not scheduled twice.
			removeMessages(0);
			sendEmptyMessage(0);
		}

		public int getItemIndex() {
			return index;
		}
	}
	
	protected void setTipsSwitcher(final Activity activity,
			TextSwitcher textSwitcher, final boolean isFinish) {
		tips = textSwitcher;
		tips.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.tips_up_in));
		tips.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.tips_up_out));
		mTipHandler.showTips(R.array.user_tips_array);
		tips.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Because index has already advanced, 1 means the first tip (item 0) is on screen,
				// 2 the second and 3 the third.
				if (mTipHandler.getItemIndex() == 1) {
					Intent i = new Intent(activity, GlAndHelpActivity.class);
					i.putExtra("flag", 1);
					startActivity(i);
					return;
				}
				if (mTipHandler.getItemIndex() == 3) {
					// Only the passed activity is finished; the new screen is started from this
					// one.
					if (isFinish) {
						activity.finish();
					}
					Intent intent = new Intent(activity,ExtensionCenterActivity.class);
					startActivity(intent);
					return;
				}
				if (mTipHandler.getItemIndex() == 2) {
					Intent i = new Intent(activity, GlAndHelpActivity.class);
					i.putExtra("flag", 3);
					startActivity(i);
					return;
				}
			}
		});
	}
}
