/*
 * Builds a dialog-style panel with three tabbed pages (video, image and music), each a fragment
 * holding one list of sniffed media. initData creates fresh fragments for the three lists, records
 * their sizes for the tab titles and installs a new pager adapter. The toolbar buttons then
 * forward select-all and download to whichever fragment is on the current page. The titles, sizes
 * and fragments arrays share one index order (0 video, 1 image, 2 music), which the adapter, the
 * click handlers and the tab analytics all rely on.
 */
package com.lanlevio.tools.browser.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.lanlevio.tools.R;
import com.lanlevio.tools.browser.DownloadActivity;
import com.lanlevio.tools.browser.XiuVideoOrMusicFragment;
import com.lanlevio.tools.browser.entity.VideoInfo;
import com.lanlevio.tools.browser.inter.XiuTanDialogActionListener;
import com.lanlevio.tools.utils.UmengUtils;
import com.google.android.material.tabs.TabLayout;

import java.util.List;

public class HuXiuDialogView extends LinearLayout {
    ViewPager pager;

    TabLayout tabLayout;
    /**
     * Title resources are format strings, and the adapter fills each one with the matching entry
     * of sizes.
     */
    int [] titles = {R.string.video_tab,R.string.image_tab,R.string.music_tab};
    int [] sizes = new int[titles.length];
    Fragment [] fragments = new Fragment[titles.length];
    /**
     * Counts the calls to initData, so each call's fragments get their own item ids and the pager
     * shows them rather than the ones it kept from an earlier sniff.
     */
    int generation;
    public HuXiuDialogView(Context context) {
        super(context);
        initView();
    }

    public HuXiuDialogView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public HuXiuDialogView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }


    /**
     * All three lists must be non-null, since their sizes are read, and the view must sit in a
     * FragmentActivity, because its fragment manager is taken from getContext. Bumping generation
     * before building the adapter gives the new fragments fresh ids: on the second call generation
     * is 2, so the pages get ids 6, 7 and 8 instead of 3, 4 and 5.
     */
    public void initData(List<VideoInfo> videoInfos,List<VideoInfo> musics,List<VideoInfo> images) {
        XiuVideoOrMusicFragment videoFragment = new XiuVideoOrMusicFragment();
        videoFragment.setData(videoInfos);
        fragments[0] = videoFragment;

        ImageFragment imageFragment = new ImageFragment();
        imageFragment.setData(images);
        fragments[1] = imageFragment;


        XiuVideoOrMusicFragment musicFragment = new XiuVideoOrMusicFragment();
        musicFragment.setData(musics);
        fragments[2] = musicFragment;


        sizes[0] = videoInfos.size();
        sizes[1] = images.size();
        sizes[2] = musics.size();
        generation++;
        pager.setAdapter(new XiuTanAdapter(((FragmentActivity)getContext()).getSupportFragmentManager()));

    }


    private void initView() {
        setOrientation(VERTICAL);
        setBackgroundResource(R.drawable.bg_ffffff_top_r20);
        // Consume touches so they don't fall through to views behind the dialog
        setOnTouchListener((v, event) -> true);
        LayoutInflater.from(getContext()).inflate(R.layout.hui_xiu_dialog_layout,this,true);
        tabLayout = findViewById(R.id.tab_layout);
        pager = findViewById(R.id.xiutan_pager);

        // The current page index selects the fragment to act on, so initData must have filled
        // fragments before these buttons are used.
        findViewById(R.id.select_all).setOnClickListener(v -> {
            ((XiuTanDialogActionListener)fragments[pager.getCurrentItem()]).clickAllSelected();
        });
        findViewById(R.id.start_download).setOnClickListener(v -> {
            ((XiuTanDialogActionListener)fragments[pager.getCurrentItem()]).clickDownload();
        });
        findViewById(R.id.download_history).setOnClickListener(v -> {

            getContext().startActivity(new Intent(getContext(), DownloadActivity.class));
        });

        // Links tab clicks and page swipes to each other.
        tabLayout.setupWithViewPager(pager);
        for (int i = 0; i <titles.length ; i++) {
            TabLayout.Tab tab = tabLayout.newTab();
            tab.setText(titles[i]);
            tabLayout.addTab(tab);
        }

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Positions follow the titles order, so each event names the tab the user moved
                // to.
                if (position == 0){
                    UmengUtils.track("click_browser_download_video_tab");
                }else if (position == 1){
                    UmengUtils.track("click_browser_download_image_tab");
                }else if (position == 2){
                    UmengUtils.track("click_browser_download_voice_tab");
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

     class XiuTanAdapter extends FragmentPagerAdapter{

        public XiuTanAdapter(@NonNull FragmentManager fm) {
            super(fm);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            return  fragments [position];
        }

        @Override
        public int getCount() {
            return fragments.length;
        }

        @Override
        public long getItemId(int position) {
            // Ids stay distinct across calls because each generation occupies its own block of
            // fragments.length ids.
            return (long) generation * fragments.length + position;
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            // For example, with five images, page 1 passes "5" as the format argument to the image
            // tab's title string.
            return getContext().getResources().getString(titles[position],String.valueOf(sizes[position]));
        }
    }
}
