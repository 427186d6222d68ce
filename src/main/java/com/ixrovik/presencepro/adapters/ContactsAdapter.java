package com.ixrovik.presencepro.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.ixrovik.presencepro.R;
import com.ixrovik.virtuoso.models.PPContactModel;
import com.ixrovik.virtuoso.session.DataManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The phone's contacts (DataManager.loadContacts) to pick for friend invites. The filter matches
 * name, email or phone; a tap checks or unchecks a contact and tells the ContactCheckListener.
 */
public class ContactsAdapter extends BaseAdapter implements Filterable {

    public interface ContactCheckListener {
        void onContactChecked(PPContactModel contact);
    }

    private final Context context;
    private final ContactCheckListener listener;
    private final List<PPContactModel> allContacts = new ArrayList<PPContactModel>();
    private List<PPContactModel> shownContacts;
    private Filter filter;

    public ContactsAdapter(Context context, ContactCheckListener listener) {
        this.context = context;
        this.listener = listener;
        allContacts.addAll(DataManager.getInstance().getContacts());
        shownContacts = allContacts;
    }

    @Override
    public int getCount() {
        return shownContacts.size();
    }

    @Override
    public PPContactModel getItem(int position) {
        return shownContacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * True if the last filter left any contact to show.
     */
    public boolean hasResults() {
        return !shownContacts.isEmpty();
    }

    public void clearFilter() {
        shownContacts = allContacts;
        notifyDataSetChanged();
    }

    /**
     * Adds a contact typed in by hand, checked, at the top of the list.
     */
    public void addContact(String email) {
        if (email == null || email.isEmpty()) {
            return;
        }
        PPContactModel contact = new PPContactModel();
        contact.sName = email;
        contact.sEmail = email;
        contact.bChecked = true;
        synchronized (allContacts) {
            allContacts.add(0, contact);
        }
        if (shownContacts != allContacts) {
            shownContacts.add(0, contact);
        }
        notifyDataSetChanged();
        if (listener != null) {
            listener.onContactChecked(contact);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            row = LayoutInflater.from(context).inflate(R.layout.friends_add_contacts_row, parent, false);
        }
        final PPContactModel contact = getItem(position);
        ((TextView) row.findViewById(R.id.tv_contact_name)).setText(contact.sName);
        ((TextView) row.findViewById(R.id.tv_contact_detail)).setText(contact.sEmail.isEmpty() ? contact.sPhone : contact.sEmail);
        final CheckBox check = (CheckBox) row.findViewById(R.id.cb_contact);
        check.setChecked(contact.bChecked);

        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                contact.bChecked = !contact.bChecked;
                check.setChecked(contact.bChecked);
                if (listener != null) {
                    listener.onContactChecked(contact);
                }
            }
        });
        return row;
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    List<PPContactModel> found = new ArrayList<PPContactModel>();
                    String text = constraint == null ? "" : constraint.toString().toLowerCase(Locale.getDefault());
                    List<PPContactModel> snapshot;
                    synchronized (allContacts) {
                        snapshot = new ArrayList<PPContactModel>(allContacts);
                    }
                    for (PPContactModel contact : snapshot) {
                        if (contact.sName.toLowerCase(Locale.getDefault()).contains(text)
                                || contact.sEmail.toLowerCase(Locale.getDefault()).contains(text)
                                || contact.sPhone.contains(text)) {
                            found.add(contact);
                        }
                    }
                    FilterResults results = new FilterResults();
                    results.values = found;
                    results.count = found.size();
                    return results;
                }

                @Override
                @SuppressWarnings("unchecked")
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    shownContacts = (List<PPContactModel>) results.values;
                    notifyDataSetChanged();
                }
            };
        }
        return filter;
    }
}
