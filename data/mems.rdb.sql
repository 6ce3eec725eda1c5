-- mems.rdb: the template of each user's file (schema userDb). sync: 0 changed here and not yet
-- sent, 1 synced; del 1 removed (kept until synced). uid is users._id.

-- memory rows: one per record id (krid = the record's ref_id); krid1/bkid1 the record and book it
-- was studied through when other; level: 1..15 learning (15 learned), 0 remembered, < 0 ignored;
-- df difficulty; ts last study, nrt next review (UTC seconds)
CREATE TABLE mems (id INTEGER PRIMARY KEY, _id char(24), uid char(24), kbiid int, krid char(24), krid1 char(24),
  bkid char(24), bkid1 char(24), level int DEFAULT 0, df int DEFAULT 0, memo text, ts int DEFAULT 0,
  nrt int DEFAULT 0, sync int DEFAULT 0);
CREATE UNIQUE INDEX mems_krid ON mems (krid);
CREATE INDEX mems_kbiid ON mems (kbiid, nrt);

-- mem_ts: time of the last sync of the memory rows; modified: a stamp (ms) bumped on each change
CREATE TABLE last_sync (id INTEGER PRIMARY KEY, mem_ts int DEFAULT 0, ext_info_ts int DEFAULT 0, uid char(24), modified int DEFAULT 0);

CREATE TABLE favbooks (id INTEGER PRIMARY KEY, _id char(24), ts int, sync int DEFAULT 0, bkid char(24), uid char(24), kbiid int, del int DEFAULT 0);
CREATE TABLE usedbooks (id INTEGER PRIMARY KEY, ts int, reading int DEFAULT 0, sync int DEFAULT 0, bkid char(24), uid char(24), kbiid int);
CREATE TABLE current_books (id INTEGER PRIMARY KEY, ts int, sync int DEFAULT 0, bkid char(24), uid char(24), erid text);
CREATE TABLE entry_books (id INTEGER PRIMARY KEY, ts int, sync int DEFAULT 0, bkid char(24), uid char(24), entry text);

-- daily plan per kbase: records to learn (count) and seconds of study (time)
CREATE TABLE schedules (id INTEGER PRIMARY KEY, uid char(24), bkid char(24), kbiid int, count int DEFAULT 0, time int DEFAULT 0);

CREATE TABLE userprefs (id INTEGER PRIMARY KEY, skin_id int DEFAULT 0, review_order int DEFAULT 0, uid char(24),
  review_pattern int DEFAULT 1, easyread int DEFAULT 0, show_new_answer int DEFAULT 0, pause_no int DEFAULT -1,
  pause_yes int DEFAULT -1, ts int, sync int DEFAULT 0);
CREATE TABLE userinfos (id INTEGER PRIMARY KEY, uid char(24), full_name text, gender int DEFAULT 2, birthdate text,
  country text, province text, city text, telephone text, mobile text, alipay_account text, qq text, msn text,
  gtalk text, wangwang text, education text, school text, occupation text, company text, rank int DEFAULT 0,
  ts int, del int DEFAULT 0, isintegrity int DEFAULT 0, last_remind int DEFAULT 0, remind_index int DEFAULT 0);
CREATE TABLE userexts (id INTEGER PRIMARY KEY, uid char(24), name text, value text, ts int, sync int DEFAULT 0);
CREATE TABLE extprefs (id INTEGER PRIMARY KEY, uid char(24), name text, value text, ts int, sync int DEFAULT 0);

-- exam scores per book, vocabulary estimates per kbase
CREATE TABLE exams (id INTEGER PRIMARY KEY, _id char(24), uid char(24), bkid char(24), score int, ts int, sync int DEFAULT 0);
CREATE TABLE estvocabs (id INTEGER PRIMARY KEY, _id char(24), uid char(24), kbiid int, quantity int, ts int, sync int DEFAULT 0);

-- rank counts cached per book and per kbase (ts: Mems.getLastModifiedTime when counted)
CREATE TABLE bookrankcounts (bkid char(24), rank int, count int, ts int);
CREATE TABLE kbaserankcounts (kbiid int, rank int, count int, ts int);

-- study statistics: all-time, hourly, daily, weekly, monthly, each also per kbase. ts0 is the start of
-- the bucket; offset_* the part not yet synced.
CREATE TABLE allmemstats (id INTEGER PRIMARY KEY, _id char(24), uid char(24), ts0 int DEFAULT 0, time int DEFAULT 0, score int DEFAULT 0, new int DEFAULT 0, rvw int DEFAULT 0, fin int DEFAULT 0, offset_time int DEFAULT 0, offset_score int DEFAULT 0, offset_new int DEFAULT 0, offset_rvw int DEFAULT 0, offset_fin int DEFAULT 0, sync int DEFAULT 0, ts int DEFAULT 0);
CREATE TABLE hourlymemstats (id INTEGER PRIMARY KEY, _id char(24), uid char(24), ts0 int DEFAULT 0, time int DEFAULT 0, score int DEFAULT 0, new int DEFAULT 0, rvw int DEFAULT 0, fin int DEFAULT 0, offset_time int DEFAULT 0, offset_score int DEFAULT 0, offset_new int DEFAULT 0, offset_rvw int DEFAULT 0, offset_fin int DEFAULT 0, sync int DEFAULT 0);
CREATE TABLE dailymemstats (id INTEGER PRIMARY KEY, _id char(24), uid char(24), ts0 int DEFAULT 0, time int DEFAULT 0, score int DEFAULT 0, new int DEFAULT 0, rvw int DEFAULT 0, fin int DEFAULT 0, offset_time int DEFAULT 0, offset_score int DEFAULT 0, offset_new int DEFAULT 0, offset_rvw int DEFAULT 0, offset_fin int DEFAULT 0, sync int DEFAULT 0);
CREATE TABLE weeklymemstats (id INTEGER PRIMARY KEY, _id char(24), uid char(24), ts0 int DEFAULT 0, time int DEFAULT 0, score int DEFAULT 0, new int DEFAULT 0, rvw int DEFAULT 0, fin int DEFAULT 0, offset_time int DEFAULT 0, offset_score int DEFAULT 0, offset_new int DEFAULT 0, offset_rvw int DEFAULT 0, offset_fin int DEFAULT 0, sync int DEFAULT 0);
CREATE TABLE monthlymemstats (id INTEGER PRIMARY KEY, _id char(24), uid char(24), ts0 int DEFAULT 0, time int DEFAULT 0, score int DEFAULT 0, new int DEFAULT 0, rvw int DEFAULT 0, fin int DEFAULT 0, offset_time int DEFAULT 0, offset_score int DEFAULT 0, offset_new int DEFAULT 0, offset_rvw int DEFAULT 0, offset_fin int DEFAULT 0, sync int DEFAULT 0);
CREATE TABLE allkbasememstats (id INTEGER PRIMARY KEY, _id char(24), uid char(24), kbiid int, ts0 int DEFAULT 0, time int DEFAULT 0, score int DEFAULT 0, new int DEFAULT 0, rvw int DEFAULT 0, fin int DEFAULT 0, offset_time int DEFAULT 0, offset_score int DEFAULT 0, offset_new int DEFAULT 0, offset_rvw int DEFAULT 0, offset_fin int DEFAULT 0, sync int DEFAULT 0, ts int DEFAULT 0);
CREATE TABLE hourlykbasememstats (id INTEGER PRIMARY KEY, _id char(24), uid char(24), kbiid int, ts0 int DEFAULT 0, time int DEFAULT 0, score int DEFAULT 0, new int DEFAULT 0, rvw int DEFAULT 0, fin int DEFAULT 0, offset_time int DEFAULT 0, offset_score int DEFAULT 0, offset_new int DEFAULT 0, offset_rvw int DEFAULT 0, offset_fin int DEFAULT 0, sync int DEFAULT 0);
CREATE TABLE dailykbasememstats (id INTEGER PRIMARY KEY, _id char(24), uid char(24), kbiid int, ts0 int DEFAULT 0, time int DEFAULT 0, score int DEFAULT 0, new int DEFAULT 0, rvw int DEFAULT 0, fin int DEFAULT 0, offset_time int DEFAULT 0, offset_score int DEFAULT 0, offset_new int DEFAULT 0, offset_rvw int DEFAULT 0, offset_fin int DEFAULT 0, sync int DEFAULT 0);
CREATE TABLE weeklykbasememstats (id INTEGER PRIMARY KEY, _id char(24), uid char(24), kbiid int, ts0 int DEFAULT 0, time int DEFAULT 0, score int DEFAULT 0, new int DEFAULT 0, rvw int DEFAULT 0, fin int DEFAULT 0, offset_time int DEFAULT 0, offset_score int DEFAULT 0, offset_new int DEFAULT 0, offset_rvw int DEFAULT 0, offset_fin int DEFAULT 0, sync int DEFAULT 0);
CREATE TABLE monthlykbasememstats (id INTEGER PRIMARY KEY, _id char(24), uid char(24), kbiid int, ts0 int DEFAULT 0, time int DEFAULT 0, score int DEFAULT 0, new int DEFAULT 0, rvw int DEFAULT 0, fin int DEFAULT 0, offset_time int DEFAULT 0, offset_score int DEFAULT 0, offset_new int DEFAULT 0, offset_rvw int DEFAULT 0, offset_fin int DEFAULT 0, sync int DEFAULT 0);
