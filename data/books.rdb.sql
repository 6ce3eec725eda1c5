-- books.rdb: the book list (schema bookDb); the server may replace it as a whole.
-- books.type: 1, 2 collections of other books, 10 a collection that can be studied, 4 never listed;
-- pkiid: the pack holding the book's records, pkiids/kbiids: further ones as "a,b,".
CREATE TABLE books (id INTEGER PRIMARY KEY, pkiid int, _id char(24), name text, full_name text, author_id char(24),
  item_count int DEFAULT 0, count int DEFAULT 0, kbiid int, type int DEFAULT 0, ts text, pkiids text, kbiids text,
  visible int DEFAULT 1);
CREATE INDEX books_id ON books (_id);
INSERT INTO books VALUES
(1, 1, '000000000000000000000b01', '四级核心词', '大学英语四级核心词汇', '5f00000000000000000000c1', 30, 30, 1, 0, '2020-07-04 00:00:00', NULL, NULL, 1),
(2, 2, '000000000000000000000b02', '口语常用词', '日常英语口语常用词', '5f00000000000000000000c1', 25, 25, 1, 0, '2020-07-04 00:00:00', NULL, NULL, 1),
(3, 3, '000000000000000000000b03', '唐诗三首', '唐诗三首：静夜思 春晓 登鹳雀楼', '5f00000000000000000000c1', 12, 12, 2, 0, '2020-07-04 00:00:00', NULL, NULL, 1),
(4, 4, '000000000000000000000b04', '古诗两首', '古诗两首：咏鹅 悯农', '5f00000000000000000000c1', 8, 8, 2, 0, '2020-07-04 00:00:00', NULL, NULL, 1);

CREATE TABLE authors (_id char(24) PRIMARY KEY, nick text);
INSERT INTO authors VALUES ('5f00000000000000000000c1', '易记编辑组');

-- which books a collection (collection_id) holds, in ord order
CREATE TABLE books_collections (id INTEGER PRIMARY KEY, collection_id char(24), bkid char(24), ord int DEFAULT 0);

-- the packs (files pack_<id>.rdb): sizes in bytes (voice_size: its voice pack's zip), counts of books;
-- dict 1 for a dictionary pack. Packs 1-3 are installed at first start, 4 only on the server.
CREATE TABLE packs (id INTEGER PRIMARY KEY, _id char(24), name text, size int DEFAULT 0, voice_size int DEFAULT 0,
  db_size int DEFAULT 0, books0_count int DEFAULT 0, books_count int DEFAULT 0, dict int DEFAULT 0);
INSERT INTO packs VALUES
(1, '5f00000000000000000000e1', '大学英语四级核心词汇', 8192, 95750, 20480, 1, 1, 0),
(2, '5f00000000000000000000e2', '日常英语口语常用词', 8192, 75185, 20480, 1, 1, 0),
(3, '5f00000000000000000000e3', '唐诗三首', 1347, 0, 20480, 1, 1, 0),
(4, '5f00000000000000000000e4', '古诗两首', 1185, 0, 20480, 1, 1, 0);
