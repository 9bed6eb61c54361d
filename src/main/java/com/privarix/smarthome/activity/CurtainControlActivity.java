/*
 * Shows the user's curtain devices (device type "5") grouped by room, and sends open, pause and
 * close commands to the home server. On creation it copies the server's curtain list into the
 * local t_device table, builds the room spinner from that table, and fills the grid with the
 * curtains of the selected room. Tapping a grid cell opens a control dialog. Each button posts a
 * command, and only a server reply with result "0" updates the dialog image, the local table and
 * the grid. A JSON parse failure sends the user to LoginActivity and finishes this screen, while
 * other failures show a two-second tip.
 */
package com.privarix.smarthome.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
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

/**
 * 窗帘控制界面
 */
public class CurtainControlActivity extends Activity {

	boolean Long = false;
	/**
	 * Filled in onCreate from the display metrics; only width is read, to choose the image set.
	 */
	private int width, height;// 获得屏幕的宽和高
	/**
	 * Drawable resource ids chosen once in onCreate; getImageResID and showCurtains map the
	 * control state codes to these three fields.
	 */
	private int curtain_on;// 窗帘的开
	private int curtain_off;// 窗帘的关
	private GridView mCurtainGridView;
	private Spinner mCurtainSpinner;
	private ArrayAdapter spinnerAdapter;
	List<DeviceBean> mCurtainDevices;
	/**
	 * Curtains of the shown room as returned by queryDevicesByTypeandPosition; the grid click
	 * handler indexes it by cell position, so showCurtains reloads it every time it rebuilds the
	 * grid adapter.
	 */
	private List<DeviceBean> AllDevices;
	int counter = 0;
	DeviceBean device = null;
	boolean flag = true;
	/**
	 * Shared by showDialog and showTip: showTip cancels it if it is still showing before replacing
	 * it, while showDialog only replaces the reference.
	 */
	private ClientDialog mClientDialog;// 提示框
	/**
	 * Room names in spinner order; showCurtains reads it by spinner position, so its indexes must
	 * match the adapter built from it in getAllRooms.
	 */
	private ArrayList<String> roomNameList = new ArrayList<String>();
	private ImageView CurtainState;
	private ClientDialog mCurtainClientDialog = null;// 窗帘控制对话框
	/**
	 * Device acted on by the open control dialog; the button handlers read this field and set its
	 * controlState on success, so the dialog image follows the last command.
	 */
	private DeviceBean dialogDevice;
	private int curtain_stop; // 窗帘停
	private SQLiteUtility sqlUtil = new SQLiteUtility();

	/**
	 * 同步本地数据库中窗帘的信息
	 */
	public void getDevices() {
		// Posts a UserQueryList request with type "5" and an empty roomID, and expects a JSON
		// array whose first object holds the curtain list under the key "list".
		try {
			String CurtainUrl = "http://" + StaticValue.serverip
					+ "/smartHome/mobile/UserQueryList.action";
			String CurtainPara = "[{\"UserQueryList\":{\"userName\":\""
					+ StaticValue.userName + "\",\"deviceID\":\""
					+ StaticValue.deviceID + "\",\"roomID\":\""
					+ "" + "\",\"type\":\"" + "5"
					+ "\",\"sessionID\":\"" + StaticValue.sessionID + "\"}}]";
			String CurtainRtnMsg = CustomerHttpClient.post(CurtainUrl, CurtainPara);
			JSONObject CurtainJsonObject = (JSONObject) (new JSONArray(CurtainRtnMsg))
					.get(0);
			JSONArray CurtainListJsonArray = (JSONArray) CurtainJsonObject
					.get("list");
			// All local type-5 rows are deleted before inserting, so the table mirrors the server;
			// an empty list leaves no curtains stored at all.
			sqlUtil.delDeviceByType(this, "5");
			if (CurtainListJsonArray != null && CurtainListJsonArray.length() > 0) {
				for (int i = 0; i < CurtainListJsonArray.length(); i++) {
					JSONObject obj = CurtainListJsonArray.getJSONObject(i);
					DeviceBean curtain = new DeviceBean();
					// Each field is read with getString, so a missing key throws JSONException and
					// leads to the login branch below.
					curtain.setOperate_id(obj.getString("operate_id"));
					curtain.setTerminalName(obj.getString("terminalName"));
					curtain.setControlState(obj.getString("controlState"));
					curtain.setOperate_type(obj.getString("operate_type"));
					curtain.setRoomName(obj.getString("roomName"));
					curtain.setRoomId(obj.getString("roomID"));
					curtain.setOperate_ranage(obj.getString("operate_ranage"));
					sqlUtil.insertDevice(this, curtain);
				}
			} else {
				return;
			}
		} catch (JSONException e) {
			// Any JSONException, from a malformed reply or a missing key, is handled as an invalid
			// session: the login screen is started and this activity finished.
			Intent intent = new Intent(this, LoginActivity.class);
			this.startActivity(intent);
			this.finish();
		} catch (Exception e) {
			showTip("更新数据失败。");
			e.printStackTrace();
		}
	}

	/**
	 * Maps controlState to an image: "1" gives the open image, "3" the stopped image, and any
	 * other value, such as "2", the closed image; a null state throws NullPointerException.
	 */
	private int getImageResID(DeviceBean dt) {
		int resID = 0;
		if (dt.getControlState().equals("1")) {// 窗帘打开
			resID = curtain_on;
		} else if (dt.getControlState().equals("3")) {// 窗帘停
			resID = curtain_stop;
		} else {
			resID = curtain_off;
		}
		return resID;
	}

	// 得到Gridview中窗帘的数据
	private void CurtainData() {
		// With no rooms loaded the spinner is empty, so a no-data dialog is shown instead of
		// indexing roomNameList.
		if (mCurtainSpinner.getCount() <= 0) {
			showDialog(getString(R.string.curtain_no_data));
		} else {
			showCurtains(mCurtainSpinner.getSelectedItemPosition());
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.curtainlayout);
		ActList.acts.add(this);
		// 得到屏幕的宽和高
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels;
		height = dm.heightPixels;
		// A screen 720 pixels wide, for example 720x1280, uses the images with the 1280 suffix;
		// every other width uses the default set.
		if (width == 720) {// 屏幕宽度为720
			curtain_on = R.drawable.curtain_on1280;
			curtain_off = R.drawable.curtain_off1280;
			curtain_stop = R.drawable.curtain_stop1280;
		} else {
			curtain_on = R.drawable.curtain_on;
			curtain_off = R.drawable.curtain_off;
			curtain_stop = R.drawable.curtain_stop;
		}
		// Refreshes the local table before the spinner is built, so getAllRooms reads the synced
		// rows.
		getDevices();
		mCurtainSpinner = (Spinner) this.findViewById(R.id.light_spinner);
		mCurtainGridView = (GridView) this.findViewById(R.id.light_gridview);
		// Replaced by SpinnerSelectedListener when getAllRooms finds rooms; both listeners only
		// call CurtainData.
		mCurtainSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						CurtainData();
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {

					}
				});
		// Must come after the findViewById calls, since it configures mCurtainSpinner.
		getAllRooms();
		// Draws the first room directly; with no rooms the spinner count is 0 and showCurtains
		// shows the no-data dialog instead.
		showCurtains(mCurtainSpinner.getSelectedItemPosition());
		mCurtainGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position is valid in AllDevices because showCurtains loads it together with
				// the grid adapter for the same room.
				regulateCurtainDialog(AllDevices.get(position));
			}
		});
	}

	/**
	 * 控制窗帘对话框
	 */
	private void regulateCurtainDialog(DeviceBean device) {
		// Stored in a field so that the button handlers below act on the device of the most
		// recently opened dialog.
		dialogDevice = device;
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		RelativeLayout layout = (RelativeLayout) inflater.inflate(
				R.layout.dialog_curtaindialog, null);
		// A new dialog is built on every tap; the field keeps only the latest one, which the
		// cancel button dismisses.
		mCurtainClientDialog = new ClientDialog(this, R.style.Theme_LightDialog);
		mCurtainClientDialog.setContentView(layout);
		CurtainState = (ImageView) layout.findViewById(R.id.device_dialog_image);
		CurtainState.setImageResource(getImageResID(device));// 设置窗帘状态图片
		// 取消按钮设置
		Button cancelButton = (Button) layout.findViewById(R.id.light_close);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mCurtainClientDialog.dismiss();
			}
		});
		// 开窗帘按钮设置
		Button openCurtainButton = (Button) layout.findViewById(R.id.light_open);
		openCurtainButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// open returns true only for a server result of "0"; on failure nothing local
				// changes and the dialog stays open.
				if (open(dialogDevice.getOperate_id())) {
					// "1" matches the orderId that open sends, keeping the stored state and the
					// sent command in step.
					dialogDevice.setControlState("1");
					CurtainState.setImageResource(getImageResID(dialogDevice));
					sqlUtil.updateDeviceState(CurtainControlActivity.this,
							dialogDevice.getOperate_id(), "1");
					// Rebuilds the grid from the updated table so the tapped cell shows its new
					// image.
					showCurtains(mCurtainSpinner.getSelectedItemPosition());
				}
			}
		});
		// 暂停按钮设置
		Button pauseButton = (Button) layout.findViewById(R.id.light_pause);
		pauseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (pause(dialogDevice.getOperate_id())) {
					// "3" is the stopped state, matching the orderId sent by pause.
					dialogDevice.setControlState("3");
					CurtainState.setImageResource(getImageResID(dialogDevice));
					sqlUtil.updateDeviceState(CurtainControlActivity.this,
							dialogDevice.getOperate_id(), "3");
					showCurtains(mCurtainSpinner.getSelectedItemPosition());
				}
			}
		});
		// 关闭窗帘按钮设置
		Button closeCurtainButton = (Button) layout
				.findViewById(R.id.light_close1);
		closeCurtainButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (close(dialogDevice.getOperate_id())) {
					// "2" is the closed state, matching the orderId sent by close.
					dialogDevice.setControlState("2");
					CurtainState.setImageResource(getImageResID(dialogDevice));
					sqlUtil.updateDeviceState(CurtainControlActivity.this,
							dialogDevice.getOperate_id(), "2");
					showCurtains(mCurtainSpinner.getSelectedItemPosition());
				}
			}
		});
		mCurtainClientDialog.show();
	}

	/**
	 * 显示所选房间的窗帘
	 */
	private void showCurtains(int selectedId) {
		// Guards roomNameList.get, since with no rooms the selected position is not a valid index.
		if (mCurtainSpinner.getCount() > 0) {
			String[] from = { "terminalName", "operate_id", "controlState" };
			String roomName = roomNameList.get(selectedId);
			String querySql = "select terminalName,operate_id,controlState from t_device where operate_type='5'";
			// A room named "all" keeps the query unfiltered and lists every curtain.
			if (!roomName.equals("all")) {
				// 转义单引号，避免房间名破坏SQL语句
				querySql = querySql + "and roomname = '"
						+ roomName.replace("'", "''") + "'";
			}
			// Returns one HashMap per row, keyed by the column names in from.
			List list = sqlUtil.query(this, querySql, from);
			for (int i = 0; i < list.size(); i++) {
				HashMap<String, Object> hashMap = (HashMap<String, Object>) list
						.get(i);
				// The state text is replaced by a drawable id, so SimpleAdapter binds an Integer
				// to the ImageView and shows the image: "1" open, "2" closed, any other value
				// stopped.
				String state = hashMap.get("controlState").toString();
				if (state.equals("1")) {// 窗帘状态为开，显示窗帘开的图片
					hashMap.put("controlState", curtain_on);
				} else if (state.equals("2")) {// 窗帘状态为关，显示窗帘关的图片
					hashMap.put("controlState", curtain_off);
				} else {// 窗帘状态为停，显示窗帘停的图片
					hashMap.put("controlState", curtain_stop);
				}
			}
			// 窗帘
			int[] to = { R.id.light_text_item, R.id.light_id_item,
					R.id.light_image_item };
			// from and to pair by index: terminalName to the text item, operate_id to the id item,
			// the image id to the image item.
			SimpleAdapter gvAdapter = new SimpleAdapter(this, list,
					R.layout.light_gridview_item, from, to);
			AllDevices = sqlUtil.queryDevicesByTypeandPosition(this, "5",
					roomName);
			mCurtainGridView.setAdapter(gvAdapter);
		} else {
			showDialog(getString(R.string.receptacle_no_data));
		}
	}

	/**
	 * 获得所有房间信息
	 */
	private void getAllRooms() {
		// Reads distinct (roomId, roomName) pairs, so a name appears in the spinner once for each
		// pair it occurs in.
		String[] rooms = { "roomId", "roomName" };
		List list = sqlUtil.query(this,
				"select distinct roomId,roomName from t_device where operate_type='5'",
				rooms);
		if (list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				HashMap<String, Object> hashMap = (HashMap<String, Object>) list
						.get(i);
				roomNameList.add(hashMap.get("roomName").toString());
			}
			if (roomNameList.size() > 0) {
				mCurtainSpinner.setEnabled(true);
				spinnerAdapter = new ArrayAdapter(this,
						android.R.layout.simple_spinner_item, roomNameList);
				spinnerAdapter
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				mCurtainSpinner.setAdapter(spinnerAdapter);
				// Selecting position 0 gives showCurtains a valid index on the call that follows
				// in onCreate.
				mCurtainSpinner.setSelection(0);
				mCurtainSpinner.setVisibility(View.VISIBLE);
				mCurtainSpinner
						.setOnItemSelectedListener(new SpinnerSelectedListener());
			}
		} else {
			// With no rooms the spinner stays empty and disabled, and CurtainData and showCurtains
			// show their no-data dialogs.
			mCurtainSpinner.setEnabled(false);
		}
	}

	/**
	 * 开窗帘
	 * 
	 */
	private boolean open(String operate_id) {
		// Stays false unless the server reply carries result "0"; the click handler updates state
		// only on true.
		boolean flag = false;
		// 控制url
		String controlUrl = "http://" + StaticValue.serverip
				+ "/smartHome/mobile/UserControlTerminals.action";
		// orderId "1" is the open command; pause sends "3" and close "2", the same codes the
		// handlers then store as controlState.
		String orderid = "1";
		String operate_type = "5";
		String operate_ranage = "1-5";
		String extendpara = "extendpara";
		String controlPara = "[{\"UserControlTerminals\":{\"operate\":{\"orderId\":\""
				+ orderid
				+ "\",\"operate_id\":\""
				+ operate_id
				+ "\",\"operate_type\":\""
				+ operate_type
				+ "\",\"operate_ranage\":\""
				+ operate_ranage
				+ "\",\"extendpara\":\"" + extendpara
				+ "\"},\"deviceID\":\"" + StaticValue.deviceID
				+ "\"},\"sessionID\":\"" + StaticValue.sessionID + "\"}]";
		String rtnMsg = null;
		try {
			rtnMsg = CustomerHttpClient.post(controlUrl, controlPara);
			// A null or empty reply counts as failure and shows a tip.
			if (rtnMsg != null && !rtnMsg.equals("")) {
				JSONArray jsonArray = new JSONArray(rtnMsg);
				JSONObject jsonObject = (JSONObject) jsonArray.get(0);
				String result = jsonObject.getString("result");
				// reason is read before result is checked, so a reply lacking reason throws
				// JSONException and goes to the login screen even when result is "0".
				String reason = jsonObject.getString("reason");
				if (result.equals("0")) {
					flag = true;
				} else {
					showTip(reason);
				}
			} else {
				showTip("操作返回失败!");
			}
		} catch (JSONException e) {
			// As in getDevices, a reply that cannot be parsed is taken as an invalid session.
			Intent intent = new Intent(this, LoginActivity.class);
			this.startActivity(intent);
			this.finish();
		} catch (Exception e) {
			showTip("操作返回失败。");
			e.printStackTrace();
		}
		return flag;
	}

	/**
	 * 暂停窗帘
	 * 
	 */
	private boolean pause(String operate_id) {
		boolean flag = false;
		// 控制url
		String controlUrl = "http://" + StaticValue.serverip
				+ "/smartHome/mobile/UserControlTerminals.action";
		// "3" is the pause command; the request is otherwise the same as in open.
		String orderid = "3";
		String operate_type = "5";
		String operate_ranage = "1-5";
		String extendpara = "extendpara";
		String controlPara = "[{\"UserControlTerminals\":{\"operate\":{\"orderId\":\""
				+ orderid
				+ "\",\"operate_id\":\""
				+ operate_id
				+ "\",\"operate_type\":\""
				+ operate_type
				+ "\",\"operate_ranage\":\""
				+ operate_ranage
				+ "\",\"extendpara\":\"" + extendpara
				+ "\"},\"deviceID\":\"" + StaticValue.deviceID
				+ "\"},\"sessionID\":\"" + StaticValue.sessionID + "\"}]";
		String rtnMsg = null;
		try {
			rtnMsg = CustomerHttpClient.post(controlUrl, controlPara);
			if (rtnMsg != null && !rtnMsg.equals("")) {
				JSONArray jsonArray = new JSONArray(rtnMsg);
				JSONObject jsonObject = (JSONObject) jsonArray.get(0);
				String result = jsonObject.getString("result");
				String reason = jsonObject.getString("reason");
				if (result.equals("0")) {
					flag = true;
				} else {
					showTip(reason);
				}
			} else {
				showTip("操作返回失败!");
			}
		} catch (JSONException e) {
			Intent intent = new Intent(this, LoginActivity.class);
			this.startActivity(intent);
			this.finish();
		} catch (Exception e) {
			showTip("操作返回失败。");
			e.printStackTrace();
		}
		return flag;
	}

	/**
	 * 关闭窗帘
	 * 
	 */
	private boolean close(String operate_id) {
		boolean flag = false;
		// 控制url
		String controlUrl = "http://" + StaticValue.serverip
				+ "/smartHome/mobile/UserControlTerminals.action";
		// "2" is the close command; the request is otherwise the same as in open.
		String orderid = "2";
		String operate_type = "5";
		String operate_ranage = "1-5";
		String extendpara = "extendpara";
		String controlPara = "[{\"UserControlTerminals\":{\"operate\":{\"orderId\":\""
				+ orderid
				+ "\",\"operate_id\":\""
				+ operate_id
				+ "\",\"operate_type\":\""
				+ operate_type
				+ "\",\"operate_ranage\":\""
				+ operate_ranage
				+ "\",\"extendpara\":\"" + extendpara
				+ "\"},\"deviceID\":\"" + StaticValue.deviceID
				+ "\"},\"sessionID\":\"" + StaticValue.sessionID + "\"}]";
		String rtnMsg = null;
		try {
			rtnMsg = CustomerHttpClient.post(controlUrl, controlPara);
			if (rtnMsg != null && !rtnMsg.equals("")) {
				JSONArray jsonArray = new JSONArray(rtnMsg);
				JSONObject jsonObject = (JSONObject) jsonArray.get(0);
				String result = jsonObject.getString("result");
				String reason = jsonObject.getString("reason");
				if (result.equals("0")) {
					flag = true;
				} else {
					showTip(reason);
				}
			} else {
				showTip("操作返回失败!");
			}
		} catch (JSONException e) {
			Intent intent = new Intent(this, LoginActivity.class);
			this.startActivity(intent);
			this.finish();
		} catch (Exception e) {
			showTip("操作返回失败。");
			e.printStackTrace();
		}
		return flag;
	}

	// 显示一个按钮的dialog的函数
	public void showDialog(String tip) {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout layout = (LinearLayout) inflater.inflate(
				R.layout.dialog_onebutton, null);
		// Replaces mClientDialog without dismissing any dialog already shown; the OK button
		// cancels only this new one.
		this.mClientDialog = new ClientDialog(this, R.style.Theme_Dialog);
		mClientDialog.setContentView(layout);
		Button ok = (Button) layout.findViewById(R.id.ok_imagebutton);
		TextView tipString = (TextView) layout
				.findViewById(R.id.showmessage_textview);
		tipString.setTextSize(20);
		tipString.setText(tip);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mClientDialog.cancel();
			}
		});
		this.mClientDialog.show();
	}// end showDialog

	// 简单提示框（2秒后自动消失）
	public void showTip(String str) {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout layout = (LinearLayout) inflater.inflate(
				R.layout.dialog_nobutton, null);
		// Cancels a still-visible tip or dialog first so that tips do not stack.
		if (mClientDialog != null && mClientDialog.isShowing()) {
			mClientDialog.cancel();
		}
		mClientDialog = new ClientDialog(this, R.style.Theme_Dialog);
		mClientDialog.setContentView(layout);
		mClientDialog.show();
		TextView textview = (TextView) layout
				.findViewById(R.id.showmessage_textview);
		textview.setText(str);
		// Captured in a final local so the timer closes this dialog even if a later call has since
		// replaced mClientDialog.
		final ClientDialog tipDialog = mClientDialog;
		final Timer timer = new Timer();
		// After 2000 ms the tip is cancelled and the timer is cancelled too, ending its background
		// thread.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				tipDialog.cancel();
				timer.cancel();
			}
		}, 2000);
	}

	// 下拉框选择事件监听
	class SpinnerSelectedListener implements AdapterView.OnItemSelectedListener {
		/**
		 * Installed by getAllRooms; reloads the grid for the newly selected room through
		 * CurtainData.
		 */
		@Override
		public void onItemSelected(AdapterView arg0, View arg1, int arg2,
				long arg3) {
			CurtainData();
		}

		@Override
		public void onNothingSelected(AdapterView arg0) {
		}
	}
}
