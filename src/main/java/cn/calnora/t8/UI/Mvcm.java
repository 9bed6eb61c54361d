package cn.calnora.t8.UI;

import android.app.Application;

public class Mvcm extends Application {
    public String mUrl;
    private static Mvcm mMvcm;

    public static Mvcm getInstance() {
        if (mMvcm == null) {
            mMvcm = new Mvcm();
        }
        return mMvcm;
    }

    //调用底层文件，MVCM转发。底层函数命名规则为固定格式建议不要修改。
    static {
        // Loaded when the class is first used. The native method names are bound to this package
        // and class name, so moving or renaming the class breaks the lookup.
        System.loadLibrary("mvcm");
    }

    //启动转发。
    /*
     * @param serverIP  tcp服务器地址（平台的IP地址）。
     * @param serverPort  tcp服务器端口（平台的端口）。
     * @param userName  tcp用户名（用户登录名）。
     * @param password  tcp密码（用户登录密码）。
     * @param dwChannel  tcp通道（控制器通道）。
     * @return int 返回0，启动转发成功；返回其他，启动失败。
     */
    public native int OpenMVCM(String serverIP, String serverPort, String userName, String password, int dwChannel);

    //关闭转发
    /*
     *@return int  返回0，关闭成功；返回其他，关闭失败。
     * */
    public native int CloseMVCM();
}
