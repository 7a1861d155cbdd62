/*
 * Binds Express records into RecyclerView rows showing company name, code, recipient mobile, a
 * short-formatted add time and the shelves box number. Each row has three click targets: the row
 * itself, a button and a call view. setData hands over the list, which every bind reads by
 * position. addOnItemClick sets the one AdapterItemListener that all three targets report to,
 * passing 0 for the row and the view id for the other two. Neither setter refreshes the list, so
 * callers notify the adapter after changing them.
 */
package com.lanrinex.express.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.lanrinex.express.R;
import com.lanrinex.express.model.entity.Express;
import com.lanrinex.express.utils.CommonUtil;

import java.util.List;

public class UnreceiveAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<Express> expressList;
    public AdapterItemListener<Express> onItemClick;

    public void setData(List<Express> expressList) {
        this.expressList = expressList;
    }

    public List<Express> getData() {
        return expressList;
    }

    /**
     * Replaces any earlier listener, since only one is kept.
     */
    public void addOnItemClick(AdapterItemListener<Express> onItemClick) {
        this.onItemClick = onItemClick;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ExpressViewHolder(View.inflate(parent.getContext(), R.layout.item_unreceive, null));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        ExpressViewHolder expressViewHolder = (ExpressViewHolder) holder;
        final Express express = expressList.get(position);
        expressViewHolder.expressCompanyTv.setText(express.getExpress_company_name());
        expressViewHolder.expressIdTv.setText(express.getCode());
        expressViewHolder.receivePhoneTv.setText(express.getMobile());
        expressViewHolder.addTimeTv.setText(CommonUtil.formatShortTime(express.getAdd_time()));
        // The shelves box number goes into the view with id order_id_tv.
        expressViewHolder.idTv.setText(express.getExpress_shelves_box_num());

        // Handlers are wired only if a listener was set before binding. Each handler checks again
        // inside onClick because onItemClick is a public field that can be set to null after
        // binding.
        if (onItemClick != null) {
            expressViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClick != null) {
                        // Action code 0 marks a click on the row itself, kept apart from the two
                        // id-coded targets below. The position comes from getAdapterPosition at
                        // click time, not the bind-time index.
                        onItemClick.onItemClickListener(express, holder.getAdapterPosition(), 0);
                    }
                }
            });

            expressViewHolder.receiveBt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClick != null) {
                        onItemClick.onItemClickListener(express, holder.getAdapterPosition(), R.id.order_state);
                    }
                }
            });
            expressViewHolder.callView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClick != null) {
                        onItemClick.onItemClickListener(express, holder.getAdapterPosition(), R.id.call_phone_view);
                    }
                }
            });
        }

    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so onBindViewHolder, which does not check the list for
        // null, is not reached before setData.
        return expressList != null ? expressList.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an item's id changes whenever rows above it are added or
        // removed.
        return position;
    }

    private class ExpressViewHolder extends RecyclerView.ViewHolder {
        private TextView idTv, expressCompanyTv, expressIdTv, receivePhoneTv, addTimeTv;
        private Button receiveBt;
        private View callView;

        ExpressViewHolder(View itemView) {
            super(itemView);
            idTv = itemView.findViewById(R.id.order_id_tv);
            expressCompanyTv = itemView.findViewById(R.id.express_company_tv);
            expressIdTv = itemView.findViewById(R.id.express_id_tv);
            receivePhoneTv = itemView.findViewById(R.id.receive_phone_tv);
            addTimeTv = itemView.findViewById(R.id.add_time_tv);
            receiveBt = itemView.findViewById(R.id.order_state);
            callView = itemView.findViewById(R.id.call_phone_view);
        }
    }
}
