-- The city database that CityStore opens: the cities the search knows (city), the hot cities
-- (hotcity) and the user's saved cities with their weather (tmpcity, empty when shipped).
CREATE TABLE android_metadata (locale TEXT);
INSERT INTO android_metadata VALUES ('zh_CN');

CREATE TABLE city (_id INTEGER PRIMARY KEY AUTOINCREMENT, province TEXT, city TEXT, name TEXT,
    pinyin TEXT, py TEXT, phoneCode TEXT, areaCode TEXT, postID TEXT);
INSERT INTO city (province, city, name, pinyin, py, phoneCode, areaCode, postID) VALUES
    ('北京', '北京', '北京', 'beijing', 'bj', '010', '100000', '101010100'),
    ('北京', '北京', '海淀', 'haidian', 'hd', '010', '100080', '101010200'),
    ('北京', '北京', '朝阳', 'chaoyang', 'cy', '010', '100020', '101010300'),
    ('上海', '上海', '上海', 'shanghai', 'sh', '021', '200000', '101020100'),
    ('天津', '天津', '天津', 'tianjin', 'tj', '022', '300000', '101030100'),
    ('重庆', '重庆', '重庆', 'chongqing', 'cq', '023', '400000', '101040100'),
    ('广东', '广州', '广州', 'guangzhou', 'gz', '020', '510000', '101280101'),
    ('广东', '深圳', '深圳', 'shenzhen', 'sz', '0755', '518000', '101280601'),
    ('广东', '珠海', '珠海', 'zhuhai', 'zh', '0756', '519000', '101280701'),
    ('浙江', '杭州', '杭州', 'hangzhou', 'hz', '0571', '310000', '101210101'),
    ('浙江', '宁波', '宁波', 'ningbo', 'nb', '0574', '315000', '101210401'),
    ('江苏', '南京', '南京', 'nanjing', 'nj', '025', '210000', '101190101'),
    ('江苏', '苏州', '苏州', 'suzhou', 'sz', '0512', '215000', '101190401'),
    ('四川', '成都', '成都', 'chengdu', 'cd', '028', '610000', '101270101'),
    ('湖北', '武汉', '武汉', 'wuhan', 'wh', '027', '430000', '101200101'),
    ('陕西', '西安', '西安', 'xian', 'xa', '029', '710000', '101110101'),
    ('湖南', '长沙', '长沙', 'changsha', 'cs', '0731', '410000', '101250101'),
    ('山东', '济南', '济南', 'jinan', 'jn', '0531', '250000', '101120101'),
    ('山东', '青岛', '青岛', 'qingdao', 'qd', '0532', '266000', '101120201'),
    ('河南', '郑州', '郑州', 'zhengzhou', 'zz', '0371', '450000', '101180101'),
    ('福建', '厦门', '厦门', 'xiamen', 'xm', '0592', '361000', '101230201'),
    ('云南', '昆明', '昆明', 'kunming', 'km', '0871', '650000', '101290101'),
    ('黑龙江', '哈尔滨', '哈尔滨', 'haerbin', 'heb', '0451', '150000', '101050101'),
    ('辽宁', '沈阳', '沈阳', 'shenyang', 'sy', '024', '110000', '101070101');

CREATE TABLE hotcity (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, postID TEXT);
INSERT INTO hotcity (name, postID) SELECT name, postID FROM city
    WHERE name IN ('北京', '上海', '广州', '深圳', '杭州', '南京', '成都', '武汉', '西安', '重庆', '天津', '苏州')
    ORDER BY _id;

CREATE TABLE tmpcity (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, postID TEXT,
    refreshTime INTEGER DEFAULT 0, isLocation INTEGER DEFAULT 0, orderIndex INTEGER DEFAULT 0,
    pubTime INTEGER DEFAULT 0, weatherInfo TEXT);
