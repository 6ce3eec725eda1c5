-- cache.rdb: records and books fetched from the server for books whose pack is not installed
-- (a connection of its own, not attached). Every table has a local id and the server id _id.
CREATE TABLE krecords (id INTEGER PRIMARY KEY, _id char(24), ref_id char(24), qtype int DEFAULT 0, question text,
  answer text, notes text DEFAULT '', notes1 text DEFAULT '', ord int(11) DEFAULT 0, link_id char(24),
  link_bkid char(24), kbiid int, bkid char(24));
CREATE INDEX krecords_id ON krecords (_id);
CREATE TABLE books (id INTEGER PRIMARY KEY, pkiid int, _id char(24), name text, full_name text, author_id char(24),
  item_count int DEFAULT 0, count int DEFAULT 0, kbiid int, type int DEFAULT 0, ts text, pkiids text, kbiids text,
  text text, directions text, intro text);
CREATE TABLE authors (id INTEGER PRIMARY KEY, _id char(24), nick text);
