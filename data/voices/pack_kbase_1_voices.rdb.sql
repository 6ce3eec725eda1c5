-- pack_kbase_1_voices.rdb: where each word's voice is in pack_kbase_1_voices.dat (attached as voiceDb_1).
-- pos/len: byte offset and length of the word's clip (a WAV file, spoken by espeak-ng) in the .dat file.
CREATE TABLE voices (name text, pos int, len int);
CREATE INDEX voices_name ON voices (name COLLATE NOCASE);
INSERT INTO voices VALUES ('abandon', 0, 5742);
