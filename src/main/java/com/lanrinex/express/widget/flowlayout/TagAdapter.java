/*
 * Holds a list of items and builds one view per item for TagFlowLayout.
 */
package com.lanrinex.express.widget.flowlayout;

import android.view.View;

import java.util.List;

/**
 * TagFlowLayout的适配器，每条数据生成一个标签控件
 *
 * @param <T> 数据类型
 */
public abstract class TagAdapter<T> {
    private List<T> mTagDatas;

    /**
     * @param datas 标签数据，为null时没有标签
     */
    public TagAdapter(List<T> datas) {
        mTagDatas = datas;
    }

    public int getCount() {
        // A null list counts as zero tags, so TagFlowLayout never reaches getItem for it.
        return mTagDatas == null ? 0 : mTagDatas.size();
    }

    public T getItem(int position) {
        return mTagDatas.get(position);
    }

    /**
     * 生成第position条数据的标签控件
     */
    public abstract View getView(FlowLayout parent, int position, T t);
}
