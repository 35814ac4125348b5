/*
 * Runs the joining phone's half of a two-socket exchange. connect swaps in a new current client
 * and starts run on the shared executor, which opens the control and file sockets, sends the 1001
 * introduction, then handles incoming JSON messages until the connection ends. Files arrive as a
 * 1002 header answered by 1003, then exactly the header's byte count is read from the file socket,
 * then 1004 is sent back. Files go out the other way: a header per file, the bytes on 1003, the
 * next header on 1004. Both directions share the history list and historyKey, which is non-null
 * only while a batch is open.
 */
package com.lanlevio.tools.transfer.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.lanlevio.tools.ToolApp;
import com.lanlevio.tools.transfer.core.entity.DeviceInfo;
import com.lanlevio.tools.transfer.core.entity.FileInfo;
import com.lanlevio.tools.transfer.core.utils.FileUtils;
import com.lanlevio.tools.transfer.ui.fragment.HistoryFragment;
import com.lanlevio.tools.transfer.utils.TransformUtils;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The joining phone's side of the transfer: the mirror of MyServerService. It connects to the
 * host's control port (8002, JSON messages with codes 1001 to 1005) and its file port (8003, raw
 * bytes), introduces itself, receives the host's files and sends the ones chosen here. It posts
 * the same String events as the host, so the choose screen follows both sides alike.
 */
public class TransferClient {
    public static final int TEXT_PORT = 8002;
    public static final int FILE_PORT = 8003;
    private static final String TAG = "TransferClient";

    /**
     * Only one client is current at a time; connect closes the previous one before replacing it.
     */
    private static TransferClient current;
    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final String peerName;
    /**
     * Both sockets stay null until run opens them on the worker, which close allows for.
     */
    private Socket textSocket;
    private Socket fileSocket;
    /**
     * Volatile so that close, called from another thread, stops the read loop at its next check.
     */
    private volatile boolean closed;
    /**
     * The batch being sent, with sendPosition as the index of the file in flight; history holds
     * one entry per file of this batch at the same index, which fileDone relies on.
     */
    private final List<FileInfo> sending = new ArrayList<>();
    private int sendPosition;
    private final List<HistoryFragment.HistoryInfo> history = new ArrayList<>();
    /**
     * Null between batches. startHistory sets it, and it is cleared when the last file of a batch
     * is done, so the next header is seen as the start of a new batch.
     */
    private String historyKey;
    /**
     * The file count given in the first header of an incoming batch.
     */
    private int totalFiles;

    private TransferClient(Context context, String peerName) {
        this.context = context.getApplicationContext();
        this.peerName = peerName;
    }

    /** The client of the current connection, or null before one was made. */
    public static TransferClient get() {
        return current;
    }

    /** Connects to the host and introduces this phone, on a worker thread. */
    public static TransferClient connect(Context context, String host, String peerName) {
        if (current != null) {
            current.close();
        }
        TransferClient client = new TransferClient(context, peerName);
        current = client;
        // The returned client has no sockets until run opens them on the executor.
        ToolApp.MAIN_EXECUTOR.execute(() -> client.run(host));
        return client;
    }

    private void run(String host) {
        try {
            textSocket = new Socket(host, TEXT_PORT);
            // Both ports must accept before the introduction goes out; it carries code 1001 and
            // this phone's user name.
            fileSocket = new Socket(host, FILE_PORT);
            DeviceInfo me = new DeviceInfo();
            me.setCode(1001);
            me.setDeviceName(TransformUtils.userName);
            write(JSON.toJSONString(me));
            // Blocks here for the connection's life; an exception or end of stream ends it.
            readMessages(textSocket.getInputStream());
        } catch (IOException e) {
            Log.i(TAG, "connection ended: " + e.getMessage());
        }
        // Files of a batch that the connection's end cut off stay in the history as not done.
        if (TransformUtils.markCutOff(history) && historyKey != null) {
            saveHistory();
        }
    }

    /** Reads the control channel and handles each whole JSON message in it. */
    private void readMessages(InputStream in) throws IOException {
        // Each chunk is decoded and appended. Text of an unfinished message stays in pending for
        // the next read, and a chunk holding several messages yields all of them.
        StringBuilder pending = new StringBuilder();
        byte[] buffer = new byte[4096];
        int len;
        while (!closed && (len = in.read(buffer)) != -1) {
            pending.append(new String(buffer, 0, len, StandardCharsets.UTF_8));
            String message;
            while ((message = nextMessage(pending)) != null) {
                try {
                    // A message that is not valid JSON is logged and skipped, and reading goes on.
                    handle(new JSONObject(message), message);
                } catch (JSONException e) {
                    Log.i(TAG, "bad message: " + message);
                }
            }
        }
    }

    /** Takes the first complete JSON object off the front of the text, or null when none is whole. */
    public static String nextMessage(StringBuilder text) {
        // Skips everything before the first brace, then counts depth outside strings. For
        // x{"n":"}"}{"c" the brace inside the quoted value is ignored, depth reaches 0 at the
        // closing brace, {"n":"}"} is returned, and {"c" is left for later.
        int start = text.indexOf("{");
        if (start < 0) {
            // No object can start in this text, so all of it is dropped.
            text.setLength(0);
            return null;
        }
        int depth = 0;
        boolean inString = false;
        for (int i = start; i < text.length(); i++) {
            char c = text.charAt(i);
            if (inString) {
                if (c == '\\') {
                    // A backslash skips the next character, so an escaped quote does not end the
                    // string.
                    i++;
                } else if (c == '"') {
                    inString = false;
                }
            } else if (c == '"') {
                inString = true;
            } else if (c == '{') {
                depth++;
            } else if (c == '}' && --depth == 0) {
                String message = text.substring(start, i + 1);
                // Removes the returned object together with whatever came before it.
                text.delete(0, i + 1);
                return message;
            }
        }
        // An unfinished object stays in the text until more bytes arrive.
        return null;
    }

    private void handle(JSONObject json, String text) throws IOException {
        // A message without a code reads as 0 and, like any code not listed, is ignored.
        switch (json.optInt("code")) {
            case 1002:
                receiveHeader(JSON.parseObject(text, FileInfo.class));
                break;
            case 1003:
                // The peer accepted the header of the file at sendPosition. Progress counts from
                // 1: the second of three files posts upDataProgress_2/3.
                post("upDataProgress_" + (sendPosition + 1) + "/" + sending.size());
                sendBytes(sending.get(sendPosition));
                break;
            case 1004:
                // After the last file, fileDone has already posted dismiss_progress and moved
                // sendPosition to the size, so send_complement follows. Otherwise the next file's
                // header goes out.
                fileDone(2);
                if (sendPosition < sending.size()) {
                    write(header(sendPosition));
                } else {
                    post("send_complement");
                }
                break;
            case 1005:
                post("finish");
                break;
        }
    }

    /** The host offers a file: accept it, read its bytes, and confirm. */
    private void receiveHeader(FileInfo info) throws IOException {
        // The first header of a batch opens a received history (direction 2) and shows 1 of the
        // total. Later headers count this file: the second of three posts upDataProgress_2/3.
        if (historyKey == null) {
            totalFiles = info.getTotalFileNumber();
            startHistory(2);
            post("showProgress_" + totalFiles);
        } else {
            post("upDataProgress_" + (history.size() + 1) + "/" + totalFiles);
        }
        // The entry starts in state 3 with the sender's path, and becomes state 2 with the local
        // path once all bytes are written.
        history.add(new HistoryFragment.HistoryInfo(null, 2, TransformUtils.userName, info.getFileType(), info.getFilePath(), 3));
        write("{\"code\":1003}");
        // gerateLocalFile also rewrites info's path to point at the local file.
        File file = FileUtils.gerateLocalFile(info);
        InputStream in = fileSocket.getInputStream();
        try (FileOutputStream out = new FileOutputStream(file)) {
            long left = info.getFileSize();
            byte[] buffer = new byte[4096];
            while (left > 0) {
                // A read never asks for more than the bytes left, so bytes of the next file on the
                // shared stream are not consumed here.
                int len = in.read(buffer, 0, (int) Math.min(buffer.length, left));
                if (len == -1) {
                    // The exception ends the connection through run, leaving the partial file and
                    // the entry in state 3.
                    throw new IOException("connection closed in the middle of " + info.getFileName());
                }
                out.write(buffer, 0, len);
                left -= len;
            }
        }
        history.get(history.size() - 1).filePath = file.getAbsolutePath();
        history.get(history.size() - 1).transformState = 2;
        saveHistory();
        write("{\"code\":1004}");
        // Once every announced file has arrived the batch closes, so the next 1002 opens a new
        // one.
        if (history.size() == totalFiles) {
            historyKey = null;
            post("dismiss_progress");
        }
    }

    /** Sends the files chosen on this phone, one after the other, as the host does. */
    public void send(List<FileInfo> files) {
        ToolApp.MAIN_EXECUTOR.execute(() -> {
            sending.clear();
            sending.addAll(files);
            sendPosition = 0;
            // A new history (direction 1) replaces the list and lists every file before any byte
            // moves.
            startHistory(1);
            // Each file shows in progress (1) until it is done (2).
            for (FileInfo info : files) {
                history.add(new HistoryFragment.HistoryInfo(null, 1, TransformUtils.userName, info.getFileType(), info.getFilePath(), 1));
            }
            saveHistory();
            post("showProgress_" + files.size());
            try {
                // Only the first header is sent here; each later one goes out from handle when a
                // 1004 arrives.
                write(header(0));
            } catch (IOException e) {
                Log.i(TAG, "send failed: " + e.getMessage());
            }
        });
    }

    private String header(int position) {
        FileInfo info = sending.get(position);
        // The FileInfo itself is marked as a 1002 header carrying the batch size before it is
        // serialized.
        info.setCode(1002);
        info.setTotalFileNumber(sending.size());
        return JSON.toJSONString(info);
    }

    /**
     * Streams the whole file without framing; only the size in the header marks where it ends.
     */
    private void sendBytes(FileInfo info) throws IOException {
        OutputStream out = fileSocket.getOutputStream();
        try (FileInputStream in = new FileInputStream(info.getFilePath())) {
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        }
        out.flush();
    }

    private void fileDone(int state) {
        // history and sending share indices, so sendPosition picks this file's entry.
        history.get(sendPosition).transformState = state;
        saveHistory();
        sendPosition++;
        if (sendPosition == sending.size()) {
            historyKey = null;
            post("dismiss_progress");
        }
    }

    private void startHistory(int direction) {
        history.clear();
        // The key joins the start time to the second, the direction (1 sent, 2 received) and the
        // peer name, with underscores between them.
        historyKey = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()) + "_" + direction + "_" + peerName;
    }

    private void saveHistory() {
        SharedPreferences prefs = context.getSharedPreferences("transform", Context.MODE_PRIVATE);
        // The whole batch list is written again under its key each time; commit writes
        // synchronously on the calling worker thread.
        prefs.edit().putString(historyKey, JSON.toJSONString(history)).commit();
    }

    private synchronized void write(String message) throws IOException {
        OutputStream out = textSocket.getOutputStream();
        out.write(message.getBytes(StandardCharsets.UTF_8));
        out.flush();
    }

    private void post(String event) {
        // Events go through the main looper, so subscribers get them on the UI thread in posting
        // order.
        main.post(() -> EventBus.getDefault().post(event));
    }

    public void close() {
        // The flag is set first so the read loop stops; closing the sockets ends a blocked read
        // with an exception.
        closed = true;
        try {
            if (textSocket != null) textSocket.close();
            if (fileSocket != null) fileSocket.close();
        } catch (IOException ignored) {
        }
        // Clears the static field only if no newer client has replaced this one.
        if (current == this) {
            current = null;
        }
    }
}
