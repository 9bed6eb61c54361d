/*
 * Shows the list of records of type "10" from the server, each as a terminal name and a last time.
 * onCreate first fetches the list, then replaces every row in the local alarm table with it. A
 * handler message then triggers AlarmData, which reads terminalName and lastTime back from t_alarm
 * into the ListView through AlarmSimpleAdapter. The only button closes the screen.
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

public class AlarmHistoryListActivity extends Activity {
    private ListView mDownload_list;
    private AlarmSimpleAdapter AlarmAdapter = null;
    private Button mBackButton;
    private ClientDialog mClientDialog = null;

    List<AlarmBean> AlarmMessage;

    SQLiteUtility sqlUtil = new SQLiteUtility();

    /**
     * The handler is created with the activity and bound to the main looper. It handles only what
     * == 4, which rebuilds the list, and ignores all other codes.
     */
    private Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 4:
                    AlarmData();
                    break;
            }
        }
    };

    /**
     * Reads every row of t_alarm. The maps are read by the keys "terminalName" and "lastTime", and
     * AlarmSimpleAdapter.getView sets both TextViews itself from those keys.
     */
    private void AlarmData() {
        String[] args = new String[2];
        args[0] = "terminalName";
        args[1] = "lastTime";
        List<Map<String, Object>> mapList = sqlUtil.query(this, "select terminalName,lastTime from t_alarm", args);

        String[] from = {"Item",
                "AlarmTime"};
        int[] to = {R.id.alarm_textview,
                R.id.alarm_time};
        AlarmSimpleAdapter adapter = new AlarmSimpleAdapter(this, mapList, R.layout.alarm_item, from, to);
        mDownload_list.setAdapter(adapter);
    }

    /**
     * Queues the message, so the list is built after onCreate returns and not inside it.
     */
    private void sendAlarmMsg(int what) {
        Message msg = new Message();
        msg.what = what;
        handler.sendMessage(msg);
    }

    public void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, so the local table is already refreshed when the list is
        // first built.
        getAlarmList();//执行服务器查询刷新缓冲表
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alarmhistorylist);
        ActList.acts.add(this);
        mBackButton = (Button) findViewById(R.id.update_button);
        Intent intent = this.getIntent();
        intent.getStringExtra("beginTime");
        intent.getStringExtra("endTime");
        intent.getStringExtra("beginDate");
        intent.getStringExtra("endDate");
        mDownload_list = (ListView) findViewById(R.id.download_list);
        // Posted after mDownload_list is assigned, because AlarmData sets its adapter.
        sendAlarmMsg(4);
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlarmHistoryListActivity.this.finish();
            }
        });
    }

    /**
     * 查询数据列表
     */
    private void getAlarmList() {

        try {
            // Same request shape as other device queries, but with type "10". The response must be
            // an array whose first object has a "list" array.
            String url = "http://"+ StaticValue.serverip+"/smartHome/mobile/UserQueryList.action";
            String postBody="[{\"UserQueryList\":{\"userName\":\""+
                    StaticValue.userName+"\",\"deviceID\":\""+ StaticValue.deviceID+
                    "\",\"roomID\":\"\",\"type\":\"10\",\"sessionID\":\""+ StaticValue.sessionID+"\"}}]";

            String queryResult = CustomerHttpClient.post(url,postBody);

            JSONArray jsonObjs = new JSONArray(queryResult);
            JSONObject jsonObj = (JSONObject)jsonObjs.get(0);
            JSONArray list = (JSONArray)jsonObj.get("list");
            // Every alarm row is deleted only after "list" has been read, so a malformed response
            // leaves the old rows in place. An empty list leaves the table empty.
            sqlUtil.delAllAlarm(this);
            if(list!=null && list.length()>0){
                for(int i=0;i<list.length();i++){
                    JSONObject terminalObj= list.getJSONObject(i);
                    AlarmBean alarm=new AlarmBean();
                    alarm.setOperate_id(terminalObj.getString("operate_id"));
                    alarm.setTerminalName(terminalObj.getString("terminalName"));
                    alarm.setControlState(terminalObj.getString("controlState"));
                    alarm.setRoomName(terminalObj.getString("roomName"));
                    alarm.setRoomId(terminalObj.getString("roomID"));
                    alarm.setOperate_type(terminalObj.getString("operate_type"));
                    alarm.setLastTime(terminalObj.getString("lastTime"));
                    sqlUtil.insertAlarm(this, alarm);
                }
            }
        } catch (JSONException e) {
            //跳转到登录界面
            Intent intent =new Intent(this, LoginActivity.class);
            startActivity(intent);
            finish();
        } catch (Exception e) {
            // Other failures only show a tip, and the list then shows whatever the table still
            // holds.
            showTip("查询历史记录失败。");
            e.printStackTrace();
        }

    }

    /**
     * Keeps its own reference to the row maps, so that getCount and getView use exactly the list
     * passed in.
     */
    class AlarmSimpleAdapter extends SimpleAdapter {
        private List<Map<String, Object>> mList;
        private LayoutInflater mLayoutInflater;

        public AlarmSimpleAdapter(Context context, List<Map<String, Object>> data,
                                  int resource, String[] from, int[] to) {
            super(context, data, resource, from, to);
            mList = data;
            mLayoutInflater = LayoutInflater.from(context);
        }

        public int getCount() {
            return mList.size();
        }

        public Object getItem(int position) {
            // Returns the position itself, not the row map.
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses convertView when one is given, so a row is inflated only when none is recycled.
         * Both values are cast to CharSequence, so any value stored under those keys that is
         * neither null nor a CharSequence throws ClassCastException.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.alarm_item, null);
            }

            TextView alarm_textview = (TextView) convertView
                    .findViewById(R.id.alarm_textview);
            TextView alarm_time = (TextView) convertView
                    .findViewById(R.id.alarm_time);
            alarm_textview.setText((CharSequence) mList.get(position).get("terminalName"));
            alarm_time.setText((CharSequence) mList.get(position).get("lastTime"));
            return convertView;
        }
    }

    /**
     * Same behaviour as the tip in the air control screen: an earlier tip is cancelled, and the
     * new one closes itself after 2000 ms.
     */
    public void showTip(String msg) {
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.dialog_nobutton, null);

        if (mClientDialog != null && mClientDialog.isShowing()) {
            mClientDialog.cancel();
        }
        mClientDialog = new ClientDialog(this, R.style.Theme_Dialog);
        mClientDialog.setContentView(layout);
        mClientDialog.show();
        TextView textView = (TextView) layout.findViewById(R.id.showmessage_textview);
        textView.setText(msg);

        // The final copy lets the timer close this dialog even if mClientDialog has since been
        // replaced. Cancelling the Timer afterwards ends its thread.
        final ClientDialog tipDialog = mClientDialog;
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                tipDialog.cancel();
                timer.cancel();
            }
        }, 2000);
    }
}
