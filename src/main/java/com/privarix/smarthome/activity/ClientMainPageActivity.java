/*
 * Shows the main menu and opens one of three screens (security, appliance control or system
 * settings) depending on which text view is tapped; the activity itself is the click listener for
 * all three.
 */
package com.privarix.smarthome.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.privarix.smarthome.R;
import com.privarix.smarthome.util.ActList;

/**
 * 主页面：安防、电器控制、系统设置
 */
public class ClientMainPageActivity extends Activity implements View.OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.clientmainpage);
		// Registering in ActList lets a later ActList.clearActs call finish this screen together
		// with the others.
		ActList.acts.add(this);
		findViewById(R.id.client_recevery_textview).setOnClickListener(this);
		findViewById(R.id.client_electrical_textview).setOnClickListener(this);
		findViewById(R.id.client_setting_textview).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.client_recevery_textview:
			startActivity(new Intent(this, SystemReceveryActivity.class));
			break;
		case R.id.client_electrical_textview:
			startActivity(new Intent(this, ElectricalControlActivity.class));
			break;
		case R.id.client_setting_textview:
			startActivity(new Intent(this, SystemSettingActivity.class));
			break;
		default:
			break;
		}
	}
}
