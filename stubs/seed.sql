-- Stand-in for the store's server: a small seed. One store; staff 1001 may do everything, 1002 little.
-- Passwords are stored as the app encodes them (T1updpwd.GetPwd): 123456 -> zByCxD.
INSERT INTO store VALUES ('88886666', '示例门店');
INSERT INTO staff(dcode, uid, name, pwd, con, dept) VALUES
 ('88886666', '1001', '张经理', 'zByCxD', '111111111111111111111111111111111111111', '门店'),
 ('88886666', '1002', '李店员', 'zByCxD', '000100000000000000000000000000000000000', '门店');
INSERT INTO customer(khbh, dcode, name, sex, phone, mobile, ctype, stage, address, owner, birthday, created) VALUES
 ('KH00000001', '88886666', '王芳', '女', '0571-8800001', '13800000001', '会员', '成交', '西湖路1号', '1001', CURRENT_DATE, DATEADD('DAY', -40, CURRENT_DATE)),
 ('KH00000002', '88886666', '陈明', '男', '', '13800000002', '普通客户', '初次接触', '延安路2号', '1001', DATEADD('DAY', 3, CURRENT_DATE), CURRENT_DATE),
 ('KH00000003', '88886666', '赵丽', '女', '', '13800000003', '会员', '意向', '解放路3号', '1002', DATEADD('DAY', -100, CURRENT_DATE), CURRENT_DATE),
 ('KH00000004', '88886666', '孙强', '男', '', '13800000004', '普通客户', '初次接触', '', '', NULL, DATEADD('DAY', -400, CURRENT_DATE));
-- == home tab (T1, T4, T5) ==
INSERT INTO notice(dcode, title, body, ndate) VALUES
 ('88886666', '本周会员日活动安排', '周六全天会员日，理疗仪体验与健康讲座，请各位提前邀约客户。', CURRENT_DATE),
 ('88886666', '保健品新品到货', '鱼油新品已到货，老客户购买享九折。', DATEADD('DAY', -12, CURRENT_DATE)),
 ('88886666', '上季度销售总结', '上季度销售目标完成情况见附件。', DATEADD('DAY', -70, CURRENT_DATE));
INSERT INTO use_rec(dcode, khbh, pid, qty, end_date, memo) VALUES
 ('88886666', 'KH00000001', 'P201', 1, DATEADD('DAY', 5, CURRENT_DATE), '每日两粒'),
 ('88886666', 'KH00000001', 'P101', 10, DATEADD('DAY', 90, CURRENT_DATE), ''),
 ('88886666', 'KH00000002', 'P202', 0, DATEADD('DAY', 20, CURRENT_DATE), '已用完待续购'),
 ('88886666', 'KH00000002', 'P102', 3, DATEADD('DAY', -3, CURRENT_DATE), ''),
 ('88886666', 'KH00000003', 'P201', 2, DATEADD('DAY', 2, CURRENT_DATE), '');
INSERT INTO intention(dcode, khbh, uid, adate, atype, memo) VALUES
 ('88886666', 'KH00000002', '1001', CURRENT_DATE, '购买意向', '想买血压计'),
 ('88886666', 'KH00000001', '1001', DATEADD('DAY', -20, CURRENT_DATE), '活动报名', '报名会员日');
INSERT INTO task(dcode, khbh, from_uid, to_uid, wdate, memo) VALUES
 ('88886666', 'KH00000001', '1002', '1001', CURRENT_DATE, '回访王芳，确认理疗仪使用情况');
INSERT INTO plan(dcode, khbh, uid, pdate, ptype, memo) VALUES
 ('88886666', 'KH00000001', '1001', CURRENT_DATE, '电话回访', '回访理疗仪使用效果'),
 ('88886666', 'KH00000002', '1001', DATEADD('DAY', -2, CURRENT_DATE), '上门拜访', '送血压计资料'),
 ('88886666', 'KH00000002', '1001', DATEADD('DAY', 10, CURRENT_DATE), '邀约到店', '邀约会员日');
INSERT INTO share_cus(khbh, uid, created) VALUES ('KH00000001', '1002', CURRENT_DATE);

-- == customer file (T2) ==
INSERT INTO cus_item(dcode, kind, pos, name) VALUES
 ('88886666', 9, 0, '会员等级'), ('88886666', 9, 1, '客户来源'), ('88886666', 9, 2, '工作单位'), ('88886666', 9, 3, '工作状态'),
 ('88886666', 9, 4, '跟进结果'), ('88886666', 9, 5, '爱好'), ('88886666', 9, 6, '建档年份'), ('88886666', 9, 7, '生日月份'),
 ('88886666', 9, 8, '负责人'), ('88886666', 9, 9, '微信绑定'), ('88886666', 9, 10, '疾病'), ('88886666', 9, 11, '在用产品'),
 ('88886666', 0, 1, '读书'), ('88886666', 0, 2, '旅游'), ('88886666', 0, 3, '太极'), ('88886666', 0, 4, '广场舞'),
 ('88886666', 1, 1, '高血压'), ('88886666', 1, 2, '糖尿病'), ('88886666', 1, 3, '关节炎'),
 ('88886666', 2, 1, '理疗仪'), ('88886666', 2, 2, '保健品'), ('88886666', 2, 3, '血压计');
UPDATE customer SET vip='金卡', unit='市第一医院', workstate='退休', result='有购买意向', aihao='读书、太极', jibing='高血压',
 usems='理疗仪', wx='oWX7d0001' WHERE khbh='KH00000001';
UPDATE customer SET unit='延安小学', workstate='在职', result='待回访', aihao='旅游', relate='KH00000001', relation='配偶' WHERE khbh='KH00000002';
UPDATE customer SET workstate='退休', jibing='糖尿病、关节炎' WHERE khbh='KH00000003';

-- == customer sales (T2) ==
INSERT INTO para(dcode, utype, pos, name, rate) VALUES
 ('88886666', 2, 0, '普通卡', 100), ('88886666', 2, 1, '银卡', 95), ('88886666', 2, 2, '金卡', 90),
 ('88886666', 3, 0, '现金', 100), ('88886666', 3, 1, '银联卡', 100), ('88886666', 3, 2, '网上支付', 100),
 ('88886666', 4, 0, '电话回复', 100), ('88886666', 4, 1, '短信回复', 100), ('88886666', 4, 2, '上门回复', 100),
 ('88886666', 5, 0, '客服组', 100), ('88886666', 5, 1, '技术组', 100), ('88886666', 5, 2, '店长', 100);
INSERT INTO product(pid, dcode, name, ptype, price, unit, points) VALUES
 ('P101', '88886666', '理疗仪', '器械', 1200.00, '台', 120), ('P102', '88886666', '血压计', '器械', 300.00, '台', 30),
 ('P201', '88886666', '钙片', '保健品', 100.00, '盒', 10), ('P202', '88886666', '鱼油', '保健品', 150.00, '瓶', 15);
INSERT INTO pack VALUES ('TC01', '88886666', '健康套餐');
INSERT INTO pack_line VALUES ('TC01', 'P201', 2, 90), ('TC01', 'P202', 1, 80);
UPDATE customer SET stored=500 WHERE khbh='KH00000001';
INSERT INTO cons(cid, dcode, khbh, uid, cdate, total, paid, stored, memo) VALUES
 ('XS0001', '88886666', 'KH00000001', '1001', DATEADD('DAY', -10, CURRENT_DATE), 540.00, 300.00, 0, '首次购买'),
 ('XS0002', '88886666', 'KH00000001', '1001', DATEADD('DAY', -30, CURRENT_DATE), 300.00, 300.00, 0, '');
INSERT INTO cons_line(cid, pid, name, qty, price, amount, got, gift, receivable) VALUES
 ('XS0001', 'P201', '钙片', 3, 90.00, 270.00, 1, 0, 300.00), ('XS0001', 'P202', '鱼油', 2, 135.00, 270.00, 2, 0, 300.00),
 ('XS0002', 'P102', '血压计', 1, 300.00, 300.00, 1, 0, 300.00);
INSERT INTO payment(cid, amount, ptype, uid) VALUES ('XS0001', 300.00, '现金', '1001'), ('XS0002', 300.00, '现金', '1001');
INSERT INTO coupon(dcode, khbh, name, amount, joint) VALUES
 ('88886666', 'KH00000001', '满减券', 20.00, TRUE), ('88886666', 'KH00000001', '节日券', 10.00, TRUE),
 ('88886666', 'KH00000001', '新客券', 50.00, FALSE);

-- == customer follow-up (T2) ==
INSERT INTO cus_item(dcode, kind, pos, name) VALUES
 ('88886666', 20, 1, '电话回访'), ('88886666', 20, 2, '上门拜访'), ('88886666', 20, 3, '到店服务'), ('88886666', 20, 4, '微信沟通'),
 ('88886666', 21, 1, '使用情况'), ('88886666', 21, 2, '竞品信息'), ('88886666', 21, 3, '客户评价'),
 ('88886666', 22, 1, '电话回访'), ('88886666', 22, 2, '上门拜访'), ('88886666', 22, 3, '邀约到店'),
 ('88886666', 22, 4, '生日关怀'), ('88886666', 22, 5, '产品将用完'), ('88886666', 22, 6, '产品已用完'),
 ('88886666', 22, 7, '使用将到期'), ('88886666', 22, 8, '使用已到期'), ('88886666', 22, 9, '回访'),
 ('88886666', 23, 1, '产品咨询'), ('88886666', 23, 2, '购买意向'), ('88886666', 23, 3, '活动报名'),
 ('88886666', 24, 1, '配偶'), ('88886666', 24, 2, '父母'), ('88886666', 24, 3, '子女'), ('88886666', 24, 4, '兄弟姐妹'),
 ('88886666', 24, 5, '朋友');
INSERT INTO link(dcode, khbh, uid, ldate, ltype, memo, fuse, fcpro, khpj) VALUES
 ('88886666', 'KH00000001', '1001', DATEADD('DAY', -3, CURRENT_DATE), '电话回访', '询问理疗仪使用效果', '每天使用', '无', '满意');

-- == events (T3) ==
INSERT INTO activity(hdbh, dcode, name, start_date, end_date, mode, state, memo) VALUES
 ('HD001', '88886666', '春季养生讲座', DATEADD('DAY', -5, CURRENT_DATE), DATEADD('DAY', 10, CURRENT_DATE), '会销', '进行中', '健康讲座与理疗体验'),
 ('HD002', '88886666', '新品体验日', DATEADD('DAY', 20, CURRENT_DATE), DATEADD('DAY', 22, CURRENT_DATE), '体验', '准备中', ''),
 ('HD003', '88886666', '冬季促销', DATEADD('DAY', -60, CURRENT_DATE), DATEADD('DAY', -50, CURRENT_DATE), '促销', '已结束', '');
INSERT INTO card(card_no, dcode, khbh, ctype) VALUES ('A30001', '88886666', 'KH00000001', '会员卡'), ('A30002', '88886666', 'KH00000002', '会员卡'),
 ('A30003', '88886666', 'KH00000003', '会员卡'), ('A30004', '88886666', 'KH00000004', '会员卡');
INSERT INTO act_cus(hdbh, khbh, card_no, state, handled, memo, created) VALUES
 ('HD001', 'KH00000001', 'A30001', '意向参与', TRUE, '想了解理疗仪', DATEADD('DAY', -1, CURRENT_TIMESTAMP)),
 ('HD001', 'KH00000002', 'A30002', '已登记', FALSE, '', CURRENT_TIMESTAMP),
 ('HD001', 'KH00000003', 'A30003', '已登记', FALSE, '', CURRENT_TIMESTAMP),
 ('HD003', 'KH00000001', 'A30001', '实际购买', TRUE, '', DATEADD('DAY', -55, CURRENT_TIMESTAMP));
INSERT INTO gift(hdbh, name) VALUES ('HD001', '保温杯'), ('HD001', '养生茶'), ('HD002', '体验装');
INSERT INTO gift_rec(dcode, hdbh, khbh, gift, qty, djbh, uid, gdate) VALUES
 ('88886666', 'HD001', 'KH00000001', '保温杯', 1, '无', '1001', CURRENT_TIMESTAMP),
 ('88886666', 'HD001', 'KH00000002', '养生茶', 2, 'DJ0001', '1001', DATEADD('DAY', -1, CURRENT_TIMESTAMP));
INSERT INTO scan_dev(devid, dcode, name, hdbh, memo) VALUES ('D01', '88886666', '前台扫码枪', 'HD001', '前台'),
 ('D02', '88886666', '门口闸机', '', '门口');
-- the scan types (T2Para UTYPE=1) the scan list filters by
INSERT INTO para(dcode, utype, pos, name) VALUES ('88886666', 1, 0, '到店服务'), ('88886666', 1, 1, '微信沟通'), ('88886666', 1, 2, '电话回访');
INSERT INTO scan(dcode, devid, hdbh, khbh, stime, stype, result) VALUES
 ('88886666', 'D01', 'HD001', 'KH00000001', DATEADD('DAY', -1, CURRENT_TIMESTAMP), '到店服务', '签到成功'),
 ('88886666', 'D01', 'HD001', 'KH00000001', CURRENT_TIMESTAMP, '到店服务', '重复签到'),
 ('88886666', 'D02', '', 'KH00000002', CURRENT_TIMESTAMP, '到店服务', '签到成功'),
 ('88886666', 'D01', 'HD001', 'KH00000004', CURRENT_TIMESTAMP, '微信沟通', '签到成功');

-- == statistics (T6) ==
INSERT INTO dept(dcode, code, name) VALUES ('88886666', '01', '门店');
INSERT INTO sign_in(dcode, uid, stime, addr, khbh, stype) VALUES
 ('88886666', '1001', DATEADD('MINUTE', 535, CAST(CURRENT_DATE AS TIMESTAMP)), '门店', '', '签到'),
 ('88886666', '1001', DATEADD('MINUTE', 870, CAST(CURRENT_DATE AS TIMESTAMP)), '西湖路1号', 'KH00000001', '签到'),
 ('88886666', '1002', DATEADD('MINUTE', 545, CAST(CURRENT_DATE AS TIMESTAMP)), '门店', '', '签到'),
 ('88886666', '1002', DATEADD('MINUTE', -900, CAST(CURRENT_DATE AS TIMESTAMP)), '门店', '', '签到');
