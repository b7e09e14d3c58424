/*
 * Reports whether external storage is mounted read-write. A read-only mount reports its own state,
 * so it yields false.
 */
package com.brarator.pub.utils;

import android.os.Environment;

public class Tools {
	/**
	 * 检查是否存在SDCard
	 */
	public static boolean hasSdcard(){
		String state = Environment.getExternalStorageState();
		if(state.equals(Environment.MEDIA_MOUNTED)){
			return true;
		}else{
			return false;
		}
	}
}
