/*
 * Binds Express records to clickable rows showing company, code, phone, shelf box number and add
 * and sign times. The caller sets and reads the list through setData and getData. A listener
 * registered with addOnItemClick receives each tap with the record, its adapter position and 0 as
 * the id.
 */
package com.lanrinex.express.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanrinex.express.R;
import com.lanrinex.express.model.entity.Express;

import java.util.List;

public class ReceiveAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Assigned by setData without notifying the RecyclerView; null yields no rows.
     */
    private List<Express> expressList;

    public AdapterItemListener<Express> onItemClick;

    public void setData(List<Express> expressList) {
        this.expressList = expressList;
    }

    public List<Express> getData() {
        return expressList;
    }

    public void addOnItemClick(AdapterItemListener<Express> onItemClick) {
        this.onItemClick = onItemClick;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with a null parent, so the item root's layout_width and layout_height are
        // ignored.
        return new ExpressViewHolder(View.inflate(parent.getContext(), R.layout.item_receive, null));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        ExpressViewHolder expressViewHolder = (ExpressViewHolder) holder;
        final Express express = expressList.get(position);
        expressViewHolder.expressCompanyTv.setText(express.getExpress_company_name());
        expressViewHolder.expressOrderIdTv.setText(express.getCode());
        // Shows sign_mobile when it is set and falls back to mobile when it is null or empty.
        if (TextUtils.isEmpty(express.getSign_mobile()))
            expressViewHolder.receivePhoneTv.setText(express.getMobile());
        else
            expressViewHolder.receivePhoneTv.setText(express.getSign_mobile());
        // idTv, found by R.id.order_id_tv, shows the shelf box number; the record's code goes to
        // expressOrderIdTv.
        expressViewHolder.idTv.setText(express.getExpress_shelves_box_num());
        expressViewHolder.addTimeTv.setText(express.getAdd_time());
        expressViewHolder.completeTimeTv.setText(express.getSign_time());
        // The whole row is the click target, so the id argument is always 0 rather than a child
        // view id.
        if (onItemClick != null)
            expressViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClick != null)
                        onItemClick.onItemClickListener(express, holder.getAdapterPosition(), 0);
                }
            });
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return expressList != null ? expressList.size() : 0;
    }

    private class ExpressViewHolder extends RecyclerView.ViewHolder {
        private TextView idTv;
        private TextView expressCompanyTv;
        private TextView expressOrderIdTv;
        private TextView receivePhoneTv;
        private TextView addTimeTv;
        private TextView completeTimeTv;

        ExpressViewHolder(View itemView) {
            super(itemView);
            idTv = itemView.findViewById(R.id.order_id_tv);
            expressCompanyTv = itemView.findViewById(R.id.express_company_tv);
            expressOrderIdTv = itemView.findViewById(R.id.express_id_tv);
            receivePhoneTv = itemView.findViewById(R.id.receive_phone_tv);
            addTimeTv = itemView.findViewById(R.id.add_time_tv);
            completeTimeTv = itemView.findViewById(R.id.receive_time_tv);
        }
    }
}
