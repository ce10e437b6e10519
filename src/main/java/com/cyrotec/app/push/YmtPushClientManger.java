/*
 * Owns the one push SocketClient and the address it points at, and keeps that connection alive.
 * connect reuses a client for the same address; otherwise it drops the old client and opens a new
 * one on an AsyncTask. A failed connect or a read/write error enters reconnect, a retry ladder
 * that retries at once, then after 3 seconds, then after 9 seconds, and then gives up. keepAlive
 * checks the client's health and sends the heartbeat payload. It also arms ackTimer, which drops
 * the client and reconnects unless the server answers "ok" within KEEP_ALIVE_DELAY. Any other line
 * from the server is broadcast inside the app's package. The payload is kept in memory and also
 * persisted in the "ypush" shared preferences.
 */
package com.cyrotec.app.push;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.networkbench.agent.impl.instrumentation.NBSAsyncTaskInstrumentation;
import com.cyrotec.app.util.LogUtil;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class YmtPushClientManger {
    /**
     * Milliseconds to wait for the "ok" reply to a heartbeat before the connection is treated as
     * dead.
     */
    private static final int KEEP_ALIVE_DELAY = 2000;
    private static YmtPushClientManger instance;
    Context context;
    SocketClient client;
    String host = "";
    int port = 0;
    /**
     * keepAlive replaces ackTimer on each heartbeat, and an "ok" reply cancels it.
     */
    Timer heartbeatTimer, ackTimer;

    private YmtPushClientManger() {

    }

    public static YmtPushClientManger getInstance() {
        if (instance == null) {
            synchronized (YmtPushClientManger.class) {
                if (instance == null) {
                    instance = new YmtPushClientManger();
                }
            }
        }
        return instance;
    }


    public void setContext(Context context) {
        this.context = context;
    }

    public void connect(final String host, final int port) {
        LogUtil.f("目标地址 " + host + ":" + port);
        // Clears a previous disconnect so the retry ladder works again.
        disconnected = false;
        // When the address changes, the old client is closed and dropped before the check below.
        if (client != null && (!host.equals(this.host) || this.port != port)) {//如果以前已有连接并且连接地址发生了修改，修改连接
            if (client != null) {
                LogUtil.f("地址变化，关闭原连接");
                try {
                    client.close();
                    LogUtil.f("原连接已关闭");
                } catch (IOException e) {
                    LogUtil.f("原连接关闭异常");
                    e.printStackTrace();
                } finally {
                    client = null;
                }
            }
        }

        //当连接地址和原有连接地址不相同时特殊处理后，检查原有连接 或 在后续初始化时赋值状态是否一致。
        if (client != null && host.equals(this.host) && this.port == port) {
            LogUtil.f("尝试复用连接");
            keepAlive();
        } else {
            if (client != null) {
                try {
                    client.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Stored before the task runs, so doInBackground can tell whether a later connect has
            // asked for another address.
            this.host = host;
            this.port = port;
            LogUtil.f("开始连接 @ 线程号：" + Thread.currentThread().getId());
            AsyncTask<Void, Void, Void> connectTask = new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... voids) {
                    // an earlier connect got through, or a later one asks for another address
                    if (client != null || !host.equals(YmtPushClientManger.this.host) || port != YmtPushClientManger.this.port) {
                        return null;
                    }
                    try {
                        LogUtil.f("初始化连接 @ 线程号：" + Thread.currentThread().getId());
                        client = new SocketClient(host, port);
                        // Returns once the threads are started; onConnected arrives later from one
                        // of them.
                        client.start2(receiveListener);
                    } catch (IOException e) {
                        e.printStackTrace();
                        LogUtil.f("初始化异常：" + e.getMessage());
                        // Runs on the AsyncTask thread, so the first retry connects again from
                        // there.
                        reconnect();
                    }
                    return null;
                }

            };
            NBSAsyncTaskInstrumentation.execute(connectTask, new Void[0]);
        }
    }

    private int retryCount = 0;
    public boolean disconnected = false;

    /**
     * Synchronized so that failures reported by several threads step through the ladder one at a
     * time. Example: with retryCount 0 it connects at once and sets 1; the next failure waits 3000
     * ms, the one after waits 9000 ms, and a fourth resets to 0 without connecting. A later call
     * then starts the ladder again. Once disconnect has run, it only resets the count.
     */
    synchronized final void reconnect() {
        if (disconnected) {
            retryCount = 0;
        } else if (retryCount == 0) {
            LogUtil.f("重试1次");
            retryCount++;
            connect(host, port);
        } else if (retryCount == 1) {
            LogUtil.f("重试2次");
            retryCount++;
            // One-shot timer whose task cancels it after firing, so its thread ends.
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                                     @Override
                                     public void run() {
                                         connect(host, port);
                                         timer.cancel();
                                     }
                                 }
                    , 3000);
        } else if (retryCount == 2) {
            LogUtil.f("重试3次");
            retryCount++;
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                                     @Override
                                     public void run() {
                                         connect(host, port);
                                         timer.cancel();
                                     }
                                 }
                    , 9000);
        } else {
            // 不再重试
            LogUtil.f("重试无效");
            retryCount = 0;
        }
    }

    /**
     * Called on the reader and writer threads of the current client, never on the main thread.
     */
    onReceiveListener receiveListener = new onReceiveListener() {
        @Override
        public void onConnected() {
            LogUtil.f("连接成功 @ 线程号：" + Thread.currentThread().getId());
            LogUtil.f("连接成功 @ " + System.currentTimeMillis());
            LogUtil.f("连接成功执行heart beat(效果同注册)");
            // A good connection resets the ladder, so later failures start again with an immediate
            // retry.
            retryCount = 0;
            keepAlive();
        }

        @Override
        public void receive(String command) {
            LogUtil.f("收到消息 @ 线程号：" + Thread.currentThread().getId());
            // "ok" is the heartbeat reply; cancelling ackTimer before its 2000 ms run keeps the
            // connection.
            if ("ok".equals(command)) {
                if (ackTimer != null) {
                    synchronized (ackTimer) {
                        ackTimer.cancel();
                    }
                }
            } else {
                Intent intent2 = new Intent("com.cyrotec.app.mass.RECEIVE_YMT_PUSH");
                // Needs setContext to have been called. setPackage limits the broadcast to this
                // app's own package.
                intent2.setPackage(context.getPackageName());
                intent2.putExtra("command", command);
                context.sendBroadcast(intent2);
            }
        }

        @Override
        public void onException(Exception e) {
            LogUtil.f("连接通道读写出现异常！ @ 线程号：" + Thread.currentThread().getId());
            LogUtil.f("连接通道读写出现异常！Exception:" + e.getMessage());
            // Every read or write error reported by the client feeds the retry ladder.
            reconnect();
        }

        @Override
        public void onClose() {
            if (heartbeatTimer != null) {
                heartbeatTimer.cancel();
            }
        }
    };

    public void send(String string) {
        if (client != null) {
            client.send(string);
        }
    }

    private String heartBeatInfo;

    public void setHeartBeatInfo(String heartBeatInfo) {
        //存入持久化
        saveHeartBeatInfo(heartBeatInfo);
        if (!TextUtils.isEmpty(heartBeatInfo)) {
            this.heartBeatInfo = heartBeatInfo;
        } else {
            this.heartBeatInfo = heartBeatInfo;
        }

    }

    public synchronized void keepAlive() {
        try {
            LogUtil.f("keep alive");
            // The readable and writable flags stay false until both client threads have started,
            // so this check also fails for a client that is still starting up.
            if (client == null || client.isClosed() || client.isInputShutdown() || client.isOutputShutdown() || !client.isReadable() || !client.isWritable()) {//检测到异常
                LogUtil.f("长连接通道检测到异常!");
                if (client == null) {
                    LogUtil.f("client == null");
                } else if (client.isClosed()) {
                    LogUtil.f("client.isClosed()");
                } else if (client.isInputShutdown()) {
                    LogUtil.f("client.isInputShutdown()");
                } else if (client.isOutputShutdown()) {
                    LogUtil.f("client.isInputShutdown()");
                }
                if (client != null) {
                    try {
                        client.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                client = null;
                LogUtil.f("未在重试中，进入重试，尝试重新连接");
                // The ladder starts from whatever retryCount holds now; it is reset only by a
                // successful connection or by the ladder running out.
                reconnect();
            } else {
                LogUtil.f("长连接通道未检测到异常");
                if (!TextUtils.isEmpty(heartBeatInfo)) {
                    //把心跳包信息发送上去
                    if (ackTimer != null) {
                        // Only one reply deadline is pending at a time.
                        ackTimer.cancel();
                    }
                    ackTimer = new Timer();
                    synchronized (ackTimer) {
                        // If no "ok" arrives within KEEP_ALIVE_DELAY, this closes whichever client
                        // is current, drops it and retries.
                        ackTimer.schedule(new TimerTask() {
                                              @Override
                                              public void run() {
                                                  try {
                                                      // Read into a local, because another thread may
                                                      // replace or clear client between the check and the
                                                      // close.
                                                      SocketClient current = client;
                                                      if (current != null) {
                                                          current.close();
                                                      }
                                                  } catch (IOException e) {
                                                      e.printStackTrace();
                                                  }
                                                  client = null;
                                                  reconnect();
                                              }
                                          }
                                , KEEP_ALIVE_DELAY);
                    }
                    if (client != null) {
                        // Sent as a raw string through the writer thread's queue.
                        client.send(heartBeatInfo);
                    }
                } else {
                    // Falls back to the persisted payload when memory holds none, as after a
                    // process restart. No reply timer is armed on this path.
                    String heartBeatInfoForSend = loadHeartBeatInfo();
                    if (!TextUtils.isEmpty(heartBeatInfoForSend)) {//自动同步
                        heartBeatInfo = heartBeatInfoForSend;
                        if (client != null) {
                            client.send(heartBeatInfo);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike close, this sets disconnected and drops the client, so reconnect stops retrying until
     * the next connect.
     */
    public void disconnect() {
        LogUtil.f("disconnect ymt push");
        if (heartbeatTimer != null) {
            try {
                heartbeatTimer.cancel();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        disconnected = true;
        try {
            if (client != null) {
                client.close();
            }
            client = null;

        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Leaves disconnected unset and keeps the reference, so any error reported afterwards can
     * still start a retry.
     */
    public void close() {
        if (heartbeatTimer != null) {
            try {
                heartbeatTimer.cancel();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (client != null) {
            try {
                client.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void putPref(String key, String value) {
        if (context != null) {
            SharedPreferences mSharedPreferences = context.getSharedPreferences("ypush", context.MODE_PRIVATE);
            // commit writes to disk synchronously on the calling thread.
            mSharedPreferences.edit().putString(key, value).commit();
        }
    }

    private static final String HEART_BEAT_INFO = "heart_beat_info";

    private String loadHeartBeatInfo() {
        return readPref(HEART_BEAT_INFO);
    }

    private void saveHeartBeatInfo(String info) {
        putPref(HEART_BEAT_INFO, info);
    }

    /**
     * Returns an empty string when no context is set or the key is absent.
     */
    private String readPref(String key) {
        if (context != null) {
            SharedPreferences preferences = context.getSharedPreferences("ypush", context.MODE_PRIVATE);
            String info = preferences.getString(key, "");
            return info;
        }
        return "";
    }
}
