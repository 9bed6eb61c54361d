/*
 * Lets the user view and change the server address saved under key "serverip" in the "smarthome"
 * preferences. onCreate puts the saved value into the text field. OK rejects empty input,
 * otherwise saves the text and shows a one-button dialog. When that dialog closes, it returns to
 * LoginActivity if the launching intent's "activity" extra contains "Login". Cancel uses the same
 * routing without saving. showDialog and showTip both replace the shared mClientDialog field.
 */
package com.privarix.smarthome.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privarix.smarthome.R;
import com.privarix.smarthome.customviews.ClientDialog;

import java.util.Timer;
import java.util.TimerTask;

public class SettingIPAddressActivity extends Activity {
	// 输入框
	private EditText ipaddress_edittext = null;
	/**
	 * Holds the stored address after onCreate, then whatever text was in the field at the last OK
	 * click.
	 */
	private String ip;

	// 自定义对话弹窗
	private ClientDialog mClientDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settingip);
		
		SharedPreferences sp = getSharedPreferences("smarthome", Context.MODE_PRIVATE);
		// Null when nothing has been saved yet; TextView treats a null text as empty, so the field
		// starts blank.
		ip = sp.getString("serverip", null);
		
		ipaddress_edittext = (EditText) findViewById(R.id.ipaddress_edittext);
		ipaddress_edittext.setText(ip);

		// 确定按钮
		Button submitButton = (Button) this.findViewById(R.id.ok_btn);
		submitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 获得输入框中的ip地址
				ip = ipaddress_edittext.getText().toString();
				// Only a completely empty field is rejected; whitespace-only text passes and is
				// saved as is.
				if (ip.equals("")) {
					showDialog(getString(R.string.ipaddr_isnull));
					ipaddress_edittext.setFocusable(true);
				} else {
					// 将ip地址保存到SharedPreferences的serverip键中
					SharedPreferences sp = getSharedPreferences(
							"smarthome", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sp.edit();
					editor.putString("serverip", ip);
					// commit writes synchronously, so the new address is persisted before the
					// success dialog appears.
					editor.commit();

					showDialog(getString(R.string.ipaddr_successful));

					// 提示关闭后再返回Login页面
					mClientDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							// For example, an extra of "fromLogin" contains "Login", so
							// LoginActivity starts and this screen finishes; with no extra, or no
							// "Login" in it, the screen stays open after the dialog closes.
							String operation = getIntent().getStringExtra("activity");
							if (operation != null) {
								// 返回Login页面
								if (operation.indexOf("Login") > -1) {
									Intent intent = new Intent(
											SettingIPAddressActivity.this,
											LoginActivity.class);
									startActivity(intent);
									SettingIPAddressActivity.this.finish();
								}
							}
						}
					});
				}
			}
		});

		// 取消按钮
		Button cancelButton = (Button) this.findViewById(R.id.cancel_btn);
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Unlike the OK path, every branch here finishes the activity; LoginActivity is
				// only started first when the extra contains "Login".
				String operation = getIntent().getStringExtra("activity");
				if (operation != null) {
					// 返回Login页面
					if (operation.indexOf("Login") > -1) {
						Intent intent = new Intent(SettingIPAddressActivity.this,
								LoginActivity.class);
						startActivity(intent);
						SettingIPAddressActivity.this.finish();
					} else {
						SettingIPAddressActivity.this.finish();
					}
				} else {
					SettingIPAddressActivity.this.finish();
				}
			}
		});
	}

	/*
	 * 自定义会话窗口
	 */
	public void showDialog(String msg) {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		LinearLayout layout = (LinearLayout) inflater.inflate(
				R.layout.dialog_onebutton, null);

		// A new dialog is built on every call, and the field always points at the latest one.
		mClientDialog = new ClientDialog(this, R.style.Theme_Dialog);
		mClientDialog.setContentView(layout);
		Button okbutton = (Button) layout.findViewById(R.id.ok_imagebutton);

		TextView tv = (TextView) layout.findViewById(R.id.showmessage_textview);
		tv.setTextSize(20);
		tv.setText(msg);
		okbutton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mClientDialog.cancel();
			}
		});
		mClientDialog.show();
	}

	// 显示操作提示信息
	public void showTip(String tip) {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		LinearLayout layout = (LinearLayout) inflater.inflate(
				R.layout.dialog_nobutton, null);

		// Any dialog still showing is closed first, so only one message is visible at a time.
		if (mClientDialog != null && mClientDialog.isShowing()) {
			mClientDialog.cancel();
		}

		mClientDialog = new ClientDialog(this, R.style.Theme_Dialog);
		mClientDialog.setContentView(layout);
		mClientDialog.show();

		TextView textView = (TextView) layout
				.findViewById(R.id.showmessage_textview);
		textView.setText(tip);

		// Captured in a final local so the timer closes this tip even if mClientDialog is replaced
		// before the delay ends.
		final ClientDialog tipDialog = mClientDialog;
		final Timer timer = new Timer();
		TimerTask task = new TimerTask() {

			@Override
			public void run() {
				tipDialog.cancel();
				timer.cancel();
			}
		};
		// Fires once after 2000 ms on the Timer's own thread; timer.cancel then ends that thread.
		timer.schedule(task, 2000);
	}
}
