/*
 * Static wrappers that send info, warning and error messages to Android's Log under one fixed tag.
 */
package cn.tellanor.pa;

import android.util.Log;

class MyLog
{
	public static final void i(String msg)
	{
		Log.i("tellanor-pa-sdk", msg);
	}
	
	public static final void w(String msg)
	{
		Log.w("tellanor-pa-sdk", msg);
	}

	public static final void e(String msg)
	{
		Log.e("tellanor-pa-sdk", msg);
	}
}
