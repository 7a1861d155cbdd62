/*
 * A FlowLayout whose children are created by a TagAdapter instead of being declared in layout XML.
 */
package com.lanrinex.express.widget.flowlayout;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 由TagAdapter提供标签的流式布局
 */
public class TagFlowLayout extends FlowLayout {

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 清除原有标签，按适配器的数据依次添加标签
     */
    public <T> void setAdapter(TagAdapter<T> adapter) {
        // Removing the old views first makes a repeated call replace the tags instead of adding to
        // them.
        removeAllViews();
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            addView(adapter.getView(this, i, adapter.getItem(i)));
        }
    }
}
