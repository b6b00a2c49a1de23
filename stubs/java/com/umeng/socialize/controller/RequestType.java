package com.umeng.socialize.controller;

/**
 * Stand-in for the Umeng social share SDK (not served by any registry): the kind of service the
 * app asks the factory for.
 */
public enum RequestType {
	SOCIAL
}
