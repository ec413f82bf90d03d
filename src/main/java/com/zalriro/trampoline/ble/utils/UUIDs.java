/*
 * Shared mutable UUID strings; SearchDevice.swichDevice overwrites them, and the defaults equal
 * its first set.
 */
package com.zalriro.trampoline.ble.utils;

public class UUIDs {

	public static String SUUID_NOTIFE = "1000";
	public static String CUUID_NOTIFE = "3000";
	public static String CUUID_NOTIFE1 = "0003";
	
	public static String SUUID_WRITE = "1000";
	public static String CUUID_WRITE= "2000";
	
}
