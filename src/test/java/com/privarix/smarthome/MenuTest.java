/*
 * Checks that each menu button starts the expected screen, for the main page and its three
 * submenus. Screens are opened without logging in, and every check reads the started intent
 * straight after its click.
 */
package com.privarix.smarthome;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.privarix.smarthome.activity.AirControlActivity;
import com.privarix.smarthome.activity.AlarmHistoryListActivity;
import com.privarix.smarthome.activity.CameraListActivity2;
import com.privarix.smarthome.activity.ClientMainPageActivity;
import com.privarix.smarthome.activity.CurtainControlActivity;
import com.privarix.smarthome.activity.ElectricalControlActivity;
import com.privarix.smarthome.activity.FamilyLogListActivity;
import com.privarix.smarthome.activity.LightControlActivity;
import com.privarix.smarthome.activity.ReceptacleControlActivity;
import com.privarix.smarthome.activity.SencesControlActivity;
import com.privarix.smarthome.activity.SettingIPAddressActivity;
import com.privarix.smarthome.activity.SettingUserPasswordActivity;
import com.privarix.smarthome.activity.SettingVideoPasswordActivity;
import com.privarix.smarthome.activity.ShieldActivity;
import com.privarix.smarthome.activity.SystemReceveryActivity;
import com.privarix.smarthome.activity.SystemSettingActivity;
import com.privarix.smarthome.activity.TvControlActivity;

import org.junit.Test;

public class MenuTest extends AppTestBase {

	/**
	 * getNextStartedActivity removes the intent it returns, so each call sees only the screen its
	 * own click started.
	 */
	private static void assertOpens(Activity menu, int button, Class<?> screen) {
		click(menu, button);
		assertEquals(screen.getName(), started(menu));
	}

	@Test
	public void mainPageOpensTheThreeMenus() {
		// The same screen instance serves every click, since nothing in ClientMainPageActivity's
		// onClick finishes it.
		ClientMainPageActivity main = open(ClientMainPageActivity.class);
		assertOpens(main, R.id.client_recevery_textview, SystemReceveryActivity.class);
		assertOpens(main, R.id.client_electrical_textview, ElectricalControlActivity.class);
		assertOpens(main, R.id.client_setting_textview, SystemSettingActivity.class);
	}

	@Test
	public void securityMenuOpensItsFourScreens() {
		// The security menu has four buttons, one per screen: sensor arming, cameras, alarm
		// history and the family log.
		SystemReceveryActivity menu = open(SystemReceveryActivity.class);
		assertOpens(menu, R.id.shield_btn, ShieldActivity.class);
		assertOpens(menu, R.id.time_video_btn, CameraListActivity2.class);
		assertOpens(menu, R.id.history_log_btn, AlarmHistoryListActivity.class);
		assertOpens(menu, R.id.family_log_btn, FamilyLogListActivity.class);
	}

	@Test
	public void electricalMenuOpensItsSixScreens() {
		// Six appliance screens: lights, sockets, TV, scenes, curtains and air conditioning. A
		// failed assertOpens names both the expected and the actual class.
		ElectricalControlActivity menu = open(ElectricalControlActivity.class);
		assertOpens(menu, R.id.btn_light, LightControlActivity.class);
		assertOpens(menu, R.id.btn_receptacle, ReceptacleControlActivity.class);
		assertOpens(menu, R.id.btn_tv, TvControlActivity.class);
		assertOpens(menu, R.id.btn_sence, SencesControlActivity.class);
		assertOpens(menu, R.id.btn_curtain, CurtainControlActivity.class);
		assertOpens(menu, R.id.btn_air, AirControlActivity.class);
	}

	@Test
	public void settingsMenuOpensItsThreeScreens() {
		// Reaches the user password, server address and video password screens; the address screen
		// is the same one the login screen opens.
		SystemSettingActivity menu = open(SystemSettingActivity.class);
		assertOpens(menu, R.id.change_ueser_password, SettingUserPasswordActivity.class);
		assertOpens(menu, R.id.service_IPaddress_setting, SettingIPAddressActivity.class);
		assertOpens(menu, R.id.video_passeord, SettingVideoPasswordActivity.class);
	}
}
