-- pack_4: the records of book 000000000000000000000b04 (古诗两首), attached as krDb_4; a recite book of kbase 2.
-- krecords (qtype 4, recite): one line of a poem each, answer = the line, question = the poem and its poet;
-- ord numbers the lines through the book (a line's prompt is the one before it); ref_id = the record's own id.
CREATE TABLE books (id INTEGER PRIMARY KEY, _id char(24), text text, directions text, intro text);
CREATE TABLE krecords (id INTEGER PRIMARY KEY, _id char(24), ref_id char(24), bkiid int DEFAULT 0, qtype int DEFAULT 0,
  question text, answer text, notes text DEFAULT '', notes1 text DEFAULT '', ord int(11) DEFAULT 0,
  link_id char(24), link_bkid char(24), decoration int DEFAULT 0);
CREATE INDEX krecords_id ON krecords (_id);
CREATE INDEX krecords_ref_id ON krecords (ref_id);
INSERT INTO books VALUES (1, '000000000000000000000b04', NULL, '先回想这一句，再看原文，按记忆情况标记；点书名可全部学习。', '两首五言古诗，每句一条，按句背诵。');
INSERT INTO krecords (id, _id, ref_id, bkiid, qtype, question, answer, ord) VALUES
(1, '5f0000000000000000b40001', '5f0000000000000000b40001', 1, 4, '咏鹅 骆宾王', '鹅，鹅，鹅，', 1),
(2, '5f0000000000000000b40002', '5f0000000000000000b40002', 1, 4, '咏鹅 骆宾王', '曲项向天歌。', 2),
(3, '5f0000000000000000b40003', '5f0000000000000000b40003', 1, 4, '咏鹅 骆宾王', '白毛浮绿水，', 3),
(4, '5f0000000000000000b40004', '5f0000000000000000b40004', 1, 4, '咏鹅 骆宾王', '红掌拨清波。', 4),
(5, '5f0000000000000000b40005', '5f0000000000000000b40005', 1, 4, '悯农 李绅', '锄禾日当午，', 5),
(6, '5f0000000000000000b40006', '5f0000000000000000b40006', 1, 4, '悯农 李绅', '汗滴禾下土。', 6),
(7, '5f0000000000000000b40007', '5f0000000000000000b40007', 1, 4, '悯农 李绅', '谁知盘中餐，', 7),
(8, '5f0000000000000000b40008', '5f0000000000000000b40008', 1, 4, '悯农 李绅', '粒粒皆辛苦。', 8);
