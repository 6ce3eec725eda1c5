-- notebook.rdb: the template of each user's notebook (schema notebookDb). A note names a record
-- (krid), the id its memory row is kept under (refid) and its book; ts when noted (UTC seconds);
-- sync 0 changed and not yet sent; del 1 removed (kept until synced).
CREATE TABLE notes (id INTEGER PRIMARY KEY, _id char(24), krid char(24), refid char(24), bkid char(24), kbiid int,
  ts int DEFAULT 0, sync int DEFAULT 0, del int DEFAULT 0);
CREATE INDEX notes_krid ON notes (krid);
