/*
 * Collects per-request HTTP log entries in memory and turns each batch into a summary that is sent
 * to the app logger. addHttpLog sorts entries into a success list and an error list. Once the two
 * lists together reach uploadThreshold, it calls cachekNetworkLog, which copies the raw lists,
 * computes percentages and timing statistics through fillSuccInfo and fillErrorInfo, starts a new
 * batch and logs the summary as JSON. In debug builds the raw copy also goes to saveNetworkLog.
 * That method merges the copy with the day's file, read back through getNetworkLog, and rewrites
 * the file through FilePersistenceManager.
 */
package com.cyrotec.app.mass.manager;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.cyrotec.app.applicaiton.BaseYMTApp;
import com.cyrotec.app.applicaiton.YMTLogFactory;
import com.cyrotec.app.entity.BaseInfo;
import com.cyrotec.app.entity.HttpLogEntity;
import com.cyrotec.app.entity.NetworkUpLoadEntity;
import com.cyrotec.app.util.LogUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class HttpLogManager {

    private static HttpLogManager instance = null;

    private List<HttpLogEntity> succLogs;
    private List<HttpLogEntity> errorLogs;
    /**
     * Time the current batch began. It is set when the instance is created and reset at every
     * flush.
     */
    private long batchStartTime;
    /**
     * Combined count of success and error entries that triggers a flush.
     */
    private int uploadThreshold = 200;

    private HttpLogManager() {
        succLogs = new ArrayList<HttpLogEntity>();
        errorLogs = new ArrayList<HttpLogEntity>();
    }

    public static HttpLogManager getInstance() {
        if (instance == null) {
            instance = new HttpLogManager();
            instance.batchStartTime = System.currentTimeMillis();
        }
        return instance;
    }

    public void addHttpLog(HttpLogEntity entity, boolean isError) {
        if (isError)
            addErrorLog(entity);
        else
            addSuccLog(entity);
        // With the default of 200, for example, 150 successes plus 50 errors trigger
        // cachekNetworkLog, which then replaces both lists with empty ones.
        if (uploadThreshold <= succLogs.size() + errorLogs.size()) {
            cachekNetworkLog();
        }
    }

    private void addSuccLog(HttpLogEntity entity) {
        if (succLogs == null) {
            succLogs = new ArrayList<HttpLogEntity>();
        }
        // Null entities are dropped, so they never count toward the threshold.
        if (entity != null) {
            try {
                succLogs.add(entity);
            } catch (Exception e) {
            }
        }
    }

    private void addErrorLog(HttpLogEntity entity) {
        if (errorLogs == null) {
            errorLogs = new ArrayList<HttpLogEntity>();
        }
        if (entity != null) {
            try {
                errorLogs.add(entity);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Can also be called directly to flush a partial batch. When both lists are empty it returns
     * before resetting the start time or the lists.
     */
    public void cachekNetworkLog() {
        if (succLogs == null || errorLogs == null)
            return;

        NetworkUpLoadEntity entity = new NetworkUpLoadEntity();
        // debugEntity keeps full copies of the raw lists, because the fields are replaced with
        // fresh lists before the debug save runs.
        NetworkUpLoadEntity debugEntity = new NetworkUpLoadEntity();
        debugEntity.errorNetwork.addAll(errorLogs);
        debugEntity.succNetwork.addAll(succLogs);
        entity.startTime = batchStartTime;
        debugEntity.startTime = batchStartTime;
        entity.stopTime = System.currentTimeMillis();
        debugEntity.stopTime = entity.stopTime;

        int succCount = succLogs.size();
        int errorCount = errorLogs.size();

        entity.requestCount = succLogs.size() + errorLogs.size();
        if (entity.requestCount <= 0) {
            return;
        }

        // These are percentages of the batch. For example, 3 successes and 1 error give 75.0 and
        // 25.0. Multiplying by 1.0 first avoids integer division.
        entity.succPercent = succCount * 1.0 / entity.requestCount * 100.0;
        entity.errorPercent = errorCount * 1.0 / entity.requestCount * 100.0;

        // The uploaded summary carries statistics, not raw entries. These lists stay empty, and
        // succNetwork becomes null when there were no successes.
        entity.errorNetwork = new ArrayList<HttpLogEntity>();
        entity.succNetwork = new ArrayList<HttpLogEntity>();

        if (succCount > 0) {
            fillSuccInfo(entity, succLogs);
        } else {
            entity.succNetwork = null;
        }

        if (errorCount > 0) {
            fillErrorInfo(entity, errorLogs);
        } else {
            entity.errorInfo = null;
        }

        // The batch is reset before serializing, so entries added afterwards start a new batch
        // with a fresh start time.
        batchStartTime = System.currentTimeMillis();

        succLogs = new ArrayList<HttpLogEntity>();
        errorLogs = new ArrayList<HttpLogEntity>();

        Gson gson = new Gson();
        String json = NBSGsonInstrumentation.toJson(gson,entity);
        BaseYMTApp.getApp().getYmtLogger().log(YMTLogFactory.newNetworkLog(json));
        // Only debug builds keep the raw entries on disk.
        if (BaseYMTApp.getApp().isDebug())
            saveNetworkLog(debugEntity);
        LogUtil.ld(entity.toString());
    }

    /**
     * Computes the average, min and max of each of the seven time slots across entries that have a
     * timeLog; entries without one are left out of count. Slot 6 fills the total figures, and an
     * entry whose slot 6 is 0 has its path logged. Results are written into the existing
     * entity.succInfo object. When no entry qualifies, succInfo is set to null instead.
     */
    private void fillSuccInfo(NetworkUpLoadEntity entity, List<HttpLogEntity> list) {
        int count = list.size();
        long sum1 = 0, sum2 = 0, sum3 = 0, sum4 = 0, sum5 = 0, sum6 = 0, sum7 = 0;
        // Minimums start at 10000 and maximums at 0, and each one moves toward the observed
        // values.
        int min1 = 10000, min2 = 10000, min3 = 10000, min4 = 10000, min5 = 10000, min6 = 10000, min7 = 10000;
        int max1 = 0, max2 = 0, max3 = 0, max4 = 0, max5 = 0, max6 = 0, max7 = 0;

        HttpLogEntity logEntry;
        for (int i = 0; i < list.size(); i++) {
            logEntry = list.get(i);
            if (logEntry != null && logEntry.timeLog != null) {
                sum1 = sum1 + logEntry.timeLog.time[0];
                if (min1 > logEntry.timeLog.time[0]) {
                    min1 = logEntry.timeLog.time[0];
                }
                if (max1 < logEntry.timeLog.time[0]) {
                    max1 = logEntry.timeLog.time[0];
                }

                sum2 = sum2 + logEntry.timeLog.time[1];
                if (min2 > logEntry.timeLog.time[1]) {
                    min2 = logEntry.timeLog.time[1];
                }
                if (max2 < logEntry.timeLog.time[1]) {
                    max2 = logEntry.timeLog.time[1];
                }

                sum3 = sum3 + logEntry.timeLog.time[2];
                if (min3 > logEntry.timeLog.time[2]) {
                    min3 = logEntry.timeLog.time[2];
                }
                if (max3 < logEntry.timeLog.time[2]) {
                    max3 = logEntry.timeLog.time[2];
                }

                sum4 = sum4 + logEntry.timeLog.time[3];
                if (min4 > logEntry.timeLog.time[3]) {
                    min4 = logEntry.timeLog.time[3];
                }
                if (max4 < logEntry.timeLog.time[3]) {
                    max4 = logEntry.timeLog.time[3];
                }

                sum5 = sum5 + logEntry.timeLog.time[4];
                if (min5 > logEntry.timeLog.time[4]) {
                    min5 = logEntry.timeLog.time[4];
                }
                if (max5 < logEntry.timeLog.time[4]) {
                    max5 = logEntry.timeLog.time[4];
                }

                sum6 = sum6 + logEntry.timeLog.time[5];
                if (min6 > logEntry.timeLog.time[5]) {
                    min6 = logEntry.timeLog.time[5];
                }
                if (max6 < logEntry.timeLog.time[5]) {
                    max6 = logEntry.timeLog.time[5];
                }

                if (logEntry.timeLog.time[6] == 0) {
                    LogUtil.ld(logEntry.path);
                }

                sum7 = sum7 + logEntry.timeLog.time[6];
                if (min7 > logEntry.timeLog.time[6]) {
                    min7 = logEntry.timeLog.time[6];
                }
                if (max7 < logEntry.timeLog.time[6]) {
                    max7 = logEntry.timeLog.time[6];
                }
            } else {
                count--;
            }
        }

        if (count <= 0) {
            entity.succInfo = null;
            return;
        }

        // Averages are integers. For example, a slot sum of 300 over a count of 3 gives 100.
        entity.succInfo.buildNetwork.avg = (int) sum1 / count;
        entity.succInfo.buildRequest.avg = (int) sum2 / count;
        entity.succInfo.connection.avg = (int) sum3 / count;
        entity.succInfo.getResponse.avg = (int) sum4 / count;
        entity.succInfo.handlerResponse.avg = (int) sum5 / count;
        entity.succInfo.fillView.avg = (int) sum6 / count;
        entity.succInfo.total.avg = (int) sum7 / count;

        entity.succInfo.buildNetwork.min = min1;
        entity.succInfo.buildRequest.min = min2;
        entity.succInfo.connection.min = min3;
        entity.succInfo.getResponse.min = min4;
        entity.succInfo.handlerResponse.min = min5;
        entity.succInfo.fillView.min = min6;
        entity.succInfo.total.min = min7;

        entity.succInfo.buildNetwork.max = max1;
        entity.succInfo.buildRequest.max = max2;
        entity.succInfo.connection.max = max3;
        entity.succInfo.getResponse.max = max4;
        entity.succInfo.handlerResponse.max = max5;
        entity.succInfo.fillView.max = max6;
        entity.succInfo.total.max = max7;
    }

    /**
     * Sorts each error entry by errorCode into a bucket of errorInfo, storing its network state
     * and path; codes not listed go to unknown. Creates errorInfo when it is absent and appends to
     * any buckets already there.
     */
    private void fillErrorInfo(NetworkUpLoadEntity entity, List<HttpLogEntity> list) {
        if (entity == null || list == null) return;

        if (entity.errorInfo == null) {
            entity.errorInfo = new NetworkUpLoadEntity.ErrorInfo();
        }

        int count = list.size();

        HttpLogEntity logEntry;
        BaseInfo baseInfo;

        for (int i = 0; i < count; i++) {
            logEntry = list.get(i);
            if (logEntry != null) {
                baseInfo = new BaseInfo(logEntry.netState, logEntry.path);
                switch (logEntry.errorCode) {
                    case 7:
                        entity.errorInfo.connect.add(baseInfo);
                        break;
                    case 2:
                        entity.errorInfo.no_network.add(baseInfo);
                        break;
                    case 9:
                        entity.errorInfo.protocol.add(baseInfo);
                        break;
                    case 6:
                        entity.errorInfo.requset.add(baseInfo);
                        break;
                    case 5:
                        entity.errorInfo.time_out.add(baseInfo);
                        break;
                    case 8:
                        entity.errorInfo.unknownhost.add(baseInfo);
                        break;
                    default:
                        entity.errorInfo.unknown.add(baseInfo);
                        break;
                }
            }
        }
    }

    /**
     * Merges the raw batch into the debug file for the day of its stop time. When no earlier file
     * is found, the batch is written as cachekNetworkLog built it, with only its lists and times
     * set.
     */
    private void saveNetworkLog(NetworkUpLoadEntity newDebugEntity) {
        if (newDebugEntity == null) return;
        NetworkUpLoadEntity oldDebugEntity = getNetworkLog(newDebugEntity.stopTime);
        NetworkUpLoadEntity newEntity = newDebugEntity;

        if (oldDebugEntity != null) {
            // A start time below 100 is treated as never set, and the new batch's start time is
            // used instead.
            if (oldDebugEntity.startTime < 100) {//比较没取到startTime的默认值
                oldDebugEntity.startTime = newEntity.startTime;
            }
            // The merged entity spans from the earliest recorded start up to now.
            newEntity.stopTime = System.currentTimeMillis();
            newEntity.startTime = oldDebugEntity.startTime;

            int sCount = newEntity.succNetwork.size();
            int eCount = newEntity.errorNetwork.size();
            if (oldDebugEntity.succNetwork != null) {
                sCount += oldDebugEntity.succNetwork.size();
                // Older entries are inserted at index 0, so the file keeps the oldest entries
                // first.
                newEntity.succNetwork.addAll(0, oldDebugEntity.succNetwork);
            }

            if (oldDebugEntity.errorNetwork != null) {
                eCount += oldDebugEntity.errorNetwork.size();
                newEntity.errorNetwork.addAll(0, oldDebugEntity.errorNetwork);
            }
            // Error buckets and success statistics are recomputed over the merged lists. For
            // example, 4 stored successes plus 2 new ones give an sCount of 6.
            fillErrorInfo(newEntity, newEntity.errorNetwork);

            newEntity.requestCount = sCount + eCount;
            newEntity.succPercent = sCount * 1.0 / newEntity.requestCount * 100.0;
            newEntity.errorPercent = eCount * 1.0 / newEntity.requestCount * 100.0;

            fillSuccInfo(newEntity, newEntity.succNetwork);

            // A merged result with no errors drops both error fields from the JSON.
            if (newEntity.errorNetwork == null || newEntity.errorNetwork.size() <= 0) {
                newEntity.errorInfo = null;
                newEntity.errorNetwork = null;
            }
        }
        Gson gson = new Gson();
        String json = NBSGsonInstrumentation.toJson(gson,newEntity);

        // The file name is taken from the updated stopTime, not from the time used when reading.
        FilePersistenceManager.saveFile(json, getNetworkLogFileName(newEntity.stopTime));
    }

    /**
     * Reads the day's file for the given time and parses it. Returns null when the file is missing
     * or empty, when parsing throws, or when reading and parsing together took 10 * 1000 = 10,000
     * ms or more.
     */
    public NetworkUpLoadEntity getNetworkLog(long timeInMills) {
        NetworkUpLoadEntity newEntity = null;
        long start1 = 0, stop1 = 0;
        start1 = System.currentTimeMillis();
        String json = FilePersistenceManager.readFile(getNetworkLogFileName(timeInMills));
        if (!TextUtils.isEmpty(json)) {
            Gson gson = new Gson();
            try {
                newEntity = NBSGsonInstrumentation.fromJson(gson,json, NetworkUpLoadEntity.class);
                stop1 = System.currentTimeMillis();
                if (stop1 - start1 >= 10 * 1000) {
                    newEntity = null;
                }
            } catch (Exception e) {
            }

        }
        return newEntity;
    }

    private String getNetworkLogFileName(long timeInMills) {
        // There is one file per calendar day, named with the yyyyMMdd pattern followed by
        // -network.ymt.
        return new SimpleDateFormat("yyyyMMdd").format(new Date(timeInMills)) + "-network.ymt";
    }

}
