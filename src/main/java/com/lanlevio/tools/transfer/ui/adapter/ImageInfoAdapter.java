/*
 * Lays out images grouped by a time key in a ListView, five thumbnails per row, with a titled
 * header check on each group's first row. getCount walks the groups in maps.keySet() order and
 * splits each into rows of up to five. It fills records and timeList, and getView reads both back,
 * so getView depends on getCount having run for the current maps. Selection goes through
 * FileUtils.addFileInfo, delFileInfo and isExist. Each toggle rebinds every row and calls
 * getSelectedView on the activity, which must be a ChooseFileActivity.
 */
package com.lanlevio.tools.transfer.ui.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlevio.tools.R;
import com.lanlevio.tools.ToolApp;
import com.lanlevio.tools.transfer.core.entity.FileInfo;
import com.lanlevio.tools.transfer.core.utils.FileUtils;
import com.lanlevio.tools.transfer.ui.ChooseFileActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImageInfoAdapter extends BaseAdapter {

    private Map<String, List<FileInfo>> maps;
    /**
     * Maps a row number starting at 1 to "time_part", where part is the 1-based slice of five
     * images from that time group shown on the row.
     */
    private Map<Integer,String> records = new HashMap<>();
    private Activity activity;
    /**
     * Holds the 0-based index of each group's first row; getView shows the header only on rows
     * listed here. getCount appends to it on every call.
     */
    List<Integer> timeList = new ArrayList<>();


    public ImageInfoAdapter(Activity activity,Map<String, List<FileInfo>> maps) {
        this.maps = maps;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        // Example: groups of 3 and 12 images give row 1 as "a_1" and rows 2 to 4 as "b_1" to "b_3"
        // (5+5+2). timeList receives 0 and 1, and the count is 4.
        int count = 0;
        for (String time : maps.keySet()) {
            timeList.add(count);
            List<FileInfo> list = maps.get(time);
            int records_count = list.size();
            // Five or fewer images, including an empty group, take exactly one row.
            if (records_count <= 5) { //5张图片内
                count++;
                records.put(count, time + "_" + 1);
            }else {
                int i = 0;
                // 每 5 张图片占一行，余下不足 5 张的再占一行
                while ((records_count / 5) >= 1) {
                    records_count = records_count - 5;
                    count ++;
                    i ++;
                    records.put(count, time + "_" + i);
                }
                // A group of 10 leaves no remainder and gets two rows; a group of 12 leaves 2 and
                // gets a third row.
                if (records_count > 0) {
                    count ++;
                    i = i + 1;
                    records.put(count, time + "_" + i);
                }
            }
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        // Rows are built from records and maps directly, so no item object is exposed.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final JpgViewHolder viewHolder;
        if (convertView == null) {
            convertView = View.inflate(ToolApp.toolApp, R.layout.item_jpg, null);
            viewHolder = new JpgViewHolder();
            viewHolder.image0 = convertView.findViewById(R.id.image0);
            viewHolder.image1 = convertView.findViewById(R.id.image1);
            viewHolder.image2 = convertView.findViewById(R.id.image2);
            viewHolder.image3 = convertView.findViewById(R.id.image3);
            viewHolder.image4 = convertView.findViewById(R.id.image4);


            viewHolder.check0 = convertView.findViewById(R.id.check0);
            viewHolder.check1 = convertView.findViewById(R.id.check1);
            viewHolder.check2 = convertView.findViewById(R.id.check2);
            viewHolder.check3 = convertView.findViewById(R.id.check3);
            viewHolder.check4 = convertView.findViewById(R.id.check4);

            viewHolder.titleCheck = convertView.findViewById(R.id.title_check);
            viewHolder.titleTv = convertView.findViewById(R.id.title_left);
            viewHolder.titleLl = convertView.findViewById(R.id.title_ll);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (JpgViewHolder) convertView.getTag();
        }


       // Every cell starts hidden and dealImage shows only the cells that get an image, so the
       // short last row of a recycled view shows no stale pictures.
       dealInit(viewHolder.image0,viewHolder.check0);

        dealInit(viewHolder.image1,viewHolder.check1);


        dealInit(viewHolder.image2,viewHolder.check2);

        dealInit(viewHolder.image3,viewHolder.check3);

        dealInit(viewHolder.image4,viewHolder.check4);

        // Reset for recycled views; the loop below makes the header visible or GONE once it finds
        // a cell for this row.
        viewHolder.titleLl.setVisibility(View.INVISIBLE);
        for (int i = 0;i<5;i++) {
            // position is 0-based while the keys of records start at 1, hence position+1.
            String titleAndPosition = records.get(position+1);
            if (titleAndPosition != null) {
                String[] split = titleAndPosition.split("_");

                List<FileInfo> fileInfoList = maps.get(split[0]);
                // Part p covers indices (p-1)*5 to (p-1)*5+4 of the group. For "b_3" of 12 images,
                // i from 0 to 4 gives 10 to 14, and only 10 and 11 exist.
                int index = (Integer.valueOf(split[1]) - 1) * 5 + i;
                if (index < fileInfoList.size()) {
                    FileInfo fileInfo = fileInfoList.get(index);
                    // The header shows only on a group's first row. Its check looks the group up
                    // again by the file's create time, so each file's getCreateTime() must equal
                    // its group's key in maps.
                    if (timeList.contains(position)) {
                        viewHolder.titleLl.setVisibility(View.VISIBLE);
                        viewHolder.titleTv.setText(fileInfo.getCreateTime());
                        viewHolder.titleCheck.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (viewHolder.titleCheck.isSelected()) {
                                    viewHolder.titleCheck.setSelected(false);
                                    setTimeListSelected(false, maps.get(fileInfo.getCreateTime()));
                                }else {
                                    viewHolder.titleCheck.setSelected(true);
                                    setTimeListSelected(true, maps.get(fileInfo.getCreateTime()));
                                }
                                ImageInfoAdapter.this.notifyDataSetChanged();
                                ((ChooseFileActivity)activity).getSelectedView();
                            }
                        });
                        // The header check is on when every image of the group is selected; an
                        // empty group counts as fully selected.
                        if (hasAllSelected(fileInfoList)) {
                            viewHolder.titleCheck.setSelected(true);

                        }else {
                            viewHolder.titleCheck.setSelected(false);
                        }
                    }else {
                        viewHolder.titleLl.setVisibility(View.GONE);
                    }
                    dealPosition(i,viewHolder,fileInfo);
                }
            }
        }


        return convertView;
    }

    /**
     * Routes column 0 to 4 to its image and check pair; any other value binds nothing.
     */
    private void dealPosition(int i, JpgViewHolder viewHolder, FileInfo fileInfo) {
        if (i == 0) {
            dealImage(viewHolder.image0,viewHolder.check0, fileInfo,viewHolder.titleCheck);
        }else if (i == 1) {
            dealImage(viewHolder.image1,viewHolder.check1, fileInfo,viewHolder.titleCheck);
        }else if (i == 2) {
            dealImage(viewHolder.image2,viewHolder.check2, fileInfo,viewHolder.titleCheck);
        }else if (i == 3) {
            dealImage(viewHolder.image3,viewHolder.check3, fileInfo,viewHolder.titleCheck);
        }else if (i == 4) {
            dealImage(viewHolder.image4,viewHolder.check4, fileInfo,viewHolder.titleCheck);
        }
    }

    /**
     * Adds or removes every file of one group in the shared FileUtils selection.
     */
    private void setTimeListSelected(boolean selected,List<FileInfo> fileInfoList) {
        for (FileInfo fileInfo : fileInfoList) {
            if (selected) {
                FileUtils.addFileInfo(fileInfo);
            }else{
                FileUtils.delFileInfo(fileInfo);
            }
        }
    }

    /**
     * Returns true for an empty list, since no entry fails the test.
     */
    private boolean hasAllSelected(List<FileInfo> list) {
        for (FileInfo fileInfo : list) {
            if (!FileUtils.isExist(fileInfo)) {
                return false;
            }
        }
        return true;
    }

    private void dealImage( ImageView image,ImageView checkIv, FileInfo fileInfo,ImageView titleCheck) {
        RequestBuilder<Drawable> requestBuilder = Glide.with(ToolApp.toolApp)
                .load(fileInfo.getFilePath())
                .centerCrop()
                .placeholder(R.mipmap.icon_jpg);
        requestBuilder.into(image);
        // The check reflects the current selection on each bind, since a recycled cell may carry
        // another file's state.
        if (FileUtils.isExist(fileInfo)) {
            checkIv.setSelected(true);
        } else {
            checkIv.setSelected(false);
        }
        checkIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unselecting any file clears the header check. Selecting one sets the header only
                // when the whole group is now selected.
                if (FileUtils.isExist(fileInfo)) {
                    FileUtils.delFileInfo(fileInfo);
                    checkIv.setSelected(false);
                    titleCheck.setSelected(false);
                }else {
                    FileUtils.addFileInfo(fileInfo);
                    checkIv.setSelected(true);
                    if (hasAllSelected(maps.get(fileInfo.getCreateTime()))) {
                        titleCheck.setSelected(true);
                    }else {
                        titleCheck.setSelected(false);
                    }
                }
                // The group's title check sits on its first row, which is drawn again.
                notifyDataSetChanged();

                ((ChooseFileActivity)activity).getSelectedView();
            }
        });
        image.setVisibility(View.VISIBLE);
        checkIv.setVisibility(View.VISIBLE);
    }

    private void dealInit(ImageView image, ImageView checkIv) {
        image.setVisibility(View.INVISIBLE);
        checkIv.setVisibility(View.INVISIBLE);
    }

    static class JpgViewHolder {
        ImageView image0;
        ImageView image1;
        ImageView image2;
        ImageView image3;
        ImageView image4;

        ImageView check0;
        ImageView check1;
        ImageView check2;
        ImageView check3;
        ImageView check4;

        ImageView titleCheck;
        TextView titleTv;
        View titleLl;
    }
}
