/*
 * Declares the Java side of a native library: plain value classes for configuration, key events
 * and touch points, a callback interface, and native methods that take them. Version is static.
 * The other native methods act on a PA instance. Init takes a Config, Start takes a window size,
 * an IPACallBack and a Surface for video, and Stop and Uninit take no arguments.
 */
package cn.tellanor.pa;

import android.view.Surface;

public final class PA
{
	public final static class Config
	{
		// 日志开关
		public int traceLog = 0;
		// app id
		public String appID = null;
		// 授权key
		public String appKey = null;
		// 第三方 app id
		public String thirdAppID = null;
		// 第三方 app name
		public String thirdAppName = null;
		// 第三方 app pkgname
		public String thirdAppPkgName = null;
		// 设备 id
		public String deviceID = null;
		// URL
		public String notifyURL = null;
	};
	
	public final static class KeyboardEvent
	{
		public int type = 0;
		// 键值
		public int keyCode = 0;
		
		@Override
		public String toString()
		{
			return "KeyboardEvent[type:" + type + ", keyCode:" + keyCode + "]";
		}
	};
	
	/**
	 * Public mutable fields with defaults of index -1, type 0 and zero coordinates; toString
	 * prints all four for logging.
	 */
	public final static class TouchPoint
	{
		// 触点索引号
		public int index = -1;
		public int type = 0;
		// 触点X坐标分量
		public float x = 0.0f;
		// 触点Y坐标分量
		public float y = 0.0f;
		
		@Override
		public String toString()
		{
			return "TouchPoint[index:" + index + ", type:" + type + ", x:" + x + ", y:" + y + "]";
		}
	};
	
	/**
	 * An implementation is handed to Start together with the Surface; audio arrives as raw bytes,
	 * with channel count and sample rate given through OnStart.
	 */
	public interface IPACallBack
	{
		void OnError(int code);
		
		void OnStatus(int code);
		
		void OnStart(int channel, int sampleRate);
		
		void OnStop();
		
		void OnAudioData(byte[] data);
	};
	
	public native static String Version();

	public native int Init(Config conf);
	
	public native void Uninit();

	public native int Start(int windowWidth, int windowHeight, IPACallBack callBack, Surface videoSurface);

	public native void Stop();

	public native void SendKeyboardEvent(KeyboardEvent e);

	public native void SendTouchPoint(TouchPoint tp);
}
