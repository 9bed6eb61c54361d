/*
 * Settings menu whose buttons open the user-password, server-IP and video-password screens.
 * onCreate registers the activity in ActList.acts and sends clicks from three views to onClick,
 * which starts the screen matching the view id.
 */
package com.privarix.smarthome.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.privarix.smarthome.R;
import com.privarix.smarthome.util.ActList;

public class SystemSettingActivity extends Activity implements View.OnClickListener{
	
	private Button mChangeUserPassword;//选择修改用户密码
	private Button mSetIP;//设置IP地址
	private Button mSoftwarePassword;//设置访问软件保安密码
	private Button mSetOther;//设置其他信息
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settinglayout);
		ActList.acts.add(this);
		mChangeUserPassword=(Button)findViewById(R.id.change_ueser_password);
		mSetIP=(Button)findViewById(R.id.service_IPaddress_setting);
		mChangeUserPassword.setOnClickListener(SystemSettingActivity.this);
		mSetIP.setOnClickListener(SystemSettingActivity.this);
		// Looked up directly rather than kept in a field; clicks on it open
		// SettingVideoPasswordActivity.
		findViewById(R.id.video_passeord).setOnClickListener(SystemSettingActivity.this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.change_ueser_password:
			startActivity(new Intent(SystemSettingActivity.this,SettingUserPasswordActivity.class));
			break;
		case R.id.service_IPaddress_setting:
			startActivity(new Intent(SystemSettingActivity.this,SettingIPAddressActivity.class));

			break;
		case R.id.video_passeord:
			startActivity(new Intent(SystemSettingActivity.this,SettingVideoPasswordActivity.class));
			break;

		// Any id other than the three handled above does nothing.
		default:
			break;
		}
	}

}
