/*
 * Changes a video password that is stored only on the device, under key "video" in the
 * "clientpassword" preferences. onCreate loads the stored value into oldPassword, falling back to
 * defaultPassword when none is stored. The OK listener requires all three fields to be filled. It
 * saves only when the old entry matches oldPassword and the two new entries match. The success
 * dialog finishes the activity when it is dismissed.
 */
package com.privarix.smarthome.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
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

//视频密码修改
public class SettingVideoPasswordActivity extends Activity {
	/**
	 * Used as the old password whenever the stored value is missing or empty.
	 */
	private static final String defaultPassword="888888";
	private EditText mOldPassword,mNewPassword,mOKPassword;
	private Button okButton,cancelButton;
	private SharedPreferences mSPOldPassword;
    private SharedPreferences mSPWrite;
    /**
     * Loaded once in onCreate and not refreshed after saving; the activity finishes after a
     * successful save.
     */
    private String oldPassword;
    
  //自定义对话弹窗
    private ClientDialog mClientDialog;
    
    /**
     * Created as a field initializer, before onCreate; it only reads the EditText fields when
     * clicked, after onCreate has assigned them.
     */
    View.OnClickListener passwordButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Checks length only, so a field containing just spaces counts as filled.
            if (mOldPassword.getText().length() == 0   ||
                    mNewPassword.getText().length() == 0   ||
                    mOKPassword.getText().length() == 0) {
                showDialog(SettingVideoPasswordActivity.this.getResources().getString(R.string.long_name));
            } 
            else {
                //旧密码正确且两次输入的新密码一致时保存，否则报警
                if (mOldPassword.getText().toString().equals(oldPassword) &&
                    mNewPassword.getText().toString().equals(mOKPassword.getText().toString())) {
                    mSPWrite = SettingVideoPasswordActivity.this.getSharedPreferences("clientpassword", Context.MODE_PRIVATE);
                    // commit writes synchronously, so the new password is stored before the
                    // success dialog appears.
                    mSPWrite.edit().putString("video", mNewPassword.getText().toString()).commit();
                    
                    showDialog(SettingVideoPasswordActivity.this.getResources().getString(R.string.settingpassword_successful));
                    // 提示关闭后再结束
                    mClientDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            SettingVideoPasswordActivity.this.finish();
                        }
                    });
                }else{
                	
                	showDialog(SettingVideoPasswordActivity.this.getResources().getString(R.string.settingpassword_error));
                }
              }
            }        
        };
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.videopassword);
		ActList.acts.add(this);
		// 初始化控件
        mOldPassword = (EditText)findViewById(R.id.old_password_edittext);
        mNewPassword = (EditText)findViewById(R.id.new_password_edittext);
        mOKPassword  = (EditText)findViewById(R.id.ok_password_edittext);
        okButton     = (Button)  findViewById(R.id.ok_btn);
        cancelButton = (Button)  findViewById(R.id.cancel_btn);
        
        // 添加Button的事件监听
        okButton.setOnClickListener(passwordButtonListener);
        cancelButton.setOnClickListener(new View.OnClickListener() { // 取消btn
            @Override
            public void onClick(View v) {
                SettingVideoPasswordActivity.this.finish();
            }
        });
        
        // Loaded after the listeners are wired, which is fine because clicks are only handled once
        // onCreate has returned.
        mSPOldPassword = SettingVideoPasswordActivity.this.getSharedPreferences("clientpassword", Context.MODE_PRIVATE);
       
        oldPassword = mSPOldPassword.getString("video", "");
        // An empty stored string is treated the same as no stored value.
        if (oldPassword.length() == 0 ) {
            oldPassword = defaultPassword;
        }

	}
	
	//自定义一键对话框

    public void showDialog(String msg) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.dialog_onebutton, null);

        // A new dialog is built per call and stored in the field, so the caller can attach a
        // listener to it right afterwards.
        mClientDialog = new ClientDialog(this, R.style.Theme_Dialog);
        mClientDialog.setContentView(layout);
        Button okButton = (Button) layout.findViewById(R.id.ok_imagebutton);

        TextView tvTip = (TextView) layout.findViewById(R.id.showmessage_textview);
        tvTip.setTextSize(20);
        tvTip.setText(msg);
        okButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                mClientDialog.cancel();
            }});
        
        mClientDialog.show();
        
    }

}
