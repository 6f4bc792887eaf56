package com.obtara.easylive.live.publisher.view.lyrics;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.io.File;
import java.util.List;

/**
 * Shows the current line of a verbatim (word-timed) lyric file and colours it word by word as the
 * song time advances. Lines come from LrcParser; times are in milliseconds.
 */
public class VerbatimLrcView extends View {

    /**
     * Told on a worker thread when a lyric file has been parsed; ready is false when the file is
     * missing or holds no line.
     */
    public interface LyricLoadListener {
        void onLyricLoaded(File lyricFile, boolean ready);
    }

    /**
     * Told the full text of each line as it becomes the current one.
     */
    public interface LyricLineChangeListener {
        void onLineChanged(String lyric);
    }

    private final Paint normalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private volatile List<LrcSentence> sentences;
    private volatile int currentTime;
    private volatile int currentLine = -1;
    private int loadGeneration;
    private String songTitle;
    private int duration;
    private LyricLineChangeListener lineChangeListener;

    public VerbatimLrcView(Context context) {
        this(context, null);
    }

    public VerbatimLrcView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerbatimLrcView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float textSize = 14 * getResources().getDisplayMetrics().scaledDensity;
        normalPaint.setColor(Color.WHITE);
        normalPaint.setTextSize(textSize);
        highlightPaint.setColor(Color.parseColor("#FFD200"));
        highlightPaint.setTextSize(textSize);
    }

    /**
     * Parses the file off the main thread; the previous lyric is dropped at once.
     */
    public void loadLyric(final File lyricFile, String songTitle, int duration, final LyricLoadListener listener) {
        this.songTitle = songTitle;
        this.duration = duration;
        final int generation;
        synchronized (this) {
            generation = ++loadGeneration;
            this.sentences = null;
        }
        this.currentLine = -1;
        this.currentTime = 0;
        postInvalidate();
        new Thread(new Runnable() {
            @Override
            public void run() {
                LrcParser parser = new LrcParser();
                parser.loadLrc(lyricFile);
                List<LrcSentence> parsed = parser.getSentences();
                boolean ready = parsed != null && !parsed.isEmpty();
                synchronized (VerbatimLrcView.this) {
                    if (generation != loadGeneration) {
                        return;
                    }
                    sentences = ready ? parsed : null;
                }
                postInvalidate();
                if (listener != null) {
                    listener.onLyricLoaded(lyricFile, ready);
                }
            }
        }, "VerbatimLrcLoader").start();
    }

    public void setLrcLineChangeCallback(LyricLineChangeListener listener) {
        this.lineChangeListener = listener;
    }

    public String getSongTitle() {
        return songTitle;
    }

    public int getDuration() {
        return duration;
    }

    /**
     * Moves to the song time in ms. The listener hears each line once, when it becomes current.
     */
    public void updateTime(int time) {
        currentTime = time;
        List<LrcSentence> lines = sentences;
        if (lines == null) {
            return;
        }
        int index = findLine(lines, time);
        if (index != currentLine) {
            currentLine = index;
            if (index >= 0 && lineChangeListener != null) {
                String text = lines.get(index).fulltxt;
                lineChangeListener.onLineChanged(text != null ? text : "");
            }
        }
        postInvalidate();
    }

    /**
     * The last line that started at or before time, or -1 before the first line.
     */
    private static int findLine(List<LrcSentence> lines, int time) {
        int index = -1;
        for (int i = 0; i < lines.size(); i++) {
            if (lines.get(i).start <= time) {
                index = i;
            } else {
                break;
            }
        }
        return index;
    }

    public String getCurrentLineText() {
        List<LrcSentence> lines = sentences;
        int index = currentLine;
        if (lines == null || index < 0 || index >= lines.size()) {
            return "";
        }
        return lines.get(index).fulltxt;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Paint.FontMetrics fm = normalPaint.getFontMetrics();
        int height = (int) Math.ceil(fm.descent - fm.ascent) + getPaddingTop() + getPaddingBottom();
        int width = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        List<LrcSentence> lines = sentences;
        int index = currentLine;
        if (lines == null || index < 0 || index >= lines.size()) {
            return;
        }
        LrcSentence line = lines.get(index);
        Paint.FontMetrics fm = normalPaint.getFontMetrics();
        float baseline = getPaddingTop() - fm.ascent;
        float x = getPaddingLeft();
        int time = currentTime;
        if (line.words == null || line.words.isEmpty()) {
            canvas.drawText(line.fulltxt != null ? line.fulltxt : "", x, baseline, normalPaint);
            return;
        }
        for (LrcWord word : line.words) {
            String text = word.word != null ? word.word : "";
            float width = normalPaint.measureText(text);
            canvas.drawText(text, x, baseline, normalPaint);
            if (time >= word.stop) {
                canvas.drawText(text, x, baseline, highlightPaint);
            } else if (time > word.start && word.stop > word.start) {
                // The word being sung is coloured up to the share of its span already passed.
                float part = width * (time - word.start) / (float) (word.stop - word.start);
                canvas.save();
                canvas.clipRect(x, 0, x + part, getHeight());
                canvas.drawText(text, x, baseline, highlightPaint);
                canvas.restore();
            }
            x += width;
        }
    }
}
