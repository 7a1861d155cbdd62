/*
 * Shows every stored push message in a vertical list, newest first, or a toast when none are
 * stored. The BaseActivity hooks supply the layout and set up a toolbar whose back arrow finishes
 * the screen. They then read all PushMsg rows once through PushMsgDao and hand them to
 * PushMsgAdapter, which binds title, content and receive time into rows held by PushMsgViewHolder.
 * The list is read only when the screen is built, so messages that arrive while it is open appear
 * only when it is opened again.
 */
package com.lanrinex.express.ui.activity;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanrinex.express.R;
import com.lanrinex.express.db.PushMsgDao;
import com.lanrinex.express.model.entity.PushMsg;
import com.lanrinex.express.utils.CommonUtil;
import com.lanrinex.express.utils.DateUtil;

import java.util.List;

/**
 * 推送消息列表，最新的在前
 */
public class PushMessageListActivity extends BaseActivity {

    @Override
    protected int getContentView() {
        return R.layout.activity_push_message_list;
    }

    @Override
    protected void initTitle() {
        super.initTitle();
        Toolbar toolbar = findView(R.id.toolbar);
        ((TextView) findView(R.id.toolbar_title_tv)).setText("消息");
        // Blanks the toolbar's own title so that only the centered toolbar_title_tv text is shown.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ic_back_white);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void initViewAndListener() {
        super.initViewAndListener();
        RecyclerView recyclerView = findView(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // 按接收时间倒序
        List<PushMsg> msgList = new PushMsgDao().queryList("time", false);
        // With no rows no adapter is set, so the RecyclerView stays empty and only the toast tells
        // the user why.
        if (CommonUtil.isEmpty(msgList)) {
            showToastMsg("暂无数据");
        } else {
            recyclerView.setAdapter(new PushMsgAdapter(msgList));
        }
    }

    private static class PushMsgAdapter extends RecyclerView.Adapter<PushMsgViewHolder> {

        private final List<PushMsg> msgList;

        PushMsgAdapter(List<PushMsg> msgList) {
            this.msgList = msgList;
        }

        @Override
        public PushMsgViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new PushMsgViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_push_msg, parent, false));
        }

        @Override
        public void onBindViewHolder(PushMsgViewHolder holder, int position) {
            PushMsg msg = msgList.get(position);
            holder.titleTv.setText(msg.getTitle());
            holder.contentTv.setText(msg.getContent());
            // The time is a millisecond stamp, shown to the minute in the device's default time
            // zone.
            holder.timeTv.setText(DateUtil.millis2String(msg.getTime(), "yyyy-MM-dd HH:mm"));
        }

        @Override
        public int getItemCount() {
            return msgList.size();
        }
    }

    private static class PushMsgViewHolder extends RecyclerView.ViewHolder {
        /**
         * Looked up once per inflated row, so rebinding during scrolling only sets text.
         */
        TextView titleTv, contentTv, timeTv;

        PushMsgViewHolder(View itemView) {
            super(itemView);
            titleTv = itemView.findViewById(R.id.push_title_tv);
            contentTv = itemView.findViewById(R.id.push_content_tv);
            timeTv = itemView.findViewById(R.id.push_time_tv);
        }
    }
}
