/*
 * Reads the saved server address into StaticValue and checks the typed name and password, then
 * posts them to the server's login action. On a result of 0 it stores the user, password, session
 * and device ids in StaticValue, prepares the local device table and moves to the main page. Any
 * other outcome is shown in a one-button dialog. A second button leads to the server address
 * screen instead.
 */
package com.privarix.smarthome.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privarix.smarthome.R;
import com.privarix.smarthome.customviews.ClientDialog;
import com.privarix.smarthome.database.SQLiteUtility;
import com.privarix.smarthome.util.ActList;
import com.privarix.smarthome.util.CustomerHttpClient;
import com.privarix.smarthome.util.MD5;
import com.privarix.smarthome.util.StaticValue;

import org.json.JSONArray;
import org.json.JSONObject;

//用户登录
public class LoginActivity extends Activity {
	private EditText mUserName, mPassword;

	// 自定义对话弹窗
	private ClientDialog mClientDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_layout);
		ActList.acts.add(this);

		// 读取保存的服务器地址
		StaticValue.serverip = getSharedPreferences("smarthome", Context.MODE_PRIVATE).getString("serverip", null);

		mUserName = (EditText) findViewById(R.id.login_username_edittext);
		mPassword = (EditText) findViewById(R.id.login_password_edittext);

		// 登录按钮
		Button okButton = (Button) findViewById(R.id.ok_btn);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				login(mUserName.getText().toString(), mPassword.getText().toString());
			}
		});

		// 设置服务器地址按钮
		Button ipButton = (Button) findViewById(R.id.service_IPaddress_setting);
		ipButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this, SettingIPAddressActivity.class);
				intent.putExtra("activity", "Login");
				startActivity(intent);
				// The login screen closes here. Because onCreate reads the saved address again, a
				// login screen started later sees any address saved in the meantime.
				LoginActivity.this.finish();
			}
		});
	}

	/**
	 * Empty fields are refused before any request is made. The name is checked first, so when both
	 * are empty only the missing-name message appears.
	 */
	private void login(String name, String password) {
		if (name.length() == 0) {
			showDialog(getString(R.string.login_no_username));
			return;
		}
		if (password.length() == 0) {
			showDialog(getString(R.string.login_no_password));
			return;
		}
		try {
			String url = "http://" + StaticValue.serverip + "/smartHome/mobile/UserLogin.action";
			// The name goes through JSONObject.quote, so quotes or backslashes in it keep the body
			// valid JSON. The password is sent only as its MD5 hex string, and userType is fixed
			// at 1.
			String param = "[{\"UserLogin\":{\"userName\":" + JSONObject.quote(name)
					+ ",\"userType\":\"1\",\"userPWD\":\"" + MD5.getMD5ofStr(password) + "\"}}]";
			// The reply must be a JSON array whose first object holds result. A network error, a
			// non-array reply or a missing key all land in the catch below and show the generic
			// login error.
			JSONObject json = new JSONArray(CustomerHttpClient.post(url, param)).getJSONObject(0);
			if (json.getString("result").equals("0")) {
				StaticValue.userName = name;
				StaticValue.userPassword = password;
				StaticValue.sessionID = json.getString("sessionID");
				StaticValue.deviceID = json.getString("deviceID");
				// Prepares the local device table before the main page opens; the device screens
				// read it and update it.
				new SQLiteUtility().checkTable(this);
				startActivity(new Intent(this, ClientMainPageActivity.class));
				finish();
			} else {
				showDialog(json.getString("reason"));
			}
		} catch (Exception e) {
			showDialog(getString(R.string.login_error));
			e.printStackTrace();
		}
	}

	/*
	 * 自定义会话窗口
	 */
	public void showDialog(String msg) {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.dialog_onebutton, null);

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
}
