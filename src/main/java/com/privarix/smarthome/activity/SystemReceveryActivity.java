/*
 * Menu screen whose four buttons open the device control list (ShieldActivity), the camera list,
 * the alarm history and the family log. onCreate registers the activity in ActList.acts and routes
 * all four buttons to this activity's onClick. onClick picks the screen to start by view id.
 */
package com.privarix.smarthome.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.privarix.smarthome.R;
import com.privarix.smarthome.util.ActList;

public class SystemReceveryActivity  extends Activity implements View.OnClickListener{

	private Button mShieldButton; //布撤防
	private Button mRealVideoButton;//实时视频
	private Button mHistoryButton;//历史报警
	private Button mFamilyButton;//居家日志
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.receverylayout);
		ActList.acts.add(this);
		mShieldButton=(Button)findViewById(R.id.shield_btn);
		mRealVideoButton=(Button)findViewById(R.id.time_video_btn);
		mHistoryButton=(Button)findViewById(R.id.history_log_btn);
		mFamilyButton=(Button)findViewById(R.id.family_log_btn);
		mShieldButton.setOnClickListener(this);
		mRealVideoButton.setOnClickListener(this);
		mHistoryButton.setOnClickListener(this);
		mFamilyButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Each id starts one activity; any other id does nothing.
		switch (v.getId()) {
		case R.id.shield_btn:
			startActivity(new Intent(SystemReceveryActivity.this,ShieldActivity.class));
			break;
		case R.id.time_video_btn:
			startActivity(new Intent(SystemReceveryActivity.this,CameraListActivity2.class));
			break;
		case R.id.history_log_btn:
			startActivity(new Intent(SystemReceveryActivity.this,AlarmHistoryListActivity.class));
			break;
		case R.id.family_log_btn:
			startActivity(new Intent(SystemReceveryActivity.this,FamilyLogListActivity.class));
			break;
		default:
			break;
		}
	}




}
