/*
 * Shows the devices of type "8" as a checkable list and sends control orders for them to the
 * server. onCreate first calls getDevices, which replaces the local type-8 rows with the server's
 * list. It then queues message 1 so that the handler builds the list through ShieldData. The two
 * per-item buttons send one order for each checked row through controlCheckedDevices. The two
 * all-device buttons send a single order carrying the id of the last tapped row. On a result of
 * "0" each path writes the new state to the local database and rebuilds the list from it, and
 * errors appear as short-lived tips or a one-button dialog.
 */
package com.privarix.smarthome.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//布撤防
public class ShieldActivity extends Activity {
	/**
	 * The dialog opened most recently; showTip cancels it if it is still showing before opening
	 * its own.
	 */
	private ClientDialog mClientDialog;
	/**
	 * Stays null until ShieldData finds at least one device, so getCheckedIndex and the button
	 * handlers test it first.
	 */
	private ShieldSimpleAdapter shieldAdapter = null;
	private Button remove_btn,based_btn,allbased_btn,allremove_btn;
	private ListView message_list ;
	private ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
	/**
	 * The operate_id of the row tapped last, read from that row's hidden text view; the all-device
	 * buttons send it as operate_id.
	 */
	private String DeviceId;
	/**
	 * Drawable ids picked in onCreate by screen width; shield_lv1 is the row icon for state "1"
	 * and shield_lv01 is the icon for every other state.
	 */
	private int width,height,shield_lv1,shield_lv01,shield_back;
	/**
	 * The type-8 devices from the local database; controlCheckedDevices indexes it by list
	 * position.
	 */
	private List<DeviceBean> ShieldDevices;
	private DeviceBean device;
	SQLiteUtility sqlUtil = new SQLiteUtility();
	/** 刷新布撤防设备列表 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				ShieldData();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * Rebuilds the adapter from the local database. ShieldDevices is used here only to decide
	 * between a list and a message; the rows shown come from a direct query on t_device. A new
	 * adapter means every checkbox starts unchecked.
	 */
	public void ShieldData(){
		ShieldDevices = sqlUtil.queryDevicesByType(ShieldActivity.this, "8");
		data.clear();
		if(ShieldDevices.size()>0){
			// These go to SimpleAdapter's constructor, but getView below binds each view by hand.
			final String[] title  = { "Item","MainId","Position","Parameter",
					"Name"};
			final int[] objid = { R.id.iv_pic,
					R.id.device_id, R.id.device_position, R.id.device_parameter,
					R.id.device_thing};
			String[] fields={"operate_id","terminalName","roomName","controlState"};
			
			List<Map<String ,Object>> rows= sqlUtil.query(ShieldActivity.this,"select operate_id,terminalName,roomName,controlState from t_device where operate_type='8'",fields);
			for(int i=0;i<rows.size();i++){
				Map<String, Object> map = rows.get(i);
				// Swaps the state string for a drawable id, for example "1" becomes shield_lv1
				// while "2" or any other value becomes shield_lv01. getView later casts this value
				// to Integer.
				String state=(String) map.get("controlState");
				if(state.equals("1")){
				map.put("controlState", shield_lv1);
				}else if(state.equals("2")){
					map.put("controlState", shield_lv01);
				}else{
					map.put("controlState", shield_lv01);

				}
			
			}
			shieldAdapter = new ShieldSimpleAdapter(ShieldActivity.this, rows,
					R.layout.shield_item, title, objid);
			message_list.setAdapter(shieldAdapter);
			
			message_list.setBackgroundResource(shield_back);

		}else{
			// Shown instead of the list when no type-8 devices are stored.
			showDialog( getResources().getString(R.string.shield_NoDevices));
		}
	}
	/**
	 * Sends orderid once for each checked row, one POST per device. On result "0" it stores state
	 * "1" for order "0001" and "2" for any other order, then calls ShieldData, which replaces the
	 * adapter. A failure on one device is shown with showTip and the loop moves on to the next
	 * one.
	 */
	private void controlCheckedDevices(String orderid){
		List<Integer> list=	getCheckedIndex();
		if(list.size()!=0){
			for(int i=0;i<list.size();i++){
				// The list position is used as an index into ShieldDevices, so the rows and
				// ShieldDevices must come back in the same order.
				Integer index=list.get(i);
				String url = "http://" + StaticValue.serverip + "/smartHome/mobile/UserControlTerminals.action";
				String jsonStr = "[{\"UserControlTerminals\":{\"operate\":{\"orderId\":\""+orderid+"\",\"operate_id\":\""
						+ ShieldDevices.get(index).getOperate_id() + "\",\"operate_type\":\"8\",\"operate_ranage\":\"1-5\",\"extendpara\":\"extendpara\"},\"deviceID\":\""
						+ StaticValue.deviceID + "\"},\"sessionID\":\"" + StaticValue.sessionID + "\"}]";
				try {
					String backMsg = CustomerHttpClient.post(url, jsonStr);
					// A null or empty reply counts as a failure; otherwise the first object of the
					// JSON array must hold result and reason.
					if ((backMsg != null) && (!backMsg.equals(""))){
						JSONArray jSON = new JSONArray(backMsg);
						JSONObject jSONObj = (JSONObject) jSON.get(0);
						String result = jSONObj.getString("result");
						String reason = jSONObj.getString("reason");
						if (result.equals("0")) {
							if(orderid.equals("0001")){
								sqlUtil.updateDeviceState(ShieldActivity.this, ShieldDevices.get(index).getOperate_id(), "1");
							}else{
								sqlUtil.updateDeviceState(ShieldActivity.this, ShieldDevices.get(index).getOperate_id(), "2");
							}
							ShieldData();
						} else {
							showTip(reason);
						}
					} else {// 返回值为空
						showTip("操作返回失败!");
					}
				} catch (Exception e) {
					showTip("操作返回失败。");
					e.printStackTrace();
				}
			}
		}else{
			showDialog(getString(R.string.no_select));
		}
	}
	/**
	 * Collects the positions whose flag is true. HashMap key order is unspecified, so the result
	 * is not sorted. Before any adapter exists it returns an empty list.
	 */
	private List<Integer>  getCheckedIndex() {
		List<Integer> position_list=new ArrayList<Integer>();
		if (shieldAdapter == null) {
			return position_list;
		}
		    Iterator<Integer> iterator = shieldAdapter.checkBoxStateMap.keySet().iterator();
		    while(iterator.hasNext()){
			    Integer position = iterator.next();
			   boolean isSelected = shieldAdapter.checkBoxStateMap.get(position);          //遍历所有position，到列表中把所有选中状态的item的position取出。
			    if(isSelected){
			    	position_list.add(position);
			    }
		    }
	    return position_list;
	}
	/**
	 * Replaces the local type-8 devices with the server's list. The delete runs only after the
	 * reply has parsed and held a "list" key, so an unparsable reply leaves the old rows in place,
	 * while an empty list leaves none. Any JSONException sends the user to LoginActivity and
	 * closes this screen.
	 */
	public void getDevices() {
		try {
			// 连接网络
			String url = "http://" + StaticValue.serverip + "/smartHome/mobile/UserQueryList.action";
			String jsonStr = "[{\"UserQueryList\":{\"userName\":\""
					+ StaticValue.userName + "\",\"deviceID\":\""
					+ StaticValue.deviceID + "\",\"roomID\":\"\",\"type\":\"8"
					+ "\",\"sessionID\":\"" + StaticValue.sessionID + "\"}}]";

			String backMsg = CustomerHttpClient.post(url, jsonStr);

			JSONArray jSON = new JSONArray(backMsg);
			JSONObject jSONObj = (JSONObject) jSON.get(0);
			JSONArray jSONArray = (JSONArray) jSONObj.get("list");
			sqlUtil.delDeviceByType(ShieldActivity.this, "8");
			if (jSONArray != null && jSONArray.length() > 0) {
				for (int i = 0; i < jSONArray.length(); i++) {
					JSONObject jObj = jSONArray.getJSONObject(i);
					DeviceBean device = new DeviceBean();
					device.setOperate_id(jObj.getString("operate_id"));
					device.setTerminalName(jObj.getString("terminalName"));
					device.setControlState(jObj.getString("controlState"));
					device.setOperate_type(jObj.getString("operate_type"));
					device.setRoomName(jObj.getString("roomName"));
					device.setRoomId(jObj.getString("roomID"));
					device.setOperate_ranage(jObj.getString("operate_ranage"));
					sqlUtil.insertDevice(ShieldActivity.this, device);
				}
			}
		} catch (JSONException e) {
			Intent in = new Intent(ShieldActivity.this, LoginActivity.class);
			startActivity(in);
			finish();
		} catch (Exception e) {
			showTip("更新数据失败。");
			e.printStackTrace();
		}
	}
	/**
	 * Fetches devices before the views are looked up, then queues message 1 so that ShieldData
	 * runs from the handler after onCreate has finished.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.client_shield);
		ActList.acts.add(this);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels;
		height = dm.heightPixels;
		// A width of exactly 720 or 540 pixels selects the alternative drawable set; any other
		// width uses the default set.
		if (width==720||width==540) {
			shield_lv1=R.drawable.shield_lv12801;
			shield_lv01=R.drawable.shield_lv128001;
			shield_back=R.drawable.slideback1280;
		}else{
			shield_lv1=R.drawable.shield_lv1;
			shield_lv01=R.drawable.shield_lv01;
			shield_back=R.drawable.slideback;
		}

		getDevices();
		allbased_btn=(Button)findViewById(R.id.go_home_btn);
		allremove_btn=(Button)findViewById(R.id.come_home_btn);
		based_btn=(Button)findViewById(R.id.based_buckler);
		remove_btn=(Button)findViewById(R.id.remove_buckler);
		message_list = (ListView)findViewById(R.id.message_list_listview);
		sendShieldMsg(1);
		message_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Toggles the row's checkbox and copies its new state into checkBoxStateMap,
				// because getView redraws checkboxes from that map.
				CheckBox checkBox = ((CheckBox) view.findViewById(R.id.cb_check));
				checkBox.toggle();
		       	shieldAdapter.checkBoxStateMap.put(position, checkBox.isChecked());
				TextView t_deviceID = (TextView) view.findViewById(R.id.device_id);
				// The hidden device_id view holds the row's operate_id, which the all-device
				// buttons send.
				DeviceId = t_deviceID.getText().toString();

			}
		});
		based_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				controlCheckedDevices("0001");
				// Clears every flag and sets the adapter again so the list redraws unchecked; by
				// this point ShieldData may have swapped in a new adapter.
				if (shieldAdapter != null) {
					for(int i=0;i<shieldAdapter.getCount();i++){
						shieldAdapter.checkBoxStateMap.put(i, false);
					}
				}
				message_list.setAdapter(shieldAdapter);

			}
		});
		remove_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				controlCheckedDevices("0002");
				if (shieldAdapter != null) {
					for(int i=0;i<shieldAdapter.getCount();i++){
						shieldAdapter.checkBoxStateMap.put(i, false);
					}
				}
				message_list.setAdapter(shieldAdapter);

			}
		});
		allbased_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String url = "http://" + StaticValue.serverip + "/smartHome/mobile/UserControlTerminals.action";
				// Sends order "1111" with DeviceId as operate_id. On success every local type-8
				// device is set to state "1" without fetching the list again.
				String jsonStr = "[{\"UserControlTerminals\":{\"operate\":{\"orderId\":\"1111\",\"operate_id\":\""
						+ DeviceId + "\",\"operate_type\":\"8\",\"operate_ranage\":\"1-5\",\"extendpara\":\"extendpara\"},\"deviceID\":\""
						+ StaticValue.deviceID + "\"},\"sessionID\":\"" + StaticValue.sessionID + "\"}]";
				try {
					String backMsg = CustomerHttpClient.post(url, jsonStr);
					if ((backMsg != null) && (!backMsg.equals(""))) {
						JSONArray jSON = new JSONArray(backMsg);
						JSONObject jSONObj = (JSONObject) jSON.get(0);
						String result = jSONObj.getString("result");
						String reason = jSONObj.getString("reason");
						if (result.equals("0")) {
							sqlUtil.updateDeviceStateByType(ShieldActivity.this, "8", "1");
							ShieldData();
						} else {
							showTip(reason);
						}
					} else {// 返回值为空
						showTip( "操作返回失败!");
					}
				} catch (JSONException e) {
					Intent in = new Intent(ShieldActivity.this, LoginActivity.class);
					startActivity(in);
					finish();
				} catch (Exception e) {
					showTip("操作返回失败。");
					e.printStackTrace();
				}

			}
		});
		allremove_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String url = "http://" + StaticValue.serverip + "/smartHome/mobile/UserControlTerminals.action";
				// Same request with order "0000"; on success every local type-8 device is set to
				// state "2".
				String jsonStr = "[{\"UserControlTerminals\":{\"operate\":{\"orderId\":\"0000\",\"operate_id\":\""
						+ DeviceId + "\",\"operate_type\":\"8\",\"operate_ranage\":\"1-5\",\"extendpara\":\"extendpara\"},\"deviceID\":\""
						+ StaticValue.deviceID + "\"},\"sessionID\":\"" + StaticValue.sessionID + "\"}]";
				try {
					String backMsg = CustomerHttpClient.post(url, jsonStr);
					if ((backMsg != null) && (!backMsg.equals(""))) {
						JSONArray jSON = new JSONArray(backMsg);
						JSONObject jSONObj = (JSONObject) jSON.get(0);
						String result = jSONObj.getString("result");
						String reason = jSONObj.getString("reason");
						if (result.equals("0")) {
							sqlUtil.updateDeviceStateByType(ShieldActivity.this, "8", "2");
							ShieldData();
						} else {
							showTip(reason);
						}
					} else {// 返回值为空
						showTip( "操作返回失败!");
					}
				} catch (JSONException e) {
					Intent in = new Intent(ShieldActivity.this, LoginActivity.class);
					startActivity(in);
					finish();
				} catch (Exception e) {
					showTip("操作返回失败。");
					e.printStackTrace();
				}

			}
		});

	}


	/**
	 * Queues a message with the given code on handler; code 1 rebuilds the list.
	 */
	private void sendShieldMsg(int msgWhat) {
		Message msg = new Message();
		msg.what = msgWhat;
		handler.sendMessage(msg);
	}

	/**
	 * Shows the message with an OK button that cancels the dialog. Unlike showTip, it does not
	 * close a dialog that is already showing.
	 */
	public void showDialog(String showmessage) {
		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		LinearLayout t_dialog = (LinearLayout) inflater.inflate(R.layout.dialog_onebutton,
				null);
		this.mClientDialog = new ClientDialog(this, R.style.Theme_Dialog);
		mClientDialog.setContentView(t_dialog);
		Button ok_btn = (Button) t_dialog.findViewById(R.id.ok_imagebutton);
		TextView text = (TextView) t_dialog.findViewById(R.id.showmessage_textview);
		text.setTextSize(20);
		text.setText(showmessage);
		ok_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				mClientDialog.cancel();
			}
		});
		mClientDialog.show();
	}
	//弹出提示
		public void showTip(String showmessage) {
			// Shows a tip without buttons that closes itself after 2000 ms.
			LayoutInflater inflater = (LayoutInflater) this
					.getSystemService(LAYOUT_INFLATER_SERVICE);
			LinearLayout t_dialog = (LinearLayout) inflater.inflate(R.layout.dialog_nobutton,
					null);
			// Closes the dialog that is still up so that tips don't stack.
			if (mClientDialog != null && mClientDialog.isShowing())
				mClientDialog.cancel();
			this.mClientDialog = new ClientDialog(this, R.style.Theme_Dialog);
			mClientDialog.setContentView(t_dialog);
			mClientDialog.show();
			TextView t_text = (TextView) t_dialog.findViewById(R.id.showmessage_textview);
			t_text.setText(showmessage);
			// The timer cancels this captured dialog rather than mClientDialog, so a newer dialog
			// opened within the 2000 ms stays up.
			final ClientDialog tipDialog = mClientDialog;
			final Timer timer = new Timer();
			TimerTask task = new TimerTask() {

				@Override
				public void run() {
					tipDialog.cancel();
					timer.cancel();
				}
			};
			// Fires once after 2000 ms; the task also cancels the timer to end its thread.
			timer.schedule(task, 2000);

		}
	/**
	 * Adapter over the rows built in ShieldData that keeps a checked flag for each position.
	 */
	class ShieldSimpleAdapter extends SimpleAdapter {
		/**
		 * Maps position to checked flag. It is filled with false for every row so that getView's
		 * lookup never unboxes a null.
		 */
		private Map<Integer, Boolean> checkBoxStateMap = new HashMap<Integer, Boolean>();
	    private List<Map<String,Object>> mList;
	    private LayoutInflater mLayoutInflater;

		public ShieldSimpleAdapter(Context context,
				List<Map<String, Object>> list, int resource, String[] from,
				int[] to) {
			super(context, list, resource, from, to);
			this.mList=list;
			mLayoutInflater=LayoutInflater.from(context);

			for(int i=0;i<list.size();i++){
				checkBoxStateMap.put(i, false);
			}
		}
		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than the row map.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row view when one is given, and looks up the child views each
			// time.
			if(convertView==null){
				convertView=mLayoutInflater.inflate(R.layout.shield_item, null);
			}
			ImageView iv = (ImageView) convertView.findViewById(R.id.iv_pic);
			TextView t_deviceID = (TextView) convertView.findViewById(R.id.device_id);
			// The id text is hidden but still set, because the item click handler reads operate_id
			// from it.
			t_deviceID.setVisibility(View.GONE);
			TextView device_position = (TextView) convertView.findViewById(R.id.device_position);
			TextView device_parameter = (TextView) convertView.findViewById(R.id.device_parameter);
			CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.cb_check);
			
			// Holds the drawable id that ShieldData put in place of the state string.
			iv.setImageResource((Integer) mList.get(position).get("controlState"));
			t_deviceID.setText((String) mList.get(position).get("operate_id"));
			device_position.setText((String) mList.get(position).get("roomName"));
			device_parameter.setText((String) mList.get(position).get("terminalName"));
			
			checkBox.setChecked(checkBoxStateMap.get(position));
			
			return convertView;
		}

		
	}

}
