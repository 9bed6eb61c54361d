/*
 * Shows the user's receptacles (operate_type "0") in a grid filtered by room, and switches them on
 * or off through the server. On create, getDevices posts a query and replaces the local type-"0"
 * rows in t_device with the returned list. getAllRooms then fills the spinner from that table, and
 * ReceptaclesData and showReceptacles rebuild the grid for the selected room. Tapping a cell opens
 * a dialog whose open and close buttons post a control order; when the result is "0", the handler
 * writes the new state to the bean, the dialog image, the database and the grid. JSON parse errors
 * send the user to LoginActivity, and other failures show a tip that closes itself after two
 * seconds.
 */
package com.privarix.smarthome.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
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
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReceptacleControlActivity extends Activity {

	/**
	 * Room names in spinner adapter order, so a spinner position indexes straight into this list;
	 * the value "all" means no room filter in showReceptacles.
	 */
	private ArrayList<String> roomNameList = new ArrayList<String>();

	private SQLiteUtility sqlUtil = new SQLiteUtility();

	/**
	 * Beans for the current room, reloaded by showReceptacles; the grid click handler looks them
	 * up by cell position.
	 */
	private List<DeviceBean> AllDevices;

	private Spinner spinner;

	private GridView gridview;
	/**
	 * Shared by showDialog, showTip and the control dialog; each of them replaces it with a new
	 * dialog.
	 */
	private ClientDialog mClientDialog;

	/**
	 * Device the open and close handlers act on; it is set each time a cell is tapped.
	 */
	private DeviceBean dialogDevice;

	private ImageView dialogReceptacleImage;

	/**
	 * Drawable IDs chosen in onCreate from the screen width; receptacle1 is drawn for state "1"
	 * and receptacle01 for any other state.
	 */
	private int receptacle01, receptacle1;// 插座关、开状态图片

	private int width, height;

	// 获取所有控制项
	public void getDevices() {

		try {
			String urlPath = "http://" + StaticValue.serverip
					+ "/smartHome/mobile/UserQueryList.action";

			// Request body built by hand: type "0" selects receptacles and roomID is sent empty.
			String msg = "[{"
					+ "\"UserQueryList\":" + "{" + "\"userName\":"
					+ "\"" + StaticValue.userName + "\"" + "," + "\"deviceID\":"
					+ "\"" + StaticValue.deviceID + "\"" + "," + "\"roomID\":"
					+ "\"\"" + "," + "\"type\":" + "\"0\"" + "," + "\"sessionID\":" + "\""
					+ StaticValue.sessionID + "\"" + "}" + "}" + "]";

			String receiveMsg = CustomerHttpClient.post(urlPath, msg);

			// The reply must be an array whose first object holds "list"; if that shape is
			// missing, a JSONException sends the user to LoginActivity.
			JSONArray resultArray = new JSONArray(receiveMsg);
			JSONObject receData = (JSONObject) resultArray.get(0);

			JSONArray data = (JSONArray) receData.get("list");
			// Local receptacle rows are deleted before the empty check, so an empty list from the
			// server leaves no receptacles stored.
			sqlUtil.delDeviceByType(this, "0");

			if (data == null || data.length() <= 0)
				return;

			for (int i = 0; i < data.length(); i++) {

				JSONObject receJSON = data.getJSONObject(i);

				DeviceBean deviceBean = new DeviceBean();
				deviceBean.setOperate_id(receJSON.getString("operate_id"));
				deviceBean.setTerminalName(receJSON.getString("terminalName"));
				deviceBean.setControlState(receJSON.getString("controlState"));
				deviceBean.setOperate_type(receJSON.getString("operate_type"));
				deviceBean.setRoomName(receJSON.getString("roomName"));
				deviceBean.setRoomId(receJSON.getString("roomID"));
				deviceBean
						.setOperate_ranage(receJSON.getString("operate_ranage"));

				// Each entry becomes one t_device row. All seven fields are read with getString,
				// so a missing one throws and stops the loop, and the rows inserted before it stay
				// in the table.
				sqlUtil.insertDevice(this, deviceBean);

			}

		} catch (JSONException e) {
			// 切换登录页面 重新登录
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			finish();
		} catch (Exception e) {
			// Network or other non-JSON failures keep whatever rows are already stored and only
			// show a tip.
			showTip("更新数据失败。");
			e.printStackTrace();
		}

	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.receptacle_layout);
		ActList.acts.add(this);

		DisplayMetrics dm = new DisplayMetrics();
		// 获取屏幕信息
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels;
		height = dm.heightPixels;
		// Only a screen exactly 720 pixels wide gets the alternate pair; a width of 1080 or 480,
		// for example, uses the default drawables.
		if (width == 720) {
			receptacle1 = R.drawable.receptacle12801;
			receptacle01 = R.drawable.receptacle128001;
		} else {
			receptacle1 = R.drawable.receptacle1;
			receptacle01 = R.drawable.receptacle01;
		}

		// Runs before getAllRooms, which reads the room list from the rows this fetch inserts.
		getDevices();

		spinner = (Spinner) findViewById(R.id.receptacle_spinner);
		gridview = (GridView) findViewById(R.id.receptacle_gridview);

		// getAllRooms replaces this listener with SpinnerSelectedListener when rooms exist; both
		// only call ReceptaclesData.
		spinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> arg0, View arg1,
										int arg2, long arg3) {

				ReceptaclesData();
			}

			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});

		gridview.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View v, int position,
									long id) {

				receptaclesDialog(AllDevices.get(position));

			}
		});

		getAllRooms();
		// Draws the first room at once; with an empty spinner it shows the no-data dialog instead.
		ReceptaclesData();
	}

	private void ReceptaclesData() {

		// An empty spinner means getAllRooms found no receptacle rows.
		if (spinner.getCount() <= 0) {
			showDialog(getString(R.string.receptacle_no_data));
		} else
			showReceptacles(spinner.getSelectedItemPosition());
	}

	/**
	 * id is a spinner position and is used as an index into roomNameList.
	 */
	private void showReceptacles(int id) {
		if (spinner.getCount() > 0) {

			String[] cols = new String[] { "terminalName", "operate_id",
					"controlState" };
			String dev_location = roomNameList.get(id);
			String sql = "select terminalName,operate_id,controlState from t_device where operate_type='0'";

			// Any name other than "all" narrows the query to that room; single quotes are doubled
			// so a name like Kid's Room stays inside the SQL literal.
			if (!dev_location.equals("all"))
				sql = sql + "and roomname = '" + dev_location.replace("'", "''") + "'";

			List<HashMap<String, String>> receptacles = sqlUtil.query(this,
					sql, cols);

			// Replaces each textual state with a drawable ID for the image view: "1" gives
			// receptacle1, while "2" or any other value gives receptacle01. A raw HashMap is used
			// so an int can go into the String map.
			for (int i = 0; i < receptacles.size(); i++) {
				HashMap map = receptacles.get(i);
				String isOpen = map.get("controlState").toString();

				if (isOpen.equals("1")) {
					map.put("controlState", receptacle1);
				} else if (isOpen.equals("2")) {
					map.put("controlState", receptacle01);
				} else {
					map.put("controlState", receptacle01);
				}

			}

			String[] control_dev_from = new String[] { "terminalName",
					"operate_id", "controlState" };

			int[] control_dev_to = new int[] { R.id.light_text_item,
					R.id.light_id_item, R.id.light_image_item };

			SimpleAdapter control_dev_adapter = new SimpleAdapter(this,
					receptacles, R.layout.light_gridview_item, control_dev_from,
					control_dev_to);

			// Loaded for the same type and room as the adapter rows, so the click handler can map
			// a cell position to a bean.
			AllDevices = sqlUtil.queryDevicesByTypeandPosition(this, "0",
					dev_location);

			gridview.setAdapter(control_dev_adapter);

		} else
			showDialog(getString(R.string.receptacle_no_data));

	}

	/**
	 * Reads distinct (roomId, roomName) pairs, so two rooms that share a name but have different
	 * IDs both appear in the spinner.
	 */
	private void getAllRooms() {
		String[] cols = new String[] { "roomId", "roomName" };

		String sql = "select distinct roomId,roomName from t_device where operate_type='0'";
		List<HashMap<String, String>> roomNums = sqlUtil.query(this, sql, cols);

		if (roomNums.size() > 0) {
			for (int i = 0; i < roomNums.size(); i++) {
				HashMap<String, String> map = roomNums.get(i);
				roomNameList.add(map.get("roomName").toString());
			}
			if (roomNameList.size() > 0) {
				spinner.setEnabled(true);
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
						android.R.layout.simple_spinner_item, roomNameList);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spinner.setAdapter(adapter);
				spinner.setSelection(0);
				spinner.setVisibility(View.VISIBLE);
				spinner.setOnItemSelectedListener(new SpinnerSelectedListener());
			}
		} else {
			// No receptacle rows: the spinner stays without an adapter, so its count is zero and
			// ReceptaclesData shows the no-data dialog.
			spinner.setEnabled(false);
		}
	}

	class SpinnerSelectedListener implements OnItemSelectedListener {

		public void onItemSelected(AdapterView arg0, View arg1, int arg2,
									long arg3) {

			ReceptaclesData();

		}

		public void onNothingSelected(AdapterView arg0) {

		}

	}

	/**
	 * Builds a new dialog for the tapped bean on every tap and stores it in mClientDialog; the
	 * image starts from the bean's current state.
	 */
	private void receptaclesDialog(final DeviceBean bean) {

		dialogDevice = bean;

		RelativeLayout layout;
		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layout = (RelativeLayout) inflater.inflate(
				R.layout.receptacle_dialog_layout, null);
		mClientDialog = new ClientDialog(this, R.style.Theme_Dialog2);
		mClientDialog.setContentView(layout);

		Button cancelBtn = (Button) layout.findViewById(R.id.receptacle_dialog_close);
		Button openBtn = (Button) layout.findViewById(R.id.receptacle_dialog_btn_open);
		Button closeBtn = (Button) layout
				.findViewById(R.id.receptacle_dialog_btn_close);
		dialogReceptacleImage = (ImageView) layout
				.findViewById(R.id.receptacle_dialog_image);
		dialogReceptacleImage.setImageResource(getImageResID(bean));
		mClientDialog.show();

		cancelBtn.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				mClientDialog.dismiss();
			}
		});

		// 开操作
		openBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				String urlPath = "http://" + StaticValue.serverip
						+ "/smartHome/mobile/UserControlTerminals.action";

				// orderId "1" is the open order, and the close handler sends the same body with
				// "2". operate_ranage is always the fixed "1-5", not the device's stored range.
				String msg = "[{"
						+ "\"UserControlTerminals\":" + "{" + "\"operate\":" + "{"
						+ "\"orderId\":" + "\"1\"" + "," + "\"operate_id\":"
						+ "\"" + dialogDevice.getOperate_id() + "\"" + ","
						+ "\"operate_type\":" + "\"0\"" + ","
						+ "\"operate_ranage\":" + "\"1-5\"" + ","
						+ "\"extendpara\":" + "\"extendpara\"" + "}" + ","
						+ "\"deviceID\":" + "\"" + StaticValue.deviceID + "\""
						+ "}" + "," + "\"sessionID\":" + "\""
						+ StaticValue.sessionID + "\"" + "}" + "]";

				try {
					String receiveMsg = CustomerHttpClient.post(urlPath, msg);
					// A null or empty reply is treated as a failed operation and is not parsed.
					if (receiveMsg != null && !receiveMsg.equals("")) {

						JSONArray resultArray = new JSONArray(receiveMsg);
						JSONObject receData = (JSONObject) resultArray.get(0);
						String result = receData.getString("result");
						String reason = receData.getString("reason");
						// Result "0" means success. State "1" goes to the bean, the dialog image,
						// the database row and then the grid, in that order, so the grid redraw
						// reads the updated row.
						if (result.equals("0")) {
							dialogDevice.setControlState("1");
							dialogReceptacleImage
									.setImageResource(getImageResID(dialogDevice));
							sqlUtil.updateDeviceState(
									ReceptacleControlActivity.this,
									dialogDevice.getOperate_id(), "1");
							showReceptacles(spinner.getSelectedItemPosition());
						} else {
							// 操作失败
							showTip(reason);
						}
					} else {
						showTip("操作返回失败!");
					}
				} catch (JSONException e) {
					// 切换登录页面 重新登录
					Intent intent = new Intent(
							ReceptacleControlActivity.this,
							LoginActivity.class);
					startActivity(intent);
					finish();
				} catch (Exception e) {
					showTip("操作返回失败。");
					e.printStackTrace();
				}

			}
		});

		closeBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				String urlPath = "http://" + StaticValue.serverip
						+ "/smartHome/mobile/UserControlTerminals.action";

				String msg = "[{"
						+ "\"UserControlTerminals\":" + "{" + "\"operate\":" + "{"
						+ "\"orderId\":" + "\"2\"" + "," + "\"operate_id\":"
						+ "\"" + dialogDevice.getOperate_id() + "\"" + ","
						+ "\"operate_type\":" + "\"0\"" + ","
						+ "\"operate_ranage\":" + "\"1-5\"" + ","
						+ "\"extendpara\":" + "\"extendpara\"" + "}" + ","
						+ "\"deviceID\":" + "\"" + StaticValue.deviceID + "\""
						+ "}" + "," + "\"sessionID\":" + "\""
						+ StaticValue.sessionID + "\"" + "}" + "]";

				try {
					String receiveMsg = CustomerHttpClient.post(urlPath, msg);
					if (receiveMsg != null && !receiveMsg.equals("")) {

						JSONArray resultArray = new JSONArray(receiveMsg);
						JSONObject receData = (JSONObject) resultArray.get(0);
						String result = receData.getString("result");
						String reason = receData.getString("reason");

						if (result.equals("0")) {
							// On success, state "2" is stored; both getImageResID and
							// showReceptacles draw it with receptacle01.
							dialogDevice.setControlState("2");
							dialogReceptacleImage
									.setImageResource(getImageResID(dialogDevice));

							sqlUtil.updateDeviceState(
									ReceptacleControlActivity.this,
									dialogDevice.getOperate_id(), "2");
							showReceptacles(spinner.getSelectedItemPosition());
						} else {
							// 操作失败
							showTip(reason);
						}

					} else {
						showTip("操作返回失败!");
					}
				} catch (JSONException e) {
					// 切换登录页面 重新登录
					Intent intent = new Intent(
							ReceptacleControlActivity.this,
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
	 * Only state "1" maps to receptacle1; "2", "0" or any other string gives receptacle01.
	 */
	private int getImageResID(DeviceBean bean) {

		int resID = 0;
		String conState = bean.getControlState();
		if (conState.equals("1")) {
			resID = receptacle1;
		} else
			resID = receptacle01;

		return resID;
	}

	/**
	 * Modal message with one button, used for the no-data case; the OK button cancels it.
	 */
	public void showDialog(String mess) {

		LinearLayout ll = (LinearLayout) ((LayoutInflater) this
				.getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.dialog_onebutton, null);
		mClientDialog = new ClientDialog(this, R.style.Theme_Dialog);
		mClientDialog.setContentView(ll);

		Button btnOK = (Button) ll.findViewById(R.id.ok_imagebutton);
		TextView tView = (TextView) ll
				.findViewById(R.id.showmessage_textview);
		tView.setTextSize(20);
		tView.setText(mess);

		btnOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mClientDialog.cancel();
			}
		});
		mClientDialog.show();
	}

	/**
	 * Cancels any dialog showing in mClientDialog first, so tips do not stack. The timer closes
	 * the captured tipDialog rather than the field, so an earlier tip's timer does not close a
	 * dialog stored later. The timer then cancels itself so its thread ends.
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
