package com.privarix.smarthome.util;

/**
 * Values shared by all screens: the server's address and what login handed out.
 */
public class StaticValue {

	// 服务器地址（ip或ip:端口），登录页从"smarthome"配置中读取
	public static String serverip;

	public static String userName;

	// 登录时输入的明文密码，修改密码时用于比较旧密码
	public static String userPassword;

	/**
	 * Set from the login reply; null until a login succeeds.
	 */
	public static String deviceID;

	/**
	 * Sent with later requests; the server refuses a session it does not know.
	 */
	public static String sessionID;

	// 视频平台地址，摄像头列表从其登录页读取
	public static String mspip = "203.0.113.10";
}
