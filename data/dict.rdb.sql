-- dict.rdb: the dictionary the Dict screen looks words up in (EsDicts), on its own connection.
-- ref_id is the record id a word's memory row is kept under: the book record's id for words of the
-- bundled books, else the entry's own id. bkid is the book of that record ('' for none).
CREATE TABLE dict (id INTEGER PRIMARY KEY, _id char(24), ref_id char(24), bkid char(24), question text,
  answer text, notes text DEFAULT '', notes1 text DEFAULT '');
CREATE INDEX dict_question ON dict (question COLLATE NOCASE);
INSERT INTO dict (id, _id, ref_id, bkid, question, answer, notes, notes1) VALUES
(1, '5f0000000000000000d10001', '5f0000000000000000b10001', '000000000000000000000b01', 'abandon', 'v. 放弃；抛弃', 'He had to abandon his car in the snow.
他不得不把车丢弃在雪中。', 'əˈbændən'),
(2, '5f0000000000000000d10002', '5f0000000000000000b10002', '000000000000000000000b01', 'ability', 'n. 能力；才能', 'She has the ability to explain hard ideas simply.
她能把难懂的道理讲得很简单。', 'əˈbɪləti'),
(3, '5f0000000000000000d10003', '5f0000000000000000b10003', '000000000000000000000b01', 'absorb', 'v. 吸收；吸引…的注意', 'Plants absorb water through their roots.
植物通过根部吸收水分。', 'əbˈzɔːb'),
(4, '5f0000000000000000d10004', '5f0000000000000000b10004', '000000000000000000000b01', 'abstract', 'adj. 抽象的 n. 摘要', 'Love is an abstract idea.
爱是一个抽象的概念。', 'ˈæbstrækt'),
(5, '5f0000000000000000d10005', '5f0000000000000000b10005', '000000000000000000000b01', 'academic', 'adj. 学术的；学业的', 'The academic year begins in September.
学年从九月开始。', 'ˌækəˈdemɪk'),
(6, '5f0000000000000000d10006', '5f0000000000000000b10006', '000000000000000000000b01', 'accent', 'n. 口音；重音', 'He speaks English with a slight accent.
他说英语略带口音。', 'ˈæksent'),
(7, '5f0000000000000000d10007', '5f0000000000000000b10007', '000000000000000000000b01', 'access', 'n. 通道；使用权 v. 访问', 'Students have free access to the library.
学生可以免费使用图书馆。', 'ˈækses'),
(8, '5f0000000000000000d10008', '5f0000000000000000b10008', '000000000000000000000b01', 'accompany', 'v. 陪伴；伴随', 'I will accompany you to the station.
我陪你去车站。', 'əˈkʌmpəni'),
(9, '5f0000000000000000d10009', '5f0000000000000000b10009', '000000000000000000000b01', 'accomplish', 'v. 完成；实现', 'We accomplished the task ahead of time.
我们提前完成了任务。', 'əˈkʌmplɪʃ'),
(10, '5f0000000000000000d1000a', '5f0000000000000000b1000a', '000000000000000000000b01', 'account', 'n. 账户；描述 v. 解释', 'I opened a bank account yesterday.
我昨天开了一个银行账户。', 'əˈkaʊnt'),
(11, '5f0000000000000000d1000b', '5f0000000000000000b1000b', '000000000000000000000b01', 'accurate', 'adj. 准确的；精确的', 'The report gives an accurate picture of the market.
这份报告准确描述了市场状况。', 'ˈækjərət'),
(12, '5f0000000000000000d1000c', '5f0000000000000000b1000c', '000000000000000000000b01', 'achieve', 'v. 达到；取得', 'You can achieve your goal if you work hard.
只要努力，你就能实现目标。', 'əˈtʃiːv'),
(13, '5f0000000000000000d1000d', '5f0000000000000000b1000d', '000000000000000000000b01', 'acquire', 'v. 获得；学到', 'Children acquire language quickly.
孩子们学语言很快。', 'əˈkwaɪə(r)'),
(14, '5f0000000000000000d1000e', '5f0000000000000000b1000e', '000000000000000000000b01', 'adapt', 'v. 适应；改编', 'It took him a month to adapt to the new job.
他用了一个月适应新工作。', 'əˈdæpt'),
(15, '5f0000000000000000d1000f', '5f0000000000000000b1000f', '000000000000000000000b01', 'adequate', 'adj. 足够的；适当的', 'The room has adequate light for reading.
房间的光线足够看书。', 'ˈædɪkwət'),
(16, '5f0000000000000000d10010', '5f0000000000000000b10010', '000000000000000000000b01', 'adjust', 'v. 调整；适应', 'You can adjust the height of the chair.
你可以调节椅子的高度。', 'əˈdʒʌst'),
(17, '5f0000000000000000d10011', '5f0000000000000000b10011', '000000000000000000000b01', 'admire', 'v. 钦佩；欣赏', 'I admire her courage.
我钦佩她的勇气。', 'ədˈmaɪə(r)'),
(18, '5f0000000000000000d10012', '5f0000000000000000b10012', '000000000000000000000b01', 'admit', 'v. 承认；准许进入', 'He admitted that he was wrong.
他承认自己错了。', 'ədˈmɪt'),
(19, '5f0000000000000000d10013', '5f0000000000000000b10013', '000000000000000000000b01', 'advantage', 'n. 优势；好处', 'Speaking two languages is a great advantage.
会说两种语言是很大的优势。', 'ədˈvɑːntɪdʒ'),
(20, '5f0000000000000000d10014', '5f0000000000000000b10014', '000000000000000000000b01', 'advertise', 'v. 做广告；登广告', 'The company advertises on television.
这家公司在电视上做广告。', 'ˈædvətaɪz'),
(21, '5f0000000000000000d10015', '5f0000000000000000b10015', '000000000000000000000b01', 'affect', 'v. 影响；感动', 'The weather may affect our plans.
天气可能会影响我们的计划。', 'əˈfekt'),
(22, '5f0000000000000000d10016', '5f0000000000000000b10016', '000000000000000000000b01', 'afford', 'v. 买得起；负担得起', 'We can''t afford a new car this year.
我们今年买不起新车。', 'əˈfɔːd'),
(23, '5f0000000000000000d10017', '5f0000000000000000b10017', '000000000000000000000b01', 'agency', 'n. 代理机构；服务机构', 'She works for a travel agency.
她在一家旅行社工作。', 'ˈeɪdʒənsi'),
(24, '5f0000000000000000d10018', '5f0000000000000000b10018', '000000000000000000000b01', 'agenda', 'n. 议程；日程表', 'What is the first item on the agenda?
议程上的第一项是什么？', 'əˈdʒendə'),
(25, '5f0000000000000000d10019', '5f0000000000000000b10019', '000000000000000000000b01', 'alarm', 'n. 警报；闹钟 v. 使惊恐', 'The alarm went off at six.
闹钟六点响了。', 'əˈlɑːm'),
(26, '5f0000000000000000d1001a', '5f0000000000000000b1001a', '000000000000000000000b01', 'alternative', 'n. 可供选择的事物 adj. 替代的', 'We had no alternative but to wait.
我们别无选择，只能等待。', 'ɔːlˈtɜːnətɪv'),
(27, '5f0000000000000000d1001b', '5f0000000000000000b1001b', '000000000000000000000b01', 'amaze', 'v. 使惊奇', 'Her progress amazed her teachers.
她的进步让老师们惊讶。', 'əˈmeɪz'),
(28, '5f0000000000000000d1001c', '5f0000000000000000b1001c', '000000000000000000000b01', 'analyse', 'v. 分析', 'Scientists analysed the data carefully.
科学家仔细分析了数据。', 'ˈænəlaɪz'),
(29, '5f0000000000000000d1001d', '5f0000000000000000b1001d', '000000000000000000000b01', 'annual', 'adj. 每年的；年度的', 'The annual meeting is held in May.
年会在五月举行。', 'ˈænjuəl'),
(30, '5f0000000000000000d1001e', '5f0000000000000000b1001e', '000000000000000000000b01', 'anxious', 'adj. 焦虑的；渴望的', 'She was anxious about the exam.
她为考试感到焦虑。', 'ˈæŋkʃəs'),
(31, '5f0000000000000000d1001f', '5f0000000000000000b20001', '000000000000000000000b02', 'appointment', 'n. 约会；预约', 'I have a doctor''s appointment at ten.
我十点约了医生。', 'əˈpɔɪntmənt'),
(32, '5f0000000000000000d10020', '5f0000000000000000b20002', '000000000000000000000b02', 'bargain', 'n. 便宜货 v. 讨价还价', 'This coat was a real bargain.
这件外套真便宜。', 'ˈbɑːɡən'),
(33, '5f0000000000000000d10021', '5f0000000000000000d10021', '', 'book', 'n. 书 v. 预订', 'I booked a room at the hotel.
我在酒店订了一个房间。', 'bʊk'),
(34, '5f0000000000000000d10022', '5f0000000000000000b20003', '000000000000000000000b02', 'borrow', 'v. 借（入）', 'Can I borrow your pen?
我能借用你的笔吗？', 'ˈbɒrəʊ'),
(35, '5f0000000000000000d10023', '5f0000000000000000b20004', '000000000000000000000b02', 'cancel', 'v. 取消', 'Our flight was cancelled because of the fog.
因为大雾，我们的航班取消了。', 'ˈkænsl'),
(36, '5f0000000000000000d10024', '5f0000000000000000b20005', '000000000000000000000b02', 'cash', 'n. 现金', 'Do you pay in cash or by card?
你付现金还是刷卡？', 'kæʃ'),
(37, '5f0000000000000000d10025', '5f0000000000000000b20006', '000000000000000000000b02', 'change', 'n. 零钱；变化 v. 改变', 'Keep the change.
不用找零了。', 'tʃeɪndʒ'),
(38, '5f0000000000000000d10026', '5f0000000000000000b20007', '000000000000000000000b02', 'check', 'n. 账单；检查 v. 检查', 'Could we have the check, please?
请给我们结账好吗？', 'tʃek'),
(39, '5f0000000000000000d10027', '5f0000000000000000b20008', '000000000000000000000b02', 'convenient', 'adj. 方便的', 'Is Monday convenient for you?
星期一你方便吗？', 'kənˈviːniənt'),
(40, '5f0000000000000000d10028', '5f0000000000000000b20009', '000000000000000000000b02', 'deliver', 'v. 递送；交付', 'Can you deliver the pizza to my home?
你能把比萨送到我家吗？', 'dɪˈlɪvə(r)'),
(41, '5f0000000000000000d10029', '5f0000000000000000b2000a', '000000000000000000000b02', 'direction', 'n. 方向；（复数）指路', 'Could you give me directions to the museum?
你能告诉我去博物馆怎么走吗？', 'dəˈrekʃn'),
(42, '5f0000000000000000d1002a', '5f0000000000000000b2000b', '000000000000000000000b02', 'discount', 'n. 折扣', 'Students get a ten percent discount.
学生可以打九折。', 'ˈdɪskaʊnt'),
(43, '5f0000000000000000d1002b', '5f0000000000000000b2000c', '000000000000000000000b02', 'excuse', 'v. 原谅 n. 借口', 'Excuse me, where is the station?
打扰一下，车站在哪里？', 'ɪkˈskjuːz'),
(44, '5f0000000000000000d1002c', '5f0000000000000000b2000e', '000000000000000000000b02', 'fare', 'n. 车费；票价', 'How much is the bus fare?
公交车票多少钱？', 'feə(r)'),
(45, '5f0000000000000000d1002d', '5f0000000000000000b2000d', '000000000000000000000b02', 'favour', 'n. 帮助；恩惠', 'Could you do me a favour?
你能帮我个忙吗？', 'ˈfeɪvə(r)'),
(46, '5f0000000000000000d1002e', '5f0000000000000000d1002e', '', 'go', 'v. 去；走', 'Let''s go home.
我们回家吧。', 'ɡəʊ'),
(47, '5f0000000000000000d1002f', '5f0000000000000000b2000f', '000000000000000000000b02', 'hurry', 'v. 赶紧 n. 匆忙', 'Hurry up, or we''ll be late.
快点，不然我们要迟到了。', 'ˈhʌri'),
(48, '5f0000000000000000d10030', '5f0000000000000000b20010', '000000000000000000000b02', 'invite', 'v. 邀请', 'They invited us to dinner.
他们邀请我们吃饭。', 'ɪnˈvaɪt'),
(49, '5f0000000000000000d10031', '5f0000000000000000d10031', '', 'learn', 'v. 学习；得知', 'We learn from our mistakes.
我们从错误中学习。', 'lɜːn'),
(50, '5f0000000000000000d10032', '5f0000000000000000b20011', '000000000000000000000b02', 'menu', 'n. 菜单', 'Could I see the menu, please?
请给我看看菜单好吗？', 'ˈmenjuː'),
(51, '5f0000000000000000d10033', '5f0000000000000000b20012', '000000000000000000000b02', 'order', 'v. 点（菜）；订购 n. 顺序', 'Are you ready to order?
您准备好点菜了吗？', 'ˈɔːdə(r)'),
(52, '5f0000000000000000d10034', '5f0000000000000000b20013', '000000000000000000000b02', 'receipt', 'n. 收据；发票', 'Please keep your receipt.
请保留好收据。', 'rɪˈsiːt'),
(53, '5f0000000000000000d10035', '5f0000000000000000b20014', '000000000000000000000b02', 'recommend', 'v. 推荐；建议', 'Can you recommend a good restaurant?
你能推荐一家好餐馆吗？', 'ˌrekəˈmend'),
(54, '5f0000000000000000d10036', '5f0000000000000000b20015', '000000000000000000000b02', 'refund', 'n. 退款', 'I''d like a refund for this shirt.
这件衬衫我想退款。', 'ˈriːfʌnd'),
(55, '5f0000000000000000d10037', '5f0000000000000000b20016', '000000000000000000000b02', 'reserve', 'v. 预订；保留', 'I''d like to reserve a table for two.
我想订一张两人桌。', 'rɪˈzɜːv'),
(56, '5f0000000000000000d10038', '5f0000000000000000b20017', '000000000000000000000b02', 'schedule', 'n. 日程安排；时间表', 'I have a busy schedule this week.
我这周日程很满。', 'ˈʃedjuːl'),
(57, '5f0000000000000000d10039', '5f0000000000000000d10039', '', 'study', 'v. 学习；研究 n. 书房', 'She studies English every day.
她每天学习英语。', 'ˈstʌdi'),
(58, '5f0000000000000000d1003a', '5f0000000000000000b20018', '000000000000000000000b02', 'ticket', 'n. 票；罚单', 'Two tickets to Beijing, please.
请给我两张去北京的票。', 'ˈtɪkɪt'),
(59, '5f0000000000000000d1003b', '5f0000000000000000b20019', '000000000000000000000b02', 'weather', 'n. 天气', 'What''s the weather like today?
今天天气怎么样？', 'ˈweðə(r)'),
(60, '5f0000000000000000d1003c', '5f0000000000000000d1003c', '', 'word', 'n. 单词；话语', 'What does this word mean?
这个词是什么意思？', 'wɜːd');
