/*
 * Shows the orders the user has already grabbed, using the same paging scheme as the pending list.
 * Pull-to-refresh reloads page 1, and reaching the bottom of a full first page appends the next
 * ten. An event with code 3, posted after a successful grab, reloads the list while the fragment
 * is in the foreground. Tapping a row's state control opens either the detail screen or the
 * comment screen, passing the order in the intent.
 */
package com.lanrinex.express.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.sum.xlog.core.XLog;
import com.lanrinex.express.R;
import com.lanrinex.express.model.entity.Order;
import com.lanrinex.express.model.impl.BaseLoadCallback;
import com.lanrinex.express.model.impl.ProductImpl;
import com.lanrinex.express.ui.activity.CommentActivity;
import com.lanrinex.express.ui.activity.GrabDetailActivity;
import com.lanrinex.express.ui.adapter.AdapterItemListener;
import com.lanrinex.express.ui.adapter.GrabedAdapter;
import com.lanrinex.express.utils.EventParams;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 已抢单
 */
public class GrabedFragment extends Fragment {

    private final static String TAG = "GrabedFragment";

    /**
     * Static and public, so it is shared by every instance and readable from outside. It follows
     * onPause and onResume, including the calls made from onHiddenChanged.
     */
    public static boolean isForegound = false;

    private GrabedAdapter mAdapter;

    private SwipeRefreshLayout refreshLayout;

    private int lastVisibleItem = 0;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the fragment's whole life; onDestroy unregisters it.
        EventBus.getDefault().register(this);
        mAdapter = new GrabedAdapter();
        mAdapter.addOnItemClickListener(onItemClickListener);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_receive, null);

        refreshLayout = view.findViewById(R.id.refresh_layout);

        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(mAdapter);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                onRefreshData();
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem >= mAdapter.getItemCount() - 1) { // 到达底部
                    // Row 9 is the tenth, so paging starts only after a full first page of ten; a
                    // shorter list means there is nothing more to fetch.
                    if (lastVisibleItem >= 9) { // 开始加载更多
                        loadMoreDate();
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                lastVisibleItem = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
            }
        });
        // Posted so the spinner and the first load start after the view is attached.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
                onRefreshData();
            }
        });
        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Hidden or shown fragments are not paused or resumed, so visibility changes are routed
        // through these methods to keep isForegound current.
        if (hidden) {
            onPause();
        } else {
            onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        isForegound = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        isForegound = true;
    }

    private int page = 1;   // 页数
    private int num = 10; // 每页数量

    public void onRefreshData() {
        // Always asks for page 1. On error, the existing rows and the page counter stay as they
        // were.
        ProductImpl.getInstance().getGrabedList(1, num, new BaseLoadCallback.ViewCallback<List<Order>>() {
            @Override
            public void onResult(List<Order> result, boolean isError, String errorMsg) {
                refreshLayout.setRefreshing(false);
                if (isError) {
                    if (!TextUtils.isEmpty(errorMsg) && getActivity() != null) {
                        Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_LONG).show();
                    }
                } else {
                    page = 1; // 满足条件表示已经加载第一页的数据了
                    mAdapter.setOrders(result);
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    private boolean isLoad = false;

    public void loadMoreDate() {
        // isLoad blocks a second request until the pending one answers, whether it succeeds or
        // fails.
        if (!isLoad) {
            XLog.d(TAG, "加载更多page:%s", (page + 1));
            isLoad = true;
            ProductImpl.getInstance().getGrabedList(page + 1, num, new BaseLoadCallback.ViewCallback<List<Order>>() {
                @Override
                public void onResult(List<Order> result, boolean isError, String errorMsg) {
                    isLoad = false;
                    if (isError) {
                        if (!TextUtils.isEmpty(errorMsg) && getActivity() != null) {
                            Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        List<Order> orders = mAdapter.getData();
                        if (orders == null) {
                            orders = new ArrayList<>();
                        }
                        if (result != null) {
                            orders.addAll(result);
                            // Advances whenever the result is non-null, even if it is empty: after
                            // page 1, a page-2 reply sets page to 2.
                            page++;
                        }

                        mAdapter.setOrders(orders);
                        mAdapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    /**
     * 强制更新数据
     */
    public void forceFreshData() {
        // Skipped while a refresh is showing, so repeated triggers do not send overlapping
        // requests.
        if (!refreshLayout.isRefreshing()) {
            refreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(true);
                    onRefreshData();
                }
            });
        }

    }

    /**
     * 强制刷新页面
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventParams eventParams) {
        // Events that arrive while the fragment is not in the foreground are dropped rather than
        // deferred.
        if (eventParams.getCode() == 3 && isForegound) { // 表明已被抢
            forceFreshData();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    AdapterItemListener<Order> onItemClickListener = new AdapterItemListener<Order>() {
        @Override
        public void onItemClickListener(Order data, int position, int id) {
            if (id == R.id.order_state) {
                // The adapter passes the row type, not the position: an accepted order (0) opens the
                // detail screen, a completed one (1) the comment screen.
                if (position == 0) {
                    // The order goes into the intent under the key "order", for the opened screen
                    // to read.
                    startActivity(new Intent(getActivity(), GrabDetailActivity.class).putExtra("order", data));
                } else {  // 去评价
                    startActivity(new Intent(getActivity(), CommentActivity.class).putExtra("order", data));
                }
            }
        }
    };

}
