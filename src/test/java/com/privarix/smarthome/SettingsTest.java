package com.privarix.smarthome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.privarix.smarthome.activity.ClientMainPageActivity;
import com.privarix.smarthome.activity.LoginActivity;
import com.privarix.smarthome.activity.SettingUserPasswordActivity;
import com.privarix.smarthome.activity.SettingVideoPasswordActivity;

import org.junit.Test;

public class SettingsTest extends AppTestBase {

	private static void enter(android.app.Activity screen, String old, String fresh, String confirm) {
		type(screen, R.id.old_password_edittext, old);
		type(screen, R.id.new_password_edittext, fresh);
		type(screen, R.id.ok_password_edittext, confirm);
		click(screen, R.id.ok_btn);
	}

	@Test
	public void userPasswordChangeReturnsToLoginWhereTheNewOneWorks() {
		login();
		ClientMainPageActivity main = open(ClientMainPageActivity.class);
		SettingUserPasswordActivity change = open(SettingUserPasswordActivity.class);
		enter(change, "123456", "654321", "654321");
		Intent next = shadowOf(change).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("main", next.getStringExtra("activity"));
		assertTrue(main.isFinishing());

		assertEquals(ClientMainPageActivity.class.getName(), started(login("admin", "654321")));
		assertFalse(ClientMainPageActivity.class.getName().equals(started(login("admin", "123456"))));
	}

	@Test
	public void userPasswordChangeChecksEveryField() {
		login();
		SettingUserPasswordActivity change = open(SettingUserPasswordActivity.class);
		enter(change, "", "", "");
		assertEquals(text(R.string.oldpassword_isnull), dialogText());
		enter(change, "123456", "", "");
		assertEquals(text(R.string.newpassword_isnull), dialogText());
		enter(change, "123456", "654321", "");
		assertEquals(text(R.string.confirmpassword_isnull), dialogText());
		enter(change, "123 456", "654321", "654321");
		assertEquals(text(R.string.no_space_in_old_password), dialogText());
		enter(change, "123456", "654 321", "654321");
		assertEquals(text(R.string.no_space_in_new_password), dialogText());
		enter(change, "123456", "654321", "654 321");
		assertEquals(text(R.string.no_space_in_confirm_password), dialogText());
		enter(change, "111111", "654321", "654321");
		assertEquals(text(R.string.passworderror), dialogText());
		enter(change, "123456", "654321", "654322");
		assertEquals(text(R.string.diffpassword), dialogText());
		assertEquals(null, started(change));
	}

	@Test
	public void videoPasswordStartsAt888888AndIsSaved() {
		SettingVideoPasswordActivity video = open(SettingVideoPasswordActivity.class);
		enter(video, "888888", "135790", "135790");
		assertEquals(text(R.string.settingpassword_successful), dialogText());
		assertEquals("135790", video.getSharedPreferences("clientpassword", Context.MODE_PRIVATE).getString("video", null));
		// the screen closes once its message is read
		assertFalse(video.isFinishing());
		clickInDialog(R.id.ok_imagebutton);
		assertTrue(video.isFinishing());
	}

	@Test
	public void videoPasswordRefusesEmptyFieldsAndAWrongOldOne() {
		SettingVideoPasswordActivity video = open(SettingVideoPasswordActivity.class);
		enter(video, "888888", "", "135790");
		assertEquals(text(R.string.long_name), dialogText());
		enter(video, "123456", "135790", "135790");
		assertEquals(text(R.string.settingpassword_error), dialogText());
		assertFalse(video.isFinishing());
		assertFalse(video.getSharedPreferences("clientpassword", Context.MODE_PRIVATE).contains("video"));
	}
}
