/*
 * Maps an integer signal strength to a drawable and a label using matching thresholds, both
 * resolved through the Context given at construction, which also loads the label array once.
 */
package com.galvivex.wifiuser.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.elvozo.wifi.R;

public class WifiStrongUtil {

	private String[] textArrs;
	private Context activity;
	
	public WifiStrongUtil(Context activity) {
		this.activity = activity;
		// The array needs at least five entries, since setInfoStrongText reads indexes 0 to 4.
		textArrs = activity.getResources().getStringArray(R.array.state);
	}
	
	
	public Drawable setInfoStrong(int strong){
		Drawable drawable = null;
		// Exact sentinel values are tested before the ranges, because both would otherwise land in
		// the -86 band.
		if(strong == -200){// 断开图标
			drawable = activity.getResources().getDrawable(R.drawable.xinhao0);
		}else if(strong == -100){// 无信号
			drawable = activity.getResources().getDrawable(R.drawable.near);
		}else  if(strong <= -86){// 信号弱
			drawable = activity.getResources().getDrawable(R.drawable.xinhao1);
		}else if(strong <= -71){// 信号弱
			drawable = activity.getResources().getDrawable(R.drawable.xinhao2);
		}else if(strong <= -65){// 信号良
			drawable = activity.getResources().getDrawable(R.drawable.xinhao3);
		}else{// 信号强
			drawable = activity.getResources().getDrawable(R.drawable.xinhao4);
		}

		return drawable;
	}
	
	public String setInfoStrongText(int strong){
		String textArr = null;
		// No -200 case here, so -200 falls to the -86 branch and returns textArrs[3].
		if(strong == -100){
			textArr = textArrs[4];
		}else  if(strong <= -86){// 信号弱
			textArr = textArrs[3];
		}else if(strong <= -71){// 信号弱
			textArr = textArrs[2];
		}else if(strong <= -65){// 信号良
			textArr = textArrs[1];
		}else{// 信号强
			textArr = textArrs[0];
		}
		return textArr;
	}
}
