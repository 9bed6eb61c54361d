/*
 * Checks the login flow end to end against the stub server. It covers the launcher entry and
 * saving the server address. It also covers a successful login filling StaticValue and the device
 * cache, and each refusal message.
 */
package com.privarix.smarthome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.privarix.smarthome.activity.LoginActivity;
import com.privarix.smarthome.activity.SettingIPAddressActivity;
import com.privarix.smarthome.bean.DeviceBean;
import com.privarix.smarthome.database.SQLiteUtility;
import com.privarix.smarthome.util.StaticValue;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class LoginTest extends AppTestBase {

	@Test
	public void launcherOpensTheLoginScreen() {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
		// The manifest's launcher entry must resolve to the login screen.
		assertEquals(LoginActivity.class.getName(), launcher.activityInfo.name);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, main).setup().get();
		assertNotNull(login.findViewById(R.id.login_password_edittext));
	}

	@Test
	public void serverAddressIsSavedAndLeadsBackToLogin() {
		LoginActivity login = open(LoginActivity.class);
		// Removing the saved address first means the check below can pass only if the settings
		// screen wrote it.
		login.getSharedPreferences("smarthome", Context.MODE_PRIVATE).edit().remove("serverip").commit();
		click(login, R.id.service_IPaddress_setting);
		Intent toSettings = shadowOf(login).getNextStartedActivity();
		// The settings screen gets the Login extra and, per the checks below, returns to the login
		// screen.
		assertEquals("Login", toSettings.getStringExtra("activity"));
		SettingIPAddressActivity settings = Robolectric.buildActivity(SettingIPAddressActivity.class, toSettings).setup().get();
		type(settings, R.id.ipaddress_edittext, address);
		click(settings, R.id.ok_btn);
		assertEquals(address, settings.getSharedPreferences("smarthome", Context.MODE_PRIVATE).getString("serverip", null));
		// the screen stays until its message is read
		assertEquals(text(R.string.ipaddr_successful), dialogText());
		assertFalse(settings.isFinishing());
		clickInDialog(R.id.ok_imagebutton);
		// Only tapping OK starts the login screen and finishes the settings screen.
		assertEquals(LoginActivity.class.getName(), started(settings));
		assertTrue(settings.isFinishing());
		open(LoginActivity.class);
		// A new login screen copies the saved address into StaticValue.serverip in onCreate.
		assertEquals(address, StaticValue.serverip);
	}

	@Test
	public void emptyServerAddressIsRefused() {
		SettingIPAddressActivity settings = open(SettingIPAddressActivity.class);
		type(settings, R.id.ipaddress_edittext, "");
		click(settings, R.id.ok_btn);
		assertEquals(text(R.string.ipaddr_isnull), dialogText());
		assertNull(started(settings));
	}

	@Test
	public void loginFillsTheSessionAndOpensTheMainPage() {
		LoginActivity login = login();
		assertEquals("admin", StaticValue.userName);
		assertEquals("123456", StaticValue.userPassword);
		assertEquals("HOME0001", StaticValue.deviceID);
		// The session id comes from the server, so only its presence is checked.
		assertNotNull(StaticValue.sessionID);
		// checkTable ran: the cache takes devices
		assertTrue(new SQLiteUtility().insertDevice(login, new DeviceBean()));
	}

	@Test
	public void loginRefusesEmptyFieldsAndShowsTheServersReason() {
		// Each call builds a fresh login screen. Because dialogText reads the newest dialog, every
		// message is checked right after its attempt.
		LoginActivity login = login("", "123456");
		assertEquals(text(R.string.login_no_username), dialogText());
		login = login("admin", "");
		assertEquals(text(R.string.login_no_password), dialogText());
		login = login("admin", "wrong");
		// A wrong password shows the server's reason text exactly as it was returned.
		assertEquals("用户名或密码错误", dialogText());
		assertNull(started(login));
		// startServer cleared sessionID, so null shows the refused login stored nothing.
		assertNull(StaticValue.sessionID);
	}
}
