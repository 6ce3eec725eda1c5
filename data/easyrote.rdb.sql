-- easyrote.rdb: the base file (schema main). Every other file is attached to it: bookDb, userDb,
-- notebookDb, krDb_<pkid> (packs), voiceDb_<kbiid>. Table names used without a schema
-- (kbases, estvocabbooks, users) exist only here.

-- settings of the base file (Easyrote)
CREATE TABLE settings (name text PRIMARY KEY, value text);
INSERT INTO settings VALUES ('default_kbiid', '1');

-- accounts used on this device (Users); 27 is the visitor
CREATE TABLE users (id INTEGER PRIMARY KEY, _id char(24), username text, password text, email text,
  grpid int DEFAULT 0, ts int DEFAULT 0, del int DEFAULT 0, vip int DEFAULT 0, role int DEFAULT 0, notebook_id char(24));
INSERT INTO users (id, _id, username, email, grpid) VALUES (27, '00000000000000000000001b', '游客', '', 0);

-- knowledge bases (Kbases). type 1 language (pronounced 1 vocabulary, 2 oral), 3 recite;
-- dict_bkid: the kbase's dictionary book, NULL for none; weights score the study statistics.
CREATE TABLE kbases (id INTEGER PRIMARY KEY, _id char(24), name text, type int, pronounced int, lang_code text,
  dict_bkid char(24), voice_pkid int DEFAULT 0, rel_kbiid int DEFAULT 0, new_weight int DEFAULT 0,
  review_weight int DEFAULT 0, finish_weight int DEFAULT 0, valid int DEFAULT 1);
INSERT INTO kbases VALUES (1, '5f00000000000000000000a1', '英语词汇', 1, 1, 'en', NULL, 38, 0, 10, 5, 20, 1);
INSERT INTO kbases VALUES (2, '5f00000000000000000000a2', '诗词背诵', 3, 0, 'zh', NULL, 0, 0, 10, 5, 20, 1);

-- ranks of a kbase: krank id, name and the levels (1..15) it holds
CREATE TABLE kbase_ranks (id INTEGER PRIMARY KEY, kbiid int, krank int, name text, levels text);
INSERT INTO kbase_ranks (kbiid, krank, name, levels) VALUES
(1, 1, '学习中', '1,2,3,4,5,6'),
(1, 3, '快掌握', '7,8,9,10,11'),
(1, 4, '已掌握', '12,13,14'),
(1, 5, '已学会', '15');
INSERT INTO kbase_ranks (kbiid, krank, name, levels) SELECT 2, krank, name, levels FROM kbase_ranks WHERE kbiid = 1;

-- schemes of a kbase, one row per review pattern (1 standard, 2 intensive):
-- review: minutes to the next review, by level; upgrade: new level after a right answer, by level;
-- downgrade: new level after a wrong answer, by level - 1
CREATE TABLE kbase_schemes (id INTEGER PRIMARY KEY, kbiid int, kind text, pattern int, steps text);
INSERT INTO kbase_schemes (kbiid, kind, pattern, steps) VALUES
(1, 'review', 1, '0,5,30,720,1440,2880,5760,10080,21600,43200,64800,86400,129600,172800,259200'),
(1, 'upgrade', 1, '1,2,3,4,5,6,7,8,9,10,11,12,13,14,15'),
(1, 'downgrade', 1, '1,1,1,2,3,4,5,6,7,8,9,10,11,12,13'),
(1, 'review', 2, '0,5,20,360,720,1440,2880,5760,10080,21600,32400,43200,64800,86400,129600'),
(1, 'upgrade', 2, '1,2,3,4,5,6,7,8,9,10,11,12,13,14,15'),
(1, 'downgrade', 2, '1,1,1,1,2,3,4,5,6,7,8,9,10,11,12');
INSERT INTO kbase_schemes (kbiid, kind, pattern, steps) SELECT 2, kind, pattern, steps FROM kbase_schemes WHERE kbiid = 1;

-- how a record is shown at a level (-1 new, 0 remembered, 1..15): question and answer view codes,
-- and whether it is asked as a choice question
CREATE TABLE kbase_targetviews (id INTEGER PRIMARY KEY, kbiid int, level int, question int, answer int, choice_question int);
INSERT INTO kbase_targetviews (kbiid, level, question, answer, choice_question) VALUES
(1, -1, 1, 1, 0), (1, 0, 1, 0, 0), (1, 1, 1, 0, 1), (1, 2, 1, 0, 1), (1, 3, 1, 0, 1), (1, 4, 1, 0, 1),
(1, 5, 1, 0, 0), (1, 6, 1, 0, 0), (1, 7, 1, 0, 0), (1, 8, 1, 0, 0), (1, 9, 1, 0, 0), (1, 10, 1, 0, 0),
(1, 11, 1, 0, 0), (1, 12, 1, 0, 0), (1, 13, 1, 0, 0), (1, 14, 1, 0, 0), (1, 15, 1, 0, 0);
INSERT INTO kbase_targetviews (kbiid, level, question, answer, choice_question) SELECT 2, level, question, answer, 0 FROM kbase_targetviews WHERE kbiid = 1;

-- books a kbase's vocabulary estimate draws from; book3 also gives wrong options of choice questions
CREATE TABLE estvocabbooks (id INTEGER PRIMARY KEY, kbiid int, book1_id char(24), book2_id char(24), book3_id char(24), book4_id char(24));
INSERT INTO estvocabbooks VALUES (1, 1, '000000000000000000000b01', '000000000000000000000b02', '000000000000000000000b01', '000000000000000000000b02');

-- study-score grades: hours of study per step of each grade (Hardranks)
CREATE TABLE hardranks (id INTEGER PRIMARY KEY, hours int);
INSERT INTO hardranks (hours) VALUES (2), (4), (6), (8), (10), (15), (20), (30), (40), (50);

-- the "book apps" tree: folders (type 0) and books (type 1, _id = bkid); img: icon file, '' for none
CREATE TABLE bookapps (id INTEGER PRIMARY KEY, _id char(24), parent_id char(24), name text, type int, img text, ord int DEFAULT 0);
INSERT INTO bookapps (_id, parent_id, name, type, img, ord) VALUES
('5f00000000000000000000f1', '', '四级词汇', 0, '', 1),
('000000000000000000000b01', '5f00000000000000000000f1', '大学英语四级核心词汇', 1, '', 1),
('5f00000000000000000000f2', '', '日常口语', 0, '', 2),
('000000000000000000000b02', '5f00000000000000000000f2', '日常英语口语常用词', 1, '', 1),
('5f00000000000000000000f3', '', '诗词背诵', 0, '', 3),
('000000000000000000000b03', '5f00000000000000000000f3', '唐诗三首', 1, '', 1),
('000000000000000000000b04', '5f00000000000000000000f3', '古诗两首', 1, '', 2);
