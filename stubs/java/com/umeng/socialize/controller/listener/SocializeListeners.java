package com.umeng.socialize.controller.listener;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;

/**
 * Stand-in for the Umeng social share SDK (not served by any registry): the share listener.
 */
public class SocializeListeners {

	public interface SnsPostListener {
		void onStart();

		/** eCode 200 is a share handed on; any other code a failure. */
		void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity);
	}
}
