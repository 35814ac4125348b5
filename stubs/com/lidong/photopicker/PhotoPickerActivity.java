/*
 * Stand-in for lidong's PhotoPicker library (com.lidong.photopicker), which no registry here
 * serves: a small working picker. It lists the images in the device's media store, lets the user
 * choose up to the given total (one tap returns at once in SINGLE mode), and returns their paths
 * under "select_result". It offers no camera.
 */
package com.lidong.photopicker;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class PhotoPickerActivity extends Activity {
    public static final String EXTRA_RESULT = "select_result";
    public static final String EXTRA_MAX_TOTAL = "max_total";
    public static final String EXTRA_SELECT_MODEL = "select_model";
    /**
     * This stub never reads this extra, so a true value changes nothing, unlike the library's
     * picker, which then puts a camera entry in the grid.
     */
    public static final String EXTRA_SHOW_CAMERA = "show_camera";

    final ArrayList<String> images = new ArrayList<>();
    final ArrayList<String> selected = new ArrayList<>();
    private int maxTotal;
    private boolean single;
    private TextView doneTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        maxTotal = getIntent().getIntExtra(EXTRA_MAX_TOTAL, 9);
        single = getIntent().getSerializableExtra(EXTRA_SELECT_MODEL) == SelectModel.SINGLE;
        loadImages();

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        doneTv = new TextView(this);
        doneTv.setGravity(Gravity.CENTER);
        doneTv.setPadding(0, 30, 0, 30);
        doneTv.setBackgroundColor(0xff3478f6);
        doneTv.setTextColor(Color.WHITE);
        doneTv.setOnClickListener(v -> finishWithResult());
        updateDone();
        GridView grid = new GridView(this);
        grid.setNumColumns(3);
        grid.setAdapter(new ImageAdapter());
        grid.setOnItemClickListener((parent, view, position, id) -> toggle(position, (BaseAdapter) parent.getAdapter()));
        root.addView(doneTv, new LinearLayout.LayoutParams(-1, -2));
        root.addView(grid, new LinearLayout.LayoutParams(-1, 0, 1));
        setContentView(root);
    }

    private void loadImages() {
        try (Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                images.add(cursor.getString(0));
            }
        }
    }

    void toggle(int position, BaseAdapter adapter) {
        String path = images.get(position);
        if (single) {
            selected.clear();
            selected.add(path);
            finishWithResult();
            return;
        }
        if (!selected.remove(path) && selected.size() < maxTotal) {
            selected.add(path);
        }
        updateDone();
        adapter.notifyDataSetChanged();
    }

    private void updateDone() {
        doneTv.setText("OK (" + selected.size() + "/" + maxTotal + ")");
    }

    private void finishWithResult() {
        if (selected.isEmpty()) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent().putStringArrayListExtra(EXTRA_RESULT, selected));
        }
        finish();
    }

    private class ImageAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public Object getItem(int position) {
            return images.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView view = convertView == null ? new ImageView(PhotoPickerActivity.this) : (ImageView) convertView;
            int edge = parent.getWidth() / 3;
            view.setLayoutParams(new GridView.LayoutParams(-1, edge > 0 ? edge : 300));
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            view.setPadding(4, 4, 4, 4);
            view.setBackgroundColor(selected.contains(images.get(position)) ? 0xff3478f6 : Color.TRANSPARENT);
            Glide.with(PhotoPickerActivity.this).load(images.get(position)).into(view);
            return view;
        }
    }
}
