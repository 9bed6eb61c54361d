/*
 * Holds one alarm or family-log record as plain strings. SQLiteUtility copies these fields into
 * the t_alarm and t_familyLog columns of the same names, and both tables share this one column
 * set.
 */
package com.privarix.smarthome.bean;

public class AlarmBean {

	private String operate_type;
	private String operate_id;
	private String terminalName;
	private String controlState;

	private String roomName;
	private String roomId;
	/**
	 * Written to the lastTime column. insertAlarm and insertFamilyLog pass every field through
	 * String.valueOf, so a field left null is stored as the text "null", not as SQL NULL.
	 */
	private String lastTime;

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

	public String getLastTime() {
		return lastTime;
	}

	public void setLastTime(String lastTime) {
		this.lastTime = lastTime;
	}

	public String getRoomId() {
		return roomId;
	}

	public void setRoomId(String roomId) {
		this.roomId = roomId;
	}

}
