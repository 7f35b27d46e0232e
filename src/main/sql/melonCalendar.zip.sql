-- The almanac database AlmanacUtil reads from the asset melonCalendar.zip.
-- Keys: gz is the day's stem-branch pair, 0 = 甲子 ... 59 = 癸亥.
-- huangliyiji.jx is (建除 + 2) % 12 (建 = 2, 除 = 3 ... 闭 = 1): 宜/忌 follow the day's 建除.
-- huanglijixiong.jx is the solar month, 0 = 寅 (from 立春) ... 11 = 丑: 吉神/凶神 of the day's
-- 建除 and 值神, and of the month's and the season's gods that fall on the day's stem or branch.
CREATE TABLE android_metadata (locale TEXT);
INSERT INTO android_metadata VALUES ('zh_CN');

CREATE TABLE jianchu (i INTEGER, yi TEXT, ji TEXT, js TEXT, xs TEXT);
INSERT INTO jianchu VALUES
(0, '出行 上任 会友 上书 见工 祭祀 祈福', '动土 开仓 掘井 乘船 嫁娶 安葬', '', '月建 小时'),
(1, '除服 疗病 出行 扫舍 沐浴 拆卸 入宅', '求官 上任 开张 嫁娶 探病', '吉期', ''),
(2, '祈福 祭祀 结亲 开市 交易 纳财', '服药 求医 栽种 动土 移徙 上任', '天巫 福德', ''),
(3, '祭祀 修饰垣墙 平治道涂 涂泥', '移徙 入宅 嫁娶 开市 安葬 栽种', '', ''),
(4, '交易 立券 会友 签约 纳畜 祭祀', '种植 诉讼 出行 移徙 开渠', '三合', '死气'),
(5, '建屋 装修 嫁娶 立约 祭祀 捕捉', '开市 求财 出行 移徙 开仓', '', '小耗'),
(6, '破屋坏垣 拆卸 求医 治病', '嫁娶 签约 交易 出行 移徙 开市', '', '月破 大耗'),
(7, '祭祀 祈福 安床 拆卸 破土', '登山 乘船 出行 嫁娶 安葬 移徙', '', ''),
(8, '嫁娶 开市 修造 动土 安床 交易 求财 出行 立券 栽种 牧养', '诉讼', '天喜 三合', ''),
(9, '祈福 求嗣 嫁娶 安床 修造 入学 开市 交易 纳财', '放债 乘船 破土 安葬 出行', '', ''),
(10, '祭祀 祈福 入学 上任 修造 动土 开市 安床 交易 出行', '放债 诉讼 安葬 破土', '时阳 生气', ''),
(11, '祭祀 祈福 筑堤防 补垣 塞穴 修屋', '开市 出行 求医 嫁娶 上任 开渠', '', '血支');

CREATE TABLE huangliyiji (jx INTEGER, gz INTEGER, yi TEXT, ji TEXT);
CREATE TABLE huanglijixiong (jx INTEGER, gz INTEGER, js TEXT, xs TEXT);

WITH RECURSIVE n(i) AS (SELECT 0 UNION ALL SELECT i + 1 FROM n WHERE i < 59)
INSERT INTO huangliyiji
SELECT m.i, d.i, yi, ji FROM n m, n d JOIN jianchu ON jianchu.i = (m.i + 10) % 12 WHERE m.i < 12;

-- mb: month branch (子 = 0), tri: its 三合 group, season: 0 = spring, db: the day's branch,
-- god: the day's 值神 (0 = 青龙).
WITH RECURSIVE n(i) AS (SELECT 0 UNION ALL SELECT i + 1 FROM n WHERE i < 59),
day AS (SELECT m.i AS jx, d.i AS gz, (m.i + 2) % 12 AS mb, (m.i + 2) % 4 AS tri, m.i / 3 AS season,
    substr('甲乙丙丁戊己庚辛壬癸', d.i % 10 + 1, 1) AS stem, substr('子丑寅卯辰巳午未申酉戌亥', d.i % 12 + 1, 1) AS branch,
    d.i % 12 AS db, (d.i % 12 - 2 * ((m.i + 2) % 12) + 28) % 12 AS god
    FROM n m, n d WHERE m.i < 12),
gods AS (SELECT jx, gz, (db - mb + 12) % 12 AS jc,
    trim(CASE WHEN substr('丁申壬辛亥甲癸寅丙乙巳庚', jx + 1, 1) IN (stem, branch) AND god <> 5 THEN '天德 ' ELSE '' END
        || CASE WHEN substr('壬庚丙甲', tri + 1, 1) = stem THEN '月德 ' ELSE '' END
        || CASE WHEN substr('丙甲壬庚', tri + 1, 1) = stem THEN '月空 ' ELSE '' END
        || CASE WHEN substr('寅亥申巳', tri + 1, 1) = branch THEN '驿马 ' ELSE '' END
        || CASE WHEN (db + mb) % 12 = 1 THEN '六合 ' ELSE '' END
        || CASE WHEN instr(substr('亥子  寅卯  辰戌丑未申酉  ', season * 4 + 1, 4), branch) > 0 THEN '母仓 ' ELSE '' END
        || CASE (db - 3 * season + 10) % 12 WHEN 0 THEN '王日 ' WHEN 1 THEN '官日 ' WHEN 3 THEN '相日 '
            WHEN 4 THEN '民日 ' WHEN 7 THEN '守日 ' ELSE '' END
        || CASE WHEN god IN (0, 1, 4, 5, 7, 10) THEN substr('青龙明堂    金匮天德  玉堂    司命', god * 2 + 1, 2) ELSE '' END) AS js,
    trim(CASE WHEN substr('巳寅亥申', tri + 1, 1) = branch THEN '劫煞 ' ELSE '' END
        || CASE WHEN substr('午卯子酉', tri + 1, 1) = branch THEN '灾煞 ' ELSE '' END
        || CASE WHEN substr('未辰丑戌', tri + 1, 1) = branch THEN '月煞 ' ELSE '' END
        || CASE WHEN (db + mb) % 12 = 7 THEN '月害 ' ELSE '' END
        || CASE (db + mb) % 12 WHEN 0 THEN '月厌 ' WHEN 6 THEN '厌对 ' ELSE '' END
        || CASE WHEN substr('卯戌巳子辰申午丑寅酉未亥', mb + 1, 1) = branch THEN '月刑 ' ELSE '' END
        || CASE WHEN instr(substr('庚申辛酉壬子癸亥甲寅乙卯丙午丁巳', season * 4 + 1, 4), stem || branch) > 0 THEN '四废 ' ELSE '' END
        || CASE WHEN db IN (5, 11) THEN '重日 ' ELSE '' END
        || CASE WHEN god NOT IN (0, 1, 4, 5, 7, 10) THEN substr('    天刑朱雀    白虎  天牢玄武  勾陈', god * 2 + 1, 2) ELSE '' END) AS xs
    FROM day)
INSERT INTO huanglijixiong
SELECT jx, gz, trim(jianchu.js || ' ' || gods.js), trim(jianchu.xs || ' ' || gods.xs) FROM gods JOIN jianchu ON jianchu.i = jc;

DROP TABLE jianchu;
