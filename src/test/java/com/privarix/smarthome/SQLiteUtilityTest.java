/*
 * Tests the local device table directly, without the stub server or a login. It checks that
 * checkTable keeps existing rows and that queries filter by type and room.
 */
package com.privarix.smarthome;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.privarix.smarthome.bean.DeviceBean;
import com.privarix.smarthome.database.SQLiteUtility;

import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SQLiteUtilityTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final SQLiteUtility sql = new SQLiteUtility();

	/**
	 * Adds one device row with state 1; only type, id and room vary between calls.
	 */
	private void insert(String type, String id, String room) {
		DeviceBean device = new DeviceBean();
		device.setOperate_type(type);
		device.setOperate_id(id);
		device.setRoomName(room);
		device.setControlState("1");
		sql.insertDevice(context, device);
	}

	@Test
	public void checkTableIsSafeToRunTwice() {
		sql.checkTable(context);
		insert("1", "L01", "客厅");
		// A second checkTable must neither drop nor duplicate the row inserted after the first.
		sql.checkTable(context);
		assertEquals(1, sql.queryDevicesByType(context, "1").size());
	}

	@Test
	public void queriesFilterByTypeAndRoom() {
		sql.checkTable(context);
		insert("1", "L01", "客厅");
		insert("1", "L02", "卧室");
		insert("0", "S01", "客厅");
		assertEquals("L01", sql.queryDevicesByTypeandPosition(context, "1", "客厅").get(0).getOperate_id());
		assertEquals(1, sql.queryDevicesByTypeandPosition(context, "1", "客厅").size());
		// A null room lifts the room filter, so both lights come back but the socket does not.
		assertEquals(2, sql.queryDevicesByTypeandPosition(context, "1", null).size());
		// The raw query returns one map per row, keyed by the column names passed in.
		List<HashMap<String, String>> rows = sql.query(context,
				"select operate_id,roomName from t_device where operate_type='0'", new String[] { "operate_id", "roomName" });
		assertEquals(1, rows.size());
		assertEquals("客厅", rows.get(0).get("roomName"));
	}
}
