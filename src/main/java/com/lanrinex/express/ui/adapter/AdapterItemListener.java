/*
 * Callback through which adapters report a tapped row's data, position and view id.
 */
package com.lanrinex.express.ui.adapter;

public interface AdapterItemListener<T> {
    void onItemClickListener(T data, int position, int id);
}
