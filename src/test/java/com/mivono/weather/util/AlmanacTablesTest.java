package com.mivono.weather.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/** Expected values are those an almanac gives for the day. */
public class AlmanacTablesTest {

	/** Lunar text, year text, month and day pairs. */
	private static String almanac(int year, int month, int day) {
		AlmanacTables t = new AlmanacTables(year, month, day);
		// trim() lets the expected strings ignore any whitespace at the ends of getGanZhi().
		return t.getLunarText() + " " + t.getYearText() + " " + t.getGanZhi().trim();
	}

	@Test
	public void bothEndsOfTheRange() {
		// These are the first and last days tested; the loop below walks every day between them.
		assertEquals("农历冬月十一 庚子鼠年 戊子月 己卯日", almanac(1901, 1, 1));
		assertEquals("农历腊月初一 庚申猴年 戊子月 丁未日", almanac(2100, 12, 31));
	}

	@Test
	public void lunarNewYearAndSolarTermsMoveYearAndMonthApart() {
		// 立春 (02-04) starts the 寅 month, the lunar new year (02-10) the year
		assertEquals("农历腊月廿四 癸卯兔年 乙丑月 丁酉日", almanac(2024, 2, 3));
		assertEquals("农历腊月廿五 癸卯兔年 丙寅月 戊戌日", almanac(2024, 2, 4));
		assertEquals("农历腊月三十 癸卯兔年 丙寅月 癸卯日", almanac(2024, 2, 9));
		assertEquals("农历正月初一 甲辰龙年 丙寅月 甲辰日", almanac(2024, 2, 10));
		assertEquals("庚子年冬月十一", new AlmanacTables(1901, 1, 1).getLunarTitle());
	}

	@Test
	public void leapMonths() {
		assertEquals("农历闰二月初一", new AlmanacTables(2023, 3, 22).getLunarText());
		assertEquals("农历闰二月廿九", new AlmanacTables(2023, 4, 19).getLunarText());
		assertEquals("农历三月初一", new AlmanacTables(2023, 4, 20).getLunarText());
		// the leap month after the eleventh, 2033
		assertEquals("农历冬月三十", new AlmanacTables(2033, 12, 21).getLunarText());
		assertEquals("农历闰冬月初一", new AlmanacTables(2033, 12, 22).getLunarText());
		assertEquals("农历腊月初一", new AlmanacTables(2034, 1, 20).getLunarText());
	}

	@Test
	public void newMoonsAndSolarTermsCloseToMidnight() {
		// new moons at 23:59 (2057) and 00:02 (2018) Beijing time; 1916's published calendar
		// put its new moon of 00:05 on the day before
		assertEquals("农历九月初一", new AlmanacTables(2057, 9, 28).getLunarText());
		assertEquals("农历九月三十", new AlmanacTables(2018, 11, 7).getLunarText());
		assertEquals("农历正月初一 丙辰龙年 己丑月 庚午日", almanac(1916, 2, 3));
		// 小暑 2016 at 00:03
		assertEquals("甲午月 己丑日", new AlmanacTables(2016, 7, 6).getGanZhi().trim());
		assertEquals("乙未月 庚寅日", new AlmanacTables(2016, 7, 7).getGanZhi().trim());
	}

	@Test
	public void dayPairsCountOnWithoutGapsAndMonthPairsStepOne() {
		// Characters 4 to 6 are the day pair and 日, which follow the month pair, 月 and a space.
		assertEquals("甲子日", new AlmanacTables(2000, 1, 7).getGanZhi().substring(4, 7));
		assertEquals("甲子日", new AlmanacTables(1949, 10, 1).getGanZhi().substring(4, 7));
		List<String> pairs = Arrays.asList(AlmanacTables.SEXAGENARY);
		Calendar c = new AlmanacTables(1901, 1, 1);
		// 15 is 己卯 and 24 is 戊子 in SEXAGENARY, the pairs asserted for 1901-01-01.
		int day = 15;
		int month = 24;
		while (c.get(Calendar.YEAR) <= 2100) {
			String ganZhi = new AlmanacTables(c).getGanZhi();
			assertEquals(c.getTime().toString(), day, pairs.indexOf(ganZhi.substring(4, 6)));
			int m = pairs.indexOf(ganZhi.substring(0, 2));
			// Adding 60 keeps the step non-negative when the month pair wraps from 59 back to 0.
			int step = (m - month + 60) % 60;
			// The month pair changes only at a solar term, and then only to the next pair.
			assertTrue(c.getTime().toString(), step == 0 || step == 1);
			month = m;
			day = (day + 1) % 60;
			c.add(Calendar.DATE, 1);
		}
	}

	@Test
	public void luckyHoursFollowTheDayBranch() {
		// 子 days: 子 丑 卯 午 申 酉; 寅 days: 子 丑 辰 巳 未 戌
		assertArrayEquals(new int[] {1, 1, 0, 1, 0, 0, 1, 0, 1, 1, 0, 0}, AlmanacTables.LUCKY_HOURS[0]);
		assertArrayEquals(new int[] {1, 1, 0, 0, 1, 1, 0, 1, 0, 0, 1, 0}, AlmanacTables.LUCKY_HOURS[2]);
	}
}
