package com.mivono.weather.util;

import java.util.Calendar;
import java.util.GregorianCalendar;

/** SKELETON */
public class AlmanacTables extends GregorianCalendar {
	public static final String[] SEXAGENARY = new String[60];
	public static final String[] EARTHLY_BRANCHES = {"", "子", "丑", "寅", "卯", "辰", "巳", "午", "未", "申", "酉", "戌", "亥"};
	public static final String[] ZODIAC_ANIMALS = {"", "鼠", "牛", "虎", "兔", "龙", "蛇", "马", "羊", "猴", "鸡", "狗", "猪"};
	public static final String[] GOD_NAMES = {"东", "北", "西", "南"};
	public static final int[][] XIU_SIGNS = new int[60][12];
	public static final String[] weekNames = {"", "周日", "周一", "周二", "周三", "周四", "周五", "周六"};
	public static final String[] hourNames = {"", "子时", "丑时", "寅时", "卯时", "辰时", "巳时", "午时", "未时", "申时", "酉时", "戌时", "亥时"};

	public AlmanacTables(int year, int month, int day) {
		super(year, month - 1, day);
	}

	public AlmanacTables(Calendar calendar) {
		this(calendar.get(YEAR), calendar.get(MONTH) + 1, calendar.get(DATE));
	}

	public String getGanZhi() {
		return "甲子月 甲子日 ";
	}

	public String getLunarText() {
		return "正月初一";
	}

	public String getLunarTitle() {
		return "";
	}

	public String getYearText() {
		return "";
	}
}
