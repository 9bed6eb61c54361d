/*
 * Plays the stream named by the url extra on the screen's SurfaceView. The native player is
 * created and started only once the surface exists. It is stopped when the surface goes away or
 * the activity is destroyed.
 */
package com.privarix.smarthome.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import cn.calnora.t8.UI.NativePlayer;
import cn.calnora.t8.UI.NativePlayer8;

import com.privarix.smarthome.R;
import com.privarix.smarthome.util.ActList;

/**
 * 播放摄像头视频：界面的surface就绪后交给视频盒子播放url
 */
public class PlayAVI2 extends Activity implements SurfaceHolder.Callback {
	private NativePlayer mPlayer;
	private String mUrl;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.play_avi2);
		ActList.acts.add(this);
		mUrl = getIntent().getStringExtra("url");
		SurfaceView surface = (SurfaceView) findViewById(R.id.playsurface);
		surface.getHolder().addCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mPlayer = new NativePlayer8();
		mPlayer.Init(holder.getSurface());
		mPlayer.PlayAVIFile(mUrl);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		stop();
	}

	@Override
	public void onDestroy() {
		stop();
		super.onDestroy();
	}

	/**
	 * Stop runs at most once per player because the field is cleared afterwards; surfaceDestroyed
	 * and onDestroy can both reach this method.
	 */
	private void stop() {
		if (mPlayer != null) {
			mPlayer.Stop();
			mPlayer = null;
		}
	}
}
