-- pack_2: the records of book 000000000000000000000b02 (日常英语口语常用词), attached as krDb_2.
-- krecords: question = word, answer = meaning, notes = example sentence, notes1 = phonetic;
-- ref_id is the id memory rows are kept under (the record's own id here).
CREATE TABLE books (id INTEGER PRIMARY KEY, _id char(24), text text, directions text, intro text);
CREATE TABLE krecords (id INTEGER PRIMARY KEY, _id char(24), ref_id char(24), bkiid int DEFAULT 0, qtype int DEFAULT 0,
  question text, answer text, notes text DEFAULT '', notes1 text DEFAULT '', ord int(11) DEFAULT 0,
  link_id char(24), link_bkid char(24), decoration int DEFAULT 0);
CREATE INDEX krecords_id ON krecords (_id);
CREATE INDEX krecords_ref_id ON krecords (ref_id);
INSERT INTO books VALUES (1, '000000000000000000000b02', '<pre>appointment
bargain
borrow
cancel
cash
change
check
convenient
deliver
direction
discount
excuse
favour
fare
hurry
invite
menu
order
receipt
recommend
refund
reserve
schedule
ticket
weather</pre>', '先看单词和音标，回想词义后再看答案，按记忆情况标记。', '购物、就餐、出行等日常场景的口语常用词，共25个，附音标、释义和例句。');
INSERT INTO krecords (id, _id, ref_id, bkiid, qtype, question, answer, notes, notes1, ord) VALUES
(1, '5f0000000000000000b20001', '5f0000000000000000b20001', 1, 0, 'appointment', 'n. 约会；预约', 'I have a doctor''s appointment at ten.
我十点约了医生。', 'əˈpɔɪntmənt', 1),
(2, '5f0000000000000000b20002', '5f0000000000000000b20002', 1, 0, 'bargain', 'n. 便宜货 v. 讨价还价', 'This coat was a real bargain.
这件外套真便宜。', 'ˈbɑːɡən', 2),
(3, '5f0000000000000000b20003', '5f0000000000000000b20003', 1, 0, 'borrow', 'v. 借（入）', 'Can I borrow your pen?
我能借用你的笔吗？', 'ˈbɒrəʊ', 3),
(4, '5f0000000000000000b20004', '5f0000000000000000b20004', 1, 0, 'cancel', 'v. 取消', 'Our flight was cancelled because of the fog.
因为大雾，我们的航班取消了。', 'ˈkænsl', 4),
(5, '5f0000000000000000b20005', '5f0000000000000000b20005', 1, 0, 'cash', 'n. 现金', 'Do you pay in cash or by card?
你付现金还是刷卡？', 'kæʃ', 5),
(6, '5f0000000000000000b20006', '5f0000000000000000b20006', 1, 0, 'change', 'n. 零钱；变化 v. 改变', 'Keep the change.
不用找零了。', 'tʃeɪndʒ', 6),
(7, '5f0000000000000000b20007', '5f0000000000000000b20007', 1, 0, 'check', 'n. 账单；检查 v. 检查', 'Could we have the check, please?
请给我们结账好吗？', 'tʃek', 7),
(8, '5f0000000000000000b20008', '5f0000000000000000b20008', 1, 0, 'convenient', 'adj. 方便的', 'Is Monday convenient for you?
星期一你方便吗？', 'kənˈviːniənt', 8),
(9, '5f0000000000000000b20009', '5f0000000000000000b20009', 1, 0, 'deliver', 'v. 递送；交付', 'Can you deliver the pizza to my home?
你能把比萨送到我家吗？', 'dɪˈlɪvə(r)', 9),
(10, '5f0000000000000000b2000a', '5f0000000000000000b2000a', 1, 0, 'direction', 'n. 方向；（复数）指路', 'Could you give me directions to the museum?
你能告诉我去博物馆怎么走吗？', 'dəˈrekʃn', 10),
(11, '5f0000000000000000b2000b', '5f0000000000000000b2000b', 1, 0, 'discount', 'n. 折扣', 'Students get a ten percent discount.
学生可以打九折。', 'ˈdɪskaʊnt', 11),
(12, '5f0000000000000000b2000c', '5f0000000000000000b2000c', 1, 0, 'excuse', 'v. 原谅 n. 借口', 'Excuse me, where is the station?
打扰一下，车站在哪里？', 'ɪkˈskjuːz', 12),
(13, '5f0000000000000000b2000d', '5f0000000000000000b2000d', 1, 0, 'favour', 'n. 帮助；恩惠', 'Could you do me a favour?
你能帮我个忙吗？', 'ˈfeɪvə(r)', 13),
(14, '5f0000000000000000b2000e', '5f0000000000000000b2000e', 1, 0, 'fare', 'n. 车费；票价', 'How much is the bus fare?
公交车票多少钱？', 'feə(r)', 14),
(15, '5f0000000000000000b2000f', '5f0000000000000000b2000f', 1, 0, 'hurry', 'v. 赶紧 n. 匆忙', 'Hurry up, or we''ll be late.
快点，不然我们要迟到了。', 'ˈhʌri', 15),
(16, '5f0000000000000000b20010', '5f0000000000000000b20010', 1, 0, 'invite', 'v. 邀请', 'They invited us to dinner.
他们邀请我们吃饭。', 'ɪnˈvaɪt', 16),
(17, '5f0000000000000000b20011', '5f0000000000000000b20011', 1, 0, 'menu', 'n. 菜单', 'Could I see the menu, please?
请给我看看菜单好吗？', 'ˈmenjuː', 17),
(18, '5f0000000000000000b20012', '5f0000000000000000b20012', 1, 0, 'order', 'v. 点（菜）；订购 n. 顺序', 'Are you ready to order?
您准备好点菜了吗？', 'ˈɔːdə(r)', 18),
(19, '5f0000000000000000b20013', '5f0000000000000000b20013', 1, 0, 'receipt', 'n. 收据；发票', 'Please keep your receipt.
请保留好收据。', 'rɪˈsiːt', 19),
(20, '5f0000000000000000b20014', '5f0000000000000000b20014', 1, 0, 'recommend', 'v. 推荐；建议', 'Can you recommend a good restaurant?
你能推荐一家好餐馆吗？', 'ˌrekəˈmend', 20),
(21, '5f0000000000000000b20015', '5f0000000000000000b20015', 1, 0, 'refund', 'n. 退款', 'I''d like a refund for this shirt.
这件衬衫我想退款。', 'ˈriːfʌnd', 21),
(22, '5f0000000000000000b20016', '5f0000000000000000b20016', 1, 0, 'reserve', 'v. 预订；保留', 'I''d like to reserve a table for two.
我想订一张两人桌。', 'rɪˈzɜːv', 22),
(23, '5f0000000000000000b20017', '5f0000000000000000b20017', 1, 0, 'schedule', 'n. 日程安排；时间表', 'I have a busy schedule this week.
我这周日程很满。', 'ˈʃedjuːl', 23),
(24, '5f0000000000000000b20018', '5f0000000000000000b20018', 1, 0, 'ticket', 'n. 票；罚单', 'Two tickets to Beijing, please.
请给我两张去北京的票。', 'ˈtɪkɪt', 24),
(25, '5f0000000000000000b20019', '5f0000000000000000b20019', 1, 0, 'weather', 'n. 天气', 'What''s the weather like today?
今天天气怎么样？', 'ˈweðə(r)', 25);
