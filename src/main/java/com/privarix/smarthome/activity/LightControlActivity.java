/*
 * Shows the user's lighting devices grouped by room and switches them on or off through the
 * server. On create it fetches the light list over HTTP, replaces the locally stored type "1"
 * devices with it, builds the room spinner from the distinct rooms in the local table, and fills
 * the grid for the chosen room. Tapping a grid cell opens a dialog for that device. Its on/off
 * buttons, and the all-on/all-off buttons, post a control request, and only a reply whose result
 * is "0" updates the local state and redraws the grid. A JSON error while handling a control reply
 * opens the login screen and finishes this activity.
 */
package com.privarix.smarthome.activity;

import android.app.Activity;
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

public class LightControlActivity extends Activity implements
		View.OnClickListener {
	List<DeviceBean> mLightDevices;
	/**
	 * Device beans for the selected room, reloaded by showLights with the same room filter as the
	 * grid rows. The grid click handler indexes it by cell position, so it relies on this list and
	 * the adapter rows being in the same order.
	 */
	private List<DeviceBean> AllDevices;
	/**
	 * Device the open light dialog acts on. The dialog's button handlers read this field rather
	 * than the method parameter.
	 */
	private DeviceBean dialogDevice;
	
	private GridView mLightGridView;
	private Spinner mLightSpinner;
	/**
	 * Image inside the currently open light dialog, refreshed after a successful on/off so the
	 * dialog shows the new state.
	 */
	private ImageView LightState;
	private Button mAllOpenBtn, mAllCloseBtn;

	boolean Long = false;

	int counter = 0;
	DeviceBean device = null;
	boolean flag = true;
	/**
	 * Spinner entries: spinner position i maps to roomNameList.get(i) in showLights. getAllRooms
	 * appends to it without clearing.
	 */
	private ArrayList<String> roomNameList=new ArrayList<String>();
	/**
	 * Replaced by a new dialog each time a grid cell is tapped.
	 */
	private ClientDialog mLightClientDialog = null;

	/** 数据库对象 */
	private SQLiteUtility sqlUtil = new SQLiteUtility();
	
	//实例化ClientDialog对象
	private ClientDialog mClientDialog;
	//ArrayAdapter
	private ArrayAdapter spinnerAdapter;
	//屏幕的宽度和高度
	private int width;
	private int height;
	//用于存储灯亮"1"和灯灭"2"的两种图片资源
	private int light1;
	private int light01;

	/**
	 * Posts a query for type "1" devices using the user name, device id and session id held in
	 * StaticValue. The reply must be an array whose first object holds "list". Local type "1" rows
	 * are deleted only after that list is read, so a network or parse failure keeps the old rows
	 * and shows a tip. A missing field in one entry stops the loop and keeps the entries inserted
	 * before it.
	 */
	public void getDevices() {
		try {

			String url = "http://" + StaticValue.serverip
					+ "/smartHome/mobile/UserQueryList.action";
			String data = "[{\"UserQueryList\":{\"userName\":\""
					+ StaticValue.userName + "\",\"deviceID\":\""
					+StaticValue.deviceID+"\",\"roomID\":\"\",\"type\":\"1\",\"sessionID\":\""
					+ StaticValue.sessionID + "\"}}]";
			String response = CustomerHttpClient.post(url, data);
			JSONArray array = new JSONArray(response);
			JSONObject tempObj = (JSONObject) array.get(0);
			JSONArray list = (JSONArray) tempObj.get("list");
			//取到列表后先清空本地已存的照明设备
			sqlUtil.delDeviceByType(this, "1");
			if (list != null && list.length() > 0) {
			for (int i = 0; i < list.length(); i++) {
				JSONObject c = list.getJSONObject(i);
				DeviceBean Bean = new DeviceBean();
				Bean.setOperate_id(c.getString("operate_id"));
				Bean.setTerminalName(c.getString("terminalName"));
				Bean.setControlState(c.getString("controlState"));
				Bean.setOperate_type(c.getString("operate_type"));
				Bean.setRoomName(c.getString("roomName"));
				Bean.setRoomId(c.getString("roomID"));
				Bean.setOperate_ranage(c.getString("operate_ranage"));
					// The screen reads rooms and lights back from the local table, not from this
					// reply, so every entry must be stored here.
					sqlUtil.insertDevice(this, Bean);
			 }
			}
		} catch (Exception ex) {
			showTip("更新数据失败。");
			ex.printStackTrace();
		}
	}

	/**
	 * 根据控制状态取对应的灯的图片资源
	 */
	private int getImageResID(DeviceBean device) {
		// Only "1" maps to the lit image. "2" and any other value show the off image.
		if(device.getControlState().equals("1")){
			return light1;
		}else{
			return light01;
		}
	}

	/**
	 * With an empty spinner it shows the no-data dialog. Otherwise it redraws the grid for the
	 * selected room.
	 */
	private void LightData() {
		if (mLightSpinner.getCount() <= 0) {
			showDialog(getString(R.string.curtain_no_data));
		} else {
			showLights(mLightSpinner.getSelectedItemPosition());
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lightlayout);
		ActList.acts.add(this);
		
		//获取屏幕的当前分辨率
		DisplayMetrics dm = new DisplayMetrics(); 
		 getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels; 
		 height = dm.heightPixels;
		 //根据手机当前分辨率选择对应的照明图片
		 if(width == 720){
			 light1=R.drawable.light12801;
			 light01=R.drawable.light128001;
		 }else{
			 light1=R.drawable.light1;
			 light01=R.drawable.light01;
		 }
		 
			// The fetch runs before getAllRooms and showLights, so the room list and grid are
			// built from the freshly stored rows.
			getDevices();
			
		mLightSpinner = (Spinner) findViewById(R.id.light_spinner);
		mLightGridView = (GridView) findViewById(R.id.light_gridview);
		mAllOpenBtn = (Button) findViewById(R.id.light_btn_allopen);
		mAllCloseBtn = (Button) findViewById(R.id.light_btn_allclose);

		mAllOpenBtn.setOnClickListener(this);
		mAllCloseBtn.setOnClickListener(this);

		// 设置下拉列表监听器
		mLightSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					// When rooms exist, getAllRooms replaces this listener with
					// SpinnerSelectedListener. Both call LightData.
					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						 LightData();

					}

					public void onNothingSelected(
							AdapterView<?> arg0) {
						return;
					}
				});

		// getAllRooms must run before showLights, which reads roomNameList by spinner position.
		// With no rooms the spinner count stays 0 and showLights shows the no-data dialog instead.
		getAllRooms();
		showLights(mLightSpinner.getSelectedItemPosition());
		
		mLightGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes AllDevices as set by the most recent showLights call.
				regulateLightDialog(AllDevices.get(position));
			}
		});
	}

	/**
	 * 点击此照明图像时，弹出所对应的对话框
	 */

	private void regulateLightDialog(DeviceBean device) {
		// The button handlers below read this field, so opening another dialog redirects them to
		// the newer device.
		dialogDevice = device;
		RelativeLayout view = (RelativeLayout) ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.dialog_lightdialog, null);
		mLightClientDialog = new ClientDialog(LightControlActivity.this,
				R.style.Theme_LightDialog);
		mLightClientDialog.setContentView(view);

		LightState = (ImageView) view
				.findViewById(R.id.device_dialog_image);
		LightState.setImageResource(getImageResID(device));
		// 关闭对话框按钮
		Button CloseBtn = (Button) view.findViewById(R.id.light_close);
		CloseBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mLightClientDialog.dismiss();

			}
		});
		// 灯亮按钮
		Button OpenBtn = (Button) view.findViewById(R.id.light_open);
		OpenBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// On success the state is updated in the bean, the dialog image, the local table
				// and then the grid. The grid is rebuilt from the table, so the table update must
				// come before showLights.
				if(open(dialogDevice.getOperate_id())){
					dialogDevice.setControlState("1");
					LightState.setImageResource(getImageResID(dialogDevice));
					sqlUtil.updateDeviceState(LightControlActivity.this,dialogDevice.getOperate_id(),"1");
					showLights(mLightSpinner.getSelectedItemPosition());
				}
			}
		});
		// 关灯按钮
		Button CloseLightBtn = (Button) view.findViewById(R.id.light_close1);
		CloseLightBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Same sequence as the open button, with "2" as the off state.
				if(close(dialogDevice.getOperate_id())){
					dialogDevice.setControlState("2");
					LightState.setImageResource(getImageResID(dialogDevice));
					sqlUtil.updateDeviceState(LightControlActivity.this,dialogDevice.getOperate_id(),"2");
					showLights(mLightSpinner.getSelectedItemPosition());
				}
			}
		});

		mLightClientDialog.show();
	}

	/**
	 * 显示所选房间的照明设备
	 */
	private void showLights(int roomNO) {

		// Builds grid rows from the local table, not from the server. roomNO must be a valid
		// spinner position; the count check guards the empty case.
		if (mLightSpinner.getCount() > 0) {
			
			String [] from=new String[]{"terminalName","operate_id","controlState"};
			String roomName = roomNameList.get(roomNO);
			String sql = "select terminalName,operate_id,controlState from t_device where operate_type='1'";
			// A room named "all" skips the room filter and lists every light.
			if(!roomName.equals("all")){
				// 转义单引号，避免房间名破坏SQL语句
				sql += "and roomname = '"+roomName.replace("'", "''")+"'";
			}
			// Each row is a map keyed by the column names in from.
			List list = sqlUtil.query(this, sql, from);


			// controlState is replaced in each row map by a drawable id, so SimpleAdapter binds
			// the image view to that id. For example "1" becomes light1, while "2" or anything
			// else becomes light01.
			for(int i=0;i<list.size();i++){
				
				HashMap map = (HashMap) list.get(i);
				String controlstate= map.get("controlState").toString();
				if(controlstate.equals("1")){
					map.put("controlState", light1);
				}else if(controlstate.equals("2")){
					map.put("controlState", light01);
					}else{
						map.put("controlState",light01);
					}
			}
			
			// Pairs positionally with from: name to the text view, operate_id to the id view, and
			// the mapped controlState to the image view.
			int[] to = {R.id.light_text_item,
					R.id.light_id_item, R.id.light_image_item };
			SimpleAdapter gvAdapter = new SimpleAdapter(this, list,
					R.layout.light_gridview_item, from, to);
			// Reloaded with the same room so that grid click positions map to the matching beans.
			AllDevices=sqlUtil.queryDevicesByTypeandPosition(this, "1", roomName);
			mLightGridView.setAdapter(gvAdapter);
		} else {
			showDialog(getString(R.string.receptacle_no_data));
		}
	}

	/** 获取所有照明设备所在的房间（去重之后的） */
	private void getAllRooms() {
		
		// Selects distinct roomId/roomName pairs, so one name stored under two ids appears twice
		// in the spinner.
		String[] from = new String[]{"roomId","roomName"};
		List roomList = sqlUtil.query(this, "select distinct roomId,roomName from t_device where operate_type='1'", from);


			if(roomList.size()>0){
				for(int i=0;i<roomList.size();i++){
					HashMap map = (HashMap) roomList.get(i);
					// Entries are appended without clearing, so this relies on running once, from
					// onCreate.
					roomNameList.add(map.get("roomName").toString());	
				}
			
		if (roomNameList.size() > 0) {
			mLightSpinner.setEnabled(true);
			// 根据房间信息，设置对应的Spinner下拉显示列表
			spinnerAdapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, roomNameList);
			spinnerAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			mLightSpinner.setAdapter(spinnerAdapter);
			//默认为第一个房间
			mLightSpinner.setSelection(0);
			mLightSpinner.setVisibility(View.VISIBLE);
			// Replaces the anonymous listener set in onCreate. Both listeners call LightData.
			mLightSpinner.setOnItemSelectedListener(new SpinnerSelectedListener());
			
		}
			}else{
				// With no rows the spinner is disabled and its count stays 0.
				mLightSpinner.setEnabled(false);
			}
	}
	
	// Spinner改变事件
	class SpinnerSelectedListener implements AdapterView.OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView arg0, View arg1, int arg2, long arg3) {
			LightData();
		}

		@Override
		public void onNothingSelected(AdapterView arg0) {
		}
	}
	

	@Override
	public void onClick(View v) {
		// Only the two bulk buttons are registered with this listener. The boolean results of
		// allopen and allclose are ignored here.
		switch (v.getId()) {
		case R.id.light_btn_allopen: {
			allopen();
			return;
		}
		case R.id.light_btn_allclose: {
			allclose();
			return;
		}
		default:
			break;
		}
	}
	
	
	/**
	 * Sends orderId "1" for one operate_id and returns true only when the first object of the
	 * reply has result "0". A non-"0" result shows the server's reason, and a null or empty reply
	 * shows a failure tip. Every failure path returns false.
	 */
	private boolean open(String operate_id){
		boolean rtn = false;
		try {
			String url = "http://" + StaticValue.serverip
					+ "/smartHome/mobile/UserControlTerminals.action";
			String data = "[{\"UserControlTerminals\":{\"operate\":{\"orderId\":\"1\",\"operate_id\":\""
					+ operate_id
					+ "\",\"operate_type\":\"1\",\"operate_ranage\":\"1-5\",\"extendpara\":\"extendpara\"},\"deviceID\":\""+StaticValue.deviceID+"\"},\"sessionID\":\""
					+ StaticValue.sessionID + "\"}]";
			String response = CustomerHttpClient.post(url, data);

			if(response!=null&&!response.equals("")){
				
				JSONArray array = new JSONArray(response);
				JSONObject tempObj = (JSONObject) array.get(0);
				String result = tempObj.getString("result");
				String reason = tempObj.getString("reason");
				if (result.equals("0")) {	
					rtn = true;
					
				} else {
					showTip(reason);
				}

			}else{
				showTip("操作返回失败!");
			}
		}catch(JSONException ex){
			Intent login_i = new Intent(LightControlActivity.this,LoginActivity.class);
			startActivity(login_i);
			LightControlActivity.this.finish();
		
		} catch (Exception ex) {
			showTip("操作返回失败。");
			ex.printStackTrace();
		}
		return rtn;
	}
	
	
	/**
	 * Same request and reply handling as open, but with orderId "2".
	 */
	private boolean close(String operate_id){
		boolean rtn = false;
		try {
			String url = "http://" + StaticValue.serverip
					+ "/smartHome/mobile/UserControlTerminals.action";
			String data = "[{\"UserControlTerminals\":{\"operate\":{\"orderId\":\"2\",\"operate_id\":\""
					+ operate_id
					+ "\",\"operate_type\":\"1\",\"operate_ranage\":\"1-5\",\"extendpara\":\"extendpara\"},\"deviceID\":\""+StaticValue.deviceID+"\"},\"sessionID\":\""
					+ StaticValue.sessionID + "\"}]";
			String response = CustomerHttpClient.post(url, data);

			if(response!=null&&!response.equals("")){
				
				JSONArray array = new JSONArray(response);
				JSONObject tempObj = (JSONObject) array.get(0);
				String result = tempObj.getString("result");
				String reason = tempObj.getString("reason");
				if (result.equals("0")) {	
					rtn = true;
					
				} else {
					showTip(reason);
				}

			}else{
				showTip("操作返回失败!");
			}
		}catch(JSONException ex){
			Intent login_i = new Intent(LightControlActivity.this,LoginActivity.class);
			startActivity(login_i);
			LightControlActivity.this.finish();
		
		} catch (Exception ex) {
			showTip("操作返回失败。");
			ex.printStackTrace();
		}
		return rtn;
	}

	/**
	 * Sends orderId "4" with an empty operate_id, so it names no single device.
	 */
	private boolean allopen() {
		boolean rtn = false;
		try {
			String url = "http://" + StaticValue.serverip
					+ "/smartHome/mobile/UserControlTerminals.action";
			String data = "[{\"UserControlTerminals\":{\"operate\":{\"orderId\":\"4\",\"operate_id\":\"\",\"operate_type\":\"1\",\"operate_ranage\":\"1-5\",\"extendpara\":\"extendpara\"},\"deviceID\":\""+StaticValue.deviceID+"\"},\"sessionID\":\""
					+ StaticValue.sessionID + "\"}]";
			String response = CustomerHttpClient.post(url, data);

			if(response!=null&&!response.equals("")){
				
				JSONArray array = new JSONArray(response);
				JSONObject tempObj = (JSONObject) array.get(0);
				String result = tempObj.getString("result");
				String reason = tempObj.getString("reason");
				if (result.equals("0")) {		
					rtn = true;
					/** 更新本地所有照明设备的状态 */
					sqlUtil.updateDeviceStateByType(LightControlActivity.this, "1", "1");
					showLights(mLightSpinner.getSelectedItemPosition());
				} else {
					showTip(reason);
				}

			}else{
				showTip("操作返回失败!");
			}
		}catch(JSONException ex){
			Intent login_i = new Intent(LightControlActivity.this,LoginActivity.class);
			startActivity(login_i);
			LightControlActivity.this.finish();
		
		} catch (Exception ex) {
			showTip("操作返回失败。");
			ex.printStackTrace();
		}
		return rtn;
	}

	/**
	 * Sends orderId "5" with an empty operate_id. On success every local light is set to "2".
	 */
	private boolean allclose() {
		boolean rtn = false;

		try {
			String url = "http://" + StaticValue.serverip
					+ "/smartHome/mobile/UserControlTerminals.action";
			String data = "[{\"UserControlTerminals\":{\"operate\":{\"orderId\":\"5\",\"operate_id\":\"\",\"operate_type\":\"1\",\"operate_ranage\":\"1-5\",\"extendpara\":\"extendpara\"},\"deviceID\":\""+StaticValue.deviceID+"\"},\"sessionID\":\""
					+ StaticValue.sessionID + "\"}]";
			String response = CustomerHttpClient.post(url, data);

			if(response!=null&&!response.equals("")){
				
				JSONArray array = new JSONArray(response);
				JSONObject tempObj = (JSONObject) array.get(0);
				String result = tempObj.getString("result");
				String reason = tempObj.getString("reason");
				if (result.equals("0")) {
					rtn = true;
					/** 更新本地所有照明设备的状态 */
					sqlUtil.updateDeviceStateByType(LightControlActivity.this, "1", "2");
					showLights(mLightSpinner.getSelectedItemPosition());
				} else {
					showTip(reason);
				}

			}else{
				showTip("操作返回失败!");
			}
		}catch(JSONException ex){
			Intent login_i = new Intent(LightControlActivity.this,LoginActivity.class);
			startActivity(login_i);
			LightControlActivity.this.finish();
		
		} catch (Exception ex) {
			showTip("操作返回失败。");
			ex.printStackTrace();
		}
		return rtn;
	}
	
	/**
	 * The one-button dialog is stored in mClientDialog, so a later showTip cancels it if it is
	 * still showing.
	 */
	public void showDialog(String str) {
    	LinearLayout layout = (LinearLayout)((LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.dialog_onebutton, null);
		mClientDialog = new ClientDialog(LightControlActivity.this, R.style.Theme_Dialog);
		mClientDialog.setContentView(layout);
    	Button bt = (Button) layout.findViewById(R.id.ok_imagebutton);
    	TextView tv = (TextView)layout.findViewById(R.id.showmessage_textview);
    	tv.setTextSize(20);
    	tv.setText(str);
		bt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mClientDialog.cancel();
			}
		});
		
		mClientDialog.show();
	}
     public void showTip(String message){
        LinearLayout layout = (LinearLayout)((LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.dialog_nobutton, null);
        // Cancels any visible message dialog first, so only one message is on screen.
        if(mClientDialog!=null&&mClientDialog.isShowing()){
        	mClientDialog.cancel();
        }
        mClientDialog = new ClientDialog(LightControlActivity.this, R.style.Theme_Dialog);
        mClientDialog.setContentView(layout);
        mClientDialog.show();
        TextView tv = (TextView)layout.findViewById(R.id.showmessage_textview);
        tv.setText(message);
        // The timer cancels the dialog captured here, not the field. By then the field may point
        // to a newer dialog, which this timer must leave open.
        final ClientDialog tipDialog = mClientDialog;
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            
            @Override
            public void run() {
                tipDialog.cancel();
                // Cancelling the Timer after its single run ends its background thread.
                timer.cancel();
            }
        }, 2000);
    }
}
