package com.mivono.weather.util;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * One Gregorian day from 1901-01-01 to 2100-12-31 with its Chinese lunar date and the
 * stem-branch pairs of its year, month and day. The lunar and solar-term values are worked out
 * once, when the object is made; the calendar fields are not meant to be changed afterwards.
 */
public class AlmanacTables extends GregorianCalendar {
	/** The 60 stem-branch pairs, 甲子 first. */
	public static final String[] SEXAGENARY = new String[60];
	/** Slot 0 is unused: 子 is 1 and 亥 is 12. */
	public static final String[] EARTHLY_BRANCHES = {"", "子", "丑", "寅", "卯", "辰", "巳", "午", "未", "申", "酉", "戌", "亥"};
	/** Slot 0 is unused: 鼠 is 1 and 猪 is 12, in branch order. */
	public static final String[] ZODIAC_ANIMALS = {"", "鼠", "牛", "虎", "兔", "龙", "蛇", "马", "羊", "猴", "鸡", "狗", "猪"};
	/** The 煞 direction, read at (day index + 3) % 4: 申子辰 days 南, 寅午戌 北, 亥卯未 西, 巳酉丑 东. */
	public static final String[] SHA_DIRECTIONS = {"东", "北", "西", "南"};
	/** Per day pair (index as in SEXAGENARY), the twelve double-hours from 子: 1 for a 黄道 hour. */
	public static final int[][] LUCKY_HOURS = new int[60][12];
	/** Indexed by Calendar.DAY_OF_WEEK, 1 = Sunday. */
	public static final String[] weekNames = {"", "周日", "周一", "周二", "周三", "周四", "周五", "周六"};
	/** Entries 1 to 12 are the double-hours from 子 (23-1 h); entry 0 is not shown. */
	public static final String[] hourNames = {"", "子时", "丑时", "寅时", "卯时", "辰时", "巳时", "午时", "未时", "申时", "酉时", "戌时", "亥时"};

	private static final String STEMS = "甲乙丙丁戊己庚辛壬癸";
	private static final String MONTH_NAMES = "正二三四五六七八九十冬腊";
	private static final String[] DAY_NAMES = {"初", "十", "廿"};
	private static final String DIGITS = "一二三四五六七八九";

	/**
	 * Lunar years 1900 to 2100, five hex digits each: the low four bits hold the leap month (0 for
	 * none); bit 4 + i is set when the i-th month of the year, leap month counted in its place,
	 * has 30 days instead of 29. The months begin on the day of the new moon in Beijing time (as the
	 * calendars of 1901 to 1928 were published), with the leap month where almanacs put it.
	 */
	private static final String LUNAR_YEARS = ""
		+ "16d28075200ea50164a5064b00a9b015564056a00b59017522075201b2560b2500a4b014ab502ad0056b00b6920da901"
		+ "d9270e9200d2501a4d50a56002b6015b5406d400ea901e9220e9200d266052b00a57012b650b5a006d400ec930749016"
		+ "9370a930052b00a5b60aad0056a01b5540ba400b4901a9320a950152d7053600aad015aa505b200da501d4a30d4a00a9"
		+ "580a970055600ab560ad5006d200ea540ea50064a00c9730a9b0155a7056a00b690175250b5200b250164b40a4b014ab"
		+ "802ad0056d00b6960da900d9201d2540d2501a4da0a56002b6005b5606d500ea901e9250e9200d2600a5630a57014d68"
		+ "035a006d5016c950749006930152b4052b00a5b0155a2056a01b5570ba400b4901a9350a950052d00aad40ab5015aa90"
		+ "5d200da501d4a60d4a00c950152e4055600ab5015b2206d200ea5607250064b00c9750cab0055a00ad630b6901752b0b"
		+ "5200b2501a4b60a4b004ab0055b505ad00b6a01b5220d9201d2570d2500a55014ad504b6005b500daa30ec901e9280e9"
		+ "200d2600a5660a5700556006d5407550074900e93306930152b7052b00a5b0155a5056a00b650174a40b4a01a9580a95"
		+ "0052d00aad60ab5005aa00ba540da500d4a01c9530c960194e7055600ab5015b2506d200ea500e4a4068b00c97804ab0"
		+ "055b00ad660b6a007520172540b4500a8b0149b204ab0";
	/** Day number of the first day of lunar year 1900, 1900-01-31. */
	private static final int LUNAR_EPOCH = 2415051;
	/** First day of each lunar year from 1900, and of 2101 at the end. */
	private static final int[] YEAR_STARTS = new int[202];

	/**
	 * The twelve 节 that start the solar months, 小寒 (January) to 大雪 (December), for 1901 to
	 * 2100: three hex digits a year, bit k for the month k + 1. The 节 falls on the day
	 * floor(JIE_BASE[k] + TROPICAL_YEAR * (year - 1901)) + bit after 1901-01-01 (Beijing time).
	 */
	private static final String JIE_DAYS = ""
		+ "e4186a1be7b5e4184a1be7b5ed184a1be7bded1a4012a5bced1a4012a5be6d5a4196a5be7d5a4196a1be795e4186a1be"
		+ "7b5e4184a1be7b5e4184a1be7b5ed184a1ae5bded1a4012a5bced5a4012a5be6d5a4196a5be795a4186a1be795e4186a"
		+ "1be7b5e4184a1be7b5e4184a1ae7b5ed1a4212e5bded1a4212e5bfed5a4112a5be695a4186a5be795a4186a1be7b5e41"
		+ "84a1be7b5e4184a1be7b5e5184a12e7b5ed1a4212e5bded1a4212e5bfed5a4116a5bee95a4186a5be795a4184a1be7b5"
		+ "e4184a1be7b5e4184a12e7b5ed184a12e7bded1a4212e5bded1a4212e5bfe95a4106a5bef95a4184a5be795e4184a1be"
		+ "7b5e4184a1be7b5e4184a12e7b5ed184a12e5bded1a4212e5bde95a4212e5bfe95a4186a5bef95a4184a5be795e4184a"
		+ "1be7b5e4184a13e7b5e4184a";
	private static final double[] JIE_BASE = {4.89, 34.38, 64.13, 94.33, 125.05, 156.23, 187.66, 219.06, 250.18,
		280.83, 310.97, 340.67};
	private static final double TROPICAL_YEAR = 365.2422;
	/** The years the tables hold. */
	public static final int FIRST_YEAR = 1901;
	public static final int LAST_YEAR = 2100;
	/** Julian day number of 1901-01-01. */
	private static final int DAY_1901 = 2415386;

	static {
		for (int i = 0; i < 60; i++) {
			// Stem and branch both advance by one each time, and 10 and 12 first meet again after
			// 60, so every pair turns up once. i = 12 gives 丙子.
			SEXAGENARY[i] = STEMS.charAt(i % 10) + EARTHLY_BRANCHES[i % 12 + 1];
			for (int h = 0; h < 12; h++) {
				// The hour's god, started from the day branch as getTwelveGod starts the day's from the
				// month; bits 0, 1, 4, 5, 7 and 10 of 0x4b3 are 青龙, 明堂, 金匮, 天德, 玉堂 and 司命.
				int god = (h + 1 - (i % 12 + 1) * 2 + 29) % 12;
				LUCKY_HOURS[i][h] = 0x4b3 >> god & 1;
			}
		}
		YEAR_STARTS[0] = LUNAR_EPOCH;
		// A lunar year has 12 months of 29 days, or 13 with a leap month, plus one day for each
		// 30-day month bit. YEAR_STARTS[y + 1] is therefore the day after year y ends.
		for (int y = 0; y < 201; y++) {
			int info = yearInfo(y);
			YEAR_STARTS[y + 1] = YEAR_STARTS[y] + ((info & 15) == 0 ? 12 : 13) * 29 + Integer.bitCount(info >> 4);
		}
	}

	private final int lunarYear;
	private final int lunarMonth;
	private final int lunarDay;
	private final boolean leapMonth;
	private final int monthIndex;
	private final int dayIndex;

	/**
	 * @param month 1 to 12
	 */
	public AlmanacTables(int year, int month, int day) {
		// GregorianCalendar counts months from 0. super must run first, so the range check can
		// only come after it.
		super(year, month - 1, day);
		if (year < FIRST_YEAR || year > LAST_YEAR) {
			throw new IllegalArgumentException("year " + year + " out of 1901-2100");
		}
		int n = dayNumber(year, month, day);
		// Day pairs run on without a break; 2000-01-07 (day number 2451551) was 甲子.
		dayIndex = (n + 49) % 60;
		// The solar month starts on its 节; before it the day still belongs to the month before.
		// Month pairs run on too: the 寅 month of 1901 (year 辛丑) was 庚寅.
		int jie = DAY_1901 + (int) Math.floor(JIE_BASE[month - 1] + TROPICAL_YEAR * (year - FIRST_YEAR))
			+ (Integer.parseInt(JIE_DAYS.substring((year - FIRST_YEAR) * 3, (year - FIRST_YEAR) * 3 + 3), 16) >> (month - 1) & 1);
		// Month pairs need no year boundary. A 1901 February day on or after its 节 gives 1901 * 12
		// + 2 + 12 = 22826, and 22826 % 60 = 26, which is 庚寅. A January day before 小寒 gets 1901 *
		// 12 + 1 + 11, the same index as December of the year before.
		monthIndex = (year * 12 + month + (n < jie ? 11 : 12)) % 60;
		int y = 0;
		// The search starts at lunar 1900 because January 1901 before the new year falls in that
		// year. The 2101 entry stops the search for the last days of 2100.
		while (YEAR_STARTS[y + 1] <= n) {
			y++;
		}
		int info = yearInfo(y);
		int leap = info & 15;
		int i = 0;
		int start = YEAR_STARTS[y];
		// Months are walked one by one, 29 days plus one when the month's bit is set, until the
		// month holding n is reached. i is then its place in the year, the leap month counted.
		while (start + 29 + (info >> (4 + i) & 1) <= n) {
			start += 29 + (info >> (4 + i) & 1);
			i++;
		}
		lunarYear = 1900 + y;
		// With leap month L, place L is the repeated month L, and every later place names the
		// month one lower. For L = 4, place 3 is 四月, place 4 is 闰四月 and place 5 is 五月.
		leapMonth = leap > 0 && i == leap;
		lunarMonth = leap > 0 && i >= leap ? i : i + 1;
		// Counted from 1, so the month's first day is 初一.
		lunarDay = n - start + 1;
	}

	public AlmanacTables(Calendar calendar) {
		// Calendar months count from 0. The fields are read in the calendar's own time zone.
		this(calendar.get(YEAR), calendar.get(MONTH) + 1, calendar.get(DATE));
	}

	private static int yearInfo(int index) {
		// Five hex digits a year, index 0 being lunar 1900.
		return Integer.parseInt(LUNAR_YEARS.substring(index * 5, index * 5 + 5), 16);
	}

	/** Julian day number of a Gregorian date (month 1-12). */
	private static int dayNumber(int year, int month, int day) {
		// a is 1 for January and February, which moves them to the end of a year starting in
		// March, so the leap day falls last. 2000-01-07 gives a = 1, y = 6799, m = 10 and day
		// number 2451551.
		int a = (14 - month) / 12;
		int y = year + 4800 - a;
		int m = month + 12 * a - 3;
		return day + (153 * m + 2) / 5 + 365 * y + y / 4 - y / 100 + y / 400 - 32045;
	}

	/**
	 * The month's and the day's stem-branch pairs, as "丙寅月 甲子日 ": the month pair comes first
	 * and the day pair is followed by exactly two characters, the layout AlmanacUtil reads. The
	 * month follows the 节 (立春 starts the 寅 month).
	 */
	public String getGanZhi() {
		return SEXAGENARY[monthIndex] + "月 " + SEXAGENARY[dayIndex] + "日 ";
	}

	/**
	 * The lunar month and day, as "农历冬月十一" or "农历闰四月初一".
	 */
	public String getLunarText() {
		// 10, 20 and 30 have names of their own. Any other day takes a tens prefix and a digit: 1
		// is 初一, 11 is 十一, 29 is 廿九. Months 11 and 12 read 冬 and 腊.
		return "农历" + (leapMonth ? "闰" : "") + MONTH_NAMES.charAt(lunarMonth - 1) + "月"
			+ (lunarDay == 10 ? "初十" : lunarDay == 20 ? "二十" : lunarDay == 30 ? "三十"
			: DAY_NAMES[lunarDay / 10] + DIGITS.charAt((lunarDay - 1) % 10));
	}

	/**
	 * The lunar year's pair and the lunar month and day, as "庚子年冬月十一".
	 */
	public String getLunarTitle() {
		// substring(2) drops "农历". The pair follows the lunar year, so a day before the lunar new
		// year takes the year before's pair. 1984 gives (1984 - 4) % 60 = 0, 甲子.
		return SEXAGENARY[(lunarYear - 4) % 60] + "年" + getLunarText().substring(2);
	}

	/**
	 * The lunar year's pair and animal, as "庚子鼠年".
	 */
	public String getYearText() {
		// Animals follow the branch of the same year: 1984 gives 0 + 1, 鼠.
		return SEXAGENARY[(lunarYear - 4) % 60] + ZODIAC_ANIMALS[(lunarYear - 4) % 12 + 1] + "年";
	}
}
