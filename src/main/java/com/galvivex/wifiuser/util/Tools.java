/*
 * Static helpers for checking network state, fetching HTTP GET responses with the Apache
 * HttpClient, downloading files, reading manifest meta-data, turning a stream into a string and
 * producing a shortened MD5 hex string. downloadFile fetches through connectToURL, writes the body
 * to a ".tmp" file and then copies it to the final name with moveTo. connectToURL first calls
 * isConnect, then uses isCmwap to choose between a fixed-proxy route and a direct request.
 * connectToURLRandom and the three-argument connectToURL wrap it and retry once on another host
 * when the first attempt returns null.
 */
package com.galvivex.wifiuser.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class Tools {

	/**
	 * Every member is static, so the private constructor only keeps the class from being
	 * instantiated.
	 */
	private Tools() {
	}

	/**
	 * Returns true only when there is an active network, it is not Wi-Fi, and its extra info
	 * equals one of the three listed names exactly, with case mattering; no active network or null
	 * extra info gives false.
	 */
	public static boolean isCmwap(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mNetworkInfo = cm.getActiveNetworkInfo();
		if (mNetworkInfo != null) {
			int nType = mNetworkInfo.getType();
			if (nType != ConnectivityManager.TYPE_WIFI) {
				String netType = mNetworkInfo.getExtraInfo();
				if (netType != null
						&& (netType.equals("cmwap") || netType.equals("3gwap") || netType
								.equals("uniwap"))) {
					return true;
				} else {
					return false;
				}
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * 检查网络连接
	 * 
	 * @param context
	 * @return true已连接,false未能连接
	 */
	public static boolean isConnect(Context context) {
		// 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo info = connectivity.getActiveNetworkInfo();
		// Uses isAvailable, not isConnected; with no active network the null check gives false.
		return info != null && info.isAvailable();
	}

	/**
	 * 判断手机是否处于WIFI可用
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isWifiEnabled(Context context) {

		WifiManager wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		// Reports only whether the Wi-Fi radio is switched on, not whether it is connected.
		return wifiManager.isWifiEnabled();
	}

	/**
	 * 下载文件
	 * 
	 * @param context
	 * @param url
	 * @param path
	 * @param fileName
	 * @return
	 */
	public static boolean downloadFile(Context context, String url, File path,
			String fileName) {
		InputStream is = null;
		FileOutputStream fos = null;
		// Only spaces are escaped, for example "a b.apk" becomes "a%20b.apk"; other reserved
		// characters pass through unchanged.
		String requestURL = url.replace(" ", "%20");
		try {
			HttpEntity entity = connectToURL(context, requestURL);
			// A body of unknown length (-1) or of length 0 counts as failure, and no file is
			// created.
			if (entity != null && entity.getContentLength() > 0) {
				if (!path.exists()) {
					path.mkdirs();
				}
				// The body goes to "<fileName>.tmp" first, so the final name only receives content
				// after the whole body has been read.
				fos = new FileOutputStream(new File(path, fileName + ".tmp"));
				is = entity.getContent();

				byte[] buffer = new byte[1024];
				int len = 0;
				while ((len = is.read(buffer)) != -1) {
					fos.write(buffer, 0, len);
				}
				fos.flush();

				// A failed copy fails the download, and the part it copied goes.
				if (!moveTo(new File(path, fileName), new File(path, fileName
						+ ".tmp"))) {
					new File(path, fileName).delete();
					return false;
				}
			} else {
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			// This runs on every path, including success; after a successful moveTo the temp file
			// is already gone, so this delete has nothing left to remove.
			File temp = new File(path, fileName + ".tmp");
			temp.delete();
			try {
				if (fos != null)
					fos.close();
				if (is != null)
					is.close();
			} catch (IOException e) {
			}
		}
		// Reached only after the body was copied and moved to its final name.
		return true;
	}

	/**
	 * 连接到服务器端，先用第一个域名，失败时再用第二个域名
	 * 
	 * @param context
	 * @param url请求URL
	 * @return HttpEntity获取到entity
	 */
	public static HttpEntity connectToURLRandom(Context context, String url) {
		// url here is a path appended to a base host constant, not a full URL; the second host is
		// tried only when the first attempt gives null (no network, an exception or a non-200
		// status).
		String requestURL = MyConstants.DNMAIN0 + url;
		HttpEntity entity = connectToURL(context, requestURL);
		if (entity == null) {
			requestURL = MyConstants.DNMAIN1 + url;
			entity = connectToURL(context, requestURL);
		}
		return entity;
	}

	/**
	 * 连接到服务器端
	 * 
	 * @param context
	 * @param url请求URL
	 * @return HttpEntity获取到entity
	 */
	public static HttpEntity connectToURL(Context context, String url) {
		// With no usable network, no request is attempted at all.
		if (!isConnect(context)) {
			return null;
		}
		String requestURL = null;

		// 如果是WAP网，则设置代理得到http
		if (isCmwap(context)) {
			// On the proxied route, a GET to a fixed page goes out first and its response is
			// ignored; any exception in this step makes the whole call return null before the real
			// request is sent.
			try {
				String temprequestURL = "http://wap.baidu.com/";
				URL tempurl = new URL(temprequestURL);
				HttpHost tempproxy = new HttpHost("10.0.0.172", 80, "http");
				HttpHost temptarget = new HttpHost(tempurl.getHost(),
						tempurl.getPort(), "http");
				// Strips the scheme and host, so this request line is just "/".
				temprequestURL = temprequestURL.replaceFirst("http://"
						+ tempurl.getHost(), "");
				HttpGet temprequest = new HttpGet(temprequestURL);

				// Each client gets a 15000 ms connect timeout and a 10000 ms read timeout.
				HttpParams temphttpParameters = new BasicHttpParams();
				// 设置链接超时时间
				HttpConnectionParams.setConnectionTimeout(temphttpParameters,
						15000);
				// 设置等待数据超时时间
				HttpConnectionParams.setSoTimeout(temphttpParameters,
						10000);
				HttpClient tempclient = new DefaultHttpClient(temphttpParameters);

				tempclient.getParams().setParameter(
						ConnRoutePNames.DEFAULT_PROXY, tempproxy);
				HttpClientParams.setRedirecting(temphttpParameters, false);
				tempclient.execute(temptarget, temprequest);
				tempclient.getConnectionManager().shutdown();
			} catch (Exception ex) {
				ex.printStackTrace();
				return null;
			}
			try {
				requestURL = url.replaceAll(" ", "%20");
				URL temp = new URL(requestURL);
				HttpHost proxy = new HttpHost("10.0.0.172", 80, "http");
				// For a URL without a port, getPort gives -1, which HttpHost takes as the scheme's
				// default port.
				HttpHost target = new HttpHost(temp.getHost(), temp.getPort(),
						"http");
				// Through the proxy the request line carries only the path and query; the host and
				// port travel separately in the target HttpHost.
				requestURL = requestURL.replaceFirst("http://" + temp.getAuthority(),
						"");
				HttpGet request = new HttpGet(requestURL);

				HttpParams httpParameters = new BasicHttpParams();
				// 设置链接超时时间
				HttpConnectionParams.setConnectionTimeout(httpParameters,
						15000);
				// 设置等待数据超时时间
				HttpConnectionParams.setSoTimeout(httpParameters,
						10000);
				HttpClient client = new DefaultHttpClient(httpParameters);

				client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY,
						proxy);
				HttpResponse response = client.execute(target, request);
				// Only a 200 status yields an entity; in that case the client is not shut down,
				// because the caller still reads the body from the open connection.
				if (response.getStatusLine().getStatusCode() != 200) {
					client.getConnectionManager().shutdown();
					return null;
				}
				return response.getEntity();
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		} else {
			try {
				requestURL = url.replaceAll(" ", "%20");
				HttpGet request = new HttpGet(requestURL);
				HttpParams httpParameters = new BasicHttpParams();

				HttpConnectionParams.setConnectionTimeout(httpParameters,
						15000);
				// 设置等待数据超时时间
				HttpConnectionParams.setSoTimeout(httpParameters,
						10000);

				HttpClient client = new DefaultHttpClient(httpParameters);
				// The direct route sends the full URL without a proxy.
				HttpResponse response = client.execute(request);
				if (response.getStatusLine().getStatusCode() != 200) {
					client.getConnectionManager().shutdown();
					return null;
				}
				return response.getEntity();
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
	}

	/**
	 * 连接到服务器端，失败时用备用域名请求同一路径
	 * 
	 * @param context
	 * @param url请求URL
	 * @param backupHost备用域名
	 * @return HttpEntity获取到entity
	 */
	public static HttpEntity connectToURL(Context context, String url, String backupHost) {
		HttpEntity entity = connectToURL(context, url);
		if (entity == null) {
			try {
				String host = new URL(url).getHost();
				entity = connectToURL(context, url.replaceFirst("http://" + host, "http://" + backupHost));
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
		}
		return entity;
	}

	/**
	 * 广告SDK的广告ID、应用ID和渠道，来自meta-data B_ADS_ID、B_APP_ID、B_ADS_CHANNLE
	 */
	public static String getADS_ID(Context context) {
		return getMetaData(context, "B_ADS_ID");
	}

	public static String getAPP_ID(Context context) {
		return getMetaData(context, "B_APP_ID");
	}

	public static String getADS_CHANNEL(Context context) {
		// The key is read exactly as spelled, so the manifest entry must use the same spelling.
		return getMetaData(context, "B_ADS_CHANNLE");
	}

	/**
	 * 读取AndroidManifest.xml中的meta-data，没有时返回null
	 */
	private static String getMetaData(Context context, String name) {
		try {
			// GET_META_DATA is needed for metaData to be filled in; a missing key, or a value that
			// is not a string, gives null from getString.
			ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			if (appInfo.metaData != null) {
				return appInfo.metaData.getString(name);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 将流转换成字符串
	 * 
	 * @param is
	 * @return
	 */
	public static String toString(InputStream is) {
		// A null stream gives null, and an IOException also gives null, throwing away what was
		// read so far. Line breaks are dropped, so "a\nb" becomes "ab". The stream is read with
		// the platform default charset and is not closed here.
		String res = null;
		if (is != null) {
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(is));
			StringBuffer sb = new StringBuffer();
			String line = null;
			try {
				while ((line = reader.readLine()) != null) {
					sb.append(line);
				}
			} catch (IOException e) {
				e.printStackTrace();
				return res;
			}
			res = sb.toString();
		}
		return res;
	}

	/**
	 * 将文件从src移动到des
	 * 
	 * @param des
	 * @param src
	 * @return
	 */
	public synchronized static boolean moveTo(File des, File src) {
		// Being static synchronized, moves are serialized across all callers. The file is copied
		// and then src is deleted, rather than renamed; a missing src or any I/O error gives
		// false.
		boolean bool_flag = true;
		try {
			FileInputStream fis = new FileInputStream(src);
			FileOutputStream fos = new FileOutputStream(des);
			byte[] buf = new byte[1024];
			int len;
			while ((len = (fis.read(buf))) != -1) {
				fos.write(buf, 0, len);
			}
			fos.flush();
			fos.close();
			fis.close();
			src.delete();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			bool_flag = false;
		} catch (IOException e) {
			e.printStackTrace();
			bool_flag = false;
		}
		return bool_flag;
	}

	/**
	 * MD5加密算法
	 * 
	 * @param str
	 * @return
	 */
	public static String getMD5Str(String str) {

		MessageDigest messageDigest = null;

		try {
			// Hashes the UTF-8 bytes of str.
			messageDigest = MessageDigest.getInstance("MD5");
			messageDigest.reset();
			messageDigest.update(str.getBytes("UTF-8"));
		} catch (NoSuchAlgorithmException e) {
			System.out.println("NoSuchAlgorithmException caught!");
			System.exit(-1);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// MD5 gives 16 bytes, which become 32 hex characters.
		byte[] byteArray = messageDigest.digest();

		StringBuffer md5StrBuff = new StringBuffer();

		// Each byte is zero-padded to two digits, so 0x0a becomes "0a". The result is characters 8
		// through 23 of the 32, that is 16 characters, upper-cased.
		for (int i = 0; i < byteArray.length; i++) {
			if (Integer.toHexString(0xFF & byteArray[i]).length() == 1) {
				md5StrBuff.append("0").append(
						Integer.toHexString(0xFF & byteArray[i]));
			} else {
				md5StrBuff.append(Integer.toHexString(0xFF & byteArray[i]));
			}
		}

		// 16位加密，取第9位到第24位
		return md5StrBuff.substring(8, 24).toString().toUpperCase();
	}
}
