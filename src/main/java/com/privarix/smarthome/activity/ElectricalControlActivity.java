/*
 * A menu screen that opens one control screen per appliance type: light, socket, TV, scene,
 * curtain and air conditioner. onCreate adds the activity to ActList.acts, finds the six buttons
 * and sends their clicks to onClick, which starts the matching activity by view id.
 */
package com.privarix.smarthome.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.privarix.smarthome.R;
import com.privarix.smarthome.util.ActList;

/**
 * 电器控制界面
 */
public class ElectricalControlActivity extends Activity implements
		View.OnClickListener {

	/**
	 * 灯光
	 */
	private Button mLightBtn;

	/**
	 * 插座
	 */
	private Button mReceptacleBtn;

	/**
	 * 电视
	 */
	private Button mTVBtn;

	/**
	 * 情景
	 */
	private Button mSencesBtn;

	/**
	 * 空调
	 */
	private Button mAirBtn;
	/**
	 * 窗帘
	 */
	private Button mCurtainBtn;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.electricallayout);

		// Added to the shared ActList.acts collection, as the curtain screen also does in its
		// onCreate.
		ActList.acts.add(this);

		mLightBtn = (Button) findViewById(R.id.btn_light);

		mLightBtn.setOnClickListener(this);

		mReceptacleBtn = (Button) findViewById(R.id.btn_receptacle);

		mReceptacleBtn.setOnClickListener(this);

		mTVBtn = (Button) findViewById(R.id.btn_tv);

		mTVBtn.setOnClickListener(this);

		mAirBtn = (Button) findViewById(R.id.btn_air);

		mAirBtn.setOnClickListener(this);

		mSencesBtn = (Button) findViewById(R.id.btn_sence);
		mSencesBtn.setOnClickListener(this);

		mCurtainBtn = (Button) findViewById(R.id.btn_curtain);
		mCurtainBtn.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {

		// Each case starts a new activity without finishing this one, so the menu stays on the
		// back stack.
		switch (v.getId()) {

		// 灯光控制
		case R.id.btn_light:
			this.startActivity(new Intent(ElectricalControlActivity.this,
					LightControlActivity.class));
			break;

		// 插座控制
		case R.id.btn_receptacle:
			this.startActivity(new Intent(ElectricalControlActivity.this,
					ReceptacleControlActivity.class));
			break;
		// 电视控制
		case R.id.btn_tv:
			this.startActivity(new Intent(ElectricalControlActivity.this,
					TvControlActivity.class));
			break;
		// 情景控制
		case R.id.btn_sence:
			this.startActivity(new Intent(ElectricalControlActivity.this,
					SencesControlActivity.class));
			break;
		// 窗帘控制
		case R.id.btn_curtain:
			this.startActivity(new Intent(ElectricalControlActivity.this,
					CurtainControlActivity.class));
			break;
		// 空调控制
		case R.id.btn_air:
			this.startActivity(new Intent(ElectricalControlActivity.this,
					AirControlActivity.class));
			break;
		// Clicks from any other view fall through here and do nothing.
		default:
			break;
		}

	}

}
