/*
 * Builds the rows of a Wi-Fi list from the current scan results and the saved network
 * configurations, and wraps WifiManager actions such as connecting, forgetting, disabling
 * auto-connect and switching the radio. WifiNetWorker does the main pass: it resets the per-pass
 * fields hasChinaNet, hasCmcc and pubName, which isHot also updates, so isHot's answer depends on
 * the calls made earlier in the same pass. Each row gets a numeric state: 0 when it matches the
 * current connection, 1 for an operator SSID seen for the first time, 2 for a placeholder, 3 for a
 * saved network in range, 4 for any other, and 5 for a saved network out of range.
 */
package com.galvivex.wifiuser.util;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.galvivex.wifiuser.entity.WifiNetInfo;

import java.util.ArrayList;
import java.util.List;

public class WifiNetLocalUtil {

	/**
	 * These strings, together with OPEN, are the values stored through setSdetial and compared
	 * against later.
	 */
	public String WEP = "wep";
	public String WPA = "wpa";
	private WifiManager wm;
	private List<WifiConfiguration> mWifiConfiguration;

	public static String OPEN = "open";

	private WifiInfo wifiInfo;

	private DhcpInfo dhcpInfo;

	private WifiStrongUtil strongUtil;

	/**
	 * Each flag is set once a row has been given to its operator SSID during the current pass; at
	 * the end, WifiNetWorker adds a placeholder row for any flag still false.
	 */
	private boolean hasChinaNet;
	private boolean hasCmcc;

	/**
	 * Operator SSIDs already given a row are concatenated here, and contains checks against it
	 * keep a second scan entry with the same name from adding another row.
	 */
	private String pubName;

	public WifiNetLocalUtil(Context context) {
		this.wm = ((WifiManager) context
				.getSystemService(Context.WIFI_SERVICE));
		this.strongUtil = new WifiStrongUtil(context);
	}

	/**
	 * 热点查询
	 * 
	 * @return
	 */
	public ArrayList<WifiNetInfo> WifiNetWorker() {
		// Reset on every call, because the same instance is reused across refreshes.
		hasChinaNet = false;
		hasCmcc = false;
		pubName = "";
		ArrayList<WifiNetInfo> mList = new ArrayList<WifiNetInfo>();
		mList.clear();
		String savedSsids = "";
		// getConfiguredNetworks returns null while Wi-Fi is off, which counts as no saved
		// networks; getScanResults is null only when the call to the system fails, which throws
		// here for the caller to catch.
		List<ScanResult> results = wm.getScanResults();
		mWifiConfiguration = wm.getConfiguredNetworks();
		if (mWifiConfiguration == null) {
			mWifiConfiguration = new ArrayList<WifiConfiguration>();
		}

		for (WifiConfiguration mwifi : mWifiConfiguration) {
			// Saved SSIDs are kept in their quoted form and joined into one string; a scan SSID is
			// matched in its quoted form, so a short SSID does not match inside a longer one.
			savedSsids += mwifi.SSID;
		}
		// Read once for the whole pass; its name has the quotes stripped, so it compares directly
		// with raw scan SSIDs.
		WifiNetInfo conInfo = this.getWifiNetInfo();
		for (ScanResult result : results) {
			WifiNetInfo info = new WifiNetInfo();
			// Scan entries with an empty SSID get no row.
			if (!result.SSID.equals("")) {
				// 热点名
				info.setName(result.SSID);
				// 热点信号强度
				info.setLevel(result.level);
				String capabilities = result.capabilities;
				String sdetial;
				// Checking for "WPA" already covers "WPA2". For example, "[WPA2-PSK-CCMP][ESS]"
				// gives wpa, "[WEP]" gives wep and "[ESS]" gives open.
				if (capabilities.contains("WPA")
						|| capabilities.contains("WPA2")) {
					sdetial = WPA;
				} else if (capabilities.contains("WEP")) {
					sdetial = WEP;
				} else {
					sdetial = OPEN;
				}
				info.setSdetial(sdetial);
				info.setDetial(result.capabilities);
				info.setStrong(this.strongUtil.setInfoStrongText(result.level));
				info.setStrDrawable(this.strongUtil.setInfoStrong(result.level));
				// For an open network whose SSID matches the current connection, the row is
				// dropped if that name is already in pubName; otherwise it gets state 0, and an
				// operator SSID (matched ignoring case) is recorded.
				if (info.getSdetial().equals(OPEN)) {
					if (conInfo.getName().equals(info.getName())) {
						// 默认连接状态
						if (pubName.contains(info.getName())) {
							continue;
						} else {
							info.setState(0);
							if (conInfo.getName().equalsIgnoreCase("ChinaNet")) {
								hasChinaNet = true;
								pubName += conInfo.getName();
							} else if (conInfo.getName()
									.equalsIgnoreCase("cmcc")) {
								hasCmcc = true;
								pubName += conInfo.getName();
							}
						}
					}
				}
				// 免费热点
				if (isHot(info, conInfo, pubName)) {
					info.setState(1);
				} else if (savedSsids.contains("\"" + result.SSID + "\"")) {
					if (isConNet(conInfo, info)) {
						info.setState(0);
						info.setWifiid(conInfo.getWifiid());
					}else {
						info.setState(3);
					}
				} else {
					// 其他可用
					info.setState(4);
				}
				mList.add(info);
			}
		}
		// 已保存但未扫描到的热点
		for (int i = 0; i < mWifiConfiguration.size(); i++) {
			boolean notScanned = true;
			for (int k = 0; k < results.size(); k++) {
				if (mWifiConfiguration.get(i).SSID.replaceAll("[\"]", "")
						.equals(results.get(k).SSID)) {
					notScanned = false;
				}
			}
			if (notScanned) {
				WifiNetInfo info = new WifiNetInfo();
				info.setName(mWifiConfiguration.get(i).SSID.replaceAll("[\"]",
						""));
				info.setState(5);
				info.setStrong(this.strongUtil.setInfoStrongText(-100));
				info.setStrDrawable(this.strongUtil.setInfoStrong(-200));
				String allowedKeyManagement = mWifiConfiguration.get(i).allowedKeyManagement
						.toString();
				// BitSet.toString gives forms such as "{0}" or "{1}", which are KeyMgmt indexes.
				// "{0}" (NONE) is wep when the first WEP key is set and open otherwise; "{1}"
				// (WPA_PSK) is wpa.
				if (allowedKeyManagement.contains("0")) {
					if (mWifiConfiguration.get(i).wepKeys[0] != null) {
						info.setSdetial(WEP);
					} else {
						info.setSdetial(OPEN);
					}
				} else if (allowedKeyManagement.contains("1")) {
					info.setSdetial(WPA);
				} else if(allowedKeyManagement.equals("2")){
					info.setSdetial(WEP);
				}else{
					info.setSdetial("EAP");
				}
				mList.add(info);
			}
		}
		// 國家默認Wifi
		if (!hasChinaNet) {
			WifiNetInfo wifi = new WifiNetInfo();
			wifi.setName("中国电信ChinaNet");
			wifi.setStrong(this.strongUtil.setInfoStrongText(-100));
			wifi.setStrDrawable(this.strongUtil.setInfoStrong(-100));
			wifi.setSdetial("");
			wifi.setState(2);
			mList.add(wifi);
		}
		if (!hasCmcc) {
			WifiNetInfo wifi = new WifiNetInfo();
			wifi.setName("中国移动CMCC");
			wifi.setStrong(this.strongUtil.setInfoStrongText(-100));
			wifi.setStrDrawable(this.strongUtil.setInfoStrong(-100));
			wifi.setSdetial("");
			wifi.setState(2);
			mList.add(wifi);
		}
		return mList;
	}

	/**
	 * 获取当前连接的wifi强度
	 * 
	 * @return
	 */
	public int getconnWifiNerterLevel() {
		// Returns 0 when no scan entry matches. The first entry with the connected, unquoted SSID
		// wins, even if several access points share that name.
		int level = 0;
		WifiInfo info = this.wm.getConnectionInfo();
		List<ScanResult> results = this.wm.getScanResults();
		for (ScanResult result : results) {
			if (result.SSID.equals(info.getSSID().replaceAll("[\"]", ""))) {
				level = result.level;
				break;
			}
		}
		return level;
	}

	/**
	 * 获取当前连接的wifi信息
	 * 
	 * @return
	 */
	public WifiNetInfo getWifiNetInfo() {
		WifiNetInfo NetInfo = new WifiNetInfo();
		WifiInfo info = wm.getConnectionInfo();
		int strength = info.getRssi();
		NetInfo.setName(info.getSSID().replaceAll("[\"]", ""));
		// State is always 0 here, whatever the actual connection state is.
		NetInfo.setState(0);
		NetInfo.setWifiid(info.getNetworkId());
		NetInfo.setLevel(strength);
		return NetInfo;
	}

	/**
	 * 断开Wifi连接
	 */
	public void disConnectionWifi(int networkId) {
		// The network is disabled before disconnecting, so the system does not rejoin it on its
		// own.
		this.wm.disableNetwork(networkId);
		this.wm.disconnect();
	}

	/**
	 * 判断WifiNetInfo是否为已连接
	 * 
	 * @param connInfo
	 * @param info
	 * @return
	 */
	public boolean isConNet(WifiNetInfo connInfo,
			WifiNetInfo info) {
		boolean res = false;
		// Compares only names, with case mattering, so any access point broadcasting the same SSID
		// counts as connected.
		if (connInfo.getName().equals(info.getName())) {
			res = true;
		}
		return res;
	}

	/**
	 * 判断WifiNetInfo是否为热点 是热点返回true
	 * 
	 * @param info
	 * @param connInfo
	 * @return
	 */
	public boolean isHot(WifiNetInfo info,
			WifiNetInfo connInfo, String pubEntity) {
		// On a true result, this records the name in pubName and sets the matching flag, so a
		// later call for the same name in the same pass returns false. The operator names are
		// matched ignoring case, while the pubEntity check is case-sensitive; the connected
		// network always gives false.
		boolean res = false;
		if (!connInfo.getName().equals(info.getName())) {
			if (info.getName().equalsIgnoreCase("ChinaNet")) {
				if (pubEntity.contains(info.getName())) {

				} else {
					pubName += info.getName();
					res = true;
					hasChinaNet = true;
				}
			} else if (info.getName().equalsIgnoreCase("CMCC")) {
				if (pubEntity.contains(info.getName())) {

				} else {
					pubName += info.getName();
					res = true;
					hasCmcc = true;
				}
			}
		}
		return res;
	}

	/**
	 * 判断WIFI开关状态
	 * 
	 * @return
	 */
	public boolean isWifiSwitch() {
		return this.wm.isWifiEnabled();
	}

	/**
	 * WIFI热点DHCP
	 * 
	 * @param info
	 * @return
	 */
	public String getWifiNetDetialDHCP(WifiNetInfo info) {
		// Stores fresh DHCP and connection info in the fields on each call; the signal shown is
		// the row's scan level, not the current RSSI.
		dhcpInfo = this.wm.getDhcpInfo();
		wifiInfo = wm.getConnectionInfo();
		int speed = wifiInfo.getLinkSpeed();
		String mac = wifiInfo.getMacAddress();
		String name = "\n接入点：" + info.getName();
		name += "\nMac：" + mac;
		name += "\n信号：" + info.level + "dBm";
		name += "\n连接速度：" + speed + "Mbps";
		String IP = "\nIP地址：" + intToIp(dhcpInfo.ipAddress);// 显示为IP地址
		String NetMask = "\n子网掩码：" + intToIp(dhcpInfo.netmask);
		String gatway = "\n网管：" + intToIp(dhcpInfo.gateway);
		String dns1 = "\n域名服务器1：" + intToIp(dhcpInfo.dns1);
		String dns2 = "\n域名服务器2：" + intToIp(dhcpInfo.dns2);
		String DHCPserver = "\nDHCP服务器：" + intToIp(dhcpInfo.serverAddress);
		String lease = "\n租约有效期：" + dhcpInfo.leaseDuration + "秒";
		String detial = name + "\n\nTCP/IP信息" + "\n" + IP + NetMask + gatway
				+ dns1 + dns2 + DHCPserver + lease + "\n\n";
		return detial;
	}

	// 将地址转换成IP的形式
	private String intToIp(int i) {
		return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF)
				+ "." + (i >> 24 & 0xFF);
	}

	/**
	 * 删除指定的wifi热点
	 * 
	 * @param ssid
	 */
	public void deleteWifiNeter(String ssid) {
		WifiConfiguration reWifiConfiguration = null;
		List<WifiConfiguration> WifiConfigurationS = this.wm
				.getConfiguredNetworks();
		// null while Wi-Fi is off
		if (WifiConfigurationS == null) {
			return;
		}
		for (WifiConfiguration mWifiConfiguration : WifiConfigurationS) {
			// Saved SSIDs are stored quoted, so the plain ssid is wrapped in quotes before the
			// exact comparison.
			if (mWifiConfiguration.SSID.equals("\"" + ssid + "\"")) {
				reWifiConfiguration = mWifiConfiguration;
				break;
			}
		}
		// the row's network is no longer saved, e.g. deleted before the list refreshed
		if (reWifiConfiguration == null) {
			return;
		}
		int netId = reWifiConfiguration.networkId;
		this.wm.removeNetwork(netId);
	}

	/**
	 * 连接指定的WiFi
	 * 
	 * @param password 密码
	 * @param ssid 网名
	 * 
	 */
	public void connectWifiNeter(String password, String ssid) {
		if (!this.wm.isWifiEnabled()) {
			// Skipping WIFI_STATE_ENABLING avoids toggling Wi-Fi while it is already
			// turning on. The code does not wait for it to finish.
			if (this.wm.getWifiState() != WifiManager.WIFI_STATE_ENABLING) {
				// 开启wifi
				this.wm.setWifiEnabled(true);
			}
		}
		// Always builds a WPA-PSK configuration whatever the network's actual security is, and
		// addNetwork adds a new saved entry on every call.
		WifiConfiguration config = new WifiConfiguration();
		config.SSID = ("\"" + ssid + "\"");
		config.preSharedKey = ("\"" + password + "\"");
		// The key and SSID must be wrapped in quotes to be read as
		// ASCII text.
		config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
		config.status = WifiConfiguration.Status.ENABLED;
		int netId = this.wm.addNetwork(config);
		this.wm.disconnect();
		// Passing true disables the other saved networks, so the reconnect goes to this one.
		this.wm.enableNetwork(netId, true);
		wm.reconnect();
	}

	/**
	 * Wifi设置为不自动连接
	 * 
	 * @param ssid
	 */
	public void notConnWifiNeter(String ssid) {
		WifiConfiguration reWifiConfiguration = null;
		List<WifiConfiguration> WifiConfigurationS = this.wm
				.getConfiguredNetworks();
		// null while Wi-Fi is off
		if (WifiConfigurationS == null) {
			return;
		}
		for (WifiConfiguration mWifiConfiguration : WifiConfigurationS) {
			if (mWifiConfiguration.SSID.equals("\"" + ssid + "\"")) {
				reWifiConfiguration = mWifiConfiguration;
				break;
			}
		}
		// The configuration found is added again through addNetwork, and the id that call returns
		// is the one disabled.
		int netId = this.wm.addNetwork(reWifiConfiguration);

		this.wm.disableNetwork(netId);
		this.wm.disconnect();
	}

	/**
	 * 指定热点设置自动连接
	 * 
	 * @param ssid
	 */
	public void reconnectWifier(String ssid) {
		WifiConfiguration reWifiConfiguration = null;
		List<WifiConfiguration> WifiConfigurationS = this.wm
				.getConfiguredNetworks();
		// null while Wi-Fi is off
		if (WifiConfigurationS == null) {
			return;
		}
		for (WifiConfiguration mWifiConfiguration : WifiConfigurationS) {
			if (mWifiConfiguration.SSID.equals("\"" + ssid + "\"")) {
				reWifiConfiguration = mWifiConfiguration;
				break;
			}
		}
		// the row's network is no longer saved, e.g. deleted before the list refreshed
		if (reWifiConfiguration == null) {
			return;
		}
		int netId = reWifiConfiguration.networkId;
		this.wm.disconnect();
		// Passing true disables every other saved network, leaving this one as the only candidate
		// when reconnect runs.
		this.wm.enableNetwork(netId, true);
		this.wm.reconnect();
	}

	/**
	 * 打开WiFi
	 */
	public void openWifi() {
		if (!this.wm.isWifiEnabled()) {
			this.wm.setWifiEnabled(true);
		}
	}

	/**
	 * 关闭WiFi
	 */
	public void closeWifi() {
		if (this.wm.isWifiEnabled()) {
			this.wm.setWifiEnabled(false);
		}
	}

	/**
	 * 连接开放wifi热点
	 */
	public void connPubWifi(String SSID) {
		int netid = this.wm.addNetwork(createWifiInfo(SSID, ""));
		this.wm.enableNetwork(netid, true);
		// Persists the newly added open network so it stays saved.
		this.wm.saveConfiguration();
	}

	/**
	 * 创建WiFi信息
	 * 
	 * @param SSID
	 * @param Password
	 * @return
	 */
	private WifiConfiguration createWifiInfo(String SSID, String Password) {
		WifiConfiguration config = new WifiConfiguration();
		config.allowedAuthAlgorithms.clear();
		config.allowedGroupCiphers.clear();
		config.allowedKeyManagement.clear();
		config.allowedPairwiseCiphers.clear();
		config.allowedProtocols.clear();
		// 指定对应的SSID
		config.SSID = "\"" + SSID + "\"";
		// With hiddenSSID set, the network is probed for even when its SSID is not broadcast; NONE
		// key management with no WEP key makes it an open network.
		config.hiddenSSID = true;
		config.status = WifiConfiguration.Status.ENABLED;

		config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		config.wepTxKeyIndex = 0;
		return config;
	}

}
