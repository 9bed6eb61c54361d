/*
 * Shows the cameras stored in the local device table as a grid and opens PlayAVI2 for the tapped
 * one. In onCreate, getDevicesFromMsp first reads a camera listing page from the server, parses
 * its third HTML table and rewrites the stored type "9" devices, with an RTSP URL for each row.
 * CameraData then reads those rows back and binds each URL and name into the grid. A tap passes
 * the chosen URL to the player under the "url" extra. showDialog and showTip display messages and
 * share the mClientDialog field, which each one replaces with a new dialog.
 */
package com.privarix.smarthome.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.privarix.smarthome.R;
import com.privarix.smarthome.bean.DeviceBean;
import com.privarix.smarthome.customviews.ClientDialog;
import com.privarix.smarthome.database.SQLiteUtility;
import com.privarix.smarthome.util.ActList;
import com.privarix.smarthome.util.StaticValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.htmlparser.NodeFilter;
import org.htmlparser.Parser;
import org.htmlparser.filters.NodeClassFilter;
import org.htmlparser.tags.TableColumn;
import org.htmlparser.tags.TableRow;
import org.htmlparser.tags.TableTag;
import org.htmlparser.util.NodeList;

public class CameraListActivity2  extends Activity
{
	private Timer time;
	private Timer initTimer;
	  /**
	   * Rows returned by the device query, each map keyed by the column names in CameraData's from
	   * array.
	   */
	  ArrayList<HashMap<String, String>> data = new ArrayList<HashMap<String,String>>();
	private ClientDialog mClientDialog;
	private ProgressDialog progressDialog;
	
	private GridView mCameraGridView;
	private SQLiteUtility sqlUtil=new SQLiteUtility();
	LayoutInflater mCameraInflater;
	private SimpleAdapter mCameraAdapter;
	private SharedPreferences mSharedPreferences;
	private SharedPreferences mSharePreferencesPassword;
	private boolean mVideoPassword;
	private String mCameraName;
	private RadioButton radio1;
	private ClientDialog passwordDialog;
	private ClientDialog videoFormatDialog;
	private final String defaultPassword = "888888";
	/**
	 * Builds and shows a dialog whose text field accepts at most 8 characters. Only the exit
	 * button gets a listener here, and it cancels the dialog.
	 */
	private void VideoPasswordDialog(String cameraID) {
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout inputVideoPassWord = (LinearLayout) layoutInflater.inflate(R.layout.dialog_input_open, null);

		passwordDialog = new ClientDialog(CameraListActivity2.this,
				R.style.Theme_Dialog);
		passwordDialog.setContentView(inputVideoPassWord);
		Button cameraOK = (Button) inputVideoPassWord.findViewById(R.id.btn_dialog_input_ok);
		Button cameraInputExit = (Button) inputVideoPassWord.findViewById(R.id.btn_dialog_input_exit);
		TextView tv=(TextView)inputVideoPassWord.findViewById(R.id.tv_dialog_input);
		EditText et = (EditText) inputVideoPassWord.findViewById(R.id.et_dialog_input);
		InputFilter[] filters = {new InputFilter.LengthFilter(8)}; 
		et.setFilters(filters);
		
		cameraInputExit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				passwordDialog.cancel();
			}
		});

		passwordDialog.show();
	}

	private OnItemClickListener gridItemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long arg3) {
			Intent intent = new Intent(CameraListActivity2.this, PlayAVI2.class);
			// v is the tapped grid item. Its camera_id_item view was bound to the roomId column,
			// which getDevicesFromMsp fills with the RTSP URL, so that URL becomes the "url"
			// extra.
			TextView tex_id= (TextView) v
					.findViewById(R.id.camera_id_item);
			String url=tex_id.getText().toString();

			Bundle b = new Bundle();
			b.putString("url",url);
			intent.putExtras(b);
			CameraListActivity2.this.startActivity(intent);
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState)
	{    		
		// Runs before the layout exists so the database already holds the server's list when
		// CameraData queries it. Any failure is caught inside, leaving whatever rows were stored
		// before.
		getDevicesFromMsp();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cameralist);
		ActList.acts.add(this);

		mCameraGridView = (GridView) findViewById(R.id.carmera_gridview);
		CameraData();
		mCameraGridView.setOnItemClickListener(gridItemClickListener);
	}

	public void CameraData()
	{

		// Pairs by position with from: roomId goes to camera_id_item and terminalName goes to
		// camera_name_item.
		int[] objid = new int[] { R.id.camera_id_item, R.id.camera_name_item };
		
		String[] from=new String[]{"roomId","terminalName"};
		
		data = sqlUtil.query(CameraListActivity2.this,"select roomId,terminalName from t_device where operate_type='9'",from);
		
		// With no type "9" rows, no adapter is set, so the grid stays empty and only the message
		// dialog appears.
		if (data.size()<=0) {
			showDialog(getResources().getString(R.string.shield_NoDevices));
		} else {
			mCameraAdapter = new SimpleAdapter(this, data, R.layout.cameralist_gridview_item, from, objid);
			mCameraGridView.setAdapter(mCameraAdapter);
		}
	}

	// Replaces the stored cameras (type "9") with the ones listed on the server's login page,
	// building an RTSP URL for each from the link parameters in the table; when the page can't be
	// read, the stored ones stay.
	public void getDevicesFromMsp(){
		try{
			// Given a URL string, the htmlparser Parser fetches and reads that page itself, so
			// this call does network I/O on the thread running onCreate.
			Parser parser = new Parser("http://" + StaticValue.mspip + "/jsmsp/login/login.action?Account=demo_user&Password=YOUR_PASSWORD&LoginType=0&StreamingType=2 ");  
			NodeFilter filter = new NodeClassFilter(TableTag.class);  
			NodeList list = parser.extractAllNodesThatMatch(filter);    
			// Only the third table on the page is read as the camera list. The stored type "9"
			// rows are deleted only once it is found, so an exception thrown after this point
			// leaves just the rows inserted so far.
			if (list.elementAt(2) instanceof TableTag){ 
				sqlUtil.delDeviceByType(CameraListActivity2.this, "9");
				TableTag cameraTable = (TableTag)list.elementAt(2);  
				TableRow[] tr=cameraTable.getRows();			
				for(int j=0;j<tr.length;j++)
				{
					// Every parameter resets for each row, so one the link lacks appears in the
					// URL with an empty value.
					String result = "rtsp://";
					String videoName="",VauRtspAdd="",VauRtspPort="",UserId="",PuIdChannelNo="",PlayMethod="",StartTime="",EndTime="";
					String Offset="",PuProperty="",VauPtzAdd="",VauPtzPort="",StreamingType="";
					TableColumn[] tc=tr[j].getColumns();
					for(int x=0;x<tc.length;x++)
					{
						TableColumn c=tc[x];
						// Only the second cell of each row is read. The other cells fall through
						// to default.
						switch(x)
						{
							case 1:
								String ss = c.getStringText();
								// Rows whose second cell has no "<a class=" anchor, or have it at
								// position 0, add no device.
								if(ss.indexOf("<a class=") > 0){
									// The camera name is the text between the first '>' and
									// "</a>". For example, '<a class="c" href="p?A=1">Door</a>'
									// gives "Door".
									videoName = ss.substring(ss.indexOf(">") + 1, ss.indexOf("</a>"));
									ss = ss.substring(ss.indexOf("<a class="),ss.indexOf("</a>"));
									// Keeps everything after the first '?', which is the link's
									// query string.
									ss = ss.substring(ss.indexOf("?") + 1);
									// Each query parameter is "Name=value"; the offset skips the name and '='
									String[] info=ss.split("&");
									for(int y = 0;y < info.length;y ++){
										// The offset is the name's length plus one. For example,
										// "VauRtspPort=554" is checked by the next branch and
										// gives "554" from index 0 + 12. Branches are tried in
										// order, and the first name found in the item wins.
										if(info[y].indexOf("VauRtspAdd") >= 0){VauRtspAdd = info[y].substring(info[y].indexOf("VauRtspAdd") + 11);}
										else if(info[y].indexOf("VauRtspPort") >= 0){VauRtspPort = info[y].substring(info[y].indexOf("VauRtspPort") + 12);}
										else if(info[y].indexOf("UserId") >= 0){UserId = info[y].substring(info[y].indexOf("UserId") + 7);}
										else if(info[y].indexOf("PuId-ChannelNo") >= 0){PuIdChannelNo = info[y].substring(info[y].indexOf("PuId-ChannelNo") + 15);}
										else if(info[y].indexOf("PlayMethod") >= 0){PlayMethod = info[y].substring(info[y].indexOf("PlayMethod") + 11);}
										else if(info[y].indexOf("StartTime") >= 0){StartTime = info[y].substring(info[y].indexOf("StartTime") + 10);}
										else if(info[y].indexOf("EndTime") >= 0){EndTime = info[y].substring(info[y].indexOf("EndTime") + 8);}
										else if(info[y].indexOf("Offset") >= 0){Offset = info[y].substring(info[y].indexOf("Offset") + 7);}
										else if(info[y].indexOf("PuProperty") >= 0){PuProperty = info[y].substring(info[y].indexOf("PuProperty") + 11);}
										else if(info[y].indexOf("VauPtzAdd") >= 0){VauPtzAdd = info[y].substring(info[y].indexOf("VauPtzAdd") + 10);}
										else if(info[y].indexOf("VauPtzPort") >= 0){VauPtzPort = info[y].substring(info[y].indexOf("VauPtzPort") + 11);}
										else if(info[y].indexOf("StreamingType") >= 0){StreamingType = info[y].substring(info[y].indexOf("StreamingType") + 14);}											
									}
									result += (VauRtspAdd + ":" + VauRtspPort + "/service?UserId=" + UserId + "&PuId-ChannelNo=" + PuIdChannelNo);
									result += ("&PlayMethod=" + PlayMethod + "&StartTime=" + StartTime + "&EndTime=" + EndTime + "&Offset=" + Offset);
									result += ("&PuProperty=" + PuProperty + "&VauPtzAdd=" + VauPtzAdd + "&VauPtzPort=" + VauPtzPort + "&StreamingType=" + StreamingType);
									DeviceBean device=new DeviceBean();
									// The channel number becomes the device id and the link text
									// becomes its name. The URL is stored as roomId, which
									// CameraData and the click listener later read as the stream
									// address.
									device.setOperate_id(PuIdChannelNo);
									device.setTerminalName(videoName);
									device.setOperate_type("9");
									device.setRoomId(result);
									sqlUtil.insertDevice(CameraListActivity2.this, device);
								}
							break;
						default:
							break;
						}			
					}
				}
			}
		}catch(Exception ex){
			// Network, parsing and index errors all end here and are only printed, so onCreate
			// carries on and shows what the table then holds.
			ex.printStackTrace();
		}
	
	}	

	/**
	 * Created while the activity is constructed, so messages are handled on the main thread. A
	 * what of 0 closes the progress dialog if it is showing, and a what of 1 shows the camera
	 * error message.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:

				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				break;

			case 1:
				showDialog(getString(R.string.camera_error));
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Closes any dialog currently showing in mClientDialog, then shows a message with no button
	 * that closes itself after two seconds.
	 */
	public void showTip(String tip){
		LayoutInflater inflater = (LayoutInflater) CameraListActivity2.this.getSystemService(LAYOUT_INFLATER_SERVICE);
		LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.dialog_nobutton, null);
		if(mClientDialog != null && mClientDialog.isShowing()){
			mClientDialog.cancel();
		}
		mClientDialog = new ClientDialog(CameraListActivity2.this, R.style.Theme_Dialog);
		
		mClientDialog.setContentView(layout);
		mClientDialog.show();
		TextView showmessage = (TextView) layout.findViewById(R.id.showmessage_textview);
		showmessage.setText(tip);

		// The task captures this dialog, so a later call that replaces mClientDialog does not
		// change which dialog the timer closes.
		final ClientDialog tipDialog = mClientDialog;
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				tipDialog.cancel();
				// Stops the Timer's background thread after its single run.
				timer.cancel();
			}
		}, 2*1000);
	}
	
	/**
	 * Shows a message with one OK button without closing any earlier dialog. mClientDialog is
	 * overwritten with the new one.
	 */
	public void showDialog(String str) {
		LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		LinearLayout mDialogView = (LinearLayout) mLayoutInflater.inflate(R.layout.dialog_onebutton, null);

		mClientDialog = new ClientDialog(CameraListActivity2.this,
				R.style.Theme_Dialog);

		mClientDialog.setContentView(mDialogView);
		Button mediaExitOKButton = (Button) mDialogView.findViewById(R.id.ok_imagebutton);
		TextView showmessage = (TextView) mDialogView.findViewById(R.id.showmessage_textview);
				showmessage.setTextSize(20);
		showmessage.setText(str);
		mediaExitOKButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The field is read at click time, so the button cancels whichever dialog
				// mClientDialog holds by then.
				mClientDialog.cancel();
			}
		});
		mClientDialog.show();
	}

}
