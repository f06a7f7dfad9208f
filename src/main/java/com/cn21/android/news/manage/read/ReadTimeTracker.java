/*
 * Builds a ReadRecord for one article view from named events, measuring reading time separately
 * for text mode and URL mode. Idle pauses are subtracted from that time. finish uploads the record
 * at most once. start must come first because it creates the record; onEvent and finish
 * dereference it. Within each mode, a start event, progress events and an end event bracket one
 * reading interval, and durations add up across repeated intervals.
 */
package com.cn21.android.news.manage.read;

import android.content.Context;

import com.cn21.android.news.manage.read.model.ReadRecord;
import com.cn21.android.news.utils.ReadStatUploader;

public class ReadTimeTracker implements ReadTracker {


    private ReadRecord record;
    private Context context;
    /**
     * textReading and urlReading are true while the reported position is at the total length.
     * loaded blocks a second upload.
     */
    private boolean textReading, urlReading, loaded;

    /**
     * 需要从阅读时长中减去的无效停顿时间
     */
    private long textPausedMillis = 0L, urlPausedMillis = 0L;

    /**
     * 停顿时长超过该阈值的部分计为无效停顿时间
     */
    private final long textThresholdMs = 3000L, urlThresholdMs = 3000L;

    /**
     * Wall-clock time of the last start or progress event in each mode. A value of 0 means no
     * interval has started.
     */
    private long textStartMillis, urlStartMillis;

    @Override
    public void onEvent(String event, Object value) {
        handleEvent(event, value);
    }

    @Override
    public void start(String[] params, Context context) {
        this.context = context;
        record = new ReadRecord();
        // params must hold at least one element; element 0 becomes the record id.
        record.id = params[0];
    }

    @Override
    public void finish() {
        //防止多次上报
        if (loaded) return;
        loaded = true;

        // With hasReadMode 1, URL reading time is added to text reading time. Otherwise, for
        // articleType 1, the URL length and duration fields replace the text ones.
        if (record.hasReadMode == 1) {
            record.textReadDuration = record.textReadDuration + record.urlReadDuration;
        } else {
            if (record.articleType == 1) {
                record.textReadLen = record.urlReadLen;
                record.textTotalLen = record.urlTotalLen;
                record.textReadDuration = record.urlReadDuration;
            }
        }

        // Uploads only if some load end time was recorded and loadDuration is at most 3000 ms.
        // loaded is already set, so a skipped upload is never retried.
        if ((record.urlLoadEndTime != 0L || record.loadEndTime != 0L) && record.loadDuration <= 3000L) {
            ReadStatUploader.getInstance().reportReading(context, record);
        }
    }

    /**
     * Measures the gap since the previous event in one mode and restarts the clock. If the reader
     * was at the end, the whole gap counts as paused; otherwise only the part above 3000 ms does.
     * Example: a 5000 ms gap while not at the end adds 2000 ms of pause.
     */
    private void accumulatePause(boolean isUrl) {
        long currTime = System.currentTimeMillis(), passedTime;

        if (isUrl) {
            passedTime = urlStartMillis == 0 ? 0 : (currTime - urlStartMillis);
            urlStartMillis = currTime;

            if (urlReading) {
                urlPausedMillis = urlPausedMillis + passedTime;
                return;
            }
        } else {
            passedTime = textStartMillis == 0 ? 0 : (currTime - textStartMillis);
            textStartMillis = currTime;

            if (textReading) {
                textPausedMillis = textPausedMillis + passedTime;
                return;
            }
        }

        if (passedTime > 3000) {
            if (isUrl) {
                urlPausedMillis = passedTime - urlThresholdMs + urlPausedMillis;
            } else {
                textPausedMillis = passedTime - textThresholdMs + textPausedMillis;
            }
        }
    }


    private void handleEvent(String event, Object value) {
        switch (event) {
            case "startReadTime":
                // The casts require a Long value for time events and an Integer for length events;
                // any other type throws ClassCastException.
                record.textStartTime = (long) value;

                textStartMillis = System.currentTimeMillis();
                break;
            case "readLen":
                // A position below the total is recorded only if it goes past the furthest one
                // seen. A position at or past the total is clamped to the total and marks the
                // reader as at the end.
                if ((int) value < record.textTotalLen) {
                    accumulatePause(false);

                    if ((int) value > record.textReadLen) {
                        record.textReadLen = (int) value;
                    }

                    textReading = false;
                } else {
                    record.textReadLen = record.textTotalLen;
                    textReading = true;
                }
                break;
            case "totalLen":
                // A larger total means the reader is no longer at the end.
                if ((int) value > record.textTotalLen) {
                    textReading = false;
                    record.textTotalLen = (int) value;
                }
                break;
            case "endReadTime":
                record.textEndTime = (long) value;
                // Counts the final gap the same way as accumulatePause. Duration = end − start −
                // paused. Example: start 0, end 20000, last progress at 14000 not at the end, 1000
                // ms already paused: the 6000 ms gap adds 3000, so 16000 ms is added.
                if (textReading) {
                    textPausedMillis += record.textEndTime - textStartMillis;
                } else if (record.textEndTime - textStartMillis > textThresholdMs) {
                    textPausedMillis += record.textEndTime - textStartMillis - textThresholdMs;
                }
                record.textReadDuration += (long) value - record.textStartTime - textPausedMillis;
                // The pause total is reset so the next interval starts from zero.
                textPausedMillis = 0L;
                break;


            case "urlStartReadTime":
                record.urlStartTime = (long) value;

                urlStartMillis = System.currentTimeMillis();
                break;
            case "urlReadLen":
                if ((int) value < record.urlTotalLen) {
                    accumulatePause(true);

                    if ((int) value > record.urlReadLen) {
                        record.urlReadLen = (int) value;
                    }

                    urlReading = false;
                } else {
                    record.urlReadLen = record.urlTotalLen;
                    urlReading = true;
                }
                break;
            case "urlTotalLen":
                if ((int) value > record.urlTotalLen) {
                    urlReading = false;
                    record.urlTotalLen = (int) value;
                }
                break;
            case "urlEndReadTime":
                record.urlEndTime = (long) value;
                if (urlReading) {
                    urlPausedMillis += record.urlEndTime - urlStartMillis;
                } else if (record.urlEndTime - urlStartMillis > urlThresholdMs) {
                    urlPausedMillis += record.urlEndTime - urlStartMillis - urlThresholdMs;
                }
                record.urlReadDuration += (long) value - record.urlStartTime - urlPausedMillis;
                urlPausedMillis = 0L;
                break;


            case "startLoadTime":
                record.loadStartTime = (long) value;
                break;
            case "endLoadTime":
                record.loadEndTime = (long) value;
                // Both load durations are measured from the same loadStartTime.
                record.loadDuration = record.loadEndTime - record.loadStartTime;
                break;
            case "urlEndLoadTime":
                record.urlLoadEndTime = (long) value;
                record.urlLoadDuration = record.urlLoadEndTime - record.loadStartTime;
                break;


            case "hasReadMode":
                record.hasReadMode = (int) value;
                break;
            case "articleType":
                record.articleType = (int) value;
                break;
            case "from":
                record.from = (String) value;
                break;
        }
    }

}
