/*
 * Converts between booleans and the 1/0 ints used to store them in parcels; only 1 reads back as
 * true, so 2 or -1 give false.
 */
package com.rendaro.avsdk.util;

public class HJavsdkUtil {
	public static boolean int2boolean(int i){
		if(1 == i){
			return true;
		}
		return false;
	}
	
	public static int boolean2int(boolean bool){
		if(bool){
			return 1;
		}else{
			return 0;
		}
	}
}
