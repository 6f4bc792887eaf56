/*
 * Loads a timed lyrics file whose bytes are XOR-encoded, decodes it as UTF-8 text, and turns each
 * line of the form [start,duration]<offset,duration,x>text... into an LrcSentence that holds
 * per-word LrcWord timings. loadLrc calls readDecoded, then parses line by line: it inserts blank
 * pause sentences for long gaps, splits long lines in two and drops lines that start before
 * startTime. Two later passes trim overlaps between neighbouring sentences and close gaps between
 * words. Results are read afterwards through getSentences, getStartTime and isPlainText, while the
 * static sentenceStarts list collects the start of every timed line parsed by any instance.
 */
package com.obtara.easylive.live.publisher.view.lyrics;

import com.obtara.easylive.utils.ParseUtils;
import com.obtara.easylive.utils.SerializableUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LrcParser {
    /**
     * Holds the file last given to loadLrc, and is set even when that file turns out missing,
     * empty or unreadable.
     */
    public File lrcFile = null;
    private List<LrcSentence> sentences;

    /**
     * Only the constructor sets this true. The second pass of loadLrc turns it false at the first
     * sentence with more than one word, and nothing here sets it back, so it tells whether every
     * sentence seen by this instance carried at most one word.
     */
    private boolean plainText = false;

    private final int lineWordLimit = 60;

    private final int gapThresholdMs = 2000;

    /**
     * -1 means unset. A [start:N] line sets it at any point; otherwise the first timed line's
     * start does. Sentences starting before it are dropped.
     */
    private int startTime = -1;

    private int minSplitWords = 3;

    /**
     * Starts with no sentences and plainText true; getSentences stays null until loadLrc reads a
     * file.
     */
    public LrcParser() {
        startTime = -1;
        sentences = null;
        plainText = true;
    }

    public boolean isPlainText() {
        return plainText;
    }

    public List<LrcSentence> getSentences() {
        return sentences;
    }

    public int getStartTime() {
        return startTime;
    }

    // 已解析句子的开始时间
    public static ArrayList<Integer> sentenceStarts = new ArrayList<Integer>();

    /**
     * Resets sentences to null first, so a missing, empty or undecodable file leaves getSentences
     * null, while a readable file with no timed lines gives an empty list. An exception during
     * line parsing prints its trace and returns at once, leaving the sentences added so far
     * without the overlap and gap passes below.
     */
    public void loadLrc(File path) {
        lrcFile = path;

        startTime = -1;
        sentences = null;

        if (path == null || !path.exists() || path.length() < 1) {
            return;
        }

        String content = readDecoded(path);
        if (content == null) {
            return;
        }

        sentences = new ArrayList<LrcSentence>();

        String[] lines = content.split("\n");

        try {
            LrcSentence sentence;
            LrcWord word;

            for (String line2 : lines) {
                String line;
                if (line2 == null) {
                    continue;
                }

                // Lines are split on \n only; trim also removes a trailing \r.
                line2 = line2.trim();
                if (line2.length() <= 0) {
                    continue;
                }

                // Full-width colons become ASCII, so a metadata line written as [start：1500] still
                // matches the ':' search below.
                line = line2.replace("：", ":");

                line = line.trim();
                // A line under 5 characters cannot hold a bracketed time pair and is skipped.
                if (line.length() < 5) {
                    continue;
                }

                int head, index;
                String startTimeStr;
                String offStr;
                String durStr;

                // 只处理带时间标签的歌词行
                if (line.contains("[")) {
                    head = line.indexOf('[', 0) + 1;

                    // 主信息
                    index = line.indexOf(",", head);
                    // No comma after '[' means a key:value metadata line. Only the key start is
                    // used: for example, [start:1500] sets startTime to 1500. Such a line never
                    // yields a sentence.
                    if (index == -1) {
                        // 辅信息判断
                        int last = line.indexOf(":");
                        if (last > 0) {
                            int end = line.indexOf("]", last);
                            if (end >= 0 && line.substring(head, last).equals("start")) {
                                startTime = ParseUtils.parseIntOrZero(line.substring(last + 1, end));
                            }
                        }
                        continue;
                    }

                    // 结束位置
                    int end = line.indexOf("]", index);
                    // Without a ']' after the comma, the line is skipped.
                    if (end == -1) {
                        continue;
                    }
                    // Example: [1000,2000]<0,300,0>a<300,400,0>b gives start 1000 and duration
                    // 2000, so the sentence spans 1000 to 3000 with fulltxt "ab".
                    startTimeStr = line.substring(head, index);
                    durStr = line.substring(index + 1, end);
                    // A start that parses to 0 skips the whole line.
                    if (ParseUtils.parseIntOrZero(startTimeStr) == 0) {
                        continue;
                    }
                    sentence = new LrcSentence();
                    sentence.start = ParseUtils.parseIntOrZero(startTimeStr);
                    // 句子时间锁定段
                    sentenceStarts.add(sentence.start);
                    sentence.stop = sentence.start + ParseUtils.parseIntOrZero(durStr);
                    sentence.words = new ArrayList<LrcWord>();
                    sentence.fulltxt = "";

                    // 处理单字信息
                    index = line.indexOf('<', end);
                    word = null;
                    while (index != -1) {
                        head = line.indexOf(',', index);
                        // Each word tag needs two commas: the first field is the offset from the
                        // sentence start and the second is the duration. Whatever follows the
                        // second comma up to '>' is not read.
                        int tmpIndex = head == -1 ? -1 : line.indexOf(',', head + 1);
                        // 逐字标签中逗号不足两个时，结束本行的逐字解析
                        if (tmpIndex == -1) {
                            break;
                        }
                        offStr = line.substring(index + 1, head);
                        durStr = line.substring(head + 1, tmpIndex);
                        index = line.indexOf('>', tmpIndex);
                        // index is -1 here, so continue ends the while loop.
                        if (index == -1) {
                            // 没有闭合的'>'，结束本行的逐字解析
                            continue;
                        }

                        int tmp = line.indexOf('<', index);
                        String text;
                        // The word text runs from '>' to the next '<', or to the end of the line
                        // for the last word.
                        if (tmp == -1) {
                            text = line.substring(index + 1, line.length());
                        } else {
                            text = line.substring(index + 1, tmp);
                        }

                        word = new LrcWord();

                        // Continuing the example, <300,400,0>b becomes a word from 1300 to 1700. A
                        // negative duration is clamped so the word ends where it starts.
                        word.start = sentence.start + ParseUtils.parseIntOrZero(offStr);
                        Integer stop = ParseUtils.parseIntOrZero(durStr);
                        word.stop = word.start + (stop < 0 ? 0 : stop);
                        word.word = text;

                        // 逐个字添加句子内容字段
                        sentence.fulltxt = sentence.fulltxt + text;

                        sentence.words.add(word);
                        index = line.indexOf('<', index);
                    }
                    // 处理没有逐字歌词的情况
                    if (sentence.words.size() == 0) {
                        // 手动补充一个逐字歌词
                        sentence.words.add(new LrcWord(sentence.start, sentence.stop, "", 0));
                    }
                    // 句子结束时间不大于开始时间时，取最后一个逐字歌词的结束时间
                    if (!(sentence.stop > sentence.start) && word != null) {
                        // With a duration of 0, as in [1000,0]<0,300,0>a<300,400,0>b, the sentence
                        // stop becomes 1700, the last parsed word's stop. word stays null only
                        // when no tag parsed, so the empty word added above never feeds this.
                        sentence.stop = word.stop;
                    }

                    // 与上一句的间隔超过10秒时，插入一个空白的停顿句
                    try {
                        // Compares this line with the last sentence already kept. For example, a
                        // previous stop of 5000 and this start of 16000 give 11000 ms, so a
                        // one-word sentence of a single space covering 5000 to 16000 goes in
                        // first.
                        int ii = sentences.size() - 1;
                        if (ii >= 0) {
                            LrcSentence prvSentence = sentences.get(ii);
                            if (prvSentence != null) {
                                long interval = sentence.start - prvSentence.stop;
                                if (interval > 10 * 1000) {
                                    LrcWord space = new LrcWord();
                                    LrcSentence pau = new LrcSentence();
                                    pau.start = prvSentence.stop;
                                    // 停顿的句子开始时间、结束时间配置为行首、行尾
                                    pau.stop = sentence.start;
                                    pau.fulltxt = " ";
                                    pau.words = new ArrayList<LrcWord>();
                                    space.start = pau.start;
                                    space.stop = pau.stop;
                                    space.word = " ";
                                    pau.words.add(space);
                                    sentences.add(pau);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // 若一行字数过多，拆分成两行
                    int wordSize = sentence.words.size();
                    // A line of 14 or more words is split at mid = size / 2. For example, 15 words
                    // give halves of 7 and 8: the first half ends at the 7th word's stop and the
                    // second starts at the 8th word's start.
                    boolean shouldSplit = wordSize >= 14;
                    // Set before the filter below, so the first timed line is kept when no
                    // [start:N] line came before it.
                    if (startTime < 0) {
                        startTime = sentence.start;
                    }
                    if (shouldSplit) {
                        int mid = wordSize / 2;
                        LrcWord midWord = sentence.words.get(mid - 1);
                        LrcSentence sentence1 = new LrcSentence();
                        sentence1.start = sentence.start;
                        sentence1.stop = midWord.stop;
                        sentence1.words = new ArrayList<>();
                        sentence1.fulltxt = "";
                        for (LrcWord midWord1 : sentence.words.subList(0, mid)) {
                            sentence1.fulltxt += midWord1.word;
                            sentence1.words.add(midWord1);
                        }
                        LrcWord midWord2 = sentence.words.get(mid);
                        LrcSentence sentence2 = new LrcSentence();
                        sentence2.start = midWord2.start;
                        sentence2.stop = sentence.stop;
                        sentence2.words = new ArrayList<>();
                        sentence2.fulltxt = "";
                        for (LrcWord midWord1 : sentence.words.subList(mid, wordSize)) {
                            sentence2.fulltxt += midWord1.word;
                            sentence2.words.add(midWord1);
                        }
                        if (sentence1.start >= startTime) {
                            sentences.add(sentence1);
                        }
                        if (sentence1.start >= startTime) {
                            sentences.add(sentence2);
                        }
                        // Skips adding the unsplit sentence, since its halves were added instead.
                        continue;
                    }
                    if (sentence.start >= startTime) {
                        sentences.add(sentence);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        // 检查时间是否有重叠
        if (sentences.size() > 0) {
            // 改变某个句子歌词的播放时间
            LrcSentence first, second;
            int dlt;
            int i = 0;
            // Example: first spans 1000 to 3000 with words 1000-2000 and 2000-3000, and second
            // starts at 2600. dlt is 400 and vg is 200, so first now ends at 2600 and its words
            // become 1000-1800 and 1800-2600. Pairs where second does not start later are left to
            // the next pass.
            while (i < sentences.size() - 1) {
                first = sentences.get(i);
                second = sentences.get(i + 1);
                dlt = first.stop - second.start;
                if (dlt > 0 && second.start > first.start) {
                    // 调整前一句的播放时间
                    first.stop = second.start;
                    // 同时改变逐字歌词的播放的时间
                    List<LrcWord> w = first.words;
                    // Every kept sentence has at least one word, so this never divides by zero.
                    // Any remainder of the integer division is absorbed by the last word, which
                    // stops exactly at second.start.
                    int vg = dlt / w.size();
                    for (int j = 0; j < w.size(); j++) {
                        LrcWord wd = w.get(j);
                        if (j > 0) {
                            wd.start = wd.start - vg * j;
                        }
                        if (j == w.size() - 1) {
                            wd.stop = second.start;
                        } else {
                            wd.stop = wd.stop - vg;
                        }
                    }
                }
                i++;
            }
        }
        // 消除相邻句子的重叠，并补齐逐字歌词之间的空隙
        for (int i = 0; i < sentences.size(); i++) {
            LrcSentence previous, next;
            if (i >= 1) {
                previous = sentences.get(i - 1);
            } else {
                previous = null;
            }

            next = sentences.get(i);
            // 与上一句重叠时，整体后移本句，时长不变
            if (previous != null && next.start < previous.stop) {
                // Example: previous stops at 5000 and this sentence spans 4800 to 6000, so it
                // moves to 5000 to 6200. Its words keep their own times.
                int dlt = next.stop - next.start;
                next.start = previous.stop;
                next.stop = next.start + dlt;
            }

            int n1 = next.words.size();
            if (plainText) {
                plainText = n1 <= 1;
            }

            // 逐字歌词之间有空隙时，把前一个字的结束时间延长到后一个字的开始时间
            for (int i1 = 0; i1 < next.words.size(); i1++) {
                if (i1 < next.words.size() - 1) {
                    int stop = next.words.get(i1).stop;
                    // Example: words 1000-1200 and 1500-1800 become 1000-1500 and 1500-1800,
                    // leaving no gap between words of one sentence.
                    if (stop < next.words.get(i1 + 1).start) {
                        next.words.get(i1).stop = next.words.get(i1 + 1).start;
                    }
                }
            }
        }
    }


    /**
     * Key bytes shared by all instances, created on the first readDecoded call.
     */
    private static byte[] xorByte = null;

    /**
     * 从文件中读取歌词, 并解密.
     *
     * @param file 歌词文件.
     * @return 解密后的歌词文本, 读取失败时为 null
     */
    private String readDecoded(File file) {
        if (xorByte == null) {
            // 占位密钥，需替换为实际的16字节密钥
            xorByte = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        }

        //读入流
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        BufferedInputStream inputStream = null;
        try {
            inputStream = new BufferedInputStream(new FileInputStream(file));
            byte[] bytes = new byte[1024];
            int length = 0;
            // read returns -1 at end of stream, which ends the loop. The whole file is held in
            // memory, and an OutOfMemoryError from that is caught like an IOException and yields
            // null.
            while ((length = inputStream.read(bytes)) > 0) {
                output.write(bytes, 0, length);
            }
            byte[] bytes1 = output.toByteArray();
            //进行解密
            for (int i = 0; i < bytes1.length; i++) {
                // The 16-byte key repeats across the data, so index 16 is XORed with key byte 0
                // again. XOR with the same key both encodes and decodes.
                bytes1[i] = (byte) (xorByte[i % 16] ^ bytes1[i]);
            }
            return new String(bytes1, "UTF-8");
        } catch (IOException e) {
        } catch (OutOfMemoryError e) {
        } finally {
            //关闭流
            SerializableUtils.closeQuietly(output);
            // Both streams are closed whether decoding succeeded or failed.
            SerializableUtils.closeQuietly(inputStream);
        }
        return null;
    }
}
