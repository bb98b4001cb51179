-- Stand-in for the store's server: a small seed. One store; staff 1001 may do everything, 1002 little.
-- Passwords are stored as the app encodes them (T1updpwd.GetPwd): 123456 -> zByCxD.
INSERT INTO store VALUES ('88886666', '示例门店');
INSERT INTO staff(dcode, uid, name, pwd, con, dept) VALUES
 ('88886666', '1001', '张经理', 'zByCxD', '111111111111111111111111111111111111111', '门店'),
 ('88886666', '1002', '李店员', 'zByCxD', '000100000000000000000000000000000000000', '门店');
INSERT INTO customer(khbh, dcode, name, sex, phone, mobile, ctype, stage, address, owner, birthday, created) VALUES
 ('K0001', '88886666', '王芳', '女', '0571-8800001', '13800000001', '会员', '成交', '西湖路1号', '1001', CURRENT_DATE, DATEADD('DAY', -40, CURRENT_DATE)),
 ('K0002', '88886666', '陈明', '男', '', '13800000002', '普通客户', '初次接触', '延安路2号', '1001', DATEADD('DAY', 3, CURRENT_DATE), CURRENT_DATE),
 ('K0003', '88886666', '赵丽', '女', '', '13800000003', '会员', '意向', '解放路3号', '1002', DATEADD('DAY', -100, CURRENT_DATE), CURRENT_DATE),
 ('K0004', '88886666', '孙强', '男', '', '13800000004', '普通客户', '初次接触', '', '', NULL, DATEADD('DAY', -400, CURRENT_DATE));
-- == home tab (T1, T4, T5) ==

-- == customer file (T2) ==

-- == customer sales (T2) ==

-- == customer follow-up (T2) ==

-- == events (T3) ==

-- == statistics (T6) ==
