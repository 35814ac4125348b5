/*
 * Collects page image paths in the order they are added and hands them on when done is pressed. In
 * ID mode they are also handed on as soon as the chosen layout's shot count is reached. The mode
 * tabs, the ID grid and the count line all read the same three pieces of state: idMode, selectedId
 * and pages. Camera shots and picked photos both come back through onActivityResult and join the
 * list through addPage. New ID layouts from AddIdActivity are inserted into the grid's list.
 */
package com.lanlevio.tools.scanner;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import com.lanlevio.tools.BaseActivity;
import com.lanlevio.tools.R;
import com.lanlevio.tools.scanner.model.IdInfo;
import com.lanlevio.tools.scanner.scanlibrary.AddIdActivity;
import com.lanlevio.tools.scanner.scanlibrary.EditScanActivity;
import com.lanlevio.tools.transfer.core.utils.ToastUtils;
import com.lidong.photopicker.SelectModel;
import com.lidong.photopicker.intent.PhotoPickerIntent;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

/**
 * Takes the pages of a scan, each through the system camera or from the photo picker, and keeps
 * app-owned copies of them under the app's "scanner" folder. A document takes any number of
 * pages; an ID card takes the one or two shots its layout needs. Started by the editor with
 * from=edit, it returns the new pages to it; otherwise it opens the editor with them.
 */
public class CameraActivity extends BaseActivity {
    private static final int REQUEST_CAPTURE = 1;
    private static final int REQUEST_PICK = 2;
    private static final int REQUEST_MORE_ID = 3;
    private static final int REQUEST_EDIT = 4;

    /**
     * Absolute paths of the app-owned page files, in the order they were added.
     */
    private final ArrayList<String> pages = new ArrayList<>();
    /**
     * New layouts are inserted before this list's last entry, so that entry always stays at the
     * end of the grid.
     */
    private final List<IdInfo> ids = IdInfo.initMainIds();
    private boolean fromEdit;
    private boolean idMode;
    /**
     * Starts on the first entry, so ID mode always has a layout chosen.
     */
    private IdInfo selectedId = ids.get(0);
    /**
     * The file a pending camera shot is written to. It is kept in a field because the result
     * arrives in a later callback.
     */
    private File captureFile;
    private TextView countTv;
    private TextView docTab, idTab;
    private GridView idGrid;
    private BaseAdapter idAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_layout);
        showBack();
        setTitle(R.string.scan_title);
        // Only the exact extra value "edit" counts; any other value, or none, means a fresh scan.
        fromEdit = "edit".equals(getIntent().getStringExtra("from"));
        countTv = findViewById(R.id.count_tv);
        docTab = findViewById(R.id.doc_tab);
        idTab = findViewById(R.id.id_tab);
        idGrid = findViewById(R.id.id_grid);
        docTab.setOnClickListener(v -> setIdMode(false));
        idTab.setOnClickListener(v -> setIdMode(true));
        // Pages added to an open editor belong to its kind of scan, so only a fresh scan chooses.
        if (fromEdit) {
            findViewById(R.id.mode_ll).setVisibility(View.GONE);
        }
        idAdapter = new IdAdapter();
        idGrid.setAdapter(idAdapter);
        idGrid.setOnItemClickListener((parent, view, position, id) -> {
            IdInfo info = ids.get(position);
            // The add tile opens AddIdActivity instead of being selected.
            if (info.type == IdInfo.ADD) {
                startActivityForResult(new Intent(this, AddIdActivity.class), REQUEST_MORE_ID);
            } else {
                selectId(info);
            }
        });
        findViewById(R.id.take_photo).setOnClickListener(v -> new RxPermissions(this)
                .request(Manifest.permission.CAMERA)
                .subscribe(granted -> {
                    if (granted) {
                        capture();
                    }
                }));
        findViewById(R.id.album).setOnClickListener(v -> {
            PhotoPickerIntent intent = new PhotoPickerIntent(this);
            intent.setSelectModel(SelectModel.MULTI);
            // In ID mode the picker allows only the shots still missing, so a two-shot layout with
            // one page taken allows 1. Document mode allows 9 per pick.
            intent.setMaxTotal(idMode ? shotsNeeded() - pages.size() : 9);
            intent.setShowCarema(false);
            startActivityForResult(intent, REQUEST_PICK);
        });
        findViewById(R.id.done).setOnClickListener(v -> done());
        // Starts in document mode, which also sets the first count text.
        setIdMode(false);
    }

    /**
     * Pages already taken stay when the mode changes, and they count toward the new mode's total.
     */
    private void setIdMode(boolean idMode) {
        this.idMode = idMode;
        docTab.setSelected(!idMode);
        idTab.setSelected(idMode);
        idGrid.setVisibility(idMode ? View.VISIBLE : View.GONE);
        updateCount();
    }

    private void selectId(IdInfo info) {
        selectedId = info;
        idAdapter.notifyDataSetChanged();
        updateCount();
    }

    /** One shot for a single card, two for a layout that puts two sides on a page. */
    private int shotsNeeded() {
        return selectedId.type == IdInfo.SINGLE_TYPE ? 1 : 2;
    }

    private void updateCount() {
        if (idMode) {
            // Passes the layout's name, the pages taken and the shots needed, for example the
            // name, 1 and 2 for a two-shot layout with one page taken.
            countTv.setText(getString(R.string.id_shots, selectedId.name, pages.size(), shotsNeeded()));
        } else {
            countTv.setText(getString(R.string.page_count, pages.size()));
        }
    }

    private File newPageFile() {
        File dir = new File(getExternalFilesDir(null), "scanner");
        dir.mkdirs();
        // The current page count is part of the name, so several photos copied in the same
        // millisecond still get different files.
        return new File(dir, "page_" + System.currentTimeMillis() + "_" + pages.size() + ".jpg");
    }

    private void capture() {
        captureFile = newPageFile();
        Uri output = FileProvider.getUriForFile(this, "com.lanlevio.tools.fileProvider", captureFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivityForResult(intent, REQUEST_CAPTURE);
    }

    private void addPage(String path) {
        pages.add(path);
        updateCount();
        // In ID mode the last needed shot finishes the scan on its own, so a single card is done
        // after its first page.
        if (idMode && pages.size() >= shotsNeeded()) {
            done();
        }
    }

    private void done() {
        // With no pages, a toast asks for one and nothing is handed on.
        if (pages.isEmpty()) {
            ToastUtils.show(this, getString(R.string.take_a_page_first));
            return;
        }
        if (fromEdit) {
            // The editor receives the paths under "data", and this screen closes without clearing
            // them.
            setResult(RESULT_OK, new Intent().putStringArrayListExtra("data", new ArrayList<>(pages)));
            finish();
            return;
        }
        Intent intent = new Intent(this, EditScanActivity.class);
        intent.putStringArrayListExtra("data", new ArrayList<>(pages));
        intent.putExtra("autoClip", true);
        // is_id is true only for ID layouts with two shots; a single card is edited like a
        // document page.
        intent.putExtra("is_id", idMode && selectedId.type != IdInfo.SINGLE_TYPE);
        // An OK result from the editor finishes this screen too. Any other result leaves it open
        // with an empty page list.
        startActivityForResult(intent, REQUEST_EDIT);
        // The editor owns these pages now: it deletes them when they are removed.
        pages.clear();
        updateCount();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_CAPTURE) {
            // Only a non-empty file counts, since the camera can return OK without having written
            // the shot.
            if (captureFile != null && captureFile.length() > 0) {
                addPage(captureFile.getAbsolutePath());
            }
        } else if (requestCode == REQUEST_PICK && data != null) {
            List<String> picked = data.getStringArrayListExtra("select_result");
            if (picked == null) {
                return;
            }
            for (String path : picked) {
                // Each picked photo is copied, so the pages are app-owned files that the editor
                // may delete without touching the gallery's originals.
                File copy = newPageFile();
                try {
                    Files.copy(new File(path).toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    addPage(copy.getAbsolutePath());
                } catch (IOException e) {
                    // A failed copy is reported and skipped, and the remaining photos are still
                    // tried.
                    ToastUtils.show(this, getString(R.string.transform_fial));
                }
            }
        } else if (requestCode == REQUEST_MORE_ID && data != null) {
            IdInfo info = (IdInfo) data.getSerializableExtra("data");
            if (info != null) {
                // The new layout is inserted before the last entry and selected at once, which
                // refreshes the grid and the count.
                ids.add(ids.size() - 1, info);
                selectId(info);
            }
        } else if (requestCode == REQUEST_EDIT) {
            finish();
        }
    }

    /**
     * Draws the ID grid from ids. Each cell shows the layout's image and name, and it is marked
     * selected when its entry is the same object as selectedId.
     */
    class IdAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return ids.size();
        }

        @Override
        public Object getItem(int position) {
            return ids.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(CameraActivity.this).inflate(R.layout.id_item_layout, parent, false);
            }
            IdInfo info = ids.get(position);
            ImageView img = convertView.findViewById(R.id.img);
            // An entry without an image resource shows the add icon.
            if (info.img != 0) {
                img.setImageResource(info.img);
            } else {
                img.setImageResource(R.drawable.id_add);
            }
            ((TextView) convertView.findViewById(R.id.name)).setText(info.name);
            convertView.setSelected(info == selectedId);
            return convertView;
        }
    }
}
