/*
 * RecyclerView adapter that can be filtered. It shows mFilteredList, which starts as the very list
 * it was given. Each row's check box writes its state back into its ContactBean, so choices stay
 * in the caller's list and survive filtering. getFilter matches the search text, lowercased,
 * against each contact's lowercased name or raw phone. publishResults then swaps the shown list
 * and refreshes every row.
 */
package com.renrelio.hybrid.quon;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renrelio.hybrid.R;
import com.renrelio.hybrid.heartbeat.ContactBean;

import java.util.ArrayList;

/**
 * The stored contacts that can be invited to a QuOn, each with a check box; a checked contact is
 * marked selected in the list the adapter was given. The filter keeps the contacts whose name or
 * phone number contains the (lowercase) search text.
 */
public class QuonContactsAdapter extends RecyclerView.Adapter<QuonContactsAdapter.ViewHolder> implements Filterable {

    private Context mContext;
    /**
     * The full list, searched on every filter pass; it is never replaced.
     */
    private ArrayList<ContactBean> mContactList;
    /**
     * Starts as the same object as mContactList and becomes a new list after each filter run.
     */
    private ArrayList<ContactBean> mFilteredList;

    public QuonContactsAdapter(Context context, ArrayList<ContactBean> contactList) {
        this.mContext = context;
        this.mContactList = contactList;
        this.mFilteredList = contactList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_quon_contact_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final ContactBean contactBean = mFilteredList.get(position);
        // The old listener is cleared first. Otherwise setChecked would fire the listener left
        // from the row's previous contact and write this contact's state into that one.
        holder.cbQuonContact.setOnCheckedChangeListener(null);
        holder.cbQuonContact.setText(contactBean.getName());
        holder.cbQuonContact.setChecked(contactBean.isSelected());
        holder.tvQuonContactPhone.setText(contactBean.getPhoneNo());
        holder.cbQuonContact.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                contactBean.setSelected(isChecked);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mFilteredList.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Only the search text and names are lowercased, so a phone number matches by its
                // digits as stored. An empty search keeps every contact, since contains("") is
                // true.
                String search = constraint.toString().toLowerCase();
                ArrayList<ContactBean> filteredList = new ArrayList<>();
                for (ContactBean contactBean : mContactList) {
                    // A null name or phone becomes "", which matches only an empty search.
                    String name = contactBean.getName() != null ? contactBean.getName().toLowerCase() : "";
                    String phone = contactBean.getPhoneNo() != null ? contactBean.getPhoneNo() : "";
                    if (name.contains(search) || phone.contains(search)) {
                        filteredList.add(contactBean);
                    }
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = filteredList;
                return filterResults;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Filter runs performFiltering on a worker thread and this method on the UI
                // thread, so the list swap and refresh happen where RecyclerView expects them.
                mFilteredList = (ArrayList<ContactBean>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    /**
     * Each inflated row looks up its check box and phone text once here.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        CheckBox cbQuonContact;
        TextView tvQuonContactPhone;

        ViewHolder(View itemView) {
            super(itemView);
            cbQuonContact = (CheckBox) itemView.findViewById(R.id.cbQuonContact);
            tvQuonContactPhone = (TextView) itemView.findViewById(R.id.tvQuonContactPhone);
        }
    }
}
