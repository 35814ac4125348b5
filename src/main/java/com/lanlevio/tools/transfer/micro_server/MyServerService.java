/*
 * Runs a service that listens on two ports, one for JSON control messages and one for raw file
 * bytes, and moves a batch of files in either direction between this device and a peer. Each text
 * connection gets a reader thread that reacts to message codes. The file thread writes incoming
 * bytes to a local file, while outgoing files are streamed by an executor task. Both sides go
 * through a batch one file at a time: header (1002), go-ahead (1003), bytes, then done (1004).
 * Batch state lives in shared fields that clear() resets, and each file's progress is kept as JSON
 * in the "transform" SharedPreferences under historyKey.
 */
package com.lanlevio.tools.transfer.micro_server;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.lanlevio.tools.ToolApp;
import com.lanlevio.tools.transfer.core.TransferClient;
import com.lanlevio.tools.transfer.core.entity.DeviceInfo;
import com.lanlevio.tools.transfer.core.entity.FileInfo;
import com.lanlevio.tools.transfer.core.utils.FileUtils;
import com.lanlevio.tools.transfer.ui.ChooseFileActivity;
import com.lanlevio.tools.transfer.ui.fragment.HistoryFragment;
import com.lanlevio.tools.transfer.utils.TransformUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * The text reader handles these codes: 1001 announces a peer device, 1002 carries a file header,
 * 1003 makes the sender stream the file, 1004 reports a file written, and 1005 cancels. The fields
 * below are read and written from the accept threads, the per-connection readers, the main looper
 * and ToolApp.MAIN_EXECUTOR.
 */
public class MyServerService extends Service {

    /**
     * Devices announced by 1001 messages are appended here on the main looper. The first one's
     * name goes into every history key, so a batch needs at least one announced device.
     */
    private List<DeviceInfo> deviceInfos = new ArrayList<>();
    /**
     * Set in onCreate to the running instance; the history keys read deviceInfos through it.
     */
    public static MyServerService myServerService;
    /**
     * The latest accepted text connection. Each new peer replaces it, and the file thread sends
     * its 1004 replies here.
     */
    public Socket sTextSocket;
    /**
     * The current file connection: it is read when receiving and written when sending. A text
     * reader closes it when its peer leaves, which makes the file thread accept a new one.
     */
    private Socket sFileSocket;

    public ServerSocket serverTextSocket;
    private ServerSocket serverFileSocket;

    private ServerFileRunnable mFileServer;
    private ServerTextRunnable mTextServer;
    /**
     * Set only by onDestroy; the loops check it to stop their threads.
     */
    private boolean serviceStop;
    /**
     * Index of the current file, both in FileUtils.getFileInfoMap() when sending and in temps.
     * dealSendFileState advances it, and clear() or onStartCommand reset it to 0.
     */
    private int filePosition = 0;
    /**
     * The file now being sent or received. Its size bounds how many bytes are read, and its path
     * is written into the history entry.
     */
    private FileInfo currentActionFile;
    /**
     * Output stream of the most recent text connection, set again by its reader on each pass.
     * sendTextHeader writes the first header to it.
     */
    public OutputStream sOut;

    /**
     * Key of the current batch in the "transform" preferences. Null or empty means no batch is
     * running, which is how a 1002 message recognises the first file of a batch.
     */
    String historyKey;
    /**
     * One history entry per file of the batch, in file order, so temps.get(filePosition) is the
     * current file's entry.
     */
    List<HistoryFragment.HistoryInfo> temps = new ArrayList<>();
    /**
     * File count of the batch; the file at index totalFiles - 1 ends it.
     */
    public int totalFiles;
    /**
     * Set when a 1002 header is accepted. While it is null, the file thread only polls every 500
     * ms.
     */
    private FileInfo currentReciverFile;
    /**
     * Set by a 1005 message and cleared at the start of a batch. Once it is set, the send and
     * receive loops stop at their next chunk.
     */
    public boolean isCancel;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        myServerService = this;
        mFileServer = new ServerFileRunnable(TransferClient.FILE_PORT);
        mTextServer = new ServerTextRunnable(TransferClient.TEXT_PORT);
        // Each server runs on its own thread because accept() and the reads block. The threads end
        // only through serviceStop or closed sockets.
        new Thread(mFileServer).start();
        new Thread(mTextServer).start();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A new start command begins again at the first file; the other batch fields are left as
        // they are.
        filePosition = 0;
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // serviceStop is set first so that the file thread, woken by the closed socket below, sees
        // it and leaves instead of accepting again.
        serviceStop = true;
        clear();
        closeFile();
        closeText();
    }

    /**
     * Closing the server socket makes a blocked accept() on it throw, which ends the text accept
     * loop. The field is nulled so later calls do nothing.
     */
    public void closeText() {
        if (serverTextSocket != null) {
            try {
                serverTextSocket.close();
                serverTextSocket = null;
            } catch (IOException e) {
            }
        }
    }

    /**
     * Closing makes the file thread's blocked accept() throw; with serviceStop set, the thread
     * then leaves its loop.
     */
    public void closeFile() {
        if (serverFileSocket != null) {
            try {
                serverFileSocket.close();
                serverFileSocket = null;
            } catch (IOException e) {
            }
        }
    }

    /**
     * Receives file bytes. It takes one file connection at a time and, while a 1002 header has set
     * currentReciverFile, copies exactly that file's size from the connection into a local file,
     * then reports the file done.
     */
    class ServerFileRunnable implements Runnable {
        private int port;

        public ServerFileRunnable(int port) {
            this.port = port;
        }

        @Override
        public void run() {
            Log.i("xiaoxiao", "------>>>Socket已经开启");
            try {
                // If the port cannot be bound, the thread ends at once and this service receives
                // no files.
                serverFileSocket = new ServerSocket(port);
            } catch (Exception e) {
                e.printStackTrace();
                clear();
                return;
            }
            // "continue READ" goes back to accepting a new file connection; a plain continue or
            // break acts on the inner loop.
            READ:
            while (true) {
                try {
                    if (serviceStop) {
                        break;
                    }
                    try {
                        // Blocks until a peer connects. When closeFile() closes the server socket
                        // this throws, and the loop checks serviceStop again.
                        sFileSocket = serverFileSocket.accept();
                    } catch (Exception e) {
                        clear();
                        continue;
                    }
                    // Polls the same connection: each pass either receives one announced file or,
                    // with none announced, sleeps 500 ms and looks again.
                    while (true) {
                        InputStream is;
                        try {
                            if (serviceStop) {
                                // Goes to the outer loop, whose serviceStop check ends the thread.
                                continue READ;
                            }
                            is = sFileSocket.getInputStream();
                        } catch (Exception e) {
                            break;
                        }
                        try {
                            Log.i("xiaoxiao", "开始接受文件");
                            if (currentReciverFile != null) {
                                // The local file is made from currentActionFile, which the 1002
                                // handler set to the same header as currentReciverFile.
                                File file = FileUtils.gerateLocalFile(currentActionFile);
                                byte[] buffer = new byte[4096];
                                int len;
                                long fileTotalSize = 0;
                                // The file is closed however its receipt ends.
                                try (FileOutputStream outPut = new FileOutputStream(file)) {
                                    // An empty file comes with no bytes, so none are waited for.
                                    len = currentActionFile.getFileSize() == 0 ? 0 : is.read(buffer);

                                    // 写入读到的每一块，收满文件大小后停止读取
                                    while (len != -1 && !serviceStop) {
                                        if (isCancel) {
                                            break;
                                        }
                                        outPut.write(buffer, 0, len);
                                        fileTotalSize += len;
                                        // Reading stops as soon as the announced size is reached,
                                        // without waiting for the connection to close. For
                                        // example, a 10000-byte file read as 4096, 4096 and 1808
                                        // bytes stops after the third chunk at 10000. An empty
                                        // file writes nothing and stops at once, since 0 >= 0.
                                        if (fileTotalSize >= currentActionFile.getFileSize()) {
                                            break;
                                        }
                                        len = is.read(buffer);
                                    }
                                }
                                if (len == -1) {
                                    // The file connection was closed before the whole file came:
                                    // the part is dropped, and the file is taken from the next
                                    // connection, which a new peer or session opens.
                                    file.delete();
                                    sFileSocket.close();
                                    continue READ;
                                }
                                if (serviceStop) {
                                    //如果现在暂停了，表示传送还没有完成，这个包可能是个坏的，尝试删掉
                                    file.delete();
                                    clear();
                                    return;
                                }
                                // A cancel keeps the connection but drops the part and resets the
                                // batch, so the next header starts a new batch.
                                if (isCancel) {
                                    file.delete();
                                    clear();
                                    continue;
                                }
                                Log.i("xiaoxiao", "文件写完了");
                                // Marks this file done and moves filePosition on, or ends the
                                // batch after the last file, before the peer is told.
                                dealSendFileState(2);
                                // The 1004 reply goes to the latest text connection through the
                                // executor; a failed write resets the batch.
                                ToolApp.MAIN_EXECUTOR.execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        Map<String, Object> maps = new HashMap<>();
                                        maps.put("code", 1004);
                                        try {
                                            sTextSocket.getOutputStream().write(JSON.toJSONString(maps).getBytes(StandardCharsets.UTF_8));
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                            clear();
                                        }
                                    }
                                });
                                if (serviceStop && file.exists()) {
                                    file.delete();
                                }
                            }
                            // Reached after each pass, with or without a file, so the next pass
                            // waits for a new 1002 header; the sleep sets the 500 ms poll
                            // interval.
                            currentReciverFile = null;
                            Thread.sleep(500);
                        } catch (Exception e) {
                            // Any failure in a pass resets the batch, and the loop carries on with
                            // the same connection.
                            Log.i("xiaoxiao", "e: " + e.getMessage());
                            clear();
                        }
                    }
                    // Reached when the connection's input stream can't be got; the batch is reset
                    // and a new connection is accepted.
                    clear();
                } catch (Exception e) {
                    e.printStackTrace();
                    clear();
                    break;
                }
            }
        }
    }

    /**
     * Ends the current batch in memory. It first saves the history when markCutOff returns true,
     * then resets the index, current files, key and count. isCancel, temps and deviceInfos are
     * left as they are.
     */
    private void clear() {
        // Files of a batch that ends before they are done stay in the history as not done.
        if (TransformUtils.markCutOff(temps) && !TextUtils.isEmpty(historyKey)) {
            getSharedPreferences("transform", Context.MODE_PRIVATE).edit().putString(historyKey, JSON.toJSONString(temps)).commit();
        }
        filePosition = 0;
        currentActionFile = null;
        historyKey = "";
        totalFiles = 0;
        currentReciverFile = null;
    }

    /**
     * Starts sending the files in FileUtils.getFileInfoMap() as a batch. Every file gets an
     * in-progress entry, the history is saved under a new key, and the header of the file at
     * filePosition is written to the latest text connection. The rest of the batch follows from
     * the peer's 1003 and 1004 replies.
     */
    public void sendTextHeader() {
        totalFiles = FileUtils.getFileInfoMap().size();
        // A cancel of an earlier batch does not stop this one.
        isCancel = false;
        // A new batch starts its history afresh.
        temps.clear();

        // The key is the local time to the second, then "_1" and the first announced device's
        // name.
        historyKey = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + "_1" + "_" + myServerService.getDeviceInfos().get(0).getDeviceName();
        for (FileInfo info : FileUtils.getFileInfoMap()) {
            // Each file shows in progress (1) until it is done (2).
            HistoryFragment.HistoryInfo historyInfo = new HistoryFragment.HistoryInfo(null, 1, TransformUtils.userName, info.getFileType(), info.getFilePath(), 1);
            temps.add(historyInfo);
        }
        String value = JSON.toJSONString(temps);
        SharedPreferences transformPref = getSharedPreferences("transform", Context.MODE_PRIVATE);
        // commit() writes synchronously, so the history is stored before the header goes out.
        transformPref.edit().putString(historyKey, value).commit();
        if (sOut != null) {
            ToolApp.MAIN_EXECUTOR.execute(() -> {
                try {
                    sOut.write(getSendFileHeaderText().getBytes());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            });
        }
    }

    /**
     * Streams the file at filePosition over the file connection in 4 KB chunks, after the peer's
     * 1003 reply. The peer knows the length from the header, so nothing marks the end. A stop or
     * cancel seen before a chunk ends the send quietly, leaving the batch as it is.
     */
    private void sendFile() {
        if (isCancel)
            return;
        if (serviceStop)
            return;
        List<FileInfo> fileInfoMap = FileUtils.getFileInfoMap();
        if (filePosition > fileInfoMap.size()) {
            return;
        }
        try {
            FileInfo currentFile = fileInfoMap.get(filePosition);
            currentActionFile = currentFile;
            // sFileSocket is the connection the peer opened to the file port. Without one, the
            // null socket throws here and the catch below resets the batch.
            OutputStream os = sFileSocket.getOutputStream();
            // The file is closed however its sending ends.
            try (FileInputStream fis = new FileInputStream(new File(currentFile.getFilePath()))) {
                byte[] buffer = new byte[4096];
                int len;
                long lastTime = System.currentTimeMillis();
                while ((len = fis.read(buffer)) != -1) {
                    if (serviceStop) {
                        return;
                    }
                    if (isCancel) {
                        return;
                    }
                    os.write(buffer, 0, len);
                    long currentTime = System.currentTimeMillis();
                    if (currentTime - lastTime > 200) {
                        lastTime = currentTime;
                    }
                }
            }
        } catch (Exception e) {
            Log.i("xiaoxiao5", String.valueOf(e));
            // The batch stops here: the progress goes away and the next send starts afresh; the
            // file stays not done in the history.
            clear();
            new Handler(Looper.getMainLooper()).post(() -> EventBus.getDefault().post("dismiss_progress"));
        }
    }

    /**
     * Builds the 1002 header as JSON for the file at filePosition, with the batch size set on that
     * FileInfo object from the list. Past the end of the list it resets filePosition to 0 and
     * returns null.
     */
    private String getSendFileHeaderText() {
        List<FileInfo> fileInfoMap = FileUtils.getFileInfoMap();
        if (filePosition < fileInfoMap.size()) {
            FileInfo currentFile = fileInfoMap.get(filePosition);
            currentFile.setCode(1002);
            currentFile.setTotalFileNumber(fileInfoMap.size());
            return JSON.toJSONString(currentFile);
        } else {
            filePosition = 0;
        }
        return null;
    }

    public List<DeviceInfo> getDeviceInfos() {
        return deviceInfos;
    }

    /**
     * Accepts text connections until the service stops, giving each its own reader thread, so a
     * new peer can connect while an earlier one is still being read.
     */
    class ServerTextRunnable implements Runnable {
        private int port;

        public ServerTextRunnable(int port) {
            this.port = port;
        }

        @Override
        public void run() {
            Log.i("xiaoxiao", "------>>>Socket已经开启");
            try {
                serverTextSocket = new ServerSocket(port);
                while (!serviceStop) {
                    // Each reader keeps the connection it was started for.
                    final Socket socket = serverTextSocket.accept();
                    // Later sends through sTextSocket or sOut reach only the newest peer.
                    sTextSocket = socket;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Messages may come split over reads or several in one read: each
                            // whole JSON object is handled in turn, more is read while none is
                            // whole, and the end of the stream ends this reader.
                            StringBuilder pending = new StringBuilder();
                            char[] chars = new char[4096];
                            Reader reader;
                            try {
                                reader = new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8);
                            } catch (IOException e) {
                                return;
                            }
                            while (!serviceStop) {
                                try {
                                    // sOut is set on every pass, so it points at the stream of
                                    // whichever reader ran last.
                                    OutputStream sout = socket.getOutputStream();
                                    sOut = sout;
                                    String text = TransferClient.nextMessage(pending);
                                    if (text == null) {
                                        int len = reader.read(chars);
                                        if (len == -1) {
                                            break;
                                        }
                                        pending.append(chars, 0, len);
                                        continue;
                                    }
                                    Log.i("xiaoxiao", "text: " + text);
                                    if (!TextUtils.isEmpty(text)) {
                                        try {
                                            JSONObject jsonObject = new JSONObject(text);
                                            if (jsonObject.has("code")) {
                                                int code = jsonObject.getInt("code");
                                                // The device is parsed and stored on the main
                                                // looper, where the activity is started. The
                                                // new-task flag is required to start an activity
                                                // from a Service context.
                                                if (code == 1001) {
                                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            DeviceInfo deviceInfo = JSON.parseObject(text, DeviceInfo.class);
                                                            deviceInfos.add(deviceInfo);
                                                            Log.i("xiaoxiao", "服务端收到1001设备信息： ");
                                                            EventBus.getDefault().post("refresh_header");
                                                            Intent intent = new Intent(getApplicationContext(), ChooseFileActivity.class);
                                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                            startActivity(intent);
                                                        }
                                                    });
                                                } else if (code == 1002) {
                                                    FileInfo fileInfo = JSON.parseObject(text, FileInfo.class);
                                                    Log.i("xiaoxiao", "服务端收到1002信息： 发送1003信息");
                                                    //收到1002，准备接受文件
                                                    if (TextUtils.isEmpty(historyKey)) {
                                                        isCancel = false;
                                                        // "_2" marks a received batch, as "_1" marks a sent one.
                                                        historyKey = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + "_2" + "_" + myServerService.getDeviceInfos().get(0).getDeviceName();
                                                        totalFiles = fileInfo.getTotalFileNumber();
                                                        temps.clear();
                                                        new Handler(Looper.getMainLooper()).post(() -> {
                                                            EventBus.getDefault().post("showProgress_" + totalFiles);
                                                        });
                                                    } else {
                                                        new Handler(Looper.getMainLooper()).post(() -> {
                                                            // After two files of three, filePosition is 2, so
                                                            // this posts "upDataProgress_3/3".
                                                            EventBus.getDefault().post("upDataProgress_" + (filePosition + 1) + "/" + totalFiles);
                                                        });
                                                    }
                                                    // One entry is added per header in arrival order, so
                                                    // its index matches filePosition when the file is
                                                    // written.
                                                    HistoryFragment.HistoryInfo historyInfo = new HistoryFragment.HistoryInfo(null, 2, TransformUtils.userName, fileInfo.getFileType(), fileInfo.getFilePath(), 3);
                                                    temps.add(historyInfo);

                                                    // The file thread starts reading once
                                                    // currentReciverFile is set, so both fields are set
                                                    // before the 1003 reply lets the peer send.
                                                    currentActionFile = fileInfo;
                                                    currentReciverFile = fileInfo;
                                                    Map<String, Object> maps = new HashMap<>();
                                                    maps.put("code", 1003);
                                                    sout.write(JSON.toJSONString(maps).getBytes(StandardCharsets.UTF_8));
                                                    sout.flush();
                                                } else if (code == 1003) {
                                                    // This is the sending side. The progress shows the
                                                    // file about to go, and sendFile is handed to
                                                    // ToolApp.MAIN_EXECUTOR instead of running on this
                                                    // reader thread.
                                                    Log.i("xiaoxiao", "服务端收到1003信息： 发送文件");
                                                    new Handler(Looper.getMainLooper()).post(() -> {
                                                        EventBus.getDefault().post("upDataProgress_" + (filePosition + 1) + "/" + totalFiles);
                                                    });
                                                    ToolApp.MAIN_EXECUTOR.execute(() -> {
                                                        sendFile();
                                                    });
                                                } else if (code == 1004) {
                                                    // The peer has written the file, so it is marked
                                                    // done. filePosition has then moved on, or is 0
                                                    // again after the last file because
                                                    // dealSendFileState cleared the batch. With 3 files
                                                    // the acks leave 1, 2 and then 0, so the third ack
                                                    // posts send_complement instead of a header.
                                                    dealSendFileState(2);
                                                    if (filePosition != 0) {
                                                        ToolApp.MAIN_EXECUTOR.execute(() -> {
                                                            try {
                                                                Log.i("xiaoxiao", "服务端收到1004信息： 再次发送文件header");
                                                                sout.write(getSendFileHeaderText().getBytes(StandardCharsets.UTF_8));
                                                                sout.flush();
                                                            } catch (IOException e) {
                                                                clear();
                                                                e.printStackTrace();
                                                                Log.i("xiaoxiao6", String.valueOf(e));
                                                            }
                                                        });
                                                    } else {
                                                        //表示全部发送完了
                                                        EventBus.getDefault().post("send_complement");
                                                    }
                                                } else if (code == 1005) {
                                                    // Only the flag is set; the send and receive loops
                                                    // check it and stop on their own.
                                                    isCancel = true;
                                                    new Handler(Looper.getMainLooper()).post(()->{
                                                        EventBus.getDefault().post("finish");
                                                    });
                                                }
                                            }
                                        } catch (Exception e) {
                                            // A bad message or a failed reply resets the batch but
                                            // keeps the connection.
                                            Log.i("xiaoxiao7", String.valueOf(e));
                                            clear();
                                        }
                                    }
                                    try {
                                        // Each pass of the loop ends with a 500 ms pause.
                                        Thread.sleep(500);
                                    } catch (Exception e) {

                                    }
                                } catch (IOException e) {
                                    // A failed read or write resets the batch and ends this
                                    // reader.
                                    clear();
                                    break;
                                }
                            }
                            // The peer has left: its file connection is closed too, so that the
                            // file thread leaves it and accepts the next peer's.
                            try {
                                if (sFileSocket != null) sFileSocket.close();
                            } catch (IOException ignored) {
                            }
                        }
                    }).start();
                }
            } catch (IOException e) {
                // Reached when the port can't be bound or closeText() closes the server socket; no
                // more peers are accepted after that.
                e.printStackTrace();
                Log.i("xiaoxiao8", String.valueOf(e));
            }
        }
    }

    /**
     * Records the state in the current file's history entry, saves the whole history, and moves to
     * the next file. On the last file it hides the progress and clears the batch instead, and
     * callers read filePosition afterwards to tell which happened. It needs an entry in temps at
     * filePosition and a set currentActionFile.
     */
    private void dealSendFileState(int state) {
        HistoryFragment.HistoryInfo historyInfo = temps.get(filePosition);
        if (historyInfo != null) {
            historyInfo.transformState = state;
        }
        historyInfo.filePath = currentActionFile.getFilePath();
        SharedPreferences transformPref = getSharedPreferences("transform", Context.MODE_PRIVATE);
        transformPref.edit().putString(historyKey, JSON.toJSONString(temps)).commit();

        // A batch of one file ends on its first call, since 0 == 1 - 1.
        if (filePosition == totalFiles - 1) {
            new Handler(Looper.getMainLooper()).post(() -> {
                        EventBus.getDefault().post("dismiss_progress");
                    }
            );
            // clear() resets filePosition to 0, which the 1004 handler reads as the end of the
            // batch.
            clear();
        } else {
            filePosition++;
        }
    }
}
