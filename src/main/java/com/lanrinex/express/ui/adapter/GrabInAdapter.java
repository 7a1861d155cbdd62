/*
 * Binds a list of Order objects to rows showing order id, reservation time and sender location,
 * each with a state button. A tap on the button reports the order, its current adapter position
 * and R.id.order_state to the listener set through addOnItemClick. The caller supplies the list
 * with setOrders and reads it back with getData.
 */
package com.lanrinex.express.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.lanrinex.express.R;
import com.lanrinex.express.model.entity.Order;

import java.util.List;

public class GrabInAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Set directly by setOrders with no notify call, so the caller must notify the adapter after
     * changing it; null means no rows.
     */
    private List<Order> orders;

    public AdapterItemListener<Order> onItemClick;


    public void setOrders(List<Order> orders) {
        this.orders = orders;
    }


    public List<Order> getData() {
        return orders;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with a null parent, so the item root's layout_width and layout_height are
        // ignored and RecyclerView falls back to its layout manager's default params.
        return new OrderViewHolder(View.inflate(parent.getContext(), R.layout.item_grab_in, null));
    }

    public void addOnItemClick(AdapterItemListener<Order> onItemClick) {
        this.onItemClick = onItemClick;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        OrderViewHolder orderViewHolder = (OrderViewHolder) holder;
        final Order order = orders.get(position);
        orderViewHolder.orderIdTv.setText(order.getOrderId());
        orderViewHolder.orderTimeTv.setText(order.getReservationTime());
        orderViewHolder.orderLocationTv.setText(order.getSendAccountLocation());
        // The button listener is attached only when a listener exists at bind time; the field is
        // public, so the check is repeated at click time.
        if (onItemClick != null)
            orderViewHolder.orderStateBt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition is read at click time, so it reflects rows inserted or
                    // removed since binding; it is RecyclerView.NO_POSITION (-1) while the row is
                    // being removed.
                    if (onItemClick != null)
                        onItemClick.onItemClickListener(order, holder.getAdapterPosition(), R.id.order_state);
                }
            });
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return orders != null ? orders.size() : 0;
    }

    class OrderViewHolder extends RecyclerView.ViewHolder {
        private TextView orderIdTv;
        private TextView orderTimeTv;
        private TextView orderLocationTv;
        private Button orderStateBt;

        public OrderViewHolder(View itemView) {
            super(itemView);
            orderIdTv = itemView.findViewById(R.id.order_id_tv);
            orderTimeTv = itemView.findViewById(R.id.order_time_tv);
            orderLocationTv = itemView.findViewById(R.id.order_location_tv);
            orderStateBt = itemView.findViewById(R.id.order_state);
        }
    }
}
