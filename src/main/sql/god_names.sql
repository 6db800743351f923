-- Source of the database asset god_names.sqlite (sample data written for this project).
-- Build: sqlite3 target/assets/god_names.sqlite < src/main/sql/god_names.sql
--
-- DataBaseHelper copies the asset on first start and then adds the columns bookmark, highlight,
-- note, bookmark_date, highlight_date, note_date and readingplan to bible_verse itself
-- (checkDatabaseVersion), so they must not be created here.
-- Several queries read columns by index: keep the column order of Chapter and SubChapter.

PRAGMA user_version = 1; -- DataBaseHelper.DATABASE_VERSION: no onCreate/onUpgrade on the copy

DROP TABLE IF EXISTS android_metadata;
DROP TABLE IF EXISTS Chapter;
DROP TABLE IF EXISTS SubChapter;
DROP TABLE IF EXISTS bible_chapter;
DROP TABLE IF EXISTS bible_verse;

BEGIN TRANSACTION;

CREATE TABLE android_metadata (locale TEXT);
INSERT INTO android_metadata VALUES ('en_US');

-- The book. Rows are read in table order (no ORDER BY), which is the page order; id is therefore
-- not the rowid. PaidUtil locks the chapter with id 0. isSubChapter is '1' when the chapter's text
-- lives in SubChapter rows (its ChapterContent is then empty). note '0' means no note.
CREATE TABLE Chapter (
    id INTEGER NOT NULL,
    Title TEXT,
    ChapterContent TEXT,
    isSubChapter TEXT NOT NULL DEFAULT '0',
    IsBookMark INTEGER DEFAULT 0,
    note TEXT DEFAULT '0',
    bookmarkdate TEXT,
    notedate TEXT,
    readingplan INTEGER
);

CREATE TABLE SubChapter (
    SubChapterId INTEGER NOT NULL,
    SubChapterTitle TEXT,
    ChapterId INTEGER NOT NULL,
    SubChapterContent TEXT,
    IsBookMark INTEGER DEFAULT 0,
    note TEXT DEFAULT '0',
    bookmarkdate TEXT,
    notedate TEXT
);

-- Page 1: holds the Bible link, the audio link (res/raw/sample_sound) and the video link.
INSERT INTO Chapter (id, Title, ChapterContent, isSubChapter) VALUES (1, 'Why Names Matter',
'<p>In many old cultures a name was more than a label. It told something about the one who carried it: a hope, a story or a promise.</p>
<p>The first page of the Bible speaks of God as the maker of all things. Read the opening lines of Genesis: <a href="activity-run://aah?book=Genesis&chapter=1&verse=1,2&word=Genesis%201:1-2">Genesis 1:1-2</a>.</p>
<p>Listen to a short introduction: <a href="file:///android_asset/raw/sample_sound.mp3">play the audio</a>.</p>
<p>Watch a short overview: <a href="https://example.com/video/names.mp4">play the video</a>.</p>',
'0');

-- Page 2.
INSERT INTO Chapter (id, Title, ChapterContent, isSubChapter) VALUES (2, 'God the Creator',
'<p>The Creator is named at the very start of the story. Everything that exists is traced back to him: light, land, water and every living thing.</p>
<p>This name reminds the reader that the world was made with purpose and care. A <b>covenant</b> later grows out of the same care.</p>',
'0');

-- Pages 3 and 4: a chapter whose text lives in its two sub chapters.
INSERT INTO Chapter (id, Title, ChapterContent, isSubChapter) VALUES (3, 'The Name Given to Moses', '', '1');

-- Page 5: the paid chapter.
INSERT INTO Chapter (id, Title, ChapterContent, isSubChapter) VALUES (0, 'The Shepherd',
'<p>A shepherd leads, feeds and guards the flock. Calling God a shepherd paints a picture of daily, patient care.</p>
<p>The sheep do not need to know the road; they need to know the voice of the one who walks ahead.</p>',
'0');

-- Page 6.
INSERT INTO Chapter (id, Title, ChapterContent, isSubChapter) VALUES (4, 'Closing Thoughts',
'<p>Each name shows one side of the same God. Reading them together gives a fuller picture than any single name could.</p>
<p>Thank you for reading this sample book.</p>',
'0');

INSERT INTO SubChapter (SubChapterId, SubChapterTitle, ChapterId, SubChapterContent) VALUES (1, 'I Am Who I Am', 3,
'<p>At the burning bush Moses asked for a name to bring to the people. The answer was short: I am who I am.</p>
<p>This name speaks of a God who is always present and who keeps his covenant with every generation. A covenant, in the old sense, is a promise that binds both sides.</p>');

INSERT INTO SubChapter (SubChapterId, SubChapterTitle, ChapterId, SubChapterContent) VALUES (2, 'The Lord Who Provides', 3,
'<p>On a mountain a father learned that help comes in time. He called the place by a name that means: the Lord will provide.</p>
<p>The name is a reminder that nothing needed is forgotten.</p>');

-- The Bible. _id runs 1, 2, 3... in reading order; num is the book's chapter count;
-- mode 1 = Old Testament, 2 = New Testament, 3 = other.
CREATE TABLE bible_chapter (
    _id INTEGER PRIMARY KEY,
    title TEXT NOT NULL,
    num INTEGER NOT NULL,
    mode INTEGER NOT NULL
);

INSERT INTO bible_chapter (_id, title, num, mode) VALUES (1, 'Genesis', 2, 1);
INSERT INTO bible_chapter (_id, title, num, mode) VALUES (2, 'Exodus', 2, 1);
INSERT INTO bible_chapter (_id, title, num, mode) VALUES (3, 'John', 2, 2);

-- Verses: chapter_id is the book (bible_chapter._id), chapter_num the chapter (from 1),
-- position the verse number (from 1). The wording is a free retelling written for this sample.
CREATE TABLE bible_verse (
    _id INTEGER PRIMARY KEY,
    chapter_id INTEGER NOT NULL,
    chapter_num INTEGER NOT NULL,
    position INTEGER NOT NULL,
    text TEXT NOT NULL
);

INSERT INTO bible_verse (_id, chapter_id, chapter_num, position, text) VALUES
    (1, 1, 1, 1, 'At the very beginning, God made the sky above and the earth below.'),
    (2, 1, 1, 2, 'The land had no shape and lay in darkness, while the breath of God hovered over the waters.'),
    (3, 1, 1, 3, 'God spoke: <font color="#a00000">Let light appear.</font> And light was there.'),
    (4, 1, 1, 4, 'God saw that the light was good, and he set it apart from the dark.'),
    (5, 1, 2, 1, 'So the sky and the earth were finished, with all that fills them.'),
    (6, 1, 2, 2, 'On the seventh day God rested from the work he had done.'),
    (7, 1, 2, 3, 'He blessed the seventh day and called it <i>holy</i>.'),
    (8, 2, 1, 1, 'These are the names of the families who came down to Egypt.'),
    (9, 2, 1, 2, 'The people grew in number and filled the land.'),
    (10, 2, 1, 3, 'A new king arose who did not remember <i>Joseph</i>.'),
    (11, 2, 2, 1, 'A child was born and hidden for three months.'),
    (12, 2, 2, 2, 'His mother placed him in a basket among the reeds by the river.'),
    (13, 2, 2, 3, 'The daughter of the king found him and named him Moses.'),
    (14, 3, 1, 1, 'Before anything began, the Word already was, and the Word was with God.'),
    (15, 3, 1, 2, '<font color="#a00000">The light shines in the darkness</font>, and the darkness has not put it out.'),
    (16, 3, 1, 3, 'A man named John was sent to speak about the light.'),
    (17, 3, 2, 1, 'On the third day there was a wedding in Cana.'),
    (18, 3, 2, 2, 'The wine ran out, and the servants were told: <font color="#a00000">Fill the jars with water.</font>'),
    (19, 3, 2, 3, 'The water became wine, and the guests were amazed.'),
    (20, 3, 2, 4, 'This was the first sign, and his friends believed.');

COMMIT;
