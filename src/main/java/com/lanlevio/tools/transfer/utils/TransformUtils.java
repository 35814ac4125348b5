package com.lanlevio.tools.transfer.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanlevio.tools.transfer.ui.fragment.HistoryFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The transfer history kept in the "transform" preferences: one entry a batch, keyed
 * "time_direction_peer" (direction 1 sent, 2 received), holding its files.
 */
public class TransformUtils {
    /** This phone's name, as the peer sees it. */
    public static String userName = Build.MODEL;

    /**
     * The batches newest first, each a title row (type 6) followed by its files; with a key, that
     * batch alone, and without titles its files alone.
     */
    public static List<HistoryFragment.HistoryInfo> loadData(Context context, String key, boolean withTitles) {
        SharedPreferences prefs = context.getSharedPreferences("transform", Context.MODE_PRIVATE);
        TreeMap<String, Object> batches = new TreeMap<>((a, b) -> b.compareTo(a));
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            if (key == null || key.equals(entry.getKey())) {
                batches.put(entry.getKey(), entry.getValue());
            }
        }
        List<HistoryFragment.HistoryInfo> rows = new ArrayList<>();
        for (Map.Entry<String, Object> batch : batches.entrySet()) {
            String[] parts = batch.getKey().split("_", 3);
            if (parts.length < 3) {
                continue;
            }
            if (withTitles) {
                rows.add(new HistoryFragment.HistoryInfo(parts[0], Integer.parseInt(parts[1]), parts[2], 6, null, 0));
            }
            List<HistoryFragment.HistoryInfo> files = new Gson().fromJson(String.valueOf(batch.getValue()),
                    new TypeToken<List<HistoryFragment.HistoryInfo>>() {
                    }.getType());
            rows.addAll(files);
        }
        return rows;
    }

    /**
     * Files of a batch that ended before they were done: each still in progress (1) becomes not
     * done (3). True when there was one, so that the batch is stored again.
     */
    public static boolean markCutOff(List<HistoryFragment.HistoryInfo> files) {
        boolean cut = false;
        for (HistoryFragment.HistoryInfo info : files) {
            if (info.transformState == 1) {
                info.transformState = 3;
                cut = true;
            }
        }
        return cut;
    }

    public static void cleanHistory(Context context) {
        context.getSharedPreferences("transform", Context.MODE_PRIVATE).edit().clear().commit();
    }
}
