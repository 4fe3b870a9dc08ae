/*
 * Holder of date and time-of-day fields, each an int.
 */
package com.ixtefen.plugin.model;

public class DateModel {	

	public int year;
	public int month;
	public int day;
	
	public int hour;
	public int minute;
	public int second;

}
