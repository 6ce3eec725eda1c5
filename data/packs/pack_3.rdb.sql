-- pack_3: the records of book 000000000000000000000b03 (唐诗三首), attached as krDb_3; a recite book of kbase 2.
-- krecords (qtype 4, recite): one line of a poem each, answer = the line, question = the poem and its poet;
-- ord numbers the lines through the book (a line's prompt is the one before it); ref_id = the record's own id.
CREATE TABLE books (id INTEGER PRIMARY KEY, _id char(24), text text, directions text, intro text);
CREATE TABLE krecords (id INTEGER PRIMARY KEY, _id char(24), ref_id char(24), bkiid int DEFAULT 0, qtype int DEFAULT 0,
  question text, answer text, notes text DEFAULT '', notes1 text DEFAULT '', ord int(11) DEFAULT 0,
  link_id char(24), link_bkid char(24), decoration int DEFAULT 0);
CREATE INDEX krecords_id ON krecords (_id);
CREATE INDEX krecords_ref_id ON krecords (ref_id);
INSERT INTO books VALUES (1, '000000000000000000000b03', NULL, '先回想这一句，再看原文，按记忆情况标记；点书名可全部学习。', '三首五言绝句，每句一条，按句背诵。');
INSERT INTO krecords (id, _id, ref_id, bkiid, qtype, question, answer, ord) VALUES
(1, '5f0000000000000000b30001', '5f0000000000000000b30001', 1, 4, '静夜思 李白', '床前明月光，', 1),
(2, '5f0000000000000000b30002', '5f0000000000000000b30002', 1, 4, '静夜思 李白', '疑是地上霜。', 2),
(3, '5f0000000000000000b30003', '5f0000000000000000b30003', 1, 4, '静夜思 李白', '举头望明月，', 3),
(4, '5f0000000000000000b30004', '5f0000000000000000b30004', 1, 4, '静夜思 李白', '低头思故乡。', 4),
(5, '5f0000000000000000b30005', '5f0000000000000000b30005', 1, 4, '春晓 孟浩然', '春眠不觉晓，', 5),
(6, '5f0000000000000000b30006', '5f0000000000000000b30006', 1, 4, '春晓 孟浩然', '处处闻啼鸟。', 6),
(7, '5f0000000000000000b30007', '5f0000000000000000b30007', 1, 4, '春晓 孟浩然', '夜来风雨声，', 7),
(8, '5f0000000000000000b30008', '5f0000000000000000b30008', 1, 4, '春晓 孟浩然', '花落知多少。', 8),
(9, '5f0000000000000000b30009', '5f0000000000000000b30009', 1, 4, '登鹳雀楼 王之涣', '白日依山尽，', 9),
(10, '5f0000000000000000b3000a', '5f0000000000000000b3000a', 1, 4, '登鹳雀楼 王之涣', '黄河入海流。', 10),
(11, '5f0000000000000000b3000b', '5f0000000000000000b3000b', 1, 4, '登鹳雀楼 王之涣', '欲穷千里目，', 11),
(12, '5f0000000000000000b3000c', '5f0000000000000000b3000c', 1, 4, '登鹳雀楼 王之涣', '更上一层楼。', 12);
