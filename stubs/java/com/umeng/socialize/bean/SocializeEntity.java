package com.umeng.socialize.bean;

import com.umeng.socialize.controller.RequestType;

/**
 * Stand-in for the Umeng social share SDK (not served by any registry): the share service's
 * entity, named by its descriptor, that a share result is reported for.
 */
public class SocializeEntity {
	public final String descriptor;
	public final RequestType requestType;

	public SocializeEntity(String descriptor, RequestType requestType) {
		this.descriptor = descriptor;
		this.requestType = requestType;
	}
}
