/*
 * Controls the ringer and ends calls for incoming-call handling. A caller can save the current
 * ringer mode with getSysRingtoneMode, silence the phone with setCloseRingtone, and later restore
 * the saved mode with setNormalRingtone. pickupAndHangup reaches the hidden telephony interface
 * through reflection and ends the active call.
 */
package com.telnotra.util;

import android.content.Context;
import android.media.AudioManager;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.ITelephony;

import java.lang.reflect.Method;

public class HandingIncomingCallUtils {
	
	public static void setNormalRingtone(Context mContext, int mode){
		AudioManager audio = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
		if(audio!=null){
			audio.setRingerMode(mode);
		}
	}
	
	public static void setCloseRingtone(Context mContext){
		AudioManager audio = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
		if(audio!=null){
			audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
		}
	}
	
	public static int getSysRingtoneMode(Context mContext){
		AudioManager audio = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
		if(audio!=null){
			return audio.getRingerMode();
		}else{
			// With no audio service, normal mode is reported, so a later restore of this value
			// does not leave the phone silent.
			return AudioManager.RINGER_MODE_NORMAL;
		}
	}
	
	public static void pickupAndHangup(Context mContext){
		TelephonyManager mTelephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		try {
			// 通过反射获取隐藏的 getITelephony 方法
			Method getITelephonyMethod = TelephonyManager.class.getDeclaredMethod("getITelephony", (Class[]) null);
			// 对类中的方法设置为可访问的属性
			getITelephonyMethod.setAccessible(true);
			
			ITelephony mITelephony;
			try {
				mITelephony = (ITelephony) getITelephonyMethod.invoke(
						mTelephonyManager, (Object[]) null);
				// 让线程睡眠半秒钟
				Thread.sleep(500);
				// 挂断电话
				mITelephony.endCall();
			} catch (Exception e) {
				// Any failure is only printed, including the hidden method being absent or the
				// sleep being interrupted. In that case the call is not ended and the caller is
				// not told.
				e.printStackTrace();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
