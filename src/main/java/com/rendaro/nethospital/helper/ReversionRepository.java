/*
 * Stores and reads consultation messages (Reversion) and per-consultation flags in the local
 * database, off the main thread. Each public query or save method checks its input first and
 * answers a bad input at once with onResult(false, empty Intent). Otherwise it runs one DbTask,
 * which does the database work in doInBackground and reports on the main thread through the
 * callback, with results as Intent extras. toContext and toReversion convert between Reversion and
 * the TableInterrogationDetailContext row. Loaded messages have their sending and playing states
 * cleared. Apart from its lazily created singleton, the repository keeps no state.
 */
package com.rendaro.nethospital.helper;

import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.rendaro.nethospital.callback2.ResultCallback;
import com.rendaro.nethospital.data.Reversion;
import com.rendaro.nethospital.database.TableInterrogationDetailContext;
import com.rendaro.nethospital.database.TableInterrogationdDetailFlag;
import com.rendaro.nethospital.util.DateFormatUtil;
import com.rendaro.nethospital.util.LogUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * 咨询内容仓库：负责处理Reversion的存储和读取操作
 */
public class ReversionRepository {

    private static final String                    TAG      = ReversionRepository.class.getSimpleName();
    private static       ReversionRepository instance = null;

    private ReversionRepository() {

    }

    /**
     * Created on the first call; every caller after that shares the same repository, which keeps
     * no per-caller data.
     */
    public static ReversionRepository getInstance() {
        if (instance == null) {
            instance = new ReversionRepository();
        }
        return instance;
    }

    /**
     * 查询标记位
     */
    public void queryFlag(String interrogationId, ResultCallback callback) {
        // An empty id is answered with false straight away on the calling thread, without touching
        // the database.
        if (TextUtils.isEmpty(interrogationId)) {
            if (callback != null) {
                callback.onResult(false, new Intent());
            }
        } else {
            new DbTask(DbTask.LOAD_FLAG, interrogationId, callback).execute();
        }
    }

    /**
     * 保存标记位
     */
    public void saveFlag(TableInterrogationdDetailFlag detailFlag, ResultCallback callback) {
        // A null flag row is answered with false straight away; otherwise the row is saved on a
        // background task.
        if (detailFlag == null) {
            if (callback != null) {
                callback.onResult(false, new Intent());
            }
        } else {
            new DbTask(DbTask.SAVE_FLAG, detailFlag, callback).execute();
        }
    }

    /**
     * 分页查询本地存储的用户的咨询内容
     */
    public void queryReversionPage(String interrogationId, String requestTime, int pageSize,
                                   ResultCallback callback) {
        // requestTime is the paging cursor: "0" loads the newest pageSize messages, and any other
        // value loads the pageSize messages older than it. The callback Intent carries
        // reversionList oldest first and requestTime, the time of the oldest message in the page,
        // to pass back as the next cursor. An empty cursor fails at once, but interrogationId is
        // not checked here.
        if (TextUtils.isEmpty(requestTime)) {
            if (callback != null) {
                callback.onResult(false, new Intent());
            }
        } else {
            new DbTask(DbTask.LOAD_REVERSION_PAGE, interrogationId, requestTime, pageSize,
                    callback).execute();
        }
    }

    /**
     * 保存单个咨询内容
     */
    public void saveReversion(Reversion reversion, ResultCallback callback) {
        // Only a null message is rejected here; the save itself decides success from the row's
        // save result.
        if (reversion == null) {
            if (callback != null) {
                callback.onResult(false, new Intent());
            }
        } else {
            new DbTask(DbTask.SAVE_REVERSION, reversion, callback).execute();
        }
    }

    /**
     * 保存多个咨询内容
     */
    public void saveReversions(List<Reversion> reversions, ResultCallback callback) {
        // Only null is rejected; an empty list still starts a task.
        if (reversions == null) {
            if (callback != null) {
                callback.onResult(false, new Intent());
            }
        } else {
            new DbTask(DbTask.SAVE_REVERSIONS, reversions, callback).execute();
        }
    }

    /**
     * 将reversion转化为表context
     */
    public TableInterrogationDetailContext toContext(Reversion reversion) {
        // Copies each field into a new row object, and a null reversion gives an empty row. Only
        // the first file path is kept, and requestTimeFormat is recomputed from requestTime rather
        // than copied.
        TableInterrogationDetailContext detailContext = new
                TableInterrogationDetailContext();
        if (reversion != null) {
            detailContext.setUuid(reversion.getUuid());
            detailContext.setServerId(reversion.getId());
            detailContext.setInterrogationId(reversion.getInterrogationId());
            detailContext.setAudioDuration(reversion.getAudioDuration());
            detailContext.setDoctorId(reversion.getDoctorId());
            detailContext.setImgfile(reversion.getImgfile());
            detailContext.setMsgType(reversion.getMsgType());
            detailContext.setPlaying(reversion.isPlaying());
            detailContext.setReadStatus(reversion.getReadStatus());
            detailContext.setRequestContent(reversion.getRequestContentString());
            detailContext.setRequestTime(reversion.getRequestTime());
            // The stored display time is always in yyyy-MM-dd HH:mm form, whatever format the
            // message carried.
            detailContext.setRequestTimeFormat(DateFormatUtil.formatTimestamp(reversion
                    .getRequestTime(), "yyyy-MM-dd HH:mm"));
            detailContext.setSendfail(reversion.isSendfail());
            detailContext.setSending(reversion.isSending());
            detailContext.setShowCutoffLine(reversion.isShowCutoffLine());
            detailContext.setType(reversion.getType());
            detailContext.setUserIcon(reversion.getUserIcon());
            List<String> filePaths = reversion.getFilePath();
            // A message with three file paths is stored with only the first, so the other two are
            // lost when it is read back.
            if (filePaths != null && !filePaths.isEmpty()) {
                detailContext.setFilePath(filePaths.get(0));
            }
        }
        return detailContext;
    }

    /**
     * 将reversion转化为表context
     */
    public List<TableInterrogationDetailContext> toContexts(List<Reversion> reversions) {
        List<TableInterrogationDetailContext> contexts = new ArrayList<>();
        if (reversions != null) {
            for (Reversion reversion : reversions) {
                contexts.add(toContext(reversion));
            }
        }
        return contexts;
    }

    /**
     * 将表context转化为reversion
     */
    public Reversion toReversion(TableInterrogationDetailContext detailContext) {
        // A null row gives a default Reversion. filePath always becomes a one-element list, even
        // when the row has no path, so a message saved without files is read back with a list of
        // size 1.
        Reversion reversion = new Reversion();
        if (detailContext != null) {
            reversion.setUuid(detailContext.getUuid());
            reversion.setId(detailContext.getServerId());
            reversion.setInterrogationId(detailContext.getInterrogationId());
            reversion.setAudioDuration(detailContext.getAudioDuration());
            reversion.setDoctorId(detailContext.getDoctorId());
            reversion.setImgfile(detailContext.getImgfile());
            reversion.setMsgType(detailContext.getMsgType());
            reversion.setPlaying(detailContext.isPlaying());
            reversion.setReadStatus(detailContext.getReadStatus());
            reversion.setRequestContent(detailContext.getRequestContent());
            reversion.setRequestTime(detailContext.getRequestTime());
            reversion.setRequestTimeFormat(detailContext.getRequestTimeFormat());
            reversion.setSendfail(detailContext.isSendfail());
            reversion.setSending(detailContext.isSending());
            reversion.setShowCutoffLine(detailContext.isShowCutoffLine());
            reversion.setType(detailContext.getType());
            reversion.setUserIcon(detailContext.getUserIcon());
            List<String> filePath = new ArrayList<>();
            filePath.add(detailContext.getFilePath());
            reversion.setFilePath(filePath);
        }
        return reversion;
    }

    /**
     * 将表context转化为reversion(一对多)
     */
    public List<Reversion> toReversions(List<TableInterrogationDetailContext> contexts) {
        List<Reversion> reversions = new ArrayList<>();
        if (contexts != null) {
            for (TableInterrogationDetailContext context : contexts) {
                reversions.add(toReversion(context));
            }
        }
        return reversions;
    }

    /**
     * 重置从数据库读取的Reversion展示状态，将发送状态、播放状态初始化为正常状态。
     */
    public void resetTransientStates(List<Reversion> reversions) {
        // Rows may have been saved while a message was sending or playing, so both flags are
        // cleared to show loaded messages as idle; each element in the list must be non-null.
        if (reversions != null) {
            for (Reversion reversion : reversions) {
                if (reversion.isSending()) {
                    reversion.setSending(false);
                }
                if (reversion.isPlaying()) {
                    reversion.setPlaying(false);
                }
            }
        }
    }

    /**
     * Runs one database operation chosen by its operation code, and each constructor fills only
     * the arguments its operations read. Results are written to fields in doInBackground and read
     * back in onPostExecute. As an AsyncTask, each instance can be executed only once.
     */
    private static class DbTask extends AsyncTask<Void, Void, Void>{

        /**
         * Operation codes switched on in both runOperation and deliverResult; any other value does
         * nothing and reports false.
         */
        public static final int LOAD_FLAG             = 0x00;
        public static final int SAVE_FLAG             = 0x01;
        public static final int LOAD_LATEST_REVERSION = 0x02;
        public static final int LOAD_REVERSION_PAGE   = 0x03;
        public static final int SAVE_REVERSION        = 0x04;
        public static final int SAVE_REVERSIONS       = 0x05;

        private int    operation;
        private String interrogationId, requestTimeArg;
        private Reversion reversionArg;
        /**
         * reversionResult is filled only by the two list loads and is what deliverResult puts
         * under reversionList.
         */
        private List<Reversion> reversionListArg, reversionResult;
        private int pageSize;
        private TableInterrogationdDetailFlag flagArg;
        private ResultCallback                callback;
        /**
         * flagResult is set by loadFlag, and lastRequestTime is the next paging cursor set by
         * loadReversionPage.
         */
        private String                        flagResult, lastRequestTime;
        /**
         * Starts false and is set only by the operation that ran, so an unknown operation code
         * reports false with an empty Intent.
         */
        private boolean                       success;

        @Override
        protected Void doInBackground(Void... params) {
            return runOperation(params);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            deliverResult(aVoid);
        }

        /**
         * Private, unlike the other constructors, yet still usable by ReversionRepository because
         * DbTask is nested inside it.
         */
        private DbTask(int operation, String interrogationId, ResultCallback callback) {
            this.operation = operation;
            this.callback = callback;
            this.interrogationId = interrogationId;
        }

        /**
         * 保存标记位的构造函数
         */
        public DbTask(int operation, TableInterrogationdDetailFlag flagArg, ResultCallback callback) {
            this.operation = operation;
            this.callback = callback;
            this.flagArg = flagArg;
        }

        /**
         * Constructor for paged loads; interrogationId, the cursor and the page size are all read
         * by loadReversionPage.
         */
        public DbTask(int operation, String interrogationId, String requestTimeArg, int
                pageSize, ResultCallback callback) {
            this.operation = operation;
            this.callback = callback;
            this.interrogationId = interrogationId;
            this.requestTimeArg = requestTimeArg;
            this.pageSize = pageSize;
        }

        public DbTask(int operation, Reversion reversionArg, ResultCallback callback) {
            this.operation = operation;
            this.callback = callback;
            this.reversionArg = reversionArg;
        }

        public DbTask(int operation, List<Reversion> reversionListArg, ResultCallback callback) {
            this.operation = operation;
            this.callback = callback;
            this.reversionListArg = reversionListArg;
        }

        /**
         * The resultCallback arguments passed to the operation methods are not used there; the
         * callback runs only in deliverResult.
         */
        protected Void runOperation(Void[] params) {
            switch (operation) {
                case LOAD_FLAG: {
                    loadFlag(this.interrogationId, this.callback);
                }
                break;
                case SAVE_FLAG: {
                    saveFlagTask(this.flagArg, this.callback);
                }
                break;
                case LOAD_LATEST_REVERSION: {
                    loadLatestReversions(this.interrogationId, this.callback);
                }
                break;
                case LOAD_REVERSION_PAGE: {
                    loadReversionPage(this.interrogationId, this.requestTimeArg, this.pageSize,
                            this.callback);
                }
                break;
                case SAVE_REVERSION:
                    saveReversionTask(this.reversionArg, this.callback);
                    break;
                case SAVE_REVERSIONS:
                    saveReversionsTask(this.reversionListArg, this.callback);
                    break;
                default:
                    break;
            }
            return null;
        }

        /**
         * Runs on the main thread after the background work. Only the load operations add extras:
         * flag for LOAD_FLAG, reversionList for the two list loads, and requestTime as well for
         * the page load. The saves report only success.
         */
        protected void deliverResult(Void aVoid) {
            super.onPostExecute(aVoid);
            if (callback != null) {
                Intent intent = new Intent();
                switch (operation) {
                    case LOAD_FLAG: {
                        intent.putExtra("flag", flagResult);
                    }
                    break;
                    case LOAD_LATEST_REVERSION: {
                        // The cast holds because toReversions returns an ArrayList.
                        intent.putExtra("reversionList", (Serializable) reversionResult);
                    }
                    break;
                    case LOAD_REVERSION_PAGE: {
                        intent.putExtra("requestTime", lastRequestTime);
                        intent.putExtra("reversionList", (Serializable) reversionResult);
                    }
                    break;
                    default:
                        break;
                }
                callback.onResult(success, intent);
            }
        }

        /**
         * 查询标记位
         */
        public void loadFlag(String interrogationId, ResultCallback resultCallback) {
            // Exactly one matching row gives its flag, with an empty flag read as "0"; no row, or
            // two or more rows, also gives "0". success is set to true in every case.
            List<TableInterrogationdDetailFlag> flags = TableInterrogationdDetailFlag.find
                    (TableInterrogationdDetailFlag.class, "INTERROGATION_ID = ?",
                            interrogationId);
            LogUtil.logInfoWithTag(TAG, "findFlag===" + Arrays.toString(flags.toArray()));
            if (!flags.isEmpty() && flags.size() <= 1) {
                flagResult = flags.get(0).getFlag();
                if (TextUtils.isEmpty(flagResult)) {
                    flagResult = "0";
                }
            } else {
                flagResult = "0";
            }
            success = true;
        }

        public void saveFlagTask(TableInterrogationdDetailFlag flagArg, ResultCallback
                resultCallback) {
            TableInterrogationdDetailFlag.save(flagArg);
            success = true;
        }

        /**
         * 按请求时间顺序加载本地的咨询数据
         */
        public void loadLatestReversions(String interrogationId, ResultCallback resultCallback) {
            List<TableInterrogationDetailContext> details =
                    com.d.b.a_2.a(TableInterrogationDetailContext.class)
                            .a("INTERROGATION_ID = ? ", new String[]{interrogationId})
                            .a("request_time")
                            .a();

            // The loaded rows are turned into Reversions and have their sending and playing states
            // cleared before delivery.
            reversionResult = ReversionRepository.getInstance().toReversions(details);
            ReversionRepository.getInstance().resetTransientStates(reversionResult);
            success = true;
        }

        /**
         * 分页查询本地的数据
         */
        public void loadReversionPage(String interrogationId, String requestTime, int pageSize,
                                      ResultCallback resultCallback) {
            // The page is read newest first on request_time with a limit of pageSize and is
            // reversed further down, so the callback gets it oldest first.
            com.d.b.a_2 selector = com.d.b.a_2
                    .a(TableInterrogationDetailContext.class)
                    .a("request_time desc")
                    .b(String.valueOf(pageSize));

            List<TableInterrogationDetailContext> details;
            // "0" is the first-page marker: no time bound is added, so the newest page is
            // returned.
            if ("0".equals(requestTime)) {
                details = selector
                        .a("interrogation_id = ?", new String[]{interrogationId})
                        .a();
            } else {
                details = selector
                        .a("interrogation_id = ? and request_time < ?", new String[]{interrogationId,
                                requestTime})
                        .a();
            }

            // 再倒序过来
            Collections.reverse(details);

            // After the reverse, details.get(0) is the oldest row of the page and its time becomes
            // the next cursor; an empty page keeps the cursor that was passed in. With times 10,
            // 20, 30, 40, 50, pageSize 2 and cursor "0", the page is 40, 50 and the next cursor is
            // 40, so the next call returns 20, 30.
            if (details.isEmpty()) {
                lastRequestTime = requestTime;
            } else {
                lastRequestTime = details.get(0).getRequestTime();
            }
            reversionResult = ReversionRepository.getInstance().toReversions(details);
            ReversionRepository.getInstance().resetTransientStates(reversionResult);
            success = true;
        }

        public void saveReversionTask(Reversion reversion, ResultCallback resultCallback) {
            // Success means the row's save() returned a value above -1.
            success = ReversionRepository.getInstance().toContext(reversion).save() > -1;
        }

        public void saveReversionsTask(List<Reversion> reversions, ResultCallback resultCallback) {
            // Success needs as many returned ids as messages, and none of them equal to -1.
            List<Long> ids = com.d.d_2.saveInTx(ReversionRepository.getInstance()
                    .toContexts(reversions));
            success = ids.size() == reversions.size() && !ids.contains(-1L);
        }
    }
}
