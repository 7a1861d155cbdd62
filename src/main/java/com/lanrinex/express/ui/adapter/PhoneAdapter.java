/*
 * Keeps an editable list of phone entries and shows each as a row with a delete control. Each
 * entry is a map with a phone key and an optional product_id key. Entries are added one at a time
 * with addData, taken out with remove or removeAll, and flattened by toDatas into two
 * pipe-separated strings. The list is a static field, so every PhoneAdapter instance shares it and
 * it outlives any one adapter. None of the mutators notify the RecyclerView, so callers must do
 * that themselves.
 */
package com.lanrinex.express.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanrinex.express.R;
import com.lanrinex.express.utils.CommonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PhoneAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static List<HashMap<String, String>> datas;
    public AdapterItemListener<HashMap<String, String>> onItemClick;

    /**
     * Returns the removed entry, or null when there is no list or the position is at or past its
     * end.
     */
    public HashMap<String, String> remove(int position) {
        if (datas != null && datas.size() > position)
            return datas.remove(position);
        return null;
    }

    public void addData(HashMap<String, String> data) {
        // Created lazily, so after removeAll the next addData starts a new list.
        if (datas == null) {
            datas = new ArrayList<>();
        }
        datas.add(data);
    }

    public void removeAll() {
        // Dropping the list makes getItemCount return 0 and toDatas return null.
        datas = null;
    }

    /**
     * Joins phones and product ids into two strings whose slots line up. Example: {phone=A,
     * product_id=X} then {phone=B} give "A|B" and "X|". Each entry adds a bar, a missing id leaves
     * an empty slot, and the trailing bar is cut. Returns null for a null or empty list.
     */
    public String[] toDatas() {
        String[] strings = null;
        if (datas != null && datas.size() != 0) {
            StringBuilder phones = new StringBuilder();
            StringBuilder productIds = new StringBuilder();
            for (HashMap<String, String> data : datas) {
                phones.append(data.get("phone")).append("|");
                if (!TextUtils.isEmpty(data.get("product_id"))) {
                    productIds.append(data.get("product_id"));
                }
                // The bar is appended even without an id, so slot n in both strings belongs to the
                // same entry.
                productIds.append("|");
            }
            // The list is non-empty here, so each builder ends with a bar that this deletes.
            phones.deleteCharAt(phones.length() - 1);
            productIds.deleteCharAt(productIds.length() - 1);
            strings = new String[2];
            strings[0] = phones.toString();
            strings[1] = productIds.toString();
        }
        return strings;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false keeps the item root's layout params without
        // adding the view to the parent.
        return new PhoneAdapter.PhoneViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_phone, parent, false));
    }

    public void addOnItemClick(AdapterItemListener<HashMap<String, String>> onItemClick) {
        this.onItemClick = onItemClick;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        PhoneAdapter.PhoneViewHolder phoneViewHolder = (PhoneAdapter.PhoneViewHolder) holder;
        final HashMap<String, String> data = datas.get(position);
        phoneViewHolder.phoneTv.setText(CommonUtil.formatPhone(data.get("phone")));
        // The id text is cleared explicitly because reused holders would otherwise still show a
        // previous row's number.
        if (!TextUtils.isEmpty(data.get("product_id"))) {
            phoneViewHolder.productIdTv.setText(String.format("编号: %s", data.get("product_id")));
        } else {
            phoneViewHolder.productIdTv.setText(null);
        }
        if (onItemClick != null)
            phoneViewHolder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports the map itself, the position at click time and R.id.delete; removing
                    // the entry is left to the listener.
                    if (onItemClick != null)
                        onItemClick.onItemClickListener(data, holder.getAdapterPosition(), R.id.delete);
                }
            });
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return datas != null ? datas.size() : 0;
    }

    private class PhoneViewHolder extends RecyclerView.ViewHolder {
        private TextView phoneTv;
        private TextView productIdTv;
        private View delete;

        PhoneViewHolder(View itemView) {
            super(itemView);
            phoneTv = itemView.findViewById(R.id.phone_tv);
            productIdTv = itemView.findViewById(R.id.product_id_tv);
            delete = itemView.findViewById(R.id.delete);
        }
    }
}
