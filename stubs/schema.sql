-- Stand-in for the store's server: its database (H2, in-process). Each part may add its own tables
-- below its heading; the tables above the headings are shared by every part.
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
  relation VARCHAR(20) DEFAULT '', idcard VARCHAR(30) DEFAULT '', extended DATE);
CREATE TABLE share_cus (khbh VARCHAR(20), uid VARCHAR(20), created DATE DEFAULT CURRENT_DATE);
-- messages and tasks for a staff member ("消息" or "任务")
CREATE TABLE message (id INT AUTO_INCREMENT PRIMARY KEY, dcode VARCHAR(20), uid VARCHAR(20), mtype VARCHAR(10),
  title VARCHAR(200), mdate TIMESTAMP DEFAULT CURRENT_TIMESTAMP, is_read BOOLEAN DEFAULT FALSE, rid INT DEFAULT 0);
CREATE TABLE card (card_no VARCHAR(30) PRIMARY KEY, dcode VARCHAR(20), khbh VARCHAR(20), ctype VARCHAR(20),
  created DATE DEFAULT CURRENT_DATE);
CREATE TABLE product (pid VARCHAR(20) PRIMARY KEY, dcode VARCHAR(20), name VARCHAR(60), ptype VARCHAR(20),
  price DECIMAL(12,2), unit VARCHAR(10) DEFAULT '盒');
-- an order: total, paid, what is owed is total - paid
CREATE TABLE cons (cid VARCHAR(20) PRIMARY KEY, dcode VARCHAR(20), khbh VARCHAR(20), uid VARCHAR(20),
  cdate DATE DEFAULT CURRENT_DATE, total DECIMAL(12,2) DEFAULT 0, paid DECIMAL(12,2) DEFAULT 0,
  stored DECIMAL(12,2) DEFAULT 0, cancelled BOOLEAN DEFAULT FALSE, memo VARCHAR(200) DEFAULT '');
CREATE TABLE cons_line (id INT AUTO_INCREMENT PRIMARY KEY, cid VARCHAR(20), pid VARCHAR(20), name VARCHAR(60),
  qty INT, price DECIMAL(12,2), amount DECIMAL(12,2), got INT DEFAULT 0);
CREATE TABLE payment (id INT AUTO_INCREMENT PRIMARY KEY, cid VARCHAR(20), amount DECIMAL(12,2), ptype VARCHAR(20),
  pdate DATE DEFAULT CURRENT_DATE, uid VARCHAR(20), coupon INT DEFAULT 0);
-- service (follow-up) records; altm is the alert type it answers, rid the task, pid the plan
CREATE TABLE link (id INT AUTO_INCREMENT PRIMARY KEY, dcode VARCHAR(20), khbh VARCHAR(20), uid VARCHAR(20),
  ldate DATE DEFAULT CURRENT_DATE, ltype VARCHAR(20), memo VARCHAR(400), altm VARCHAR(4) DEFAULT '',
  rid INT DEFAULT 0, pid INT DEFAULT 0);
CREATE TABLE plan (id INT AUTO_INCREMENT PRIMARY KEY, dcode VARCHAR(20), khbh VARCHAR(20), uid VARCHAR(20),
  pdate DATE, ptype VARCHAR(20), memo VARCHAR(400), pclass VARCHAR(20) DEFAULT '', done BOOLEAN DEFAULT FALSE);
CREATE TABLE intention (id INT AUTO_INCREMENT PRIMARY KEY, dcode VARCHAR(20), khbh VARCHAR(20), uid VARCHAR(20),
  adate DATE DEFAULT CURRENT_DATE, atype VARCHAR(20), memo VARCHAR(400), handled BOOLEAN DEFAULT FALSE,
  result VARCHAR(200) DEFAULT '');
CREATE TABLE task (id INT AUTO_INCREMENT PRIMARY KEY, dcode VARCHAR(20), khbh VARCHAR(20), from_uid VARCHAR(20),
  to_uid VARCHAR(20), wdate DATE DEFAULT CURRENT_DATE, memo VARCHAR(400), reply VARCHAR(400) DEFAULT '',
  done BOOLEAN DEFAULT FALSE);
-- events (activities) and their customers
CREATE TABLE activity (hdbh VARCHAR(20) PRIMARY KEY, dcode VARCHAR(20), name VARCHAR(60), start_date DATE,
  end_date DATE, mode VARCHAR(20), state VARCHAR(10), memo VARCHAR(400) DEFAULT '');
CREATE TABLE act_cus (id INT AUTO_INCREMENT PRIMARY KEY, hdbh VARCHAR(20), khbh VARCHAR(20), card_no VARCHAR(30),
  state VARCHAR(20) DEFAULT '已登记', created TIMESTAMP DEFAULT CURRENT_TIMESTAMP);

-- == home tab (T1, T4, T5) ==

-- == customer file (T2) ==

-- == customer sales (T2) ==

-- == customer follow-up (T2) ==

-- == events (T3) ==

-- == statistics (T6) ==
