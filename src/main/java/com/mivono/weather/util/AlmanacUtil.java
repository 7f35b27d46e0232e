/*
 * Derives Chinese almanac readings for one day from an AlmanacTables object. Most methods cut the
 * day's stem-branch pair or the month and day branches out of its getGanZhi() string, turn them
 * into indexes with indexOfSexagenary and indexOfEarthlyBranch, and pick entries from fixed tables
 * by modular arithmetic. The lunar mansion is found differently, by counting days from a fixed
 * epoch with Joda-Time. The two query methods pass the same indexes as parameters to SQLite
 * lookups through getCalendarDatabase. The remaining helpers give the current two-hour period,
 * check connectivity, compare a date with today and read a file into a string, and no state is
 * kept between calls.
 */
package com.mivono.weather.util;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.Days;

/**
 * Every method that reads the ganZhi string relies on one layout: the month branch is its second
 * character, and the day's stem-branch pair is the two characters just before the last two.
 */
public class AlmanacUtil {
	/**
	 * 按日干支序号取对应的数值表
	 */
	public static int[] getLuckyHours(AlmanacTables almanac) {
		String ganZhi = almanac.getGanZhi();
		String dayGanZhi = ganZhi.substring(ganZhi.length() - 4, ganZhi.length() - 2);
		// An unknown pair gets index 0 from indexOfSexagenary rather than an error, so it reads as
		// the first day of the cycle.
		int dayIndex = indexOfSexagenary(dayGanZhi);
		return AlmanacTables.LUCKY_HOURS[dayIndex];
	}

	/**
	 * 冲煞方位
	 */
	public static String getChongSha(AlmanacTables almanac) {
		String ganZhi = almanac.getGanZhi();
		String dayGanZhi = ganZhi.substring(ganZhi.length() - 4, ganZhi.length() - 2);
		int dayIndex = indexOfSexagenary(dayGanZhi);
		// Example: dayIndex 0 gives animal slot (0 + 6) % 12 + 1 = 7 and direction slot 3. The + 1
		// means slot 0 of ZODIAC_ANIMALS is never read here.
		return "冲" + AlmanacTables.ZODIAC_ANIMALS[(dayIndex + 6) % 12 + 1] + " 煞" +
			AlmanacTables.SHA_DIRECTIONS[(dayIndex + 3) % 4];
	}

	/**
	 * 获得某天二十八星宿
	 */
	public static String getXiuStar(AlmanacTables almanac) {
		// Calendar months are zero-based and Joda's are one-based, hence the + 1. Both times are
		// midnight, so daysBetween counts whole days.
		DateTime date = new DateTime(almanac.get(Calendar.YEAR),
			almanac.get(Calendar.MONTH) + 1, almanac.get(Calendar.DATE),
			0, 0, 0);
		DateTime epoch = new DateTime(1901, 1, 1, 0, 0, 0);
		int offset = Days.daysBetween(epoch, date).getDays();
		String[] starNames = {"东方角木蛟-吉", "东方亢金龙-凶", "东方氐土貉-凶",
			"东方房日兔-吉", "东方心月狐-凶", "东方尾火虎-吉", "东方箕水豹-吉", "北方斗木獬-吉", "北方牛金牛-凶",
			"北方女土蝠-凶", "北方虚日鼠-凶", "北方危月燕-凶", "北方室火猪-吉", "北方壁水貐-吉", "西方奎木狼-凶",
			"西方娄金狗-吉", "西方胃土雉-吉", "西方昴日鸡-凶", "西方毕月乌-吉", "西方觜火猴-凶", "西方参水猿-吉",
			"南方井木犴-吉", "南方鬼金羊-凶", "南方柳土獐-凶", "南方星日马-凶", "南方张月鹿-吉", "南方翼火蛇-凶",
			"南方轸水蚓-吉"};
		// The + 5 aligns the 28-mansion cycle with the epoch: offset 0 lands on index 5 and
		// returns "尾火虎宿星".
		int starIndex = (offset + 5) % 28;
		// substring(2, 5) drops the two-character direction prefix and the -吉 or -凶 suffix.
		return starNames[starIndex].substring(2, 5) + "宿星";
	}

	/**
	 * 财神，喜神，福神方向
	 */
	public static String getFortuneDirections(AlmanacTables almanac) {
		// 日干支数值
		String ganZhi = almanac.getGanZhi();
		String dayGanZhi = ganZhi.substring(ganZhi.length() - 4, ganZhi.length() - 2);
		int dayIndex = indexOfSexagenary(dayGanZhi);
		String[] names = new String[] {"财神", "喜神", "福神", "阳贵", "阴贵", "五鬼", "生门", "死门"};
		// 按日干取方位
		int stemIndex = dayIndex % 10;
		String[] wealthDirections = new String[] {"东北", "西南", "正北", "正东", "正南"};
		String[] joyDirections = new String[] {"东北", "西北", "西南", "正南", "东南"};
		String[] blessingDirections = new String[] {
			"东南", "东南", "正东", "正东", "正北", "正南", "西南", "西南", "西北", "正西"};
		String[] yangNobleDirections = new String[] {
			"西南", "西南", "正南", "西北", "东北", "正北", "东北", "东北", "正东", "东南"};
		String[] yinNobleDirections = new String[] {
			"东北", "正北", "西北", "正西", "西南", "西南", "西南", "正南", "东南", "正东"};
		String[] fiveGhostsDirections = new String[] {
			"东南", "东北", "正北", "正北", "西南", "东南", "东北", "东北", "西北", "西南"};
		// 按六十甲子序号取方位
		String[] lifeGateDirections = new String[] {
			"东北", "东北", "正西", "正西", "正西", "正西",
			"东南", "东南", "正南", "正南", "正南", "正南",
			"正北", "正北", "西北", "西北", "西北", "西北",
			"正东", "正东", "正东", "西南", "西南", "西南",
			"东北", "东北", "东北", "正西", "正西", "正西",
			"东南", "东南", "东南", "正南", "正南", "正南",
			"正北", "正北", "正北", "西北", "西北", "西北",
			"正东", "正东", "正东", "西南", "西南", "西南",
			"东北", "东北", "东北", "正西", "正西", "正南",
			"东南", "东南", "东南", "正南", "西北", "正南"};
		String[] deathGateDirections = new String[] {
			"东南", "西南", "正东", "正东", "正东", "正东",
			"西北", "西北", "正北", "正北", "正北", "正北",
			"正南", "正南", "正南", "东南", "东南", "东南",
			"正西", "正西", "正西", "东北", "东北", "东北",
			"西南", "西南", "西南", "正东", "正东", "正东",
			"西北", "西北", "西北", "正北", "正北", "正北",
			"正南", "正南", "正南", "东南", "东南", "正西",
			"正西", "正西", "正西", "东北", "东北", "东北",
			"西南", "西南", "西南", "正东", "正东", "正东",
			"西北", "西北", "西北", "正北", "正南", "正北"};
		// Wealth maps the ten stems two by two onto its five entries, while joy repeats its five
		// entries every five stems.
		String fortune1 = names[0] + "—" + wealthDirections[stemIndex / 2];
		String fortune2 = names[1] + "—" + joyDirections[stemIndex % 5];
		String fortune3 = names[2] + "—" + blessingDirections[stemIndex];
		String fortune4 = names[3] + "—" + yangNobleDirections[stemIndex];
		String fortune5 = names[4] + "—" + yinNobleDirections[stemIndex];
		String fortune6 = names[5] + "—" + fiveGhostsDirections[stemIndex];
		// The % 60 keeps the index inside the 60-entry gate tables.
		int sexagenaryIndex = dayIndex % 60;
		String fortune7 = names[6] + "—" + lifeGateDirections[sexagenaryIndex];
		String fortune8 = names[7] + "—" + deathGateDirections[sexagenaryIndex];
		// Eight "name—direction" entries, joined by & in the order of names.
		return fortune1 + "&" + fortune2 + "&" + fortune3 + "&" + fortune4 +
			"&" + fortune5 + "&" + fortune6 + "&" + fortune7 + "&" + fortune8;
	}

	/**
	 * 获取建除
	 */
	public static String getJianChuDay(AlmanacTables almanac) {
		String ganZhi = almanac.getGanZhi();
		int monthZhi = indexOfEarthlyBranch(ganZhi.substring(1, 2));
		int dayZhi = indexOfEarthlyBranch(ganZhi.substring(ganZhi.length() - 3, ganZhi.length() - 2));
		int monthZhiIndex = (monthZhi % 12);
		// Counts how many branches the day is past the month, so equal branches give 建. Example:
		// month 3 and day 5 give 2, "满日".
		int i = (dayZhi - monthZhiIndex + 12) % 12;
		String[] jianChuNames = new String[] {"建", "除", "满", "平", "定", "执", "破", "危", "成", "收", "开", "闭"};
		return jianChuNames[i] + "日";
	}

	/**
	 * 彭祖禁忌
	 */
	public static String getPengZuTaboo(AlmanacTables almanac) {
		String ganZhi = almanac.getGanZhi();
		String dayGanZhi = ganZhi.substring(ganZhi.length() - 4, ganZhi.length() - 2);
		int dayIndex = indexOfSexagenary(dayGanZhi);
		String[] tabooGan = new String[] {
			"甲不开仓\n财物耗散", "乙不栽植\n千株不长", "丙不修灶\n必见灾殃", "丁不剃头\n头必生疮",
			"戊不受田\n田主不祥", "己不破券\n二比并亡", "庚不经络\n织机虚张", "辛不合酱\n主人不尝",
			"壬不汲水\n更难提防", "癸不词讼\n理弱敌强"};
		String[] tabooZhi = new String[] {
			"子不问卜\n自惹祸殃", "丑不冠带\n主不还乡", "寅不祭祀\n神鬼不尝", "卯不穿井\n水泉不香",
			"辰不哭泣\n必主重丧", "巳不远行\n财物伏藏", "午不苫盖\n屋主更张", "未不服药\n毒气入肠",
			"申不安床\n鬼祟入房", "酉不会客\n醉坐颠狂", "戌不吃犬\n作怪上床", "亥不嫁娶\n不利新郎"};
		// The stem taboo cycles every 10 days and the branch taboo every 12. Each text holds a
		// line break, so the result spans several lines.
		return tabooGan[dayIndex % 10] + " " + tabooZhi[dayIndex % 12];
	}

	/**
	 * 占门灶房床
	 */
	public static String getZhanMenDirection(AlmanacTables almanac) {
		String ganZhi = almanac.getGanZhi();
		String dayGanZhi = ganZhi.substring(ganZhi.length() - 4, ganZhi.length() - 2);
		int dayIndex = indexOfSexagenary(dayGanZhi);
		String[] zhanMenNames = {"占门", "碓磨", "厨灶", "仓库", "房床"};
		// The name cycles every 5 days and the suffix every 6. Example: dayIndex 3 gives 仓库 + 门 =
		// "仓库门", and the direction stays at the default 外正南.
		String zhanmen = zhanMenNames[dayIndex % 5] + new String[] {"碓", "厕", "炉", "门", "栖", "床"}[dayIndex % 6];
		String direction = "外正南";
		// Cases 2..6 keep the default "外正南". The second switch covers only other
		// indexes, so the two switches never overwrite each other.
		switch (dayIndex % 60) {
			case 0:
			case 1:
				direction = "外东南";
				break;
			case 7:
			case 8:
			case 9:
			case 10:
			case 11:
			case 12:
				direction = "外西南";
				break;
			default:
				break;
		}
		switch (dayIndex % 60) {
			case 13:
			case 14:
			case 15:
			case 16:
			case 17:
				direction = "外正西";
				break;
			case 18:
			case 19:
			case 20:
			case 21:
			case 22:
			case 23:
				direction = "外西北";
				break;
			case 24:
			case 25:
			case 26:
			case 27:
			case 28:
				direction = "外正北";
				break;
			case 29:
			case 30:
			case 31:
			case 32:
			case 33:
				direction = "房内北";
				break;
			case 34:
			case 35:
			case 36:
			case 37:
			case 38:
			case 39:
				direction = "房内南";
				break;
			case 40:
			case 41:
			case 42:
			case 43:
			case 44:
				direction = "房内东";
				break;
			case 45:
			case 46:
			case 47:
			case 48:
			case 49:
			case 50:
				direction = "外东北";
				break;
			case 51:
			case 52:
			case 53:
			case 54:
			case 55:
				direction = "外正东";
				break;
			case 56:
			case 57:
			case 58:
			case 59:
				direction = "外东南";
				break;
			default:
				break;
		}
		// Four name and suffix pairs are rewritten. Example: dayIndex 15 gives 占门 + 门, which
		// becomes 占大门, and with case 15 the method returns "占大门外正西".
		if (zhanmen.equals("占门门")) {
			zhanmen = "占大门";
		} else if (zhanmen.equals("碓磨碓")) {
			zhanmen = "占碓磨";
		} else if (zhanmen.equals("房床床")) {
			zhanmen = "占房床";
		} else if (zhanmen.equals("占门栖")) {
			zhanmen = "门鸡栖";
		}
		return zhanmen + direction;
	}

	/**
	 * 纳音五行
	 */
	public static String getNaYin(AlmanacTables almanac) {
		String ganZhi = almanac.getGanZhi();
		String dayGanZhi = ganZhi.substring(ganZhi.length() - 4, ganZhi.length() - 2);
		int dayIndex = indexOfSexagenary(dayGanZhi);
		int[] ganAry = new int[] {1, 1, 2, 2, 3, 3, 4, 4, 5, 5};
		// Stems pair up two by two, and branches follow a 1,1,2,2,3,3 pattern. Example: dayIndex 5
		// gives 3 + 3, and 6 % 5 = 1, which is 木.
		int part1 = ganAry[dayIndex % 10];
		int[] zhiAry = new int[] {1, 1, 2, 2, 3, 3, 1, 1, 2, 2, 3, 3};
		int part2 = zhiAry[dayIndex % 12];
		// The five elements in wuXing are indexed by (gan value + zhi value) mod 5. For example,
		// dayIndex=0 gives 1+1=2, which is "金".
		int total = (part1 + part2) % 5;
		String[] naYin = new String[] {"海中", "炉中", "大林", "路旁", "剑锋", "山头", "涧下", "城头", "白蜡", "杨柳", "井泉",
			"屋上", "霹雳", "松柏", "长流", "沙石", "山下", "平地", "壁上", "金箔", "覆灯", "天河", "大驿", "钗钏", "桑拓",
			"大溪", "沙中", "天上", "石榴", "大海"};
		String[] wuXing = new String[] {"土", "木", "金", "水", "火"};
		// Two consecutive indexes share one 纳音 name, so dayIndex 5 reads naYin[2] 大林 and returns
		// "大林木".
		return naYin[dayIndex % 60 / 2] + wuXing[total];
	}

	/**
	 * 获取当日十二值神
	 */
	public static String getTwelveGod(AlmanacTables almanac) {
		String ganZhi = almanac.getGanZhi();
		int monthZhi = indexOfEarthlyBranch(ganZhi.substring(1, 2));
		int dayZhi = indexOfEarthlyBranch(ganZhi.substring(ganZhi.length() - 3, ganZhi.length() - 2));
		// Example: month branch 3 and day branch 3 give (3 - 6 + 29) % 12 = 2, which is 天刑.
		String[] twelveGods = new String[] {"青龙", "明堂", "天刑", "朱雀", "金匮", "天德", "白虎", "玉堂", "天牢", "玄武", "司命",
			"勾陈"};
		// The +29 keeps the expression positive only while monthZhi*2 stays at or below 29 + dayZhi. A
		// month branch index of 15 or more would make it negative, but branch indexes stay below
		// 12.
		return twelveGods[(dayZhi - monthZhi * 2 + 29) % 12];
	}

	/**
	 * 获取当前时辰
	 */
	public static int getHourIndex() {
		Calendar now = Calendar.getInstance();
		// Each period spans two clock hours that begin at an odd hour, from 1–2 giving 1 up to
		// 21–22 giving 11. Hours 23 and 0 reach the final return and give 0.
		int hourOfDay = now.get(Calendar.HOUR_OF_DAY);
		if (hourOfDay >= 23 && hourOfDay < 1) {
			return 0;
		} else if (hourOfDay >= 1 && hourOfDay < 3) {
			return 1;
		} else if (hourOfDay >= 3 && hourOfDay < 5) {
			return 2;
		} else if (hourOfDay >= 5 && hourOfDay < 7) {
			return 3;
		} else if (hourOfDay >= 7 && hourOfDay < 9) {
			return 4;
		} else if (hourOfDay >= 9 && hourOfDay < 11) {
			return 5;
		} else if (hourOfDay >= 11 && hourOfDay < 13) {
			return 6;
		} else if (hourOfDay >= 13 && hourOfDay < 15) {
			return 7;
		} else if (hourOfDay >= 15 && hourOfDay < 17) {
			return 8;
		} else if (hourOfDay >= 17 && hourOfDay < 19) {
			return 9;
		} else if (hourOfDay >= 19 && hourOfDay < 21) {
			return 10;
		} else if (hourOfDay >= 21 && hourOfDay < 23) {
			return 11;
		}
		return 0;
	}

	/**
	 * 获得某一个干支的序号
	 */
	public static int indexOfSexagenary(String sexagenary) {
		// Linear search over SEXAGENARY. A miss returns 0, the same as a match on the first entry,
		// so callers cannot tell the two apart.
		for (int i = 0; i < AlmanacTables.SEXAGENARY.length; i++) {
			if (AlmanacTables.SEXAGENARY[i].equals(sexagenary)) {
				return i;
			}
		}
		// 未找到时返回0
		return 0;
	}

	/**
	 * 读取 吉凶神
	 */
	public static Map<String, String> queryJiXiong(AlmanacTables almanac) {
		SQLiteDatabase db = getCalendarDatabase();
		Cursor cursor = null;
		// A null database makes the method return null. An empty map instead means no row matched
		// or a SQLException was caught.
		if (db == null) {
			return null;
		}
		Map<String, String> JiXiongMap = new HashMap<>();
		String ganZhi = almanac.getGanZhi();
		//用当前日的干支索引
		String ganZhiIndex = (indexOfSexagenary(ganZhi.substring(ganZhi.length() - 4,
			ganZhi.length() - 2))) + "";
		//用当前农历的地支索引来推出 吉神凶神表的第一子参数
		int MonthZhiNum = indexOfEarthlyBranch(ganZhi.substring(1, 2));
		// Example: month branch 3 gives the jx parameter (3 + 9) % 12 = 0.
		String jixiongindex = (MonthZhiNum + 9) % 12 + "";
		try {
			cursor = db.rawQuery("select js,xs from huanglijixiong where jx=? and gz=?;",
				new String[] {jixiongindex, ganZhiIndex});
			String js;
			String xs;
			// If several rows match, later rows overwrite earlier ones, so the map keeps only the
			// last js and xs.
			while(cursor.moveToNext()) {

				js = cursor.getString(cursor.getColumnIndex("js"));
				xs = cursor.getString(cursor.getColumnIndex("xs"));
				JiXiongMap.put("js", js);
				JiXiongMap.put("xs", xs);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			// Closing in finally releases the cursor whether the loop finishes or the query
			// throws.
			if (cursor != null) {
				cursor.close();
			}
		}
		return JiXiongMap;
	}

	/**
	 * 读取 宜忌
	 */
	public static Map<String, String> queryYiJi(AlmanacTables almanac) {
		SQLiteDatabase db = getCalendarDatabase();
		Cursor cursor = null;
		if (db == null) {
			return null;
		}
		Map<String, String> YiJiMap = new HashMap<>();
		String ganZhi = almanac.getGanZhi();
		//用当前月的地支状态索引
		int monthZhi = indexOfEarthlyBranch(ganZhi.substring(1, 2));

		//用当前日的支状态索引
		int dayZhi = indexOfEarthlyBranch(ganZhi.substring(ganZhi.length() - 3,
			ganZhi.length() - 2));
		// Java's % keeps the sign, so monthZhi 0 or 1 gives a negative monthOffset. The +12 on the next
		// line is what keeps the index in range.
		int monthOffset = (monthZhi - 2) % 12;
		// Example: month 3 and day 5 give monthOffset 1 and the jx parameter (5 - 1 + 12) % 12 =
		// 4.
		String jianchuindex = ((dayZhi - monthOffset + 12) % 12) + "";
		//用当前日的干支索引
		String ganZhiIndex = indexOfSexagenary((ganZhi.substring(ganZhi.length() - 4,
			ganZhi.length() - 2))) + "";
		try {
			cursor = db.rawQuery("select yi,ji from huangliyiji where jx=? and gz=?;",
				new String[] {jianchuindex, ganZhiIndex});
			String yi;
			String ji;
			// Same last-row-wins loop as in queryJiXiong.
			while (cursor.moveToNext()) {
				yi = cursor.getString(cursor.getColumnIndex("yi"));
				ji = cursor.getString(cursor.getColumnIndex("ji"));
				YiJiMap.put("yi", yi);
				YiJiMap.put("ji", ji);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return YiJiMap;
	}

	// 获取 数据库
	public static SQLiteDatabase getCalendarDatabase() {
		// Both query methods call this on each lookup and return null when it gives null.
		return AppUtils.getInstance().openDatabase("melonCalendar.zip");
	}

	/**
	 * 获得某一个地支的序号，未找到时返回0
	 */
	public static int indexOfEarthlyBranch(String branch) {
		int index = 0;
		// The loop starts at 1, so entry 0 of EARTHLY_BRANCHES is never matched, and 0 doubles as
		// the not-found value.
		for (int i = 1; i < AlmanacTables.EARTHLY_BRANCHES.length; i++) {
			if (AlmanacTables.EARTHLY_BRANCHES[i].equals(branch)) {
				index = i;
				break;
			}
		}
		return index;
	}

	/**
	 * 当前网络状态
	 *
	 * @param context 上下文
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager connectivity = (ConnectivityManager)
			context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when no network is active, and the method then returns
		// false.
		NetworkInfo netWorkInfo = connectivity.getActiveNetworkInfo();
		if (netWorkInfo != null) {
			return netWorkInfo.isAvailable();
		}
		return false;
	}

	/**
	 * 比较日期
	 */
	public static boolean isToday(Date date) {
		// Comparing day-formatted strings ignores the time of day, and both sides use the same
		// default time zone. A new formatter per call avoids sharing a SimpleDateFormat between
		// threads.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String d1 = sdf.format(date);
		String d2 = sdf.format(new Date());
		return d1.equals(d2);
	}

	/**
	 * 读取文件流
	 */
	public static String readFileToString(File file) {
		try {
			if (!file.exists()) {
				System.out.println(String.format("file not exist:%s",
					file.getPath()));
				return null;
			}
			// The buffer is sized from file.length() cast to int, and the return decodes the bytes
			// with the platform default charset.
			int len = (int) file.length();
			byte[] buf = new byte[len];
			FileInputStream fin = new FileInputStream(file);
			fin.read(buf);
			fin.close();
			System.out.println(String.format("read file:%s [OK-%d]",
				file.getPath(), len));
			return new String(buf);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
