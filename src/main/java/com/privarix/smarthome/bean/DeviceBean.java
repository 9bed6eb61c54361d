/*
 * Holds one row of the t_device table as plain strings. SQLiteUtility fills it from query results
 * by column position and writes it back column by column. Each field matches a t_device column of
 * the same name, including operate_ranage, which carries that spelling in the schema too.
 */
package com.privarix.smarthome.bean;

public class DeviceBean {
	
	
	private String operate_type;
	private String operate_id;
	private String terminalName;
	private String controlState;
	
	private String roomName;
	private String roomId;
	private String operate_ranage;
	/**
	 * Unlike AlarmBean, which has lastTime, the device record keeps its time in operateTime.
	 * insertDevice stores a null field as the text "null".
	 */
	private String operateTime;
	
	
	public String getOperate_type() {
		return operate_type;
	}
	public void setOperate_type(String operate_type) {
		this.operate_type = operate_type;
	}
	public String getOperate_id() {
		return operate_id;
	}
	public void setOperate_id(String operate_id) {
		this.operate_id = operate_id;
	}
	public String getTerminalName() {
		return terminalName;
	}
	public void setTerminalName(String terminalName) {
		this.terminalName = terminalName;
	}
	public String getControlState() {
		return controlState;
	}
	public void setControlState(String controlState) {
		this.controlState = controlState;
	}
	public String getRoomName() {
		return roomName;
	}
	public void setRoomName(String roomName) {
		this.roomName = roomName;
	}
	public String getOperate_ranage() {
		return operate_ranage;
	}
	public void setOperate_ranage(String operate_ranage) {
		this.operate_ranage = operate_ranage;
	}
	public String getOperateTime() {
		return operateTime;
	}
	public void setOperateTime(String operateTime) {
		this.operateTime = operateTime;
	}
	public String getRoomId() {
		return roomId;
	}
	public void setRoomId(String roomId) {
		this.roomId = roomId;
	}
	

}
