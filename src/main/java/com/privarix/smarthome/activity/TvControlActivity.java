/*
 * Fetches the user's TV devices (type "3") from the server, caches them in the local database,
 * lets the user step through them, and posts a remote-control command code for the selected TV on
 * each button press. getDevices runs first in onCreate, and getTVData then reads the cached rows
 * back into two parallel lists. The lists are shared with next, pre and onClick through
 * selectIndex and currentDevice. Horizontal swipes, sent from onTouch through the GestureDetector
 * to onFling, move the ViewFlipper between its pages of buttons. Server errors appear through
 * showTip, a dialog that closes itself.
 */
package com.privarix.smarthome.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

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

/** 电视操控 */
public class TvControlActivity extends Activity implements
		GestureDetector.OnGestureListener ,View.OnTouchListener,View.OnClickListener,View.OnLongClickListener{
	
	/** 内容翻页容器 */
	private ViewFlipper mViewFlipper;
	/**
	 * The tip dialog currently on screen; showTip cancels it before opening a new one, so at most
	 * one tip from this activity is visible.
	 */
	private ClientDialog mClientDialog;
	/**
	 * Receives every event passed to onTouch; of the listener callbacks, only onFling acts.
	 */
	private GestureDetector mGestureDetector;

	LayoutInflater mTVInflater = null;
	
	/**
	 * The two pages inside the flipper; they get this activity as touch listener so a swipe
	 * anywhere on a page can flip it.
	 */
	private RelativeLayout TV1,TV2;
	/**
	 * Device whose operate_id goes into every command; set by getTVData, next and pre, and left
	 * null when no TV is cached.
	 */
	private DeviceBean currentDevice;
	private Button mTVPowerBtn1,mTVVolumeAddBtn1,mTVVolumeDelBtn1,mPowerBtn1,mSoundOffBtn1,mAVOrTVBtn1;
	private Button mTVPowerBtn2,mTVVolumeAddBtn2,mTVVolumeDelBtn2,mPowerBtn2,mSoundOffBtn2,mAVOrTVBtn2;
	private Button mPreviousBtn1,mNextBtn1,mPreviousBtn2,mNextBtn2;
	private Button mMenuBtn,mExitBtn,mUpBtn,mDownBtn,mRightBtn,mLeftBtn,mOKBtn,mOneBtn,mTwoBtn,mThreeBtn,
	mFourBtn,mFiveBtn,mSixBtn,mSevenBtn,mEightBtn,mNineBtn,mZeroBtn,mValueAddBtn,mValueDelBtn,mChannelAddBtn,
	mChannelDelBtn,mChoiceSoundBtn,mChangeChannelBtn,mLookBackBtn;
	/**
	 * The same index in mTVDevices and mAllTVDevices always refers to the same device.
	 */
	private TextView mSelectTv1,mSelectTv2;//切换的电视名称
	private List<String>mTVDevices; 
	private List<DeviceBean>mAllTVDevices;
	/**
	 * Shared index into both lists; next and pre undo any step that would leave the range 0 to
	 * size-1.
	 */
	private int selectIndex;
	private SQLiteUtility sqlUtil;
	
	/**
	 * Starts on the first device; the SQLiteUtility holds no Context, so each call passes this
	 * activity.
	 */
	public TvControlActivity() {
		selectIndex=0;
		sqlUtil=new SQLiteUtility();
	}
	
	/**
	 * Posts a list query for type "3" and replaces the cached TV rows with the reply. The reply is
	 * read as [{"list":[{...}]}], and each element becomes a DeviceBean. Any JSON error opens
	 * LoginActivity and finishes this screen. Any other error only shows a tip, which leaves the
	 * old rows in place.
	 */
	public void getDevices() {
		try {
			String strURL = "http://" + StaticValue.serverip
					+ "/smartHome/mobile/UserQueryList.action";
			String pdata = "[{\"UserQueryList\":{\"userName\":\""
					+ StaticValue.userName + "\",\"deviceID\":\""
					+ StaticValue.deviceID + "\",\"roomID\":\"\",\"type\":\""
					+ "3" + "\",\"sessionID\":\"" + StaticValue.sessionID
					+ "\"}}]";

			String receivedMsg = CustomerHttpClient.post(strURL, pdata);

			JSONArray array = new JSONArray(receivedMsg);
			// JSONObject.get throws JSONException when "list" is absent, so a reply without it
			// takes the login path before anything is deleted.
			JSONArray jsonA = (JSONArray) ((JSONObject) array.get(0)).get("list");
			// 删除数据库中类型为电视的数据
			sqlUtil.delDeviceByType(this, "3");
			if (jsonA != null && jsonA.length() > 0) {
				for (int i = 0; i < jsonA.length(); i++) {
					JSONObject jsonObj = jsonA.getJSONObject(i);
					DeviceBean device = new DeviceBean();

					// getString throws JSONException on a missing key, so one incomplete entry
					// takes the login path while the rows already inserted stay in the database.
					device.setOperate_id(jsonObj.getString("operate_id"));
					device.setTerminalName(jsonObj.getString("terminalName"));
					device.setControlState(jsonObj.getString("controlState"));
					device.setOperate_type(jsonObj.getString("operate_type"));
					device.setRoomName(jsonObj.getString("roomName"));
					device.setRoomId(jsonObj.getString("roomID"));
					device.setOperate_ranage(jsonObj.getString("operate_ranage"));

					sqlUtil.insertDevice(this, device);
				}
			}
		} catch (JSONException e) {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			finish();
		} catch (Exception e) {
			showTip("更新数据失败。");
			e.printStackTrace();
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tvcontrol);
		ActList.acts.add(this);
		// Runs before the views are looked up; getTVData below reads whatever this call left in
		// the database, even if it failed. onCreate keeps running after a finish() from the login
		// path.
		getDevices();
		
		// The activity itself is the gesture listener.
		mGestureDetector = new GestureDetector(this);
		mViewFlipper = (ViewFlipper) this.findViewById(R.id.details);
		
		TV1=(RelativeLayout)findViewById(R.id.TV1);
		TV2=(RelativeLayout)findViewById(R.id.TV2);
		TV1.setOnTouchListener(this);
		TV2.setOnTouchListener(this);
		// onDown returns false, so a page must be long-clickable to consume ACTION_DOWN and
		// receive the later move and up events that a fling needs.
		TV1.setLongClickable(true);
		TV2.setLongClickable(true);
		
		this.mTVPowerBtn1=(Button)findViewById(R.id.btn_tv_power1);//开关
		this.mTVVolumeAddBtn1=(Button)findViewById(R.id.btn_tv_valueadd1);//增大声音
		this.mTVVolumeDelBtn1=(Button)findViewById(R.id.btn_tv_valuedel1);//降低声音
		this.mAVOrTVBtn1=(Button)findViewById(R.id.btn_tv_avtv1);//信号切换
		this.mSoundOffBtn1=(Button)findViewById(R.id.btn_sound_off1);//消音
		this.mPowerBtn1=(Button)findViewById(R.id.btn_power1);//待机
		
		this.mTVPowerBtn2=(Button)findViewById(R.id.btn_tv_power2);//开关
		this.mTVVolumeAddBtn2=(Button)findViewById(R.id.btn_tv_valueadd2);//增大声音
		this.mTVVolumeDelBtn2=(Button)findViewById(R.id.btn_tv_valuedel2);//降低声音
		this.mAVOrTVBtn2=(Button)findViewById(R.id.btn_tv_avtv2);//信号切换
		this.mSoundOffBtn2=(Button)findViewById(R.id.btn_sound_off2);//消音
		this.mPowerBtn2=(Button)findViewById(R.id.btn_power2);//待机
		
		this.mPreviousBtn1=(Button)findViewById(R.id.tv_btn_prex1);
		this.mNextBtn1=(Button)findViewById(R.id.tv_btn_next1);
		this.mSelectTv1=(TextView)findViewById(R.id.tv_tv_select1);
		
		this.mPreviousBtn2=(Button)findViewById(R.id.tv_btn_prex2);
		this.mNextBtn2=(Button)findViewById(R.id.tv_btn_next2);
		this.mSelectTv2=(TextView)findViewById(R.id.tv_tv_select2);
		
		this.mMenuBtn=(Button)findViewById(R.id.btn_tv_menu);//电视菜单
		this.mExitBtn=(Button)findViewById(R.id.btn_tv_exit);//退出
		this.mUpBtn=(Button)findViewById(R.id.btn_tv_up);//上
		this.mDownBtn=(Button)findViewById(R.id.btn_tv_down);//下
		this.mRightBtn=(Button)findViewById(R.id.btn_tv_right);//右
		this.mLeftBtn=(Button)findViewById(R.id.btn_tv_left);//左
		this.mOKBtn=(Button)findViewById(R.id.btn_tv_ok);//播放/暂停
		this.mValueAddBtn=(Button)findViewById(R.id.btn_tv_valueadd);//声音增大
		this.mValueDelBtn=(Button)findViewById(R.id.btn_tv_valuedel);//声音降低
		this.mChannelAddBtn=(Button)findViewById(R.id.btn_tv_panneladd);//频道增大
		this.mChannelDelBtn=(Button)findViewById(R.id.btn_tv_panneldel);//频道降低
		
		this.mChoiceSoundBtn=(Button)findViewById(R.id.btn_tv_sound_track);//声道
		this.mOneBtn=(Button)findViewById(R.id.tv_input_1);//1
		this.mTwoBtn=(Button)findViewById(R.id.tv_input_2);//2
		this.mThreeBtn=(Button)findViewById(R.id.tv_input_3);//3
		this.mFourBtn=(Button)findViewById(R.id.tv_input_4);//4
		this.mFiveBtn=(Button)findViewById(R.id.tv_input_5);//5
		this.mSixBtn=(Button)findViewById(R.id.tv_input_6);//6
		this.mSevenBtn=(Button)findViewById(R.id.tv_input_7);//7
		this.mEightBtn=(Button)findViewById(R.id.tv_input_8);//8
		this.mNineBtn=(Button)findViewById(R.id.tv_input_9);//9
		this.mZeroBtn=(Button)findViewById(R.id.tv_input_0);//0
		this.mLookBackBtn=(Button)findViewById(R.id.tv_input_backlook);//回看
		this.mChangeChannelBtn=(Button)findViewById(R.id.tv_input_fuhao);

		mTVPowerBtn1.setOnClickListener(this);
		// Because onLongClick returns false, a long press still ends in a normal click on release.
		// The touch listener lets a swipe that starts on a volume button flip the page. When the
		// detector reports a fling, onTouch returns true, the button's own touch handling is
		// skipped, and no click is sent.
		mTVVolumeAddBtn1.setOnLongClickListener(this);
		mTVVolumeDelBtn1.setOnLongClickListener(this);
		mTVVolumeAddBtn1.setOnTouchListener(this);
		mTVVolumeDelBtn1.setOnTouchListener(this);
		mTVVolumeAddBtn1.setOnClickListener(this);
		mTVVolumeDelBtn1.setOnClickListener(this);
		mAVOrTVBtn1.setOnClickListener(this);
		mSoundOffBtn1.setOnClickListener(this);
		mPowerBtn1.setOnClickListener(this);
		
		mTVPowerBtn2.setOnClickListener(this);
		mTVVolumeAddBtn2.setOnClickListener(this);
		mTVVolumeDelBtn2.setOnClickListener(this);
		mTVVolumeAddBtn2.setOnLongClickListener(this);
		mTVVolumeDelBtn2.setOnLongClickListener(this);
		mTVVolumeAddBtn2.setOnTouchListener(this);
		mTVVolumeDelBtn2.setOnTouchListener(this);
		mAVOrTVBtn2.setOnClickListener(this);
		mSoundOffBtn2.setOnClickListener(this);
		mPowerBtn2.setOnClickListener(this);
		
		mPreviousBtn1.setOnClickListener(this);
		mNextBtn1.setOnClickListener(this);
		mSelectTv1.setOnClickListener(this);
		
		mPreviousBtn2.setOnClickListener(this);
		mNextBtn2.setOnClickListener(this);
		mSelectTv2.setOnClickListener(this);
		
		mMenuBtn.setOnClickListener(this);
		mExitBtn.setOnClickListener(this);
		mUpBtn.setOnClickListener(this);
		mDownBtn.setOnClickListener(this);
		mRightBtn.setOnClickListener(this);
		mLeftBtn.setOnClickListener(this);
		mOKBtn.setOnClickListener(this);
		mValueAddBtn.setOnClickListener(this);
		mValueAddBtn.setOnLongClickListener(this);
		mValueAddBtn.setOnTouchListener(this);
		mValueDelBtn.setOnClickListener(this);
		mValueDelBtn.setOnLongClickListener(this);
		mValueDelBtn.setOnTouchListener(this);
		mChannelAddBtn.setOnClickListener(this);
		mChannelAddBtn.setOnLongClickListener(this);
		mChannelAddBtn.setOnTouchListener(this);
		mChannelDelBtn.setOnClickListener(this);
		mChannelDelBtn.setOnLongClickListener(this);
		mChannelDelBtn.setOnTouchListener(this);
		mChoiceSoundBtn.setOnClickListener(this);
		mOneBtn.setOnClickListener(this);
		mTwoBtn.setOnClickListener(this);
		mThreeBtn.setOnClickListener(this);
		mFourBtn.setOnClickListener(this);
		mFiveBtn.setOnClickListener(this);
		mSixBtn.setOnClickListener(this);
		mSevenBtn.setOnClickListener(this);
		mEightBtn.setOnClickListener(this);
		mNineBtn.setOnClickListener(this);
		mZeroBtn.setOnClickListener(this);
		mLookBackBtn.setOnClickListener(this);
		mChangeChannelBtn.setOnClickListener(this);
		
		// Must come after mSelectTv1 and mSelectTv2 are assigned, since it writes to them.
		getTVData();//获取数据库中的电视设备
	}
	
	/**
	 * 获取数据库中的电视设备;
	 * */
    private void getTVData(){
    	// Builds one label per device as terminalName(roomName), for example a TV named "TV" in
    	// room "Hall" gives "TV(Hall)". Both labels show the entry at selectIndex, which is 0 on
    	// the single call from onCreate. With no rows, both labels show no_tv_data and
    	// currentDevice stays null.
    	mAllTVDevices=sqlUtil.queryDevicesByType(this, "3");
    	mTVDevices=new ArrayList<String>();
    	if(mAllTVDevices.size()>0){
    		for(DeviceBean device:mAllTVDevices){
				mTVDevices.add(device.getTerminalName()+"("+device.getRoomName()+")");
				mSelectTv1.setText(mTVDevices.get(selectIndex));
				mSelectTv2.setText(mTVDevices.get(selectIndex));
			}
    		currentDevice=mAllTVDevices.get(selectIndex);
		}else{
			mSelectTv1.setText(getString(R.string.no_tv_data));
			mSelectTv2.setText(getString(R.string.no_tv_data));
		}
    }
    
    /**
     * Moves one device forward. With 3 devices and selectIndex 2, the index reaches 3, which
     * equals the size, so a toast appears and the index returns to 2.
     */
    private void next(){
    	if(mAllTVDevices.size()!=0){
			selectIndex++;
			if(selectIndex!=mTVDevices.size()){
				currentDevice=mAllTVDevices.get(selectIndex);
				mSelectTv1.setText(mTVDevices.get(selectIndex));
				mSelectTv2.setText(mTVDevices.get(selectIndex));
			}else{
				Toast.makeText(TvControlActivity.this, R.string.rojector_lastone, Toast.LENGTH_LONG).show();
				selectIndex--;
			}
		}else{
			Toast.makeText(TvControlActivity.this, R.string.no_base_msg, Toast.LENGTH_LONG).show();
		}	 
    }
    
    /**
     * Moves one device back. At index 0 the step gives -1, so a toast appears and the index
     * returns to 0.
     */
    private void pre(){
    	if(mAllTVDevices.size()!=0){
			selectIndex--;
			if(selectIndex!=-1){
				currentDevice=mAllTVDevices.get(selectIndex);
				mSelectTv1.setText(mTVDevices.get(selectIndex));
				mSelectTv2.setText(mTVDevices.get(selectIndex));
			}else{
				Toast.makeText(TvControlActivity.this, R.string.rojector_firstone, Toast.LENGTH_LONG).show();
				selectIndex++;
			}
		}else{
			Toast.makeText(TvControlActivity.this, R.string.no_base_msg, Toast.LENGTH_LONG).show();
		}
    }

	@Override
	public boolean onLongClick(View arg0) {
		// Not consuming the long press lets the release still count as a click.
		return false;
	}

	@Override
	public void onClick(View arg0) {
		// The size check also keeps sendCommand from using a null currentDevice.
		if(mAllTVDevices.size()>0){
			// Each button id maps to a fixed order code. The buttons on the two side pages send
			// the same codes as each other, and btn_tv_valueadd and btn_tv_valuedel share codes
			// with their page-1 twins.
			switch (arg0.getId()) {
			case R.id.btn_tv_power1:
				sendCommand("1010");
				break;
			case R.id.btn_sound_off1:
				sendCommand("1012");
				break;
			case R.id.btn_power1:
				sendCommand("1011");
				break;
			case R.id.btn_tv_avtv1:
				sendCommand("1026");
				break;
			case R.id.tv_btn_prex1:
				pre();
				break;
			case R.id.tv_btn_next1:
				next();
				break;
			case R.id.btn_tv_up:
				sendCommand("1020");
				break;
			case R.id.btn_tv_down:
				sendCommand("1021");
				break;
			case R.id.btn_tv_left:
				sendCommand("1022");
				break;
			case R.id.btn_tv_right:
				sendCommand("1023");
				break;
			case R.id.btn_tv_ok:
				sendCommand("1024");
				break;
			case R.id.btn_tv_valueadd:
			case R.id.btn_tv_valueadd1:
				sendCommand("1013");
				break;
			case R.id.btn_tv_valuedel:
			case R.id.btn_tv_valuedel1:
				sendCommand("1014");
				break;
			case R.id.btn_tv_panneladd:
				sendCommand("1015");
				break;
			case R.id.btn_tv_panneldel:
				sendCommand("1016");
				break;
			case R.id.btn_tv_exit:
				sendCommand("1025");
				break;
			case R.id.btn_tv_menu:
				sendCommand("1019");
				break;
			case R.id.tv_input_1:
				sendCommand("1001");
				break;
			case R.id.tv_input_2:
				sendCommand("1002");
				break;
			case R.id.tv_input_3:
				sendCommand("1003");
				break;
			case R.id.tv_input_4:
				sendCommand("1004");
				break;
			case R.id.tv_input_5:
				sendCommand("1005");
				break;
			case R.id.tv_input_6:
				sendCommand("1006");
				break;
			case R.id.tv_input_7:
				sendCommand("1007");
				break;
			case R.id.tv_input_8:
				sendCommand("1008");
				break;
			case R.id.tv_input_9:
				sendCommand("1009");
				break;
			case R.id.tv_input_backlook:
				sendCommand("1017");
				break;
			case R.id.tv_input_0:
				sendCommand("1000");
				break;
			case R.id.tv_input_fuhao:
				sendCommand("1018");
				break;
				
				
			case R.id.btn_tv_power2:
				sendCommand("1010");
				break;
			case R.id.btn_sound_off2:
				sendCommand("1012");
				break;
			case R.id.btn_power2:
				sendCommand("1011");
				break;
			case R.id.btn_tv_valueadd2:
				sendCommand("1013");
				break;
			case R.id.btn_tv_valuedel2:
				sendCommand("1014");
				break;
			case R.id.btn_tv_avtv2:
				sendCommand("1026");
				break;
			case R.id.tv_btn_prex2:
				pre();
				break;
			case R.id.tv_btn_next2:
				next();
				break;
			// The two select labels have click listeners but land here, so tapping them does
			// nothing.
			default:
				break;
			}
		}else{
			showTip(getString(R.string.no_tv_data));
		}
	}

	/**
	 * 发送控制命令；
	 * */
    private void sendCommand(String command){
		String strURL = "http://" + StaticValue.serverip+ "/smartHome/mobile/UserControlTerminals.action";
		String pdata = "[{\"UserControlTerminals\":{\"operate\":{\"orderId\":\""
						+ command
						+ "\",\"operate_id\":\""
						+ currentDevice.getOperate_id()
						+ "\",\"operate_type\":\"3\",\"operate_ranage\":\"1-5\",\"extendpara\":\"extendpara\"}"
						+ ",\"deviceID\":\""
						+ StaticValue.deviceID
						+ "\"},\"sessionID\":\""
						+ StaticValue.sessionID + "\"}]";
		
		try {
					String receivedMsg = CustomerHttpClient.post(strURL,pdata);
					if (receivedMsg != null && !receivedMsg.equals("")) {
						JSONArray array = new JSONArray(receivedMsg);
						JSONObject temp = (JSONObject) array.get(0);
						String result = temp.getString("result");
						// Read before result is checked, so a reply with no "reason" throws
						// JSONException even on success and opens the login screen.
						String reason = temp.getString("reason");
						if (!result.equals("0")) {// 操作失败
							showTip(reason);
						}
					} else {// 没有返回内容
						showTip("操作返回失败!");
					}

				} catch (JSONException e) {
					// As in getDevices, any JSON error leads to LoginActivity and closes this
					// screen.
					Intent intent = new Intent(this, LoginActivity.class);
					startActivity(intent);
					finish();
				} catch (Exception e) {
					showTip("操作返回失败。");
					e.printStackTrace();
		        }
	 }
	
	@Override
	public boolean onTouch(View arg0, MotionEvent arg1) {
		// GestureDetector returns false on the down event here because onDown does, and returns
		// true on release only when onFling handled a swipe.
		return mGestureDetector.onTouchEvent(arg1);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		boolean result=true;
		// Direction is decided by X alone. A swipe from x=300 to x=100 shows the next page with
		// the animations already set. A swipe from 100 to 300 shows the previous page with the
		// right-push animations, then restores the left-push ones for the next forward flip. Equal
		// X values flip nothing and return false.
		if(e1.getX() > e2.getX()){
			mViewFlipper.showNext();
		} else if(e1.getX() < e2.getX())
		{
			mViewFlipper.setInAnimation(getApplicationContext(), R.anim.push_right_in);
			mViewFlipper.setOutAnimation(getApplicationContext(), R.anim.push_right_out);
			mViewFlipper.showPrevious();
		    mViewFlipper.setInAnimation(getApplicationContext(), R.anim.push_left_in);
		    mViewFlipper.setOutAnimation(getApplicationContext(), R.anim.push_left_out);
		} else {
			result=false;
		}
		return result;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	/**
	 * Shows a message in a dialog with no buttons and closes it after 2000 ms.
	 */
	public void showTip(String showMessage) {
		LayoutInflater factory = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout view = (LinearLayout) factory.inflate(
				R.layout.dialog_nobutton, null);

		if (mClientDialog != null && mClientDialog.isShowing()) {
			mClientDialog.cancel();
		}

		// A fresh dialog each time; the previous one was cancelled above if still showing.
		mClientDialog = new ClientDialog(this, R.style.Theme_Dialog);

		mClientDialog.setContentView(view);
		mClientDialog.show();

		TextView tv = (TextView) view.findViewById(R.id.showmessage_textview);
		tv.setText(showMessage);

		// The task cancels the dialog it was created for, not whatever mClientDialog points to
		// when the 2000 ms run out. Cancelling the Timer ends its thread after the single run.
		final ClientDialog tipDialog = mClientDialog;
		final Timer timer = new Timer();
		TimerTask task = new TimerTask() {
			public void run() {
				tipDialog.cancel();
				timer.cancel();
			}
		};
		timer.schedule(task, 2000);
	}
}
