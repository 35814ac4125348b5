/*
 * Binds contacts to RecyclerView rows, each with a first-letter group label, name, number and a
 * check mark. Rows are grouped by comparing the first character of each contact's firstLetter with
 * the rows next to it. Grouping therefore only joins rows that sit together, so the list is
 * expected to arrive sorted. Selection lives in the static
 * ContactFragment.selectedContactInfoList. Tapping a check toggles membership there, rebinds every
 * row and asks the hosting ChooseFileActivity to refresh its selection view.
 */
package com.lanlevio.tools.transfer.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lanlevio.tools.R;
import com.lanlevio.tools.transfer.core.entity.ContactInfo;
import com.lanlevio.tools.transfer.ui.ChooseFileActivity;
import com.lanlevio.tools.transfer.ui.fragment.ContactFragment;

import java.util.List;

public class ContactAdapter extends RecyclerView.Adapter<ContactAdapter.ContactHolder> {

    List<ContactInfo> list;
    Context context;

    /**
     * The context must be a ChooseFileActivity, because the check listener casts it; it is also
     * used to inflate the rows.
     */
    public ContactAdapter(Context context,List<ContactInfo> list) {
        this.context = context;
        this.list = list;
    }

    @NonNull
    @Override
    public ContactHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.contact_list_item_layout,parent,false);
        return new ContactHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ContactHolder holder, int position) {
        ContactInfo contactInfo = list.get(position);
        // The letter label shows only on the first row of a run. Example: letters A, A, B show a
        // label on rows 0 and 2 and hide it on row 1.
        if (position != 0 && getFirstLetter(list.get((position - 1)).firstLetter).equals(getFirstLetter(contactInfo.firstLetter))) {
            holder.letterTv.setVisibility(View.GONE);
        } else {
            holder.letterTv.setVisibility(View.VISIBLE);
        }

        // The divider shows only on the last row of a run. For A, A, B it is hidden on row 0 and
        // shown on rows 1 and 2, and the final row always gets one.
        if (position == list.size() - 1 || !getFirstLetter(list.get(position + 1).firstLetter).equals(getFirstLetter(contactInfo.firstLetter))) {
            holder.divider.setVisibility(View.VISIBLE);
        } else {
            holder.divider.setVisibility(View.GONE);
        }

        holder.letterTv.setText(getFirstLetter(contactInfo.firstLetter).toLowerCase());
        holder.nameTv.setText(contactInfo.name);
        holder.phoneTv.setText(contactInfo.mobile);
        // Membership is tested with List.contains, so it follows ContactInfo's equality. The else
        // branch clears any selected state a recycled holder still carries.
        if (ContactFragment.selectedContactInfoList.contains(list.get(position))) {
            holder.checkIv.setSelected(true);
        }else {
            holder.checkIv.setSelected(false);
        }
        // The contactInfo captured here is the row bound now, so a recycled holder's listener is
        // replaced on every bind.
        holder.checkIv.setOnClickListener(view -> {
            if (ContactFragment.selectedContactInfoList.contains(contactInfo)) {
                ContactFragment.selectedContactInfoList.remove(contactInfo);
            }else {
                ContactFragment.selectedContactInfoList.add(contactInfo);
            }
            // Rebinding all rows redraws every check, and the screen counts the choice.
            notifyDataSetChanged();
            ((ChooseFileActivity) context).getSelectedView();
        });
        holder.header.setText(getFirstLetter(contactInfo.name));

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Returns the first character, or "" for null, empty or whitespace-only input. The whitespace
     * test uses a trimmed copy but the cut does not, so " b" yields " ".
     */
    private String getFirstLetter(String str) {
        if (!TextUtils.isEmpty(str) && !TextUtils.isEmpty(str.trim())) {
            str = str.substring(0, 1);
        } else {
            str = "";
        }
        return str;
    }

    class ContactHolder extends RecyclerView.ViewHolder {
        public TextView letterTv;
        public TextView nameTv;
        public View divider;
        public TextView phoneTv;
        public TextView header;
        public ImageView checkIv;
        public ContactHolder(@NonNull View itemView) {
            super(itemView);
            letterTv = itemView.findViewById(R.id.letter_title_tv);
            nameTv = itemView.findViewById(R.id.name_tv);
            divider = itemView.findViewById(R.id.divide_line);
            phoneTv = itemView.findViewById(R.id.phone_tv);
            header =  itemView.findViewById(R.id.iv_shortcut);
            checkIv =  itemView.findViewById(R.id.check_box);
        }
    }
}
