/*
 * Changes the logged-in user's password on the server. The OK handler runs a chain of checks, and
 * the first one that fails shows its own message through showDialog. When every check passes, it
 * posts a JSON request to UserModifyPWD.action on StaticValue.serverip containing MD5 hashes of
 * the current and new passwords. It then reads "result" and "reason" from the first element of the
 * reply. A result of "0" opens LoginActivity and closes every activity registered in ActList. Any
 * other outcome shows a tip that closes itself after two seconds.
 */
package com.privarix.smarthome.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privarix.smarthome.R;
import com.privarix.smarthome.customviews.ClientDialog;
import com.privarix.smarthome.util.ActList;
import com.privarix.smarthome.util.CustomerHttpClient;
import com.privarix.smarthome.util.MD5;
import com.privarix.smarthome.util.StaticValue;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

//用户密码修改
public class SettingUserPasswordActivity extends Activity {
	private EditText oldpassword,newpassword,confirmpassword;
	private Button okbtn,cancelbtn;
	/**
	 * Reloaded from StaticValue on each OK click, so the values reflect the login that is current
	 * at click time.
	 */
	private String username,Currentpassword;
	
	/**
	 * Raw text of the three fields from the latest click; they start as empty strings.
	 */
	private String mConfirmpassword = "";
    private String mNewpassword     = "";
    private String mOldpassword     = "";
    
    //自定义对话弹窗
    private ClientDialog mClientDialog;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.userpassword);
		// Registering here lets ActList.clearActs, called after a successful change, close this
		// screen along with the others.
		ActList.acts.add(this);
		
		oldpassword=(EditText)findViewById(R.id.old_password_edittext);
		newpassword=(EditText)findViewById(R.id.new_password_edittext);
		confirmpassword=(EditText)findViewById(R.id.ok_password_edittext);
		okbtn=(Button)findViewById(R.id.ok_btn);
		okbtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				
				//用户名
				username=StaticValue.userName;
				//当前用户名密码
				Currentpassword=StaticValue.userPassword;
				//获取旧密码
				mOldpassword=oldpassword.getText().toString();
				//获取新密码
				mNewpassword=newpassword.getText().toString();
				//获取验证密码
				mConfirmpassword=confirmpassword.getText().toString();
				
                // Checks run in this fixed order: old, new, confirm not empty; then no space in
                // old, new, confirm; then old equals the current password; then new equals
                // confirm. For example, an empty new password together with a spaced old password
                // reports the empty field, because emptiness is checked first.
                if(mOldpassword.length()!=0)
                {
                	if(mNewpassword.length()!=0)
                	{		if(mConfirmpassword.length()!=0)
                    	{	
                    		if(mOldpassword.indexOf(" ") == -1)
                    		{
                    			//新密码中不能出现空格
                                if(mNewpassword.indexOf(" ") == -1)
                                {
                                	if(mConfirmpassword.indexOf(" ") == -1)
                                	{
                                		// 若输入旧密码错误则提示之
                            			if (!mOldpassword.equals(Currentpassword)) {
            								showDialog(SettingUserPasswordActivity.this
            										.getString(R.string.passworderror));
            							} else {
            								
            							    //首先判断新密码的输入是否一致 
            		                        //若一致则向服务端提交数据		                   
            								if (mNewpassword.equals(mConfirmpassword)) {										
            									try{
            									// The host part comes straight from
            									// StaticValue.serverip, which may include a port;
            									// the path is fixed.
            									String strurl = "http://"+StaticValue.serverip+"/smartHome/mobile/UserModifyPWD.action";
            									// Builds a one-element array wrapping a
            									// "UserModifyPWD" object. JSONObject.quote adds
            									// quotes and escapes the user name, and userType is
            									// fixed to "1". userPWD is hashed from
            									// Currentpassword, which equals mOldpassword at this
            									// point.
            									String strparam = "[{\"UserModifyPWD\":{\"userName\":"+JSONObject.quote(username)+",\"userType\":\"1\",\"userPWD\":\""+MD5.getMD5ofStr(Currentpassword)+"\",\"newUserPWD\":\""+MD5.getMD5ofStr(mNewpassword)+"\"}}]";
                                                // 提交检索条件给服务器
                                                String strret = CustomerHttpClient
                                                         .post(strurl, strparam);
                                                // A null or empty reply shows a fixed failure tip
                                                // and skips parsing.
                                                if (null == strret || strret.equals("")
                                                        ) {
                                                	 showTip("\u64cd\u4f5c\u8fd4\u56de\u5931\u8d25!");
                                                }else{
                                                	// 解析返回结果中的result和reason
                                                	JSONArray js = new JSONArray(strret);
                			                    	JSONObject json = (JSONObject)js.get(0);
                			                    	String result = json.getString("result");
                			                    	String reason = json.getString("reason");
                			
                			                        // Only the string "0" counts as success; any other
                			                        // value shows the server's reason text.
                			                        if (result.equals("0")) {
                			                        	Intent intent = new Intent(SettingUserPasswordActivity.this,LoginActivity.class);
                			    						// LoginActivity receives "activity" = "main".
                			    						intent.putExtra("activity", "main");
                			    						startActivity(intent);
                			    						SettingUserPasswordActivity.this.finish();
                			                        	//结束activity列表中的所有activity
                			    						ActList.clearActs();
                			                        } else {
                			                        	showTip(reason);
                			                        }
                                                }
                                       }catch(Exception e){
                            				// Any exception from the request or the parsing ends
                            				// here with a fixed failure tip, and the stack trace
                            				// is printed.
                            				showTip("\u64cd\u4f5c\u8fd4\u56de\u5931\u8d25\u3002");
                            				e.printStackTrace();
                            			}
            		                   
            								}else{
            									showDialog(SettingUserPasswordActivity.this
            											.getString(R.string.diffpassword));
            								}
            							
            						}
                                	}else{
                                		showDialog(SettingUserPasswordActivity.this.getString(R.string.no_space_in_confirm_password));
                                	}
                                    
                                		
                                }else{
                                	showDialog(SettingUserPasswordActivity.this.getString(R.string.no_space_in_new_password));
                                }
                    			
                    		}else{
                    			showDialog(SettingUserPasswordActivity.this.getString(R.string.no_space_in_old_password));
                    		}
                    	
                    	}
                    	else{
                    		showDialog(SettingUserPasswordActivity.this.getString(R.string.confirmpassword_isnull));
                    	}
                	}
                	else{
                		showDialog(SettingUserPasswordActivity.this.getString(R.string.newpassword_isnull));
                	}
                }else{
                	showDialog(SettingUserPasswordActivity.this.getString(R.string.oldpassword_isnull));
                }
			}
			
		});
		
		
		cancelbtn=(Button)findViewById(R.id.cancel_btn);
		cancelbtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Leaves without sending anything or checking the fields.
				SettingUserPasswordActivity.this.finish();
			}
			
		});
		
	}
	
	/*
	 * 自定义会话窗口
	 */
	public void showDialog(String msg){
        LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        LinearLayout layout = (LinearLayout)inflater.inflate(R.layout.dialog_onebutton, null);
        
        // Replaces the shared field, so mClientDialog always refers to the dialog shown last.
        mClientDialog = new ClientDialog(this,R.style.Theme_Dialog);
        mClientDialog.setContentView(layout);
        Button okbutton = (Button)layout.findViewById(R.id.ok_imagebutton);
        
        TextView tv = (TextView)layout.findViewById(R.id.showmessage_textview);
        tv.setTextSize(20);
        tv.setText(msg);
        okbutton.setOnClickListener(new View.OnClickListener(){
            
			@Override
			public void onClick(View v) {
				mClientDialog.cancel();	
			}
		});
        mClientDialog.show();
	}
	
	// 显示操作提示信息
	public void showTip(String tip) {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		LinearLayout layout = (LinearLayout) inflater.inflate(
				R.layout.dialog_nobutton, null);

		// Closes a dialog that is still showing, so the tip does not stack on top of it.
		if (mClientDialog != null && mClientDialog.isShowing()) {
			mClientDialog.cancel();
		}

		mClientDialog = new ClientDialog(this, R.style.Theme_Dialog);
		mClientDialog.setContentView(layout);
		mClientDialog.show();

		TextView textView = (TextView) layout
				.findViewById(R.id.showmessage_textview);
		textView.setText(tip);

		// Kept in a final local so the timer closes this tip even if mClientDialog is reassigned
		// within the two seconds.
		final ClientDialog tipDialog = mClientDialog;
		final Timer timer = new Timer();
		TimerTask task = new TimerTask() {

			@Override
			public void run() {
				tipDialog.cancel();
				timer.cancel();
			}
		};
		// One-shot delay of 2000 ms; the task also cancels the timer, which ends its background
		// thread.
		timer.schedule(task, 2000);
	}

}
