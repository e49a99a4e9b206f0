-- 随应用带的红外码库 R.raw.ir（DaoHelper.copyDbFile 拷贝，queryFormats/queryModel 读取）。
-- tools/make-ir-db.sh 用本文件生成 src/main/res/raw/ir.db。
-- 表和列与 FormatsInfoDao、ModelInfoDao 一致；DEVICE_ID 是匹配类型 YKModel.NEW_TID_*，1 = 空调。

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
    (1, 3, '10011000000000000000000000001010');

-- 一键匹配总是取排名前五的型号，所以空调至少要有五个型号
INSERT INTO "MODEL_INFO" ("_id", "DEVICE_ID", "M_FORMAT_ID", "M_RANK", "M_KEYFILE", "M_KEY_SQUENCY", "M_LABEL", "M_SEARCH_STRING", "M_CODE") VALUES
    (1, 1, '1', '10', '1', 1, '挂机', '空调 AC', 'KF-26GW'),
    (2, 1, '1', '8', '2', 1, NULL, '空调 AC', 'KFR-35GW'),
    (3, 1, '2', '6', '15', 2, NULL, '空调 AC', 'KFR-50LW'),
    (4, 1, '2', '5', '102', 2, '柜机', '空调 AC', 'KFR-72LW'),
    (5, 1, '3', '3', '1003', 3, NULL, '空调 AC', 'KF-23GW'),
    (6, 1, '3', '1', '2001', 3, '窗机', '空调 AC', 'KC-25');
