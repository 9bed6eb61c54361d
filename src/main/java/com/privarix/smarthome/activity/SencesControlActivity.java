/*
 * Lists scenes (operate_type "13") in a grid and runs one on the server when its cell is tapped.
 * onCreate first calls getDevices, which posts a query and replaces the local type-"13" rows in
 * t_device with the returned list, then reads those rows into the grid adapter. A tap reads the
 * scene ID back from the tapped cell's view and posts a scene-control request. The reply's result
 * and reason decide which tip is shown, and JSON parse errors send the user to LoginActivity.
 */
package com.privarix.smarthome.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.privarix.smarthome.R;
import com.privarix.smarthome.bean.DeviceBean;
import com.privarix.smarthome.customviews.ClientDialog;
import com.privarix.smarthome.database.SQLiteUtility;
import com.privarix.smarthome.util.ActList;
import com.privarix.smarthome.util.CustomerHttpClient;
import com.privarix.smarthome.util.StaticValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SencesControlActivity extends Activity {

	private GridView mSencesGridView;
	private ClientDialog mClientDialog;
	private ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
	private SimpleAdapter SencesAdapter;

	private SQLiteUtility sqlUtil = new SQLiteUtility();

	// 获取所有场景
	public void getDevices() {

		try {
			String urlPath = "http://" + StaticValue.serverip
					+ "/smartHome/mobile/UserQueryList.action";

			// type "13" selects scenes; roomID, beginTime and endTime are all sent empty.
			String msg = "["
					+ "{"
					+ "\"UserQueryList\":"
					+ "{"
					+ "\"userName\":"
					+ "\""
					+ StaticValue.userName
					+ "\""
					+ ","
					+ "\"deviceID\":"
					+ "\""
					+ StaticValue.deviceID
					+ "\""
					+ ","
					+ "\"roomID\":"
					+ "\"\""
					+ ","
					+ "\"type\":"
					+ "\"13\""
					+ ","
					+ "\"beginTime\":"
					+ "\"\""
					+ ","
					+ "\"endTime\":"
					+ "\"\""
					+ ","
					+ "\"sessionID\":" + "\"" + StaticValue.sessionID + "\""
					+ "}" + "}" + "]";

			String receiveMsg = CustomerHttpClient.post(urlPath, msg);
			// The reply must be an array whose first object holds "list"; otherwise a
			// JSONException sends the user to LoginActivity.
			JSONArray resultArray = new JSONArray(receiveMsg);
			JSONObject receData = (JSONObject) resultArray.get(0);

			JSONArray list = (JSONArray) receData.get("list");
			// Old scene rows are deleted before the list is checked, so an empty reply leaves no
			// scenes stored.
			sqlUtil.delDeviceByType(this, "13");

			if (list == null || list.length() <= 0)
				return;

			for (int i = 0; i < list.length(); i++) {

				JSONObject receJSON = list.getJSONObject(i);

				DeviceBean deviceBean = new DeviceBean();
				deviceBean.setOperate_id(receJSON.getString("operate_id"));
				deviceBean.setTerminalName(receJSON.getString("terminalName"));
				deviceBean.setControlState(receJSON.getString("controlState"));
				deviceBean.setOperate_type(receJSON.getString("operate_type"));
				deviceBean.setRoomName(receJSON.getString("roomName"));
				deviceBean.setRoomId(receJSON.getString("roomID"));
				deviceBean
						.setOperate_ranage(receJSON.getString("operate_ranage"));

				// Every field is read with getString, so one missing field throws and stops the
				// loop, and the rows inserted before it stay stored.
				sqlUtil.insertDevice(this, deviceBean);

			}

		} catch (JSONException e) {
			// 切换登录页面 重新登录
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			finish();
		} catch (Exception e) {
			showTip("更新数据失败。");
			e.printStackTrace();
		}

	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sencescontrol);
		ActList.acts.add(this);

		// Runs before the query below, which only reads what this fetch stored; if the fetch
		// fails, the rows already stored are shown.
		getDevices();

		String[] cols = new String[] { "terminalName", "operate_id"};

		String sql = "select terminalName,operate_id from t_device where operate_type='13'";
		ArrayList<HashMap<String, String>> scenes = sqlUtil.query(this, sql,
				cols);

		mSencesGridView = (GridView) findViewById(R.id.sences_gridview);

		// Each cell shows the scene name and also holds operate_id in scene_number_item, which the
		// click handler reads back as the scene ID.
		SimpleAdapter scenesAdapter = new SimpleAdapter(SencesControlActivity.this, scenes,
				R.layout.scene_gridview_item, new String[] { "terminalName",
				"operate_id"}, new int[] {
				R.id.scene_name_item, R.id.scene_number_item});
		mSencesGridView.setAdapter(scenesAdapter);

		mSencesGridView.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				TextView number_text = (TextView) view
						.findViewById(R.id.scene_number_item);
				// The ID is taken from the tapped cell's text, not from the scenes list.
				String number = number_text.getText().toString();

				try {
					String urlPath = "http://" + StaticValue.serverip
							+ "/smartHome/mobile/UserSenceControl.action";

					String msg = "[" + "{" + "\"UserSenceControl\":" + "{"
							+ "\"deviceID\":" + "\"" + StaticValue.deviceID
							+ "\"" + "," + "\"senceID\":" + "\"" + number
							+ "\"" + "," + "\"sessionID\":" + "\""
							+ StaticValue.sessionID + "\"" + "}" + "}" + "]";

					String receiveMsg = CustomerHttpClient.post(urlPath, msg);
					// A null or empty reply is reported as a failure without parsing; result "0"
					// shows the success string, and any other result shows the server's reason.
					if (receiveMsg != null && !receiveMsg.equals("")) {

						JSONArray resultArray = new JSONArray(receiveMsg);
						JSONObject receData = (JSONObject) resultArray.get(0);
						String result = receData.getString("result");
						String reason = receData.getString("reason");
						if (result.equals("0"))
							showTip(getString(R.string.sence_success));
						else
							showTip(reason);

					} else {
						showTip("操作返回失败!");
					}
				} catch (JSONException e) {
					// 切换登录页面 重新登录
					Intent intent = new Intent(SencesControlActivity.this,
							LoginActivity.class);
					startActivity(intent);
					finish();
				} catch (Exception e) {
					showTip("操作返回失败。");
					e.printStackTrace();
				}

			}
		});

	}

	/**
	 * Cancels a tip that is still showing before it opens a new one. The timer closes the dialog
	 * captured here after 2000 ms and then cancels itself.
	 */
	public void showTip(String mess) {

		LinearLayout ll = (LinearLayout) ((LayoutInflater) this
				.getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.dialog_nobutton, null);

		if (mClientDialog != null && mClientDialog.isShowing()) {
			mClientDialog.cancel();
		}
		mClientDialog = new ClientDialog(this, R.style.Theme_Dialog);
		mClientDialog.setContentView(ll);
		mClientDialog.show();

		TextView tiptext = (TextView) ll
				.findViewById(R.id.showmessage_textview);
		tiptext.setText(mess);

		final ClientDialog tipDialog = mClientDialog;
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				tipDialog.cancel();
				timer.cancel();
			}
		}, 2000);
	}

}
