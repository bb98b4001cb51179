-- Stand-in for the store's server: its database (H2, in-process). The tables above the headings are shared
-- by every part of the app; below each heading are those of one part.
CREATE TABLE store (dcode VARCHAR(20) PRIMARY KEY, name VARCHAR(60) NOT NULL);
CREATE TABLE staff (dcode VARCHAR(20), uid VARCHAR(20), name VARCHAR(40) NOT NULL, pwd VARCHAR(60) NOT NULL,
  con VARCHAR(60) NOT NULL, dept VARCHAR(40) DEFAULT '门店', PRIMARY KEY (dcode, uid));
CREATE TABLE session (uchk VARCHAR(20), utok VARCHAR(40), dcode VARCHAR(20), uid VARCHAR(20), active BOOLEAN);
-- a customer; owner is the staff uid, '' once released to the public pool
CREATE TABLE customer (khbh VARCHAR(20) PRIMARY KEY, dcode VARCHAR(20), name VARCHAR(40) NOT NULL,
  sex VARCHAR(4) DEFAULT '女', phone VARCHAR(30) DEFAULT '', mobile VARCHAR(30) DEFAULT '',
  vip VARCHAR(20) DEFAULT '无', ctype VARCHAR(20) DEFAULT '普通客户', stage VARCHAR(20) DEFAULT '初次接触',
  source VARCHAR(20) DEFAULT '门店', reason VARCHAR(20) DEFAULT '无', address VARCHAR(100) DEFAULT '',
  unit VARCHAR(60) DEFAULT '', workstate VARCHAR(20) DEFAULT '', aihao VARCHAR(200) DEFAULT '',
  jibing VARCHAR(200) DEFAULT '', usems VARCHAR(200) DEFAULT '', result VARCHAR(100) DEFAULT '',
  owner VARCHAR(20) DEFAULT '', wx VARCHAR(60) DEFAULT '无', birthday DATE, created DATE DEFAULT CURRENT_DATE,
  points INT DEFAULT 0, stored DECIMAL(12,2) DEFAULT 0, referrer VARCHAR(20) DEFAULT '', relate VARCHAR(20) DEFAULT '',
  relation VARCHAR(20) DEFAULT '', idcard VARCHAR(30) DEFAULT '', extended DATE, byear VARCHAR(10) DEFAULT '',
  lunar VARCHAR(20) DEFAULT '', cardno VARCHAR(30) DEFAULT '', household BOOLEAN DEFAULT FALSE);
CREATE TABLE share_cus (khbh VARCHAR(20), uid VARCHAR(20), created DATE DEFAULT CURRENT_DATE);
-- messages and tasks for a staff member ("消息" or "任务")
CREATE TABLE message (id INT AUTO_INCREMENT PRIMARY KEY, dcode VARCHAR(20), uid VARCHAR(20), mtype VARCHAR(10),
  title VARCHAR(200), mdate TIMESTAMP DEFAULT CURRENT_TIMESTAMP, is_read BOOLEAN DEFAULT FALSE, rid INT DEFAULT 0);
CREATE TABLE card (card_no VARCHAR(30) PRIMARY KEY, dcode VARCHAR(20), khbh VARCHAR(20), ctype VARCHAR(20),
  created DATE DEFAULT CURRENT_DATE, expires DATE, pwd VARCHAR(60) DEFAULT '');
CREATE TABLE product (pid VARCHAR(20) PRIMARY KEY, dcode VARCHAR(20), name VARCHAR(60), ptype VARCHAR(20),
  price DECIMAL(12,2), unit VARCHAR(10) DEFAULT '盒', points INT DEFAULT 0);
-- an order: total, paid, what is owed is total - paid
CREATE TABLE cons (cid VARCHAR(20) PRIMARY KEY, dcode VARCHAR(20), khbh VARCHAR(20), uid VARCHAR(20),
  cdate DATE DEFAULT CURRENT_DATE, total DECIMAL(12,2) DEFAULT 0, paid DECIMAL(12,2) DEFAULT 0,
  stored DECIMAL(12,2) DEFAULT 0, cancelled BOOLEAN DEFAULT FALSE, memo VARCHAR(200) DEFAULT '');
CREATE TABLE cons_line (id INT AUTO_INCREMENT PRIMARY KEY, cid VARCHAR(20), pid VARCHAR(20), name VARCHAR(60),
  qty INT, price DECIMAL(12,2), amount DECIMAL(12,2), got INT DEFAULT 0, gift INT DEFAULT 0,
  receivable DECIMAL(12,2) DEFAULT 0, got_date DATE);
CREATE TABLE payment (id INT AUTO_INCREMENT PRIMARY KEY, cid VARCHAR(20), amount DECIMAL(12,2), ptype VARCHAR(20),
  pdate DATE DEFAULT CURRENT_DATE, uid VARCHAR(20), coupon INT DEFAULT 0);
-- service (follow-up) records; altm is the alert type it answers, rid the task, pid the plan
CREATE TABLE link (id INT AUTO_INCREMENT PRIMARY KEY, dcode VARCHAR(20), khbh VARCHAR(20), uid VARCHAR(20),
  ldate DATE DEFAULT CURRENT_DATE, ltype VARCHAR(20), memo VARCHAR(400), altm VARCHAR(4) DEFAULT '',
  rid INT DEFAULT 0, pid INT DEFAULT 0, fuse VARCHAR(200) DEFAULT '', fcpro VARCHAR(200) DEFAULT '', khpj VARCHAR(200) DEFAULT '');
CREATE TABLE plan (id INT AUTO_INCREMENT PRIMARY KEY, dcode VARCHAR(20), khbh VARCHAR(20), uid VARCHAR(20),
  pdate DATE, ptype VARCHAR(20), memo VARCHAR(400), pclass VARCHAR(20) DEFAULT '', done BOOLEAN DEFAULT FALSE,
  goal VARCHAR(200) DEFAULT '');
CREATE TABLE intention (id INT AUTO_INCREMENT PRIMARY KEY, dcode VARCHAR(20), khbh VARCHAR(20), uid VARCHAR(20),
  adate DATE DEFAULT CURRENT_DATE, atype VARCHAR(20), memo VARCHAR(400), handled BOOLEAN DEFAULT FALSE,
  result VARCHAR(200) DEFAULT '', hdbh VARCHAR(20) DEFAULT '');
CREATE TABLE task (id INT AUTO_INCREMENT PRIMARY KEY, dcode VARCHAR(20), khbh VARCHAR(20), from_uid VARCHAR(20),
  to_uid VARCHAR(20), wdate DATE DEFAULT CURRENT_DATE, memo VARCHAR(400), reply VARCHAR(400) DEFAULT '',
  done BOOLEAN DEFAULT FALSE);
-- events (activities) and their customers
CREATE TABLE activity (hdbh VARCHAR(20) PRIMARY KEY, dcode VARCHAR(20), name VARCHAR(60), start_date DATE,
  end_date DATE, mode VARCHAR(20), state VARCHAR(10), memo VARCHAR(400) DEFAULT '');
CREATE TABLE act_cus (id INT AUTO_INCREMENT PRIMARY KEY, hdbh VARCHAR(20), khbh VARCHAR(20), card_no VARCHAR(30),
  state VARCHAR(20) DEFAULT '已登记', created TIMESTAMP DEFAULT CURRENT_TIMESTAMP, handled BOOLEAN DEFAULT FALSE,
  memo VARCHAR(200) DEFAULT '');

-- == home tab (T1, T4, T5) ==
-- business notices of the store
CREATE TABLE notice (id INT AUTO_INCREMENT PRIMARY KEY, dcode VARCHAR(20), title VARCHAR(200), body VARCHAR(2000),
  ndate DATE DEFAULT CURRENT_DATE);
-- a staff member's reminder settings (T1setup): days ahead for birthdays, use ends and plans, and the quantity left at
-- which a product counts as about to run out; no row means 0, 2, 7 and 3
CREATE TABLE alt_set (dcode VARCHAR(20), uid VARCHAR(20), bir INT, pro INT, use_days INT, plan_days INT,
  PRIMARY KEY (dcode, uid));
-- use management (T5): what a customer has left of a product and the day its use ends
CREATE TABLE use_rec (id INT AUTO_INCREMENT PRIMARY KEY, dcode VARCHAR(20), khbh VARCHAR(20), pid VARCHAR(20),
  qty INT DEFAULT 0, end_date DATE, memo VARCHAR(200) DEFAULT '', updated DATE DEFAULT CURRENT_DATE);
-- reminders dealt with: altm the list (0-4 the reminders, M0-M2 this month's customers), rid its row (a customer or a
-- use record), kdate the date it was for, rwpl 1 turned into a plan, 0 marked handled
CREATE TABLE alt_done (dcode VARCHAR(20), uid VARCHAR(20), altm VARCHAR(4), rid VARCHAR(20), kdate DATE,
  rwpl VARCHAR(2), created DATE DEFAULT CURRENT_DATE);

-- == customer file (T2) ==
-- photos of a customer, fid the service record (link.id) they belong to, data the JPEG as Base64
CREATE TABLE photo (id INT AUTO_INCREMENT PRIMARY KEY, dcode VARCHAR(20), khbh VARCHAR(20), fid INT DEFAULT 0,
  name VARCHAR(60) DEFAULT '', data CLOB, created TIMESTAMP DEFAULT CURRENT_TIMESTAMP);
-- the store's pick lists: kind 0 hobbies, 1 illnesses, 2 products in use, 9 the 12 captions of its own fields (pos 0-11)
CREATE TABLE cus_item (dcode VARCHAR(20), kind INT, pos INT, name VARCHAR(40));
-- WeChat messages sent to a customer
CREATE TABLE wx_msg (id INT AUTO_INCREMENT PRIMARY KEY, dcode VARCHAR(20), khbh VARCHAR(20), uid VARCHAR(20),
  openid VARCHAR(60), msg VARCHAR(400), created TIMESTAMP DEFAULT CURRENT_TIMESTAMP);

-- == customer sales (T2) ==
-- the sales screens' pick lists by utype (T2Para UTYPE): 2 card types with the discount rate in percent their
-- holders get, 3 pay types, 4 reply methods and 5 staff groups of consultations, pos from 0
CREATE TABLE para (dcode VARCHAR(20), utype INT, pos INT, name VARCHAR(40), rate INT DEFAULT 100);
-- packages: each line a product, its qty and the percent of the product's price charged
CREATE TABLE pack (pkid VARCHAR(20) PRIMARY KEY, dcode VARCHAR(20), name VARCHAR(60));
CREATE TABLE pack_line (pkid VARCHAR(20), pid VARCHAR(20), qty INT, rate INT);
-- a customer's coupons: state 0 free, 1 chosen for a payment, 2 spent on order cid
CREATE TABLE coupon (id INT AUTO_INCREMENT PRIMARY KEY, dcode VARCHAR(20), khbh VARCHAR(20), name VARCHAR(40),
  amount DECIMAL(12,2), joint BOOLEAN DEFAULT TRUE, state INT DEFAULT 0, cid VARCHAR(20) DEFAULT '');
-- consultations and complaints
CREATE TABLE dian (id INT AUTO_INCREMENT PRIMARY KEY, dcode VARCHAR(20), khbh VARCHAR(20), uid VARCHAR(20),
  ddate TIMESTAMP DEFAULT CURRENT_TIMESTAMP, dtype VARCHAR(10), zgroup VARCHAR(40), phone VARCHAR(30),
  question VARCHAR(400), memo VARCHAR(400), reply VARCHAR(40), urgent BOOLEAN DEFAULT FALSE);

-- == customer follow-up (T2) ==
-- the follow-up screens' pick lists are rows of cus_item: kind 20 follow-up types, 21 the captions of a record's
-- three extra fields, 22 plan types, 23 intention types, 24 relations (pos from 1, as the screens put 无 at 0)
-- scheduled SMS notices to a customer; target 无, 负责人 or 地区
CREATE TABLE sms (id INT AUTO_INCREMENT PRIMARY KEY, dcode VARCHAR(20), khbh VARCHAR(20), uid VARCHAR(20),
  target VARCHAR(10), memo VARCHAR(400), timed BOOLEAN, send_at TIMESTAMP, sent BOOLEAN DEFAULT FALSE);

-- == events (T3) ==
-- act_cus.state is the participation class (已登记 until set: 意向参与, 实际参与, 实际购买, 购买退货), handled whether set
-- the gifts an event hands out, and the gifts given (djbh the document number, 无 until documented)
CREATE TABLE gift (hdbh VARCHAR(20), name VARCHAR(40));
CREATE TABLE gift_rec (id INT AUTO_INCREMENT PRIMARY KEY, dcode VARCHAR(20), hdbh VARCHAR(20), khbh VARCHAR(20),
  gift VARCHAR(40), qty INT, djbh VARCHAR(20) DEFAULT '无', uid VARCHAR(20), gdate TIMESTAMP DEFAULT CURRENT_TIMESTAMP);
-- scan devices, each bound to the event its scans count for ('' none), and their scans
CREATE TABLE scan_dev (devid VARCHAR(20) PRIMARY KEY, dcode VARCHAR(20), name VARCHAR(40), hdbh VARCHAR(20) DEFAULT '',
  memo VARCHAR(100) DEFAULT '');
CREATE TABLE scan (sid INT AUTO_INCREMENT PRIMARY KEY, dcode VARCHAR(20), devid VARCHAR(20), hdbh VARCHAR(20) DEFAULT '',
  khbh VARCHAR(20), stime TIMESTAMP DEFAULT CURRENT_TIMESTAMP, result VARCHAR(20) DEFAULT '签到成功',
  stype VARCHAR(20), zpro VARCHAR(40) DEFAULT '无');

-- == statistics (T6) ==
-- departments; staff.dept holds the name
CREATE TABLE dept (dcode VARCHAR(20), code VARCHAR(10), name VARCHAR(40));
-- staff sign-ins: where, the customer visited ('' at the store), 签到 or 签退
CREATE TABLE sign_in (id INT AUTO_INCREMENT PRIMARY KEY, dcode VARCHAR(20), uid VARCHAR(20), stime TIMESTAMP,
  addr VARCHAR(100), khbh VARCHAR(20) DEFAULT '', stype VARCHAR(10) DEFAULT '签到');
