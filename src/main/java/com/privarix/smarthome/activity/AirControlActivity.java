/*
 * Lets the user control one device at a time, chosen from the devices of type "2". On create, the
 * activity fetches that list from the server and writes it to the local SQLite table. It then
 * reads the rows back to fill the previous/next selector. Each button click posts an order code
 * for the selected device. Which code is sent depends only on the local fields runStatus,
 * workStatus and temp, which the shown code never reads back from the device. getDevices must run
 * before AirData, and AirData before any click, because onClick relies on mAirDevices and
 * currentDevice.
 */
package com.privarix.smarthome.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.privarix.smarthome.R;
import com.privarix.smarthome.bean.DeviceBean;
import com.privarix.smarthome.customviews.ClientDialog;
import com.privarix.smarthome.database.SQLiteUtility;
import com.privarix.smarthome.util.ActList;
import com.privarix.smarthome.util.CustomerHttpClient;
import com.privarix.smarthome.util.StaticValue;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AirControlActivity extends Activity implements OnClickListener {

    private Button mAirCloseBtn;//控制开关
    private Button mAirAddBtn;//温度加
    private Button mSendWindBtn;//送风
    private Button mHotBtn;//制热
    private Button mColdBtn;//制冷
    private Button mWetBtn;//除湿
    private Button mAirDelBtn;//温度减
    private Button mAutoBtn;//自动
    private TextView mAirTextView;
    private Button mPreviousBtn;
    private Button mNextBtn;
    private TextView mAirEquipment;//空调名称
    private ClientDialog mClientDialog;
    /**
     * Display labels that run parallel to mAirDevices. When there are no devices, it holds a
     * single placeholder entry instead.
     */
    private List<String> AirDevice;//空调信息
    /**
     * Devices of type "2" as read from the local table. Its size, not the size of AirDevice,
     * decides whether any device exists.
     */
    private List<DeviceBean> mAirDevices;//空调信息
    LayoutInflater mAirInflater = null;
    /**
     * Index into both mAirDevices and AirDevice. next and pre undo any step that would leave the
     * range 0 to size-1.
     */
    private int selectIndex = 0;
    /**
     * Either "stopped" or "runing", spelled exactly as the comparisons in onClick expect. It
     * starts at "stopped", so the first press of the power button sends "2000".
     */
    private String runStatus = "stopped";//空调打开关闭
    /**
     * Either "hot" or "cool". It chooses which temperature ladder the plus and minus buttons walk.
     * Only the hot and cold mode buttons change it.
     */
    private String workStatus = "hot";//空调制热制冷
    /**
     * The setpoint as a string. Plus and minus react only to the exact values listed in their
     * ladders, so any other value is either ignored or set silently without sending anything.
     */
    private String temp = "26";
    /**
     * Stays null until AirData finds at least one device. sendCommand dereferences it, which is
     * why onClick checks first that devices exist.
     */
    private DeviceBean currentDevice;

    private SQLiteUtility sqlUtil = new SQLiteUtility();

    /**
     * Posts a UserQueryList request with type "2" and the session values from StaticValue. It
     * takes the "list" array from the first element of the response and replaces the local type
     * "2" rows with it.
     */
    public void getDevices(){
        try{
            String url = "http://" + StaticValue.serverip + "/smartHome/mobile/UserQueryList.action";
            String postBody = "[{\"UserQueryList\":{\"userName\":\"" + StaticValue.userName + "\",\"deviceID\":\"" + StaticValue.deviceID + "\",\"roomID\":\"\",\"type\":\"2\",\"sessionID\":\"" + StaticValue.sessionID + "\"}}]";

            String queryResult = CustomerHttpClient.post(url, postBody);
            JSONArray jsonObjs = new JSONArray(queryResult);
            JSONObject jsonObj = (JSONObject) jsonObjs.get(0);
            JSONArray list = (JSONArray) jsonObj.get("list");
            // The old rows are deleted only after "list" has been read. If the response is
            // unparseable or lacks that key, a JSONException is thrown first and the cached rows
            // survive.
            sqlUtil.delDeviceByType(this, "2");
            // An empty list leaves the local table with no type "2" devices, and AirData then
            // shows the placeholder.
            if (list != null && list.length() > 0) {
                for (int i = 0; i < list.length(); i++) {
                    JSONObject terminalObj = list.getJSONObject(i);
                    DeviceBean device = new DeviceBean();
                    device.setOperate_id(terminalObj.getString("operate_id"));
                    device.setTerminalName(terminalObj.getString("terminalName"));
                    device.setControlState(terminalObj.getString("controlState"));

                    device.setOperate_type(terminalObj.getString("operate_type"));
                    device.setRoomName(terminalObj.getString("roomName"));
                    device.setRoomId(terminalObj.getString("roomID"));
                    device.setOperate_ranage(terminalObj.getString("operate_ranage"));
                    sqlUtil.insertDevice(this, device) ;
                }
            }
        }catch (JSONException e1) {
            // A JSONException, whether from the post or from parsing, is handled as a lost session
            // and sends the user to the login screen.
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            finish();
        } catch (Exception e) {
            // Any other failure, such as a network error, only shows a tip. The local table then
            // keeps whatever rows it held at that point.
            showTip("更新数据失败。");
            e.printStackTrace();
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aircontrol);
        ActList.acts.add(this);
        // Runs before AirData so that the selector reads the freshly replaced rows. The call
        // blocks until the HTTP post returns.
        getDevices();//获取设备引用
        //获取按钮，并且获取申明
        mAirCloseBtn = (Button) findViewById(R.id.air_close);//打开关闭
        mAirAddBtn = (Button) findViewById(R.id.wendu_add);//温度加
        mSendWindBtn = (Button) findViewById(R.id.wind_go);//送风
        mHotBtn = (Button) findViewById(R.id.hot_very);//制热
        mColdBtn = (Button) findViewById(R.id.no_hot_very);//制冷
        mWetBtn = (Button) findViewById(R.id.chou_shi);//抽湿
        mAirDelBtn = (Button) findViewById(R.id.wendu_del);//温度减
        mAutoBtn = (Button) findViewById(R.id.zhi_dong);//自动
        mPreviousBtn = (Button) findViewById(R.id.btn_previous);
        mNextBtn = (Button) findViewById(R.id.btn_next);
        mAirTextView = (TextView) findViewById(R.id.aircontrol_tv);
        mAirEquipment = (TextView) findViewById(R.id.air_tv1);

        mAirCloseBtn.setOnClickListener(this);
        mAirAddBtn.setOnClickListener(this);
        mSendWindBtn.setOnClickListener(this);
        mHotBtn.setOnClickListener(this);
        mColdBtn.setOnClickListener(this);
        mWetBtn.setOnClickListener(this);
        mAirDelBtn.setOnClickListener(this);
        mAutoBtn.setOnClickListener(this);
        mPreviousBtn.setOnClickListener(this);
        mNextBtn.setOnClickListener(this);
        // Must follow the findViewById calls, because it writes into mAirEquipment.
        AirData();
    }

    /**
     * Builds each label as name plus room in brackets; for example, terminal "AC1" in room
     * "Bedroom" becomes "AC1(Bedroom)". It also selects the device at selectIndex, which is 0 on
     * the first call.
     */
    private void AirData() {

        mAirDevices = sqlUtil.queryDevicesByType(this, "2");

        AirDevice = new ArrayList<String>();
        if (mAirDevices.size() > 0) {
            for (DeviceBean device : mAirDevices) {
                AirDevice.add(device.getTerminalName() + "(" + device.getRoomName() + ")");
            }
            this.currentDevice = mAirDevices.get(selectIndex);
        } else {
            // This placeholder makes AirDevice.get(selectIndex) below valid even when there are no
            // devices. currentDevice stays null in that case.
            AirDevice.add(getString(R.string.no_air_data));
        }
        mAirEquipment.setText(AirDevice.get(selectIndex));//显示当前选择空调


    }

    //下一个设备
    private void next() {
        // Checks mAirDevices rather than AirDevice, because AirDevice is never empty.
        if (mAirDevices.size() != 0) {
            ++selectIndex;
            // With 3 devices at index 2, the increment gives 3, which equals the size. The method
            // shows the "last one" toast and steps back to 2, so the selection never moves.
            if (selectIndex != AirDevice.size()) {
                this.currentDevice = mAirDevices.get(selectIndex);
                mAirEquipment.setText(AirDevice.get(selectIndex));
            } else {
                Toast.makeText(AirControlActivity.this, R.string.rojector_lastone, Toast.LENGTH_LONG).show();
                --selectIndex;
            }
        } else {
            Toast.makeText(AirControlActivity.this, R.string.no_base_msg, Toast.LENGTH_LONG).show();
        }
    }

    private void pre() {
        if (mAirDevices.size() != 0) {
            --selectIndex;
            // At index 0 the decrement gives -1. The method shows the "first one" toast and
            // restores 0.
            if (selectIndex != -1) {
                this.currentDevice = mAirDevices.get(selectIndex);
                mAirEquipment.setText(AirDevice.get(selectIndex));
            } else {
                Toast.makeText(AirControlActivity.this, R.string.rojector_firstone, Toast.LENGTH_LONG).show();
                ++selectIndex;
            }
        } else {
            Toast.makeText(AirControlActivity.this, R.string.no_base_msg, Toast.LENGTH_LONG).show();
        }
    }

    @SuppressWarnings("static-access")
    @Override
    public void onClick(View v) {
        // Every button, including previous and next, is refused with a tip when there are no
        // devices. This guard keeps sendCommand from reaching a null currentDevice.
        if (mAirDevices.size() > 0) {
            switch (v.getId()) {
                case R.id.air_close://开关机
                    // The state changes after sendCommand returns, whether or not the post
                    // succeeded, because sendCommand swallows its errors.
                    if (runStatus.equals("stopped")) {//关闭变打开
                        sendCommand("2000");
                        runStatus = "runing";
                        mAirTextView.setText(this.getString(R.string.air_run));
                        mAirTextView.setTextColor(Color.WHITE);
                        mAirTextView.setTextSize(30);
                    } else if (runStatus.equals("runing")) {//打开变关闭
                        sendCommand("2001");
                        runStatus = "stopped";
                        mAirTextView.setText(this.getString(R.string.air_stop));
                        mAirTextView.setTextColor(Color.WHITE);
                        mAirTextView.setTextSize(30);
                    }


                    break;
                case R.id.wendu_add://温度加
                    // The hot ladder steps up by 2 and sends one code per step: 18 to 20 sends
                    // "2012", and so on up to 28 to 30, which sends "2021". At 30 the else branch
                    // only reassigns "30", so nothing is sent and the text is unchanged.
                    if (workStatus.equals("hot")) {
                        if (temp.equals("18")) {
                            sendCommand("2012");
                            temp = "20";
                            mAirTextView.setText(temp);
                        } else if (temp.equals("20")) {
                            sendCommand("2014");
                            temp = "22";
                            mAirTextView.setText(temp);
                        } else if (temp.equals("22")) {
                            sendCommand("2016");
                            temp = "24";
                            mAirTextView.setText(temp);
                        } else if (temp.equals("24")) {
                            sendCommand("2009");
                            temp = "26";
                            mAirTextView.setText(temp);
                        } else if (temp.equals("26")) {
                            sendCommand("2018");
                            temp = "28";
                            mAirTextView.setText(temp);
                        } else if (temp.equals("28")) {
                            sendCommand("2021");
                            temp = "30";
                            mAirTextView.setText(temp);
                        } else {
                            temp = "30";
                        }
                    } else if (workStatus.equals("cool")) {
                        if (temp.equals("14")) {
                            sendCommand("2019");
                            temp = "16";
                            mAirTextView.setText(temp);
                        } else if (temp.equals("16")) {
                            sendCommand("2020");
                            temp = "18";
                            mAirTextView.setText(temp);
                        } else if (temp.equals("18")) {
                            sendCommand("2011");
                            temp = "20";
                            mAirTextView.setText(temp);
                        } else if (temp.equals("20")) {
                            sendCommand("2013");
                            temp = "22";
                            mAirTextView.setText(temp);
                        } else if (temp.equals("22")) {
                            sendCommand("2015");
                            temp = "24";
                            mAirTextView.setText(temp);
                        } else if (temp.equals("24")) {
                            sendCommand("2010");
                            temp = "26";
                            mAirTextView.setText(temp);
                        } else if (temp.equals("26")) {
                            sendCommand("2017");
                            temp = "28";
                            mAirTextView.setText(temp);
                        } else {
                            temp = "28";

                        }
                    } else {
                        // Reached only when workStatus holds neither value. The shown code assigns
                        // it nothing but "hot" and "cool".
                        showTip("请设置制冷、制热工作模式");
                    }

                    break;
                case R.id.wind_go://送风
                    // Sends its code and shows the current temp with a mode suffix. workStatus is
                    // left alone, so plus and minus keep using the previous ladder. The dehumidify
                    // and auto buttons below behave the same way.
                    sendCommand("2005");
                    mAirTextView.setText(temp + this.getString(R.string.air_songfeng_mode));
                    mAirTextView.setTextColor(Color.WHITE);
                    mAirTextView.setTextSize(30);
                    break;
                case R.id.hot_very://制热

                    // Sends "2009", the same code that hot plus uses for 24 to 26 and hot minus
                    // uses for 28 to 26.
                    sendCommand("2009");
                    String hotMode = this.getString(R.string.air_hot_mode);
                    mAirTextView.setText(temp + hotMode);
                    mAirTextView.setTextColor(Color.WHITE);
                    mAirTextView.setTextSize(30);
                    workStatus = "hot";
                    // Resetting to 26 restarts the hot ladder from a value it knows. The second
                    // setText replaces the first, so the final text is 26 followed by the hot-mode
                    // suffix.
                    temp = "26";
                    mAirTextView.setText(temp + hotMode);

                    break;
                case R.id.no_hot_very://制冷
                    // Mirrors the hot button: it sends "2010", switches to the cool ladder and
                    // resets temp to 26 before the text is redrawn.
                    sendCommand("2010");
                    String coldMode = this.getString(R.string.air_cold_mode);
                    mAirTextView.setText(temp + coldMode);
                    mAirTextView.setTextColor(Color.WHITE);
                    mAirTextView.setTextSize(30);
                    workStatus = "cool";
                    temp = "26";
                    mAirTextView.setText(temp + coldMode);
                    break;
                case R.id.chou_shi://抽湿
                    sendCommand("2004");
                    mAirTextView.setText(temp + this.getString(R.string.air_choushi_mode));
                    mAirTextView.setTextColor(Color.WHITE);
                    mAirTextView.setTextSize(30);

                    break;
                case R.id.wendu_del://温度减
                    // The hot ladder downward runs from 32 to 20; for example, 26 to 24 sends
                    // "2016". There is no else branch, so pressing minus at 20 does nothing.
                    if (workStatus.equals("hot")) {
                        if (temp.equals("32")) {
                            sendCommand("2021");
                            temp = "30";
                            mAirTextView.setText(temp);
                        } else if (temp.equals("30")) {
                            sendCommand("2018");
                            temp = "28";
                            mAirTextView.setText(temp);
                        } else if (temp.equals("28")) {
                            sendCommand("2009");
                            temp = "26";
                            mAirTextView.setText(temp);
                        } else if (temp.equals("26")) {
                            sendCommand("2016");
                            temp = "24";
                            mAirTextView.setText(temp);
                        } else if (temp.equals("24")) {
                            sendCommand("2014");
                            temp = "22";
                            mAirTextView.setText(temp);
                        } else if (temp.equals("22")) {
                            sendCommand("2012");
                            temp = "20";
                            mAirTextView.setText(temp);
                        }
                    } else if (workStatus.equals("cool")) {
                        // The cool ladder downward runs from 30 to 16; for example, 18 to 16 sends
                        // "2019". At 16, and at any unlisted value, pressing minus does nothing.
                        if (temp.equals("30")) {
                            sendCommand("2017");
                            temp = "28";
                            mAirTextView.setText(temp);
                        } else if (temp.equals("28")) {
                            sendCommand("2010");
                            temp = "26";
                            mAirTextView.setText(temp);
                        } else if (temp.equals("26")) {
                            sendCommand("2015");
                            temp = "24";
                            mAirTextView.setText(temp);
                        } else if (temp.equals("24")) {
                            sendCommand("2013");
                            temp = "22";
                            mAirTextView.setText(temp);
                        } else if (temp.equals("22")) {
                            sendCommand("2011");
                            temp = "20";
                            mAirTextView.setText(temp);
                        } else if (temp.equals("20")) {
                            sendCommand("2020");
                            temp = "18";
                            mAirTextView.setText(temp);
                        } else if (temp.equals("18")) {
                            sendCommand("2019");
                            temp = "16";
                            mAirTextView.setText(temp);
                        }
                    } else {
                        showTip("请设置制冷、制热工作模式");
                    }

                    break;
                case R.id.zhi_dong://自动
                    sendCommand("2006");
                    mAirTextView.setText(temp + this.getString(R.string.air_zidong_mode));
                    mAirTextView.setTextColor(Color.WHITE);
                    mAirTextView.setTextSize(30);

                    break;
                case R.id.btn_previous:
                    pre();
                    break;
                case R.id.btn_next:
                    next();
                    break;
                default:
                    break;
            }
        } else {
            showTip(getString(R.string.no_air_data));
        }
    }

    /**
     * The orderId is the given code and operate_id comes from currentDevice, which the caller has
     * guaranteed is non-null. operate_type "3" and operate_ranage "1-5" are fixed literals,
     * whatever the device's own fields hold. The response is not read.
     */
    private void sendCommand(String commandId) {
        String url = "http://" + StaticValue.serverip + "/smartHome/mobile/UserControlTerminals.action";
        String postBody = "[{\"UserControlTerminals\":{\"operate\":{\"orderId\":\"" + commandId + "\",\"operate_id\":\""
                + currentDevice.getOperate_id()
                + "\",\"operate_type\":\"3\",\"operate_ranage\":\"1-5\",\"extendpara\":\"extendpara\"},\"deviceID\":\""
                + StaticValue.deviceID + "\"},\"sessionID\":\""
                + StaticValue.sessionID + "\"}]";

        try {
            CustomerHttpClient.post(url, postBody);
        } catch (JSONException e) {
            // A JSONException is handled the same way as in getDevices: the user goes back to
            // login. All other exceptions are only printed, so the caller never learns that the
            // post failed.
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a message dialog that has no buttons. A tip that is still showing is cancelled first,
     * so only one is ever on screen.
     */
    public void showTip(String msg) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.dialog_nobutton, null);
        if (mClientDialog != null && mClientDialog.isShowing()) {
            mClientDialog.cancel();
        }
        mClientDialog = new ClientDialog(this, R.style.Theme_Dialog);
        mClientDialog.setContentView(layout);
        mClientDialog.show();
        TextView textView = (TextView) layout.findViewById(R.id.showmessage_textview);
        textView.setText(msg);
        // Capturing the dialog in a final local lets the timer cancel the dialog it was created
        // for, even if a later tip has already replaced mClientDialog.
        final ClientDialog tipDialog = mClientDialog;
        final Timer timer = new Timer();
        // After 2000 ms, the task closes the dialog and then cancels its own Timer, which ends
        // that Timer's background thread.
        timer.schedule(new TimerTask() {
            public void run() {
                tipDialog.cancel();
                timer.cancel();
            }
        }, 2000);
    }
}
