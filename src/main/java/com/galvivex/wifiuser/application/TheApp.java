/*
 * Keeps process-wide app state in a single Application object that stores itself in a static field
 * on creation. onCreate builds the image manager over a cache folder under the root path, empty
 * user and share-wifi objects, and a location helper. Seven account counters are filled
 * positionally by setValuesByKeys or by parsing a server response in setValuesByJson. The getters
 * for money amounts pass the stored value through MyUtils.getChangeNum, while the two count
 * getters return it unchanged. getInstance returns null until onCreate has run.
 */
package com.galvivex.wifiuser.application;

import android.app.Application;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.galvivex.wifiuser.async.loadimage.ImageManager;
import com.galvivex.wifiuser.entity.ShareWifi;
import com.galvivex.wifiuser.entity.UserInfo;
import com.galvivex.wifiuser.util.BDLocationUtils;
import com.galvivex.wifiuser.util.MyConstants;
import com.galvivex.wifiuser.util.MyUtils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class TheApp extends Application {
	/**
	 * Set only in onCreate, so static callers that run before the application is created get null.
	 */
	private static TheApp appInstance;

	private ImageManager mImageManager;

	/**
	 * Reset to false on every onCreate and changed afterwards only through setInit.
	 */
	private boolean isInit;

	/**
	 * Holds the raw value as set or parsed (from "surplus_income"); the converted form exists only
	 * in what getBalance returns.
	 */
	private int balance;

	private int total_income;

	private int invite_income;

	private int invite_nums;

	private int convert_money;

	private int real_money;

	private int convert_nums;

	private UserInfo userInfo;

	private ShareWifi shareWifi;

	public ShareWifi getShareWifi() {
		return shareWifi;
	}

	public void setShareWifi(ShareWifi shareWifi) {
		this.shareWifi = shareWifi;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		setInit(false);
		String rootPath = MyUtils.getRootPath();
		appInstance = this;
		// The cache folder path is plain string concatenation of the root path and CACHE_PATH,
		// with no separator inserted between them.
		mImageManager = new ImageManager(getApplicationContext(), new File(
				rootPath + MyConstants.CACHE_PATH));
		userInfo = new UserInfo();
		shareWifi = new ShareWifi();

		// The helper is constructed with these arguments and not kept in any field.
		new BDLocationUtils(getApplicationContext(), 0, null, 0);
	}

	public static TheApp getInstance() {
		return appInstance;
	}

	public ImageManager getImageManager() {
		return mImageManager;
	}

	/**
	 * getPackageInfo throws NameNotFoundException for a package that is not installed, and that
	 * exception is the only path that yields false.
	 */
	public final boolean isInstalled(String packageName) {
		boolean isInstalled = false;
		try {
			getPackageManager().getPackageInfo(packageName, 0);
			isInstalled = true;
		} catch (PackageManager.NameNotFoundException e) {
			isInstalled = false;
		}
		return isInstalled;
	}

	public boolean isInit() {
		return isInit;
	}

	public void setInit(boolean isInit) {
		this.isInit = isInit;
	}

	/**
	 * The setter stores its argument unchanged and this getter converts it on every read, so
	 * setBalance(x) followed by getBalance() need not return x; the same holds for the other money
	 * getters.
	 */
	public int getBalance() {
		return MyUtils.getChangeNum(balance);
	}

	public void setBalance(int balance) {
		this.balance = balance;
	}

	public UserInfo getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}

	public int getTotal_income() {
		return MyUtils.getChangeNum(total_income);
	}

	public void setTotal_income(int total_income) {
		this.total_income = total_income;
	}

	public int getInvite_income() {
		return MyUtils.getChangeNum(invite_income);
	}

	public void setInvite_income(int invite_income) {
		this.invite_income = invite_income;
	}

	/**
	 * Invite and convert counts are returned as stored, with no getChangeNum conversion.
	 */
	public int getInvite_nums() {
		return invite_nums;
	}

	public void setInvite_nums(int invite_nums) {
		this.invite_nums = invite_nums;
	}

	public int getConvert_money() {
		return MyUtils.getChangeNum(convert_money);
	}

	public void setConvert_money(int convert_money) {
		this.convert_money = convert_money;
	}

	public int getReal_money() {
		return MyUtils.getChangeNum(real_money);
	}

	public void setReal_money(int real_money) {
		this.real_money = real_money;
	}

	public int getConvert_nums() {
		return convert_nums;
	}

	public void setConvert_nums(int convert_nums) {
		this.convert_nums = convert_nums;
	}

	/**
	 * Arguments are positional and all of them are ints, so swapping two of them compiles but
	 * silently stores values in the wrong counters.
	 */
	public void setValuesByKeys(int _balance, int _totalIncome,
			int _inviteIncome, int _inviteNums, int _convertMoney,
			int _realMoney, int _convertNums) {
		balance = _balance;
		total_income = _totalIncome;
		invite_income = _inviteIncome;
		invite_nums = _inviteNums;
		convert_money = _convertMoney;
		real_money = _realMoney;
		convert_nums = _convertNums;
	}

	/**
	 * A null or empty string leaves every counter unchanged. Money fields are read as doubles and
	 * cast to int, which truncates toward zero (12.9 becomes 12). A missing key throws partway
	 * through, and fields assigned before it keep their new values.
	 */
	public void setValuesByJson(String jsonString) {
		try {
			if (!TextUtils.isEmpty(jsonString)) {
				JSONObject jsonObject = new JSONObject(jsonString);
				// The server key "surplus_income" fills the balance field.
				balance = (int) jsonObject.getDouble("surplus_income");
				total_income = (int) jsonObject.getDouble("total_income");
				invite_income = (int) jsonObject.getDouble("invite_income");
				invite_nums = jsonObject.getInt("invite_nums");
				convert_money = (int) jsonObject.getDouble("convert_money");
				real_money = (int) jsonObject.getDouble("real_money");
				convert_nums = jsonObject.getInt("convert_nums");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
