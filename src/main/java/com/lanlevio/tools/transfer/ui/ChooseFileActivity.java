/*
 * Scans the storage for each file kind in the background and shows the results by tab. Chosen
 * files go into FileUtils' static selection and chosen contacts into ContactFragment's static
 * list, and the send button turns both into one batch. The joining phone makes a TransferClient on
 * create when none exists and hands it the batch. The host hands the batch to MyServerService only
 * when a device is known. String events from either side drive the progress bar, clear the
 * selection once a batch is sent, and close the screen on finish.
 */
package com.lanlevio.tools.transfer.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lanlevio.tools.BaseActivity;
import com.lanlevio.tools.R;
import com.lanlevio.tools.ToolApp;
import com.lanlevio.tools.transfer.core.TransferClient;
import com.lanlevio.tools.transfer.core.entity.ContactInfo;
import com.lanlevio.tools.transfer.core.entity.FileInfo;
import com.lanlevio.tools.transfer.core.utils.FileUtils;
import com.lanlevio.tools.transfer.core.utils.ToastUtils;
import com.lanlevio.tools.transfer.core.utils.WifiMgr;
import com.lanlevio.tools.transfer.micro_server.MyServerService;
import com.lanlevio.tools.transfer.ui.adapter.FileInfoAdapter;
import com.lanlevio.tools.transfer.ui.adapter.ImageInfoAdapter;
import com.lanlevio.tools.transfer.ui.fragment.ContactFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Picks photos, videos, music, apps and contacts and sends them to the connected phone: as the
 * host through MyServerService, or as the joining phone (person_type 2) through TransferClient.
 * It follows the transfer's events with a progress view.
 */
public class ChooseFileActivity extends BaseActivity {
    /**
     * Value of the person_type extra that marks this phone as the joining side.
     */
    public static final int PERSON_CLIENT = 2;

    private boolean isClient;
    /**
     * Photos grouped by their yyyy-MM-dd day, in the order the scan first meets each day.
     */
    private final Map<String, List<FileInfo>> photos = new LinkedHashMap<>();
    /**
     * Scan results indexed like the first four tabs (0 photos, 1 videos, 2 music, 3 apps); empty
     * until the scan ends.
     */
    private final List<List<FileInfo>> lists = new ArrayList<>();
    private ListView listView;
    private View contactContainer;
    private View progressLl;
    private TextView progressTv;
    private TextView selectedTv;
    private TextView[] tabs;
    /**
     * -1 until a tab is shown; a tab picked before the scan ends is kept when the results arrive.
     */
    private int currentTab = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_file_layout);
        showBack();
        setTitle(R.string.choose_file);
        isClient = getIntent().getIntExtra("person_type", 0) == PERSON_CLIENT;
        listView = findViewById(R.id.file_list);
        contactContainer = findViewById(R.id.contact_container);
        progressLl = findViewById(R.id.progress_ll);
        progressTv = findViewById(R.id.progress_tv);
        selectedTv = findViewById(R.id.selected_tv);
        tabs = new TextView[]{findViewById(R.id.tab_photo), findViewById(R.id.tab_video),
                findViewById(R.id.tab_music), findViewById(R.id.tab_apk), findViewById(R.id.tab_contact)};
        for (int i = 0; i < tabs.length; i++) {
            final int tab = i;
            tabs[i].setOnClickListener(v -> showTab(tab));
        }
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // Only tabs 1 to 3 toggle here. Photo rows come from the day map, so a position would
            // not index lists.get(0), and the list is hidden on the contact tab.
            if (currentTab > 0) {
                FileInfo info = lists.get(currentTab).get(position);
                if (FileUtils.isExist(info)) {
                    FileUtils.delFileInfo(info);
                } else {
                    FileUtils.addFileInfo(info);
                }
                ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
                getSelectedView();
            }
        });
        findViewById(R.id.send_tv).setOnClickListener(v -> send());
        // The selections are static, so choices left from an earlier visit are cleared first.
        FileUtils.getFileInfoMap().clear();
        ContactFragment.selectedContactInfoList.clear();
        EventBus.getDefault().register(this);
        // A joining phone without a client connects to its network's gateway, which is the host,
        // and uses ClientConnectActivity.ssid as the peer name in history keys.
        if (isClient && TransferClient.get() == null) {
            TransferClient.connect(this, WifiMgr.getInstance(this).getIpAddressFromHotspot(), ClientConnectActivity.ssid);
        }
        loadFiles();
        getSelectedView();
    }

    /** Finds the phone's files of each kind, then shows the photos. */
    private void loadFiles() {
        // The storage walk runs off the UI thread; lists and photos are changed only on the UI
        // thread.
        ToolApp.MAIN_EXECUTOR.execute(() -> {
            List<List<FileInfo>> found = new ArrayList<>();
            found.add(FileUtils.getSpecificTypeFiles(this, 0, new String[]{".jpg", ".jpeg", ".png", ".gif", ".webp"}));
            found.add(FileUtils.getSpecificTypeFiles(this, 1, new String[]{".mp4", ".3gp", ".mkv", ".webm"}));
            found.add(FileUtils.getSpecificTypeFiles(this, 2, new String[]{".mp3", ".m4a", ".aac", ".wav", ".flac", ".ogg"}));
            // APK files get type 4: type 3 is the contacts' vCard, which the history shows as such.
            found.add(FileUtils.getSpecificTypeFiles(this, 4, new String[]{".apk"}));
            runOnUiThread(() -> {
                lists.clear();
                lists.addAll(found);
                photos.clear();
                for (FileInfo photo : found.get(0)) {
                    photos.computeIfAbsent(photo.getCreateTime(), day -> new ArrayList<>()).add(photo);
                }
                showTab(currentTab < 0 ? 0 : currentTab);
            });
        });
    }

    private void showTab(int tab) {
        currentTab = tab;
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setSelected(i == tab);
        }
        boolean contacts = tab == 4;
        listView.setVisibility(contacts ? View.GONE : View.VISIBLE);
        contactContainer.setVisibility(contacts ? View.VISIBLE : View.GONE);
        if (contacts) {
            // The contact fragment is added once and kept; commitNow adds it before this method
            // returns.
            if (getSupportFragmentManager().findFragmentById(R.id.contact_container) == null) {
                getSupportFragmentManager().beginTransaction().add(R.id.contact_container, new ContactFragment()).commitNow();
            }
        } else if (tab == 0) {
            listView.setAdapter(new ImageInfoAdapter(this, photos));
        } else if (!lists.isEmpty()) {
            // Before the scan ends lists is empty, so tabs 1 to 3 keep whatever adapter the list
            // already had.
            listView.setAdapter(new FileInfoAdapter(this, lists.get(tab), tab));
        }
    }

    /** Shows how many files and contacts are chosen. */
    public void getSelectedView() {
        int count = FileUtils.getFileInfoMap().size() + ContactFragment.selectedContactInfoList.size();
        selectedTv.setText(getString(R.string.selected_count, count));
        // The send button is enabled only while at least one file or contact is chosen.
        findViewById(R.id.send_tv).setEnabled(count > 0);
    }

    private void send() {
        List<ContactInfo> contacts = ContactFragment.selectedContactInfoList;
        // Chosen contacts travel as one vCard file added to the selection; if writing it fails,
        // only the other files go.
        if (!contacts.isEmpty()) {
            FileInfo vcard = contactsFile(contacts);
            if (vcard != null) {
                FileUtils.addFileInfo(vcard);
            }
        }
        // A copy is handed on, so later taps do not change the batch being sent.
        List<FileInfo> files = new ArrayList<>(FileUtils.getFileInfoMap());
        if (files.isEmpty()) {
            return;
        }
        if (isClient) {
            TransferClient client = TransferClient.get();
            if (client != null) {
                client.send(files);
            }
        } else if (MyServerService.myServerService != null && !MyServerService.myServerService.getDeviceInfos().isEmpty()) {
            // The host sends only once at least one device has introduced itself; otherwise the
            // user is told the connection failed.
            MyServerService.myServerService.sendTextHeader();
        } else {
            ToastUtils.show(this, getString(R.string.connection_fail));
        }
    }

    /** The chosen contacts as one vCard file, sent like any other file. */
    private FileInfo contactsFile(List<ContactInfo> contacts) {
        // The time in the name keeps each vCard distinct, and so a separate entry in the
        // path-keyed selection.
        File file = new File(getCacheDir(), "contacts_" + System.currentTimeMillis() + ".vcf");
        try (FileWriter out = new FileWriter(file)) {
            for (ContactInfo contact : contacts) {
                // Writes one vCard 3.0 block per contact with CRLF line ends: BEGIN, VERSION, FN
                // with the name, TEL with the mobile, and END.
                out.write("BEGIN:VCARD\r\nVERSION:3.0\r\nFN:" + contact.name + "\r\nTEL:" + contact.mobile + "\r\nEND:VCARD\r\n");
            }
        } catch (IOException e) {
            return null;
        }
        FileInfo info = new FileInfo();
        info.setFilePath(file.getAbsolutePath());
        info.setFileName(file.getName());
        // The size is read after the writer has closed, so it counts every written byte.
        info.setFileSize(file.length());
        info.setFileType(3);
        return info;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(String event) {
        if ("refresh_header".equals(event)) {
            setTitle(R.string.choose_file);
        } else if (event.startsWith("showProgress_")) {
            progressLl.setVisibility(View.VISIBLE);
            // showProgress_N starts at 1 of N: showProgress_4 fills in 1 and 4.
            progressTv.setText(getString(R.string.send_progress, 1, Integer.parseInt(event.substring("showProgress_".length()))));
        } else if (event.startsWith("upDataProgress_")) {
            // upDataProgress_k/N is split at the slash: upDataProgress_3/4 gives 3 of 4.
            String[] done = event.substring("upDataProgress_".length()).split("/");
            progressLl.setVisibility(View.VISIBLE);
            progressTv.setText(getString(R.string.send_progress, Integer.parseInt(done[0]), Integer.parseInt(done[1])));
        } else if ("send_complement".equals(event)) {
            progressLl.setVisibility(View.GONE);
            // A finished outgoing batch clears both selections and resets the count and button.
            FileUtils.getFileInfoMap().clear();
            ContactFragment.selectedContactInfoList.clear();
            getSelectedView();
            ToastUtils.show(this, getString(R.string.send_finished));
        } else if ("dismiss_progress".equals(event)) {
            progressLl.setVisibility(View.GONE);
        } else if ("finish".equals(event)) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters so events posted after the screen is gone no longer reach it.
        EventBus.getDefault().unregister(this);
    }
}
