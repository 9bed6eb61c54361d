/*
 * Drives the appliance screens after a login against the stub server. It then checks the state the
 * server reports for a device through serverState and, for some devices, the local cache. Lights,
 * sockets and curtains are switched through a dialog opened by tapping a grid cell. The TV, scene
 * and air conditioner screens are driven by their buttons.
 */
package com.privarix.smarthome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.ViewFlipper;

import com.privarix.smarthome.activity.AirControlActivity;
import com.privarix.smarthome.activity.CurtainControlActivity;
import com.privarix.smarthome.activity.LightControlActivity;
import com.privarix.smarthome.activity.ReceptacleControlActivity;
import com.privarix.smarthome.activity.SencesControlActivity;
import com.privarix.smarthome.activity.TvControlActivity;
import com.privarix.smarthome.database.SQLiteUtility;
import com.privarix.smarthome.util.StaticValue;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ElectricalTest extends AppTestBase {

	@Test
	public void lightsByRoomOneOnOffAndAllOnAllOff() throws Exception {
		login();
		LightControlActivity lights = open(LightControlActivity.class);
		Spinner rooms = lights.findViewById(R.id.light_spinner);
		assertEquals("客厅", rooms.getItemAtPosition(0));
		assertEquals("卧室", rooms.getItemAtPosition(1));
		GridView grid = lights.findViewById(R.id.light_gridview);
		// The grid starts on the first room, whose two lights come from the stub data.
		assertEquals(2, grid.getAdapter().getCount());

		tapRow(lights, R.id.light_gridview, 0);
		clickInDialog(R.id.light_open);
		// In these checks, controlState 1 follows an open and 2 follows a close. The first
		// argument is the device type the server is asked about.
		assertEquals("1", serverState("1", "L01"));
		clickInDialog(R.id.light_close1);
		assertEquals("2", serverState("1", "L01"));

		click(lights, R.id.light_btn_allopen);
		assertEquals("1", serverState("1", "L03"));
		// All-on updates the local cache as well as the server.
		assertEquals("1", new SQLiteUtility().getDeviceBean(lights, "L03").getControlState());
		click(lights, R.id.light_btn_allclose);
		assertEquals("2", serverState("1", "L02"));

		rooms.setSelection(1);
		idle();
		// Changing the room refills the grid; idle lets the selection handler run before the count
		// is read.
		assertEquals(1, grid.getAdapter().getCount());
	}

	@Test
	public void socketsByRoomSwitchOneOffAndOn() throws Exception {
		login();
		ReceptacleControlActivity sockets = open(ReceptacleControlActivity.class);
		Spinner rooms = sockets.findViewById(R.id.receptacle_spinner);
		assertEquals(2, rooms.getCount());
		tapRow(sockets, R.id.receptacle_gridview, 0);
		clickInDialog(R.id.receptacle_dialog_btn_close);
		// Sockets are queried as type 0; closing gives 2 and opening gives 1 here too.
		assertEquals("2", serverState("0", "S01"));
		clickInDialog(R.id.receptacle_dialog_btn_open);
		assertEquals("1", serverState("0", "S01"));
	}

	/**
	 * Feeds one down, move and up sequence straight to the screen's touch handler; a fromX larger
	 * than toX makes a leftward swipe.
	 */
	private static void swipe(TvControlActivity tv, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		tv.onTouch(null, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0));
		tv.onTouch(null, MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 100, 0));
		tv.onTouch(null, MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, 100, 0));
	}

	@Test
	public void tvRemoteChoosesATvSendsKeysAndSwipesPages() {
		login();
		TvControlActivity tv = open(TvControlActivity.class);
		assertEquals("客厅电视(客厅)", shown(tv, R.id.tv_tv_select1));
		click(tv, R.id.tv_btn_next1);
		assertEquals("卧室电视(卧室)", shown(tv, R.id.tv_tv_select2));
		// Pressing next on the last TV shows the last-one toast.
		click(tv, R.id.tv_btn_next1);
		assertEquals(text(R.string.rojector_lastone), ShadowToast.getTextOfLatestToast());

		click(tv, R.id.btn_tv_power1);
		click(tv, R.id.tv_input_5);
		assertNull("a key was refused", ShadowDialog.getLatestDialog());

		ViewFlipper pages = tv.findViewById(R.id.details);
		swipe(tv, 300, 20);
		// A leftward swipe moves the flipper to the second page, and a rightward one moves it back
		// to the first.
		assertEquals(1, pages.getDisplayedChild());
		swipe(tv, 20, 300);
		assertEquals(0, pages.getDisplayedChild());

		// the first page's volume keys reach the server, whose refusal of an old session shows
		StaticValue.sessionID = "expired";
		for (int key : new int[] { R.id.btn_tv_valueadd1, R.id.btn_tv_valuedel1 }) {
			// The reset makes dialogText read the dialog this key produced, not an earlier one.
			ShadowDialog.reset();
			click(tv, key);
			assertEquals("会话已过期，请重新登录", dialogText());
		}
	}

	@Test
	public void scenesRunAndARefusalShowsTheServersReason() {
		login();
		SencesControlActivity scenes = open(SencesControlActivity.class);
		tapRow(scenes, R.id.sences_gridview, 1);
		assertEquals(text(R.string.sence_success), dialogText());
		// With a session the server rejects, the server's own reason is shown instead of the
		// success text.
		StaticValue.sessionID = "expired";
		tapRow(scenes, R.id.sences_gridview, 0);
		assertEquals("会话已过期，请重新登录", dialogText());
	}

	@Test
	public void curtainsOpenPauseAndClose() throws Exception {
		login();
		CurtainControlActivity curtains = open(CurtainControlActivity.class);
		// The curtain screen reuses the light grid and dialog ids; pause reports state 3.
		tapRow(curtains, R.id.light_gridview, 0);
		clickInDialog(R.id.light_open);
		assertEquals("1", serverState("5", "C01"));
		clickInDialog(R.id.light_pause);
		assertEquals("3", serverState("5", "C01"));
		clickInDialog(R.id.light_close1);
		assertEquals("2", serverState("5", "C01"));
	}

	@Test
	public void airConditionerPowerModesAndTemperature() {
		login();
		AirControlActivity air = open(AirControlActivity.class);
		assertEquals("客厅空调(客厅)", shown(air, R.id.air_tv1));
		click(air, R.id.btn_next);
		assertEquals("卧室空调(卧室)", shown(air, R.id.air_tv1));
		click(air, R.id.air_close);
		// The same air_close button powers the unit on here and off at the end.
		assertEquals(text(R.string.air_run), shown(air, R.id.aircontrol_tv));
		click(air, R.id.hot_very);
		click(air, R.id.wendu_add);
		// Per these checks, heat mode with one step up shows 28, and non-heat mode with one step
		// down shows 24.
		assertEquals("28", shown(air, R.id.aircontrol_tv));
		click(air, R.id.no_hot_very);
		click(air, R.id.wendu_del);
		assertEquals("24", shown(air, R.id.aircontrol_tv));
		click(air, R.id.zhi_dong);
		// Automatic mode appends its label to the temperature.
		assertEquals("24" + text(R.string.air_zidong_mode), shown(air, R.id.aircontrol_tv));
		click(air, R.id.air_close);
		assertEquals(text(R.string.air_stop), shown(air, R.id.aircontrol_tv));
	}
}
