/*
 * Downloads the family log from the server, rewrites the local t_familyLog table with it, then
 * shows the stored rows in a list. onCreate calls getFamilyLog first, so the HTTP post and
 * database writes run synchronously on the main thread before any layout is set. A JSONException
 * sends the user to LoginActivity and finishes this screen, while other failures show a two-second
 * tip dialog. Once the layout is loaded, a message with what 5 goes to the handler, which queries
 * the table and binds the rows through the inner adapter.
 */
package com.privarix.smarthome.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.privarix.smarthome.R;
import com.privarix.smarthome.bean.AlarmBean;
import com.privarix.smarthome.customviews.ClientDialog;
import com.privarix.smarthome.database.SQLiteUtility;
import com.privarix.smarthome.util.ActList;
import com.privarix.smarthome.util.CustomerHttpClient;
import com.privarix.smarthome.util.StaticValue;

import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FamilyLogListActivity extends Activity {

	private Button mBackButton;

	private FamilyLogSimpleAdapter FamilyLogAdapter = null;
	/* 专用Dialog */
	private ClientDialog mClientDialog = null;
	SQLiteUtility sqlUtil = new SQLiteUtility();
	
	private ListView mDownload_list;
	List<AlarmBean> AlarmMessage ;
	
	/**
	 * Queries terminalName and lastTime for every stored row and binds them to the list. The
	 * "Item" and "AlarmTime" keys given to the adapter do not affect display, because getView
	 * reads the terminalName and lastTime keys itself.
	 */
	private void FamilyLogData() {		
		//载入家庭日志数据
				String[] sql_field = { "terminalName", "lastTime" };
				List<Map<String, Object>> alarmList = sqlUtil
						.query(this, "select terminalName,lastTime from t_familyLog",
								sql_field);
				
				String[] field = new String[] { "Item", "AlarmTime" };
				int[] id = new int[] { R.id.alarm_textview,R.id.alarm_time};
				final FamilyLogSimpleAdapter alarmAdapter = new FamilyLogSimpleAdapter(this,
						alarmList, R.layout.alarm_item, field, id);
				mDownload_list.setAdapter(alarmAdapter);
	}


	/**
	 * Posting to the handler fills the list on a later pass of the main looper, after onCreate has
	 * returned.
	 */
	private void sendFamilyLogMsg(int what) {
		Message msg = new Message();
		msg.what = what;
		handler.sendMessage(msg);
	}

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Only code 5 is handled; any other value is ignored.
			switch (msg.what) {
			// 显示家庭日志列表
			case 5:
				FamilyLogData();
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Runs before super.onCreate and setContentView, so the whole download and table rewrite
		// finish before any view exists.
		this.getFamilyLog();

		super.onCreate(savedInstanceState);
		setContentView(R.layout.familyloglist);
		ActList.acts.add(this);

		mBackButton = (Button) findViewById(R.id.update_button);
		// 获取界面传递来的参数
		Intent intent = getIntent();
		intent.getStringExtra("beginTime");
		intent.getStringExtra("endTime");

		intent.getStringExtra("beginDate");
		intent.getStringExtra("endDate");
	
		mDownload_list = (ListView) findViewById(R.id.download_list);
		// Must come after mDownload_list is looked up, because FamilyLogData sets the adapter on
		// it.
		sendFamilyLogMsg(5);
		

		mBackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	// 重写一个SimpleAdapter类，主要是实现SQLite查询结果与ListView绑定的功能
	class FamilyLogSimpleAdapter extends SimpleAdapter {

		private List<Map<String, Object>> mList;
		private LayoutInflater mLayoutInflater;

		public FamilyLogSimpleAdapter(Context context,
				List<Map<String, Object>> data, int resource, String[] from,
				int[] to) {
			super(context, data, resource, from, to);
			this.mList = data;
			mLayoutInflater = LayoutInflater.from(context);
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

		/**
		 * Reuses a recycled row when one is given, otherwise inflates alarm_item, then fills both
		 * text views from the map at this position. Each value is cast to CharSequence.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(R.layout.alarm_item, null);
			}

			TextView textView = (TextView) convertView.findViewById(R.id.alarm_textview);
			TextView textView2 = (TextView) convertView.findViewById(R.id.alarm_time);
			

			textView.setText((CharSequence) mList.get(position).get("terminalName"));
			textView2.setText((CharSequence) mList.get(position).get("lastTime"));
			
			

			return convertView;
		}
	}

	/**
	 * Sends a one-element array such as [{"UserQueryList":{"userName":…,"type":"12",…}}] built
	 * from the StaticValue session fields. It expects a reply array whose first object holds
	 * "list".
	 */
	private void getFamilyLog() {

		try {
			// 下载家庭日志列表
			final String url = "http://" + StaticValue.serverip
					+ "/smartHome/mobile/UserQueryList.action";

			JSONObject queryContent = new JSONObject();
			queryContent.put("userName", String.valueOf(StaticValue.userName));
			// 设备编号
			queryContent.put("deviceID", String.valueOf(StaticValue.deviceID));
			queryContent.put("roomID", "");
			queryContent.put("type", "12");
			queryContent.put("sessionID", String.valueOf(StaticValue.sessionID));
			JSONObject queryRequest = new JSONObject();
			queryRequest.put("UserQueryList", queryContent);
			String postContent = new JSONArray().put(queryRequest).toString();

			String result = CustomerHttpClient.post(url, postContent);

			JSONArray jsonArrayData = new JSONArray(result);
			JSONObject jsonObject = (JSONObject) jsonArrayData.get(0);
			JSONArray list = (JSONArray) jsonObject.get("list");
			// Old rows are deleted only after the reply has been parsed down to "list", so a
			// failed post or malformed reply leaves the previous log in place. An empty list
			// leaves the table empty.
			sqlUtil.delAllFamilyLog(this);

			if (list != null && list.length() > 0) {
				for (int i = 0; i < list.length(); i++) {
					JSONObject object = list.getJSONObject(i);
					AlarmBean alarmBean = new AlarmBean();
					// getString throws JSONException when a field is missing. That takes the login
					// path, and rows inserted before the bad entry stay in the table.
					alarmBean.setOperate_id(object.getString("operate_id"));
					alarmBean.setTerminalName(object.getString("terminalName"));
					alarmBean.setControlState(object.getString("controlState"));
					alarmBean.setRoomName(object.getString("roomName"));
					alarmBean.setRoomId(object.getString("roomID"));
					alarmBean.setOperate_type(object
							.getString("operate_type"));
					alarmBean.setLastTime(object.getString("lastTime"));
					
					sqlUtil.insertFamilyLog(this, alarmBean);
				}
			}
		} catch (JSONException e) {
			// 跳转到LoginActivity页面
			Intent intent = new Intent(FamilyLogListActivity.this,
					LoginActivity.class);
			startActivity(intent);
			finish();
		} catch (Exception e) {
			showTip("查询历史记录失败。");
			e.printStackTrace();
		}
	}

	/**
	 * @param tipContent
	 *            void
	 */
	public void showTip(String tipContent) {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout content_view = (LinearLayout) inflater.inflate(
				R.layout.dialog_nobutton, null);

		// Cancels a tip that is still showing, so mClientDialog holds at most one visible tip.
		if (mClientDialog != null && mClientDialog.isShowing()) {
			mClientDialog.cancel();
		}

		mClientDialog = new ClientDialog(FamilyLogListActivity.this,
				R.style.Theme_Dialog);
		mClientDialog.setContentView(content_view);
		mClientDialog.show();
		TextView show_tip_textview = (TextView) content_view
				.findViewById(R.id.showmessage_textview);
		show_tip_textview.setText(tipContent);
		// The task captures this exact dialog, so it closes the dialog it was made for even if
		// mClientDialog is replaced later. The timer fires once after 2000 ms on its own thread,
		// then cancels itself.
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
