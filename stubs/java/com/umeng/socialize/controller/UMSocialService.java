package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.BaseShareContent;
import com.umeng.socialize.sso.UMWXHandler;

/**
 * Stand-in for the Umeng social share SDK (not served by any registry). directShare hands the
 * text set for the platform to the system's ACTION_SEND chooser and reports the result code
 * through the listener: 200 when the chooser opened, 40002 when no app on the device can send
 * text.
 */
public class UMSocialService {
	public static final int ST_CODE_SUCCESSED = 200;
	public static final int ST_CODE_ERROR = 40002;
	private final SocializeEntity entity;
	private final SocializeConfig config = new SocializeConfig();
	private String shareContent;
	private BaseShareContent shareMedia;

	UMSocialService(String descriptor, RequestType type) {
		entity = new SocializeEntity(descriptor, type);
	}

	public SocializeConfig getConfig() {
		return config;
	}

	public void setShareContent(String shareContent) {
		this.shareContent = shareContent;
	}

	public void setShareMedia(BaseShareContent shareMedia) {
		this.shareMedia = shareMedia;
	}

	public void directShare(Context context, SHARE_MEDIA platform, SocializeListeners.SnsPostListener listener) {
		String text = shareContent;
		String title = null;
		if (shareMedia != null && shareMedia.getTargetPlatform() == platform) {
			text = shareMedia.getText();
			title = shareMedia.getTitle();
		}
		UMWXHandler wxHandler = config.getWXCircleHandler();
		if (platform == SHARE_MEDIA.WEIXIN_CIRCLE && wxHandler != null) {
			title = wxHandler.getCircleTitle();
			if (text == null) {
				text = wxHandler.getShowWords();
			}
		}
		listener.onStart();
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_TEXT, text);
		if (title != null) {
			send.putExtra(Intent.EXTRA_SUBJECT, title);
		}
		int code = ST_CODE_SUCCESSED;
		if (context.getPackageManager().queryIntentActivities(send, 0).isEmpty()) {
			code = ST_CODE_ERROR;
		} else {
			Intent chooser = Intent.createChooser(send, title != null ? title : platform.toString());
			if (!(context instanceof Activity)) {
				chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			context.startActivity(chooser);
		}
		listener.onComplete(platform, code, entity);
	}
}
