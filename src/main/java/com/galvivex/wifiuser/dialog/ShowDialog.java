/*
 * Static factories that each inflate a layout into a loading_dialog-styled Dialog and return it
 * unshown, so callers must call show(). createLoadingDialog offers per-network actions chosen from
 * the network's state and carries them out through WifiNetLocalUtil or a tab switch in
 * MainActivity. createPassDialog takes a password, or none for open networks, connects, and can
 * record the network for sharing and notify a handler. accountDialog shows an exchange record's
 * account, password and expiry, with copy-to-clipboard buttons and a link to the help screen.
 */
package com.galvivex.wifiuser.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elvozo.wifi.R;
import com.galvivex.wifiuser.application.TheApp;
import com.galvivex.wifiuser.entity.ExchangeHisInfo;
import com.galvivex.wifiuser.entity.WifiNetInfo;
import com.galvivex.wifiuser.ui.GlAndHelpActivity;
import com.galvivex.wifiuser.ui.MainActivity;
import com.galvivex.wifiuser.util.MyUtils;
import com.galvivex.wifiuser.util.WifiNetLocalUtil;

public class ShowDialog {

	/**
	 * 根据wifi状态显示连接、断开、兑换或删除操作
	 */
	public static Dialog createLoadingDialog(final Context context,final WifiNetInfo info) {
		// A new helper is made for each dialog and bound to the given context; every click handler
		// below reuses it.
		final WifiNetLocalUtil localUtil = new WifiNetLocalUtil(context);
		
		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.dialog_linked, null);// 得到加载view
		final Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);// 创建自定义样式dialog
		loadingDialog.setCancelable(true);// true:设置返回键可用
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.setContentView(v);
		// On Back the listener dismisses the dialog and returns false, so the event is not
		// consumed and normal Back handling still runs.
		loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) 
				{  
					dialog.dismiss();
				       return false; 
		        }
				return false;
			}
		});
		
		RelativeLayout break_link=(RelativeLayout)v.findViewById(R.id.rel_break_link);
		RelativeLayout item_can=(RelativeLayout)v.findViewById(R.id.rel_item_can);
		RelativeLayout item_close=(RelativeLayout)v.findViewById(R.id.rel_item_close);
		
		TextView break_conn=(TextView)v.findViewById(R.id.item_break_tv);
		TextView con=(TextView)v.findViewById(R.id.item_can_tv);
		TextView name=(TextView)v.findViewById(R.id.name);
		name.setText(info.getName());
		// The state picks the two labels: 0 gives reconnect and disconnect, 1 gives connect and
		// exchange a one-day card, and any other value gives connect and delete. The click
		// handlers below branch on the same values, so labels and actions must be changed
		// together.
		if(info.getState()==0){//(已连接的)重新连接
			con.setText("重新连接");
			break_conn.setText("断开连接");
		}else if(info.getState()==1){//兑换一天卡
			con.setText("连接网络");
			break_conn.setText("兑换一天卡");
		}else{//连接网络    删除连接
			con.setText("连接网络");
			break_conn.setText("删除连接");
		}
		
		item_can.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog closes before the connect call. Only state 1 uses connPubWifi; state
				// 0 and every other value go through reconnectWifier, so the connect label shown
				// for other states still triggers a reconnect by name.
				loadingDialog.dismiss();
				
				if(info.getState()==1){
					localUtil.connPubWifi(info.getName());//连接非连接的主机
				}else{
					localUtil.reconnectWifier(info.getName());//重新连接，已连接的主机
				}
			}
		});
		
		break_link.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// State 0 disconnects by the network's id rather than its name. State 1 leaves
				// wifi alone and switches the main screen to the exchange tab. Any other state
				// deletes the saved network by name. The dialog closes after whichever action ran.
				if(info.getState()==0){
					localUtil.disConnectionWifi(info.getWifiid());//断开，已连接的主机
				}else if(info.getState()==1){
					MainActivity.setCurrentTabByTag("EXCHANGE_ACTIVITY");
				}else{
					localUtil.deleteWifiNeter(info.getName());//删除连接
				}
				loadingDialog.dismiss();
			}
		});
		item_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadingDialog.dismiss();
			}
		});
		return loadingDialog;
	}
	
	
	
	/**
	 * 输入密码，连接wifi
	 */
	public static Dialog createPassDialog(final Context context, final WifiNetInfo info ,final Handler handler) {
		final WifiNetLocalUtil localUtil = new WifiNetLocalUtil(context);
		
		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.dialog_link_nopass, null);// 得到加载view
		 final Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);// 创建自定义样式dialog
		 TextView name=(TextView)v.findViewById(R.id.name);
		 final CheckBox share_checkbox=(CheckBox)v.findViewById(R.id.share_checkbox);
		 name.setText(info.getName());
		 final  EditText et=(EditText)v.findViewById(R.id.editText);
		 
		 TextView nopass_tv=(TextView)v.findViewById(R.id.nopass_tv);
		 
		 // The getSdetial value is compared with WifiNetLocalUtil.OPEN to choose between the
		 // password field and a no-password notice, and the same test picks the connect call on
		 // OK. A null getSdetial would throw here.
		 if(info.getSdetial().equals(WifiNetLocalUtil.OPEN)){//没有密码
			 et.setVisibility(View.GONE);
			 nopass_tv.setVisibility(View.VISIBLE);
		 }else{
			 nopass_tv.setVisibility(View.GONE);
			 et.setVisibility(View.VISIBLE);
		 }
		 
		 RelativeLayout ok=(RelativeLayout)v.findViewById(R.id.item_ok);
		 RelativeLayout cancle=(RelativeLayout)v.findViewById(R.id.item_cancle);
		 ok.setOnClickListener(new View.OnClickListener() {
			 @Override
			 public void onClick(View v) {
				 if(info.getSdetial().equals(WifiNetLocalUtil.OPEN)){//不用输入密码
					 localUtil.connPubWifi(info.getName());
					 loadingDialog.dismiss();
				 }else if(!TextUtils.isEmpty(et.getText().toString())){
					 localUtil.connectWifiNeter(et.getText().toString(), info.getName());
					 loadingDialog.dismiss();
				 }else{
					 // On empty input the handler returns early, which leaves the dialog open for
					 // another try and skips the share step.
					 Toast.makeText(context, "请输入合法字符...", Toast.LENGTH_SHORT).show();
					 return;
					 }
				 // Sharing is recorded once a connection was made, with no password for open
				 // networks; the handler receives message 10000 after 10 seconds.
				 if(share_checkbox.isChecked()){
					TheApp.getInstance().getShareWifi().setShareHostName(info.getName());
					TheApp.getInstance().getShareWifi().setShareHostPass(et.getText().toString());
					handler.sendEmptyMessageDelayed(10000, 10000);
				 }
			 }
		 });
		 cancle.setOnClickListener(new View.OnClickListener() {
			 @Override
			 public void onClick(View v) {
				 loadingDialog.dismiss();
			 }
		 });
		 
		
		// These settings come after the listeners are wired, which is harmless because the
		// listeners were bound to children of the already inflated view v.
		loadingDialog.setCancelable(true);// true:设置返回键可用
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.setContentView(v);
		loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) 
				{  
					dialog.dismiss();
				       return false; 
		        }
				return false;
			}
		});
		
		return loadingDialog;
	}
	
	
	/**
	 * 查看兑换详情
	 */
	public static Dialog accountDialog(final Context context,final ExchangeHisInfo info) {
		// The dialog is declared final so that the click handlers below can cancel it.
		final Dialog accountDialog;
		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.dialog_account_state, null);// 得到加载view
		accountDialog = new Dialog(context, R.style.loading_dialog);// 创建自定义样式dialog
		accountDialog.setCancelable(true);// true:设置返回键可用
		accountDialog.setCanceledOnTouchOutside(false);
		accountDialog.setContentView(v);
		
		TextView card_name=(TextView)v.findViewById(R.id.card_name);//wifi名称
		final TextView account=(TextView)v.findViewById(R.id.account);//账号
		final TextView password=(TextView)v.findViewById(R.id.password);//密码
		TextView valid_date=(TextView)v.findViewById(R.id.valid_date);//有效期
		TextView account_tv=(TextView)v.findViewById(R.id.account_tv);//复制账号
		TextView password_tv=(TextView)v.findViewById(R.id.password_tv);//复制密码
		
		RelativeLayout rel_instruction=(RelativeLayout)v.findViewById(R.id.rel_instruction);//使用说明
		RelativeLayout rel_cancel=(RelativeLayout)v.findViewById(R.id.rel_cancel);//取消
		
		
		card_name.setText(info.getEvent());
		account.setText(info.getWifiNumber());
		password.setText(info.getWifiPassword());
		valid_date.setText("有效期到:"+info.getWifiActiveTime());
		
		account_tv.setOnClickListener(new View.OnClickListener() {//复制账号
			@Override
			public void onClick(View v) {
				// This is the older android.text.ClipboardManager, whose setText takes plain text.
				// The copied value is the displayed account with surrounding whitespace trimmed.
				ClipboardManager copy = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE); 
				copy.setText(account.getText().toString().trim()); 
				MyUtils.showMsg(context, "帐号已复制到粘贴板上！");
			}
		});
		password_tv.setOnClickListener(new View.OnClickListener() {//复制密码
			@Override
			public void onClick(View v) {
				ClipboardManager copy = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE); 
				copy.setText(password.getText().toString().trim());
				MyUtils.showMsg(context, "密码已复制到粘贴板上！");
			}
		});
		rel_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				accountDialog.cancel();	
			}
		});
		rel_instruction.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog cancels before the help screen starts, and the help screen receives
				// an integer extra named flag with the value 4.
				accountDialog.cancel();	
				Intent intent = new Intent(context, GlAndHelpActivity.class);
				intent.putExtra("flag",4);
				context.startActivity(intent);
			}
		});
	
		return accountDialog;
	}
	
	
	
	
}
