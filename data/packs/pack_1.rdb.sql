-- pack_1: the records of book 000000000000000000000b01 (大学英语四级核心词汇), attached as krDb_1.
-- krecords: question = word, answer = meaning, notes = example sentence, notes1 = phonetic;
-- ref_id is the id memory rows are kept under (the record's own id here).
CREATE TABLE books (id INTEGER PRIMARY KEY, _id char(24), text text, directions text, intro text);
CREATE TABLE krecords (id INTEGER PRIMARY KEY, _id char(24), ref_id char(24), bkiid int DEFAULT 0, qtype int DEFAULT 0,
  question text, answer text, notes text DEFAULT '', notes1 text DEFAULT '', ord int(11) DEFAULT 0,
  link_id char(24), link_bkid char(24), decoration int DEFAULT 0);
CREATE INDEX krecords_id ON krecords (_id);
CREATE INDEX krecords_ref_id ON krecords (ref_id);
INSERT INTO books VALUES (1, '000000000000000000000b01', '<pre>abandon
ability
absorb
abstract
academic
accent
access
accompany
accomplish
account
accurate
achieve
acquire
adapt
adequate
adjust
admire
admit
advantage
advertise
affect
afford
agency
agenda
alarm
alternative
amaze
analyse
annual
anxious</pre>', '先看单词和音标，回想词义后再看答案，按记忆情况标记。', '大学英语四级考试的高频核心词，共30个，附音标、释义和例句。');
INSERT INTO krecords (id, _id, ref_id, bkiid, qtype, question, answer, notes, notes1, ord) VALUES
(1, '5f0000000000000000b10001', '5f0000000000000000b10001', 1, 0, 'abandon', 'v. 放弃；抛弃', 'He had to abandon his car in the snow.
他不得不把车丢弃在雪中。', 'əˈbændən', 1),
(2, '5f0000000000000000b10002', '5f0000000000000000b10002', 1, 0, 'ability', 'n. 能力；才能', 'She has the ability to explain hard ideas simply.
她能把难懂的道理讲得很简单。', 'əˈbɪləti', 2),
(3, '5f0000000000000000b10003', '5f0000000000000000b10003', 1, 0, 'absorb', 'v. 吸收；吸引…的注意', 'Plants absorb water through their roots.
植物通过根部吸收水分。', 'əbˈzɔːb', 3),
(4, '5f0000000000000000b10004', '5f0000000000000000b10004', 1, 0, 'abstract', 'adj. 抽象的 n. 摘要', 'Love is an abstract idea.
爱是一个抽象的概念。', 'ˈæbstrækt', 4),
(5, '5f0000000000000000b10005', '5f0000000000000000b10005', 1, 0, 'academic', 'adj. 学术的；学业的', 'The academic year begins in September.
学年从九月开始。', 'ˌækəˈdemɪk', 5),
(6, '5f0000000000000000b10006', '5f0000000000000000b10006', 1, 0, 'accent', 'n. 口音；重音', 'He speaks English with a slight accent.
他说英语略带口音。', 'ˈæksent', 6),
(7, '5f0000000000000000b10007', '5f0000000000000000b10007', 1, 0, 'access', 'n. 通道；使用权 v. 访问', 'Students have free access to the library.
学生可以免费使用图书馆。', 'ˈækses', 7),
(8, '5f0000000000000000b10008', '5f0000000000000000b10008', 1, 0, 'accompany', 'v. 陪伴；伴随', 'I will accompany you to the station.
我陪你去车站。', 'əˈkʌmpəni', 8),
(9, '5f0000000000000000b10009', '5f0000000000000000b10009', 1, 0, 'accomplish', 'v. 完成；实现', 'We accomplished the task ahead of time.
我们提前完成了任务。', 'əˈkʌmplɪʃ', 9),
(10, '5f0000000000000000b1000a', '5f0000000000000000b1000a', 1, 0, 'account', 'n. 账户；描述 v. 解释', 'I opened a bank account yesterday.
我昨天开了一个银行账户。', 'əˈkaʊnt', 10),
(11, '5f0000000000000000b1000b', '5f0000000000000000b1000b', 1, 0, 'accurate', 'adj. 准确的；精确的', 'The report gives an accurate picture of the market.
这份报告准确描述了市场状况。', 'ˈækjərət', 11),
(12, '5f0000000000000000b1000c', '5f0000000000000000b1000c', 1, 0, 'achieve', 'v. 达到；取得', 'You can achieve your goal if you work hard.
只要努力，你就能实现目标。', 'əˈtʃiːv', 12),
(13, '5f0000000000000000b1000d', '5f0000000000000000b1000d', 1, 0, 'acquire', 'v. 获得；学到', 'Children acquire language quickly.
孩子们学语言很快。', 'əˈkwaɪə(r)', 13),
(14, '5f0000000000000000b1000e', '5f0000000000000000b1000e', 1, 0, 'adapt', 'v. 适应；改编', 'It took him a month to adapt to the new job.
他用了一个月适应新工作。', 'əˈdæpt', 14),
(15, '5f0000000000000000b1000f', '5f0000000000000000b1000f', 1, 0, 'adequate', 'adj. 足够的；适当的', 'The room has adequate light for reading.
房间的光线足够看书。', 'ˈædɪkwət', 15),
(16, '5f0000000000000000b10010', '5f0000000000000000b10010', 1, 0, 'adjust', 'v. 调整；适应', 'You can adjust the height of the chair.
你可以调节椅子的高度。', 'əˈdʒʌst', 16),
(17, '5f0000000000000000b10011', '5f0000000000000000b10011', 1, 0, 'admire', 'v. 钦佩；欣赏', 'I admire her courage.
我钦佩她的勇气。', 'ədˈmaɪə(r)', 17),
(18, '5f0000000000000000b10012', '5f0000000000000000b10012', 1, 0, 'admit', 'v. 承认；准许进入', 'He admitted that he was wrong.
他承认自己错了。', 'ədˈmɪt', 18),
(19, '5f0000000000000000b10013', '5f0000000000000000b10013', 1, 0, 'advantage', 'n. 优势；好处', 'Speaking two languages is a great advantage.
会说两种语言是很大的优势。', 'ədˈvɑːntɪdʒ', 19),
(20, '5f0000000000000000b10014', '5f0000000000000000b10014', 1, 0, 'advertise', 'v. 做广告；登广告', 'The company advertises on television.
这家公司在电视上做广告。', 'ˈædvətaɪz', 20),
(21, '5f0000000000000000b10015', '5f0000000000000000b10015', 1, 0, 'affect', 'v. 影响；感动', 'The weather may affect our plans.
天气可能会影响我们的计划。', 'əˈfekt', 21),
(22, '5f0000000000000000b10016', '5f0000000000000000b10016', 1, 0, 'afford', 'v. 买得起；负担得起', 'We can''t afford a new car this year.
我们今年买不起新车。', 'əˈfɔːd', 22),
(23, '5f0000000000000000b10017', '5f0000000000000000b10017', 1, 0, 'agency', 'n. 代理机构；服务机构', 'She works for a travel agency.
她在一家旅行社工作。', 'ˈeɪdʒənsi', 23),
(24, '5f0000000000000000b10018', '5f0000000000000000b10018', 1, 0, 'agenda', 'n. 议程；日程表', 'What is the first item on the agenda?
议程上的第一项是什么？', 'əˈdʒendə', 24),
(25, '5f0000000000000000b10019', '5f0000000000000000b10019', 1, 0, 'alarm', 'n. 警报；闹钟 v. 使惊恐', 'The alarm went off at six.
闹钟六点响了。', 'əˈlɑːm', 25),
(26, '5f0000000000000000b1001a', '5f0000000000000000b1001a', 1, 0, 'alternative', 'n. 可供选择的事物 adj. 替代的', 'We had no alternative but to wait.
我们别无选择，只能等待。', 'ɔːlˈtɜːnətɪv', 26),
(27, '5f0000000000000000b1001b', '5f0000000000000000b1001b', 1, 0, 'amaze', 'v. 使惊奇', 'Her progress amazed her teachers.
她的进步让老师们惊讶。', 'əˈmeɪz', 27),
(28, '5f0000000000000000b1001c', '5f0000000000000000b1001c', 1, 0, 'analyse', 'v. 分析', 'Scientists analysed the data carefully.
科学家仔细分析了数据。', 'ˈænəlaɪz', 28),
(29, '5f0000000000000000b1001d', '5f0000000000000000b1001d', 1, 0, 'annual', 'adj. 每年的；年度的', 'The annual meeting is held in May.
年会在五月举行。', 'ˈænjuəl', 29),
(30, '5f0000000000000000b1001e', '5f0000000000000000b1001e', 1, 0, 'anxious', 'adj. 焦虑的；渴望的', 'She was anxious about the exam.
她为考试感到焦虑。', 'ˈæŋkʃəs', 30);
