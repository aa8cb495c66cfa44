/*
 * Loads and saves consult chat state in the local database without blocking the main thread. That
 * state is a per-consult flag, plus pages of message records that are converted to and from
 * Reversion objects. Each public method checks its input first, and on bad input reports failure
 * through ResultCallback with an empty Intent. Otherwise it runs one AsyncTask on the shared
 * single-thread executor and reports from onPostExecute on the main thread, with results packed as
 * Intent extras. Because the singleton owns that one executor, queued loads and saves run one at a
 * time in the order they were submitted.
 */
package com.rendaro.nethospital.helper;

import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.rendaro.nethospital.callback2.ResultCallback;
import com.rendaro.nethospital.data.Reversion;
import com.rendaro.nethospital.database.TableRapidConsultDetailFlag;
import com.rendaro.nethospital.database.TableRapidConsultDetailRecord;
import com.rendaro.nethospital.util.DateFormatUtil;
import com.rendaro.nethospital.util.LogUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ConsultRecordHelper {
    private static final String TAG = ConsultRecordHelper.class.getSimpleName();
    /**
     * Created on the first getInstance call and reused after that, so every caller shares the one
     * executor below.
     */
    private static ConsultRecordHelper instance;
    /**
     * There is a single worker thread, so tasks from all methods queue here and run one after
     * another, never in parallel.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private ConsultRecordHelper() {
    }

    public static ConsultRecordHelper getInstance() {
        if (instance == null) {
            instance = new ConsultRecordHelper();
        }
        return instance;
    }

    /**
     * Reads the stored flag for bizId and returns it as the "flag" extra. A null callback makes
     * the call do nothing, because nobody could receive the result. An empty bizId fails at once
     * without touching the database.
     */
    public void loadFlag(final String bizId, final ResultCallback callback) {
        if (callback == null) {
            return;
        }
        if (TextUtils.isEmpty(bizId)) {
            callback.onResult(false, new Intent());
            return;
        }
        new AsyncTask<Void, Void, String>() {
            @Override
            protected void onPostExecute(String result) {
                onFlagLoaded(result);
            }

            @Override
            protected String doInBackground(Void... p) {
                return queryFlag(p);
            }

            // Runs on the executor thread. The flag is used only when exactly one row matches
            // bizId; no row, or several rows, both yield an empty string.
            protected String queryFlag(Void... p) {
                List<TableRapidConsultDetailFlag> flagList = TableRapidConsultDetailFlag.find(TableRapidConsultDetailFlag.class,
                        "BIZ_ID = ?",
                        bizId);
                LogUtil.logInfoWithTag(TAG, "findFlag===" + Arrays.toString(flagList.toArray()));
                return (flagList.size() == 1 ? flagList.get(0).getFlag() : "");
            }

            // Runs on the main thread. An empty or null result is reported as "0", so this path
            // always reports success with a non-empty flag. For example, a consult with no stored
            // row gets flag "0".
            protected void onFlagLoaded(String result) {
                super.onPostExecute(result);
                if (TextUtils.isEmpty(result)) {
                    result = "0";
                }
                Intent data = new Intent();
                data.putExtra("flag", result);
                callback.onResult(true, data);
            }
        }.executeOnExecutor(executor);
    }

    /**
     * Persists the given flag row in the background and reports success with an empty Intent once
     * the save call returns. A null flag fails immediately. The callback may be null.
     */
    public void saveFlag(final TableRapidConsultDetailFlag flag, final ResultCallback callback) {
        if (flag == null) {
            if (callback != null) {
                callback.onResult(false, new Intent());
            }
            return;
        }
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPostExecute(Void result) {
                onSaved(result);
            }

            @Override
            protected Void doInBackground(Void... p) {
                return saveInBackground(p);
            }

            protected Void saveInBackground(Void... p) {
                TableRapidConsultDetailFlag.save(flag);
                return null;
            }

            protected void onSaved(Void result) {
                super.onPostExecute(result);
                if (callback != null) {
                    callback.onResult(true, new Intent());
                }
            }
        }.executeOnExecutor(executor);
    }

    /**
     * Loads one page of records for bizId and returns them oldest first in "reversionList". It
     * also returns a "requestTime" cursor to pass back to fetch the next, older page; pass "0" for
     * the first page. A null callback does nothing, and an empty bizId or time fails at once.
     */
    public void loadRecords(final String bizId, final String currentRequestTime, final int page, final ResultCallback callback) {
        if (callback == null) {
            return;
        }
        if (TextUtils.isEmpty(bizId) || TextUtils.isEmpty(currentRequestTime)) {
            callback.onResult(false, new Intent());
            return;
        }
        new AsyncTask<Void, Void, Void>() {
            // These fields carry results from the background step to onPostExecute instead of the
            // task's return value.
            private String lastRequestTime;
            private List<Reversion> records;

            @Override
            protected void onPostExecute(Void result) {
                onRecordsLoaded(result);
            }

            @Override
            protected Void doInBackground(Void... p) {
                return queryRecords(p);
            }

            protected Void queryRecords(Void... p) {
                // newest records before the given time, limited to the page size; "0" means no time bound
                com.d.b.a_2 query = com.d.b.a_2
                        .a(TableRapidConsultDetailRecord.class)
                        .a("request_time desc")
                        .b(String.valueOf(page));
                List<TableRapidConsultDetailRecord> recordList =
                        ("0".equals(currentRequestTime) ?
                                query.a("biz_id = ?", new String[]{bizId}) :
                                query.a("biz_id = ? and request_time < ?", new String[]{bizId, currentRequestTime})).a();
                // back to chronological order; the oldest loaded time becomes the cursor for the next page
                Collections.reverse(recordList);
                // An empty page leaves the cursor unchanged. For example, cursor "300" with no
                // older rows returns "300" and an empty list.
                if (recordList.isEmpty()) {
                    lastRequestTime = currentRequestTime;
                } else {
                    // After the reverse, index 0 is the oldest row. For example, rows at 300, 200,
                    // 100 become 100, 200, 300, so the cursor becomes 100 and the next call asks
                    // for request_time < 100.
                    lastRequestTime = recordList.get(0).getRequestTime();
                }
                records = getInstance().toReversions(recordList);
                // Sending and playing are live UI states, and clearing them keeps restored rows
                // from appearing to be still in progress.
                resetTransientFlags(records);
                return null;
            }

            protected void onRecordsLoaded(Void result) {
                super.onPostExecute(result);
                Intent data = new Intent();
                data.putExtra("requestTime", lastRequestTime);
                // The list from toReversions is an ArrayList, which is why this Serializable cast
                // succeeds.
                data.putExtra("reversionList", (Serializable) records);
                callback.onResult(true, data);
            }
        }.executeOnExecutor(executor);
    }

    /**
     * Converts one Reversion to a record and saves it on the executor; the Reversion travels as
     * the task parameter. A null reversion fails at once, and the callback may be null.
     */
    public void saveReversion(final Reversion reversion, final ResultCallback callback) {
        if (reversion == null) {
            if (callback != null) {
                callback.onResult(false, new Intent());
            }
            return;
        }
        new AsyncTask<Reversion, Void, Boolean>() {
            @Override
            protected void onPostExecute(Boolean result) {
                onSaved(result);
            }

            @Override
            protected Boolean doInBackground(Reversion... p) {
                return saveInBackground(p);
            }

            protected Boolean saveInBackground(Reversion... p) {
                // save() returns a long: any value from 0 up counts as success and -1 as failure.
                long saveResult = toRecord(p[0]).save();
                return saveResult > -1;
            }

            protected void onSaved(Boolean result) {
                super.onPostExecute(result);
                if (callback != null) {
                    callback.onResult(result, new Intent());
                }
            }
        }.executeOnExecutor(executor, reversion);
    }

    /**
     * Saves the whole list in one saveInTx call. A null list fails at once, but an empty list
     * still goes through the background save.
     */
    public void saveReversions(final List<Reversion> reversions, final ResultCallback callback) {
        if (reversions == null) {
            if (callback != null) {
                callback.onResult(false, new Intent());
            }
            return;
        }
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected void onPostExecute(Boolean result) {
                onSaved(result);
            }

            @Override
            protected Boolean doInBackground(Void... p) {
                return saveInBackground(p);
            }

            protected Boolean saveInBackground(Void... p) {
                List<TableRapidConsultDetailRecord> records = toRecords(reversions);
                List<Long> saveResult = com.d.d_2.saveInTx(records);
                // Succeeds only if every record got a result and none of the results is -1. For
                // example, three records returning [5, 6, -1] report false.
                return (saveResult.size() == records.size()) && !saveResult.contains(-1L);
            }

            protected void onSaved(Boolean result) {
                super.onPostExecute(result);
                if (callback != null) {
                    callback.onResult(result, new Intent());
                }
            }
        }.executeOnExecutor(executor);
    }

    /**
     * Copies each field onto a new record and computes the formatted time here from the raw
     * request time. A null reversion yields an empty record rather than null.
     */
    private TableRapidConsultDetailRecord toRecord(Reversion reversion) {
        TableRapidConsultDetailRecord record = new TableRapidConsultDetailRecord();
        if (reversion != null) {
            record.setUuid(reversion.getUuid());
            record.setBizId(reversion.getConsultId());
            record.setAudioDuration(reversion.getAudioDuration());
            record.setDoctorId(reversion.getDoctorId());
            record.setImgfile(reversion.getImgfile());
            record.setMsgType(reversion.getMsgType());
            record.setPlaying(reversion.isPlaying());
            record.setReadStatus(reversion.getReadStatus());
            record.setRequestContent(reversion.getRequestContentString());
            record.setRequestTime(reversion.getRequestTime());
            record.setRequestTimeFormat(DateFormatUtil.formatTimestamp(reversion.getRequestTime(), "yyyy-MM-dd HH:mm"));
            record.setSendfail(reversion.isSendfail());
            record.setSending(reversion.isSending());
            record.setShowCutoffLine(reversion.isShowCutoffLine());
            record.setType(reversion.getType());
            record.setUserIcon(reversion.getUserIcon());
            // The record holds a single path, so only the first of several file paths is stored
            // and the rest are dropped.
            List<String> filePaths = reversion.getFilePath();
            if (filePaths != null && !filePaths.isEmpty()) {
                record.setFilePath(filePaths.get(0));
            }
        }
        return record;
    }

    private List<TableRapidConsultDetailRecord> toRecords(List<Reversion> reversionList) {
        List<TableRapidConsultDetailRecord> recordList = new ArrayList<>();
        if (reversionList != null) {
            for (Reversion reversion : reversionList) {
                recordList.add(toRecord(reversion));
            }
        }
        return recordList;
    }

    /**
     * Reverses toRecord, except that the formatted time is read back as stored rather than
     * recomputed. A null record yields an empty Reversion.
     */
    private Reversion toReversion(TableRapidConsultDetailRecord record) {
        Reversion reversion = new Reversion();
        if (record != null) {
            reversion.setUuid(record.getUuid());
            reversion.setConsultId(record.getBizId());
            reversion.setAudioDuration(record.getAudioDuration());
            reversion.setDoctorId(record.getDoctorId());
            reversion.setImgfile(record.getImgfile());
            reversion.setMsgType(record.getMsgType());
            reversion.setPlaying(record.isPlaying());
            reversion.setReadStatus(record.getReadStatus());
            reversion.setRequestContent(record.getRequestContent());
            reversion.setRequestTime(record.getRequestTime());
            reversion.setRequestTimeFormat(record.getRequestTimeFormat());
            reversion.setSendfail(record.isSendfail());
            reversion.setSending(record.isSending());
            reversion.setShowCutoffLine(record.isShowCutoffLine());
            reversion.setType(record.getType());
            reversion.setUserIcon(record.getUserIcon());
            // This is always a one-element list holding the stored path as is. So a Reversion
            // saved with three paths loads back with one.
            List<String> filePaths = new ArrayList<>();
            filePaths.add(record.getFilePath());
            reversion.setFilePath(filePaths);
        }
        return reversion;
    }

    private List<Reversion> toReversions(List<TableRapidConsultDetailRecord> reversionList) {
        List<Reversion> recordList = new ArrayList<>();
        if (reversionList != null) {
            for (TableRapidConsultDetailRecord reversion : reversionList) {
                recordList.add(toReversion(reversion));
            }
        }
        return recordList;
    }

    /**
     * Clears the sending and playing flags on each item in place; a null list is ignored.
     */
    private void resetTransientFlags(List<Reversion> remaining) {
        if (remaining == null) {
            return;
        }
        for (Reversion reversion : remaining) {
            if (reversion.isSending()) {
                reversion.setSending(false);
            }
            if (reversion.isPlaying()) {
                reversion.setPlaying(false);
            }
        }
    }
}
