/*
 * Connects the NativePlayer calls to native code. The static block loads four shared libraries in
 * the listed order when the class is first initialised, so Init, PlayAVIFile and Stop can be
 * called on any instance after that.
 */
package cn.calnora.t8.UI;

import android.view.Surface;

public class NativePlayer8 implements NativePlayer {

    static {
        System.loadLibrary("ffmpeg");
        System.loadLibrary("mvcm");
        System.loadLibrary("NetworkPlayer");
        System.loadLibrary("videomanagerV8");

    }

    /*
     * 初始化播放器
     * */
    public native int Init(Surface obj);

    /*
     * 播放音频视频文件
     * url:音视频地址文件，支持两种文件
     *     1.网络数字视频编号，数字视频提供者
     *     2.http地址或文件目录 http://192.168.0.10:8101/VideoFile.264
     * return 假设调用PlayAVI　后，没有关闭，
     *        再调用PlayAVI　会导致视频盒子挂死。返回　1　
     *        该文件已经在播放了
     * */
    public native int PlayAVIFile(String str);

    /*
     * 停止当前视频播放，可以是单屏，也可以是一个屏
     * */
    public native int Stop();
}
