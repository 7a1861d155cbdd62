/*
 * Shows orders in two row kinds: open orders with sender name, phone, location and a call button,
 * and finished orders with code and times. getItemViewType marks an order finished when its
 * getAddTime() is non-empty. onCreateViewHolder and onBindViewHolder follow that choice through
 * the holder class. State-button taps go to the listener set by addOnItemClickListener, and the
 * call button dials the sender's phone.
 */
package com.lanrinex.express.ui.adapter;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanrinex.express.MyApp;
import com.lanrinex.express.R;
import com.lanrinex.express.model.entity.Order;

import java.util.List;

public class GrabedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Supplied by setOrders without any notify call; null gives zero rows and makes
     * getItemViewType fall back to 0.
     */
    private List<Order> orders;

    private AdapterItemListener<Order> onItemClickListener;

    public void setOrders(List<Order> orders) {
        this.orders = orders;
    }

    public List<Order> getData() {
        return orders;
    }

    public void addOnItemClickListener(AdapterItemListener<Order> onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 0 is an open order and anything else a finished one, matching the values getItemViewType
        // returns.
        if (viewType == 0) {
            return new OrderViewHolder(View.inflate(parent.getContext(), R.layout.item_grabed, null));//接单
        } else {
            return new OrderDoneViewHolder(View.inflate(parent.getContext(), R.layout.item_grabed_done, null));//完结单
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The holder class decides the branch, so binding always matches the layout created for
        // this view type.
        if (holder instanceof OrderViewHolder) {
            final OrderViewHolder orderViewHolder = (OrderViewHolder) holder;
            final Order order = orders.get(orderViewHolder.getAdapterPosition());
            orderViewHolder.orderIdTv.setText(order.getOrderId());
            orderViewHolder.orderTimeTv.setText(order.getReservationTime());
            orderViewHolder.orderLocationTv.setText(order.getSendAccountLocation());
            orderViewHolder.orderAccountNameTv.setText(order.getSendAccountName());
            orderViewHolder.orderPhoneTv.setText(order.getSendAccountPhone());
            orderViewHolder.callPhoneView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ACTION_CALL places the call directly instead of opening the dialer; starting
                    // it from the application context requires FLAG_ACTIVITY_NEW_TASK. The phone
                    // is put into a tel: URI as given.
                    MyApp.getInstance().startActivity(new Intent(Intent.ACTION_CALL, Uri.parse(String.format("tel:%s", order.getSendAccountPhone())))
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
            });
            if (onItemClickListener != null)
                orderViewHolder.orderStateCb.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The second argument is the fixed value 0, the open-order view type, not
                        // the row's position.
                        if (onItemClickListener != null)
                            onItemClickListener.onItemClickListener(order, 0, R.id.order_state);
                    }
                });
        } else {
            final OrderDoneViewHolder viewHolder = (OrderDoneViewHolder) holder;
            final Order order = orders.get(viewHolder.getAdapterPosition());
            viewHolder.orderIdTv.setText(order.getOrderId());
            viewHolder.orderCodeTv.setText(order.getOrderCode());
            viewHolder.orderAddTimeTv.setText(order.getCreateTime());
            // For finished rows the create time fills the add-time field, and the add time, whose
            // presence marks the order finished, fills the completion-time field.
            viewHolder.orderCompleteTimeTv.setText(order.getAddTime());
            if (onItemClickListener != null)
                viewHolder.orderStateCb.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Here the fixed value 1 marks a finished-order row.
                        if (onItemClickListener != null)
                            onItemClickListener.onItemClickListener(order, 1, R.id.order_state);
                    }
                });
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Defaults to open (0). Any exception, such as a null list, an out-of-range position or a
        // null order, keeps that default. Example: an addTime that is null or empty gives 0, and
        // any non-empty addTime gives 1.
        int viewType = 0;
        try {
            viewType = TextUtils.isEmpty(orders.get(position).getAddTime()) ? 0 : 1;
        } catch (Exception e) {

        }
        return viewType;
    }

    @Override
    public int getItemCount() {
        return orders != null ? orders.size() : 0;
    }

    /**
     * Caches the views of an item_grabed row that onBindViewHolder fills for open orders.
     */
    private class OrderViewHolder extends RecyclerView.ViewHolder {
        private TextView orderIdTv;
        private TextView orderTimeTv;
        private TextView orderAccountNameTv;
        private TextView orderPhoneTv;
        private View callPhoneView;
        private TextView orderLocationTv;
        private TextView orderStateCb;

        OrderViewHolder(View itemView) {
            super(itemView);
            orderIdTv = itemView.findViewById(R.id.order_id_tv);
            orderTimeTv = itemView.findViewById(R.id.order_time_tv);
            orderAccountNameTv = itemView.findViewById(R.id.order_name_tv);
            orderPhoneTv = itemView.findViewById(R.id.order_phone_tv);
            callPhoneView = itemView.findViewById(R.id.call_phone_view);
            orderLocationTv = itemView.findViewById(R.id.order_location_tv);
            orderStateCb = itemView.findViewById(R.id.order_state);
        }
    }

    /**
     * Caches the views of an item_grabed_done row; it has no phone or call views.
     */
    private class OrderDoneViewHolder extends RecyclerView.ViewHolder {
        private TextView orderIdTv;
        private TextView orderCodeTv;
        private TextView orderAddTimeTv;
        private TextView orderCompleteTimeTv;
        private TextView orderStateCb;

        OrderDoneViewHolder(View itemView) {
            super(itemView);
            orderIdTv = itemView.findViewById(R.id.order_id_tv);
            orderCodeTv = itemView.findViewById(R.id.order_code_tv);
            orderAddTimeTv = itemView.findViewById(R.id.order_add_time_tv);
            orderCompleteTimeTv = itemView.findViewById(R.id.order_complete_time_tv);
            orderStateCb = itemView.findViewById(R.id.order_state);
        }
    }
}
