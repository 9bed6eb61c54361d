/*
 * Exercises the security screens after logging in to the stub server. It covers arming and
 * disarming sensors, and the camera list read from the video platform's page. It also covers
 * playback through the native player and the alarm and family log lists. Arming checks read the
 * state back from the server and, where noted, from the local cache.
 */
package com.privarix.smarthome;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import cn.calnora.t8.UI.NativePlayer8;

import com.privarix.smarthome.activity.AlarmHistoryListActivity;
import com.privarix.smarthome.activity.CameraListActivity2;
import com.privarix.smarthome.activity.FamilyLogListActivity;
import com.privarix.smarthome.activity.PlayAVI2;
import com.privarix.smarthome.activity.ShieldActivity;
import com.privarix.smarthome.database.SQLiteUtility;
import com.privarix.smarthome.util.StaticValue;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSurfaceView;

public class SecurityTest extends AppTestBase {

	@Test
	public void shieldArmsAndDisarmsChosenSensorsAndAll() throws Exception {
		login();
		ShieldActivity shield = open(ShieldActivity.class);
		assertEquals("大门门磁", rowText(shield, R.id.message_list_listview, 0, R.id.device_parameter));

		// A sensor must be chosen by tapping its row before based_buckler arms it; arming reports
		// 1 and disarming reports 2.
		tapRow(shield, R.id.message_list_listview, 0);
		click(shield, R.id.based_buckler);
		assertEquals("1", serverState("8", "D01"));
		assertEquals("1", new SQLiteUtility().getDeviceBean(shield, "D01").getControlState());

		tapRow(shield, R.id.message_list_listview, 0);
		click(shield, R.id.remove_buckler);
		assertEquals("2", serverState("8", "D01"));

		// go_home_btn arms both listed sensors and come_home_btn disarms them; disarming also
		// updates the cache.
		click(shield, R.id.go_home_btn);
		assertEquals("1", serverState("8", "D01"));
		assertEquals("1", serverState("8", "D02"));
		click(shield, R.id.come_home_btn);
		assertEquals("2", serverState("8", "D02"));
		assertEquals("2", new SQLiteUtility().getDeviceBean(shield, "D02").getControlState());
	}

	@Test
	public void shieldAsksForASensorWhenNoneIsChosen() throws Exception {
		login();
		ShieldActivity shield = open(ShieldActivity.class);
		// With no row tapped, the screen asks for a choice and the server state stays at the
		// stub's initial 2.
		click(shield, R.id.based_buckler);
		assertEquals(text(R.string.no_select), dialogText());
		assertEquals("2", serverState("8", "D01"));
	}

	@Test
	public void cameraListComesFromTheVideoPlatformAndPlaysTheTappedOne() throws Exception {
		login();
		// a page without the camera table: the screen says there are none
		HttpServer page = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		page.createContext("/", exchange -> {
			byte[] html = "<html><body><table><tr><td>视频平台</td></tr></table></body></html>".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, html.length);
			exchange.getResponseBody().write(html);
			exchange.close();
		});
		page.start();
		StaticValue.mspip = "127.0.0.1:" + page.getAddress().getPort();
		open(CameraListActivity2.class);
		page.stop(0);
		assertEquals(text(R.string.shield_NoDevices), dialogText());

		// Back on the stub server, whose page lists the cameras.
		StaticValue.mspip = address;
		CameraListActivity2 cameras = open(CameraListActivity2.class);
		assertEquals("客厅摄像头", rowText(cameras, R.id.carmera_gridview, 1, R.id.camera_name_item));
		// Tapping the first camera starts PlayAVI2 and passes the full rtsp url as the url extra.
		tapRow(cameras, R.id.carmera_gridview, 0);
		Intent play = shadowOf(cameras).getNextStartedActivity();
		assertEquals(PlayAVI2.class.getName(), play.getComponent().getClassName());
		assertEquals("rtsp://127.0.0.1:554/service?UserId=demo&PuId-ChannelNo=PU01-1&PlayMethod=0&StartTime=&EndTime="
				+ "&Offset=&PuProperty=&VauPtzAdd=&VauPtzPort=&StreamingType=2", play.getStringExtra("url"));
	}

	@Test
	public void playAviPlaysTheCameraUntilTheScreenCloses() {
		Intent intent = new Intent().putExtra("url", "rtsp://127.0.0.1:554/service?UserId=demo");
		// No login is needed, because PlayAVI2 only reads its url extra.
		ActivityController<PlayAVI2> screen = Robolectric.buildActivity(PlayAVI2.class, intent).setup();
		SurfaceView surface = screen.get().findViewById(R.id.playsurface);
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
		// Calling every registered callback by hand triggers surfaceCreated, which starts the
		// player.
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		// the box answers 1 while a file is already playing and not stopped
		assertEquals(1, new NativePlayer8().PlayAVIFile("again"));
		// Driving the lifecycle through to destroy must stop playback, after which a new player
		// reports 0 again.
		screen.pause().stop().destroy();
		assertEquals(0, new NativePlayer8().PlayAVIFile("after close"));
		// Stops the file started just above so no playback is left running for later tests.
		new NativePlayer8().Stop();
	}

	@Test
	public void alarmHistoryListsTheServersAlarms() {
		login();
		AlarmHistoryListActivity alarms = open(AlarmHistoryListActivity.class);
		// Rows come from the server's alarm list; row 1 is checked for both name and time.
		assertEquals("阳台红外", rowText(alarms, R.id.download_list, 1, R.id.alarm_textview));
		assertEquals("2026-12-02 22:40:00", rowText(alarms, R.id.download_list, 1, R.id.alarm_time));
	}

	@Test
	public void familyLogListsTheServersEntries() {
		login();
		FamilyLogListActivity log = open(FamilyLogListActivity.class);
		// The family log uses the same row layout ids as the alarm history.
		assertEquals("客厅窗帘", rowText(log, R.id.download_list, 1, R.id.alarm_textview));
		assertEquals("2026-12-03 07:30:00", rowText(log, R.id.download_list, 1, R.id.alarm_time));
	}
}
