-- 随应用带的红外码库 R.raw.ir（DaoHelper.copyDbFile 拷贝，queryFormats/queryModel 读取）。
-- tools/make-ir-db.sh 用本文件生成 src/main/res/raw/ir.db。
-- 表和列与 FormatsInfoDao、ModelInfoDao 一致；DEVICE_ID 是匹配类型 YKModel.NEW_TID_*，1 = 空调，2 = 电视，3 = 电视机顶盒，5 = 风扇，8 = 投影仪。

-- 码格式：MATCHS 是与学到的码（十六进制转成的位串）逐位比对的位串
CREATE TABLE "FORMATS_INFO" (
    "_id" INTEGER PRIMARY KEY AUTOINCREMENT,
    "DEVICE_ID" INTEGER NOT NULL,
    "FID" INTEGER NOT NULL,
    "MATCHS" TEXT);

-- 型号：M_FORMAT_ID 指向 FORMATS_INFO.FID；M_RANK 是基础排名分；
-- DEVICE_ID + 补齐到四位的 M_KEYFILE 组成向服务器取码用的 modelid
CREATE TABLE "MODEL_INFO" (
    "_id" INTEGER PRIMARY KEY NOT NULL,
    "DEVICE_ID" INTEGER NOT NULL,
    "M_FORMAT_ID" TEXT,
    "M_RANK" TEXT,
    "M_KEYFILE" TEXT,
    "M_KEY_SQUENCY" INTEGER NOT NULL,
    "M_LABEL" TEXT,
    "M_SEARCH_STRING" TEXT,
    "M_CODE" TEXT);

INSERT INTO "FORMATS_INFO" ("DEVICE_ID", "FID", "MATCHS") VALUES
    (1, 1, '1010001100001111'),
    (1, 2, '110000010110100000000000'),
    (1, 3, '10011000000000000000000000001010'),
    (2, 4, '1010001000011110'),
    (2, 5, '001111001010111101010110'),
    (2, 6, '01101010101000000001100001111011'),
    (3, 7, '1111010010101010'),
    (3, 8, '010000110101010101000101'),
    (5, 9, '1110010101100011'),
    (5, 10, '01010111101010100010011001111011'),
    (8, 11, '001110101101000010101010'),
    (8, 12, '10010101110010000100100101010001');

-- 一键匹配总是取排名前五的型号，所以每种类型至少要有五个型号
INSERT INTO "MODEL_INFO" ("_id", "DEVICE_ID", "M_FORMAT_ID", "M_RANK", "M_KEYFILE", "M_KEY_SQUENCY", "M_LABEL", "M_SEARCH_STRING", "M_CODE") VALUES
    (1, 1, '1', '10', '1', 1, '挂机', '空调 AC', 'KF-26GW'),
    (2, 1, '1', '8', '2', 1, NULL, '空调 AC', 'KFR-35GW'),
    (3, 1, '2', '6', '15', 2, NULL, '空调 AC', 'KFR-50LW'),
    (4, 1, '2', '5', '102', 2, '柜机', '空调 AC', 'KFR-72LW'),
    (5, 1, '3', '3', '1003', 3, NULL, '空调 AC', 'KF-23GW'),
    (6, 1, '3', '1', '2001', 3, '窗机', '空调 AC', 'KC-25'),
    (7, 2, '5', '9', '1', 1, NULL, '电视 TV', 'H32'),
    (8, 2, '5', '8', '3', 1, '卧室', '电视 TV', 'H40'),
    (9, 2, '6', '7', '14', 1, NULL, '电视 TV', 'H50'),
    (10, 2, '6', '6', '106', 1, NULL, '电视 TV', 'M43'),
    (11, 2, '4', '1', '1012', 1, NULL, '电视 TV', 'M55'),
    (12, 2, '5', '3', '2003', 1, '客厅', '电视 TV', 'M65'),
    (13, 3, '7', '9', '1', 1, NULL, '机顶盒 STB', 'HB-10'),
    (14, 3, '8', '7', '5', 1, NULL, '机顶盒 STB', 'HB-20'),
    (15, 3, '8', '6', '21', 1, '高清', '机顶盒 STB', 'HB-30'),
    (16, 3, '7', '4', '130', 1, NULL, '机顶盒 STB', 'ZB-10'),
    (17, 3, '8', '2', '1004', 1, NULL, '机顶盒 STB', 'ZB-20'),
    (18, 5, '9', '8', '2', 1, NULL, '风扇 FAN', 'FS-30'),
    (19, 5, '10', '7', '7', 1, '落地扇', '风扇 FAN', 'FS-40'),
    (20, 5, '9', '5', '33', 1, NULL, '风扇 FAN', 'FS-50'),
    (21, 5, '10', '4', '210', 1, NULL, '风扇 FAN', 'MF-10'),
    (22, 5, '9', '3', '1101', 1, NULL, '风扇 FAN', 'MF-20'),
    (23, 8, '11', '9', '1', 1, NULL, '投影仪 PJ', 'EP-10'),
    (24, 8, '12', '6', '9', 1, NULL, '投影仪 PJ', 'EP-20'),
    (25, 8, '11', '5', '40', 1, '家用', '投影仪 PJ', 'EP-30'),
    (26, 8, '12', '3', '301', 1, NULL, '投影仪 PJ', 'BQ-10'),
    (27, 8, '11', '2', '1203', 1, NULL, '投影仪 PJ', 'BQ-20');
