package com.privarix.smarthome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.privarix.smarthome.activity.AirControlActivity;
import com.privarix.smarthome.activity.AlarmHistoryListActivity;
import com.privarix.smarthome.activity.CameraListActivity2;
import com.privarix.smarthome.activity.CurtainControlActivity;
import com.privarix.smarthome.activity.FamilyLogListActivity;
import com.privarix.smarthome.activity.LightControlActivity;
import com.privarix.smarthome.activity.LoginActivity;
import com.privarix.smarthome.activity.ReceptacleControlActivity;
import com.privarix.smarthome.activity.SencesControlActivity;
import com.privarix.smarthome.activity.ShieldActivity;
import com.privarix.smarthome.activity.TvControlActivity;
import com.privarix.smarthome.util.StaticValue;

import org.junit.Test;

public class SessionTest extends AppTestBase {

	@Test
	public void anExpiredSessionSendsEveryListScreenBackToLogin() {
		login();
		StaticValue.sessionID = "expired";
		Class<?>[] screens = { ShieldActivity.class, AlarmHistoryListActivity.class, FamilyLogListActivity.class,
				ReceptacleControlActivity.class, TvControlActivity.class, SencesControlActivity.class,
				CurtainControlActivity.class, AirControlActivity.class };
		for (Class<?> screen : screens) {
			@SuppressWarnings("unchecked")
			Activity opened = open((Class<Activity>) screen);
			assertEquals(screen.getSimpleName(), LoginActivity.class.getName(), started(opened));
			assertTrue(screen.getSimpleName(), opened.isFinishing());
		}
	}

	@Test
	public void screensWithNoDevicesSaySo() throws Exception {
		startServer("src/test/resources/nohome.txt");
		login();
		open(ShieldActivity.class);
		assertEquals(text(R.string.shield_NoDevices), dialogText());
		open(CameraListActivity2.class);
		assertEquals(text(R.string.shield_NoDevices), dialogText());
		open(LightControlActivity.class);
		assertEquals(text(R.string.receptacle_no_data), dialogText());
		open(ReceptacleControlActivity.class);
		assertEquals(text(R.string.receptacle_no_data), dialogText());
		TvControlActivity tv = open(TvControlActivity.class);
		assertEquals(text(R.string.no_tv_data), shown(tv, R.id.tv_tv_select1));
		click(tv, R.id.btn_tv_ok);
		assertEquals(text(R.string.no_tv_data), dialogText());
		AirControlActivity air = open(AirControlActivity.class);
		click(air, R.id.air_close);
		assertEquals(text(R.string.no_air_data), dialogText());
	}
}
