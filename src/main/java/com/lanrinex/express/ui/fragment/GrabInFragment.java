/*
 * Shows the orders waiting to be grabbed, ten per page, with pull-to-refresh and load-more when
 * the list reaches its bottom. onRefreshData always reloads page 1 and resets the page counter.
 * loadMoreDate appends the next page and is guarded by isLoad, so only one such request runs at a
 * time. Tapping a row's state control asks for confirmation and sends the grab request; on success
 * it removes the row and posts event code 3 to other subscribers. An event with code 2 forces a
 * reload, but only while the fragment is in the foreground, as tracked by isForegound.
 */
package com.lanrinex.express.ui.fragment;

import android.app.ProgressDialog;
import android.content.DialogInterface;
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
import com.lanrinex.express.ui.adapter.AdapterItemListener;
import com.lanrinex.express.ui.adapter.GrabInAdapter;
import com.lanrinex.express.utils.DialogUtil;
import com.lanrinex.express.utils.EventParams;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * 待抢单
 */
public class GrabInFragment extends Fragment {

    private final static String TAG = "GrabInFragment";

    private SwipeRefreshLayout refreshLayout;

    /**
     * Updated on every scroll, and read when scrolling stops to decide whether the bottom was
     * reached.
     */
    private int lastVisibleItem = 0;

    private GrabInAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the fragment's whole life; onDestroy unregisters it.
        EventBus.getDefault().register(this);
        mAdapter = new GrabInAdapter();
        mAdapter.addOnItemClick(onItemClick);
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
                // Acts only when scrolling settles with the last row in view.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem >= mAdapter.getItemCount() - 1) { // 到达底部
                    // Position 9 is the tenth row, so more is requested only once a full first
                    // page is shown. With 10 rows it asks for page 2; with 7 rows it does nothing.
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
        // Posted so the spinner and the first load start once the layout is attached, and the
        // spinner shows while page 1 loads.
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
        if (hidden) {
            // Hiding or showing a fragment does not pause or resume it, so the visibility change
            // is routed through these methods to keep isForegound in step.
            onPause();
        } else {
            onResume();
        }
    }

    private boolean isForegound = true;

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

    /**
     * Last page loaded so far. Only a successful refresh resets it to 1, and only a non-null
     * load-more result advances it.
     */
    private int page = 1;   // 页数
    private int num = 10; // 每页数量

    public void onRefreshData() {
        // Always requests page 1. An error leaves the current rows and the page counter untouched.
        ProductImpl.getInstance().getGrabInList(1, num, new BaseLoadCallback.ViewCallback<List<Order>>() {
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

    private void loadMoreDate() {
        // A scroll that settles again while a page is still pending is ignored until the callback
        // clears the flag.
        if (!isLoad) {
            XLog.d(TAG, "加载更多page:%s", (page + 1));
            isLoad = true;
            ProductImpl.getInstance().getGrabInList(page + 1, num, new BaseLoadCallback.ViewCallback<List<Order>>() {
                @Override
                public void onResult(List<Order> result, boolean isError, String errorMsg) {
                    // Cleared on success and on error alike, so a failed page can be retried by
                    // scrolling again.
                    isLoad = false;
                    if (isError) {
                        if (!TextUtils.isEmpty(errorMsg) && getActivity() != null) {
                            Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        List<Order> orders = mAdapter.getData();
                        // Covers a load-more reply that arrives before any list was set.
                        if (orders == null) {
                            orders = new ArrayList<>();
                        }
                        if (result != null) {
                            orders.addAll(result);
                            // A non-null but empty page still moves the counter on, so the next
                            // request asks for the page after it.
                            page++;
                        }

                        mAdapter.setOrders(orders);
                        mAdapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }


    AdapterItemListener<Order> onItemClick = new AdapterItemListener<Order>() {
        @Override
        public void onItemClickListener(final Order data, final int position, int id) {
            if (id == R.id.order_state) {
                DialogUtil.showConfirmGrabDialog(getActivity(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Cancelable, so the user may close it while the grab request is still
                        // pending.
                        final ProgressDialog progressDialog = ProgressDialog.show(getActivity(), null, "努力抢单中...", true, true);
                        ProductImpl.getInstance().putGrabIn(data.getId(), new BaseLoadCallback.ViewCallback<JSONObject>() {
                            @Override
                            public void onResult(JSONObject result, boolean isError, String errorMsg) {
                                // Any failure while updating the list or showing a toast is logged
                                // instead of escaping the callback.
                                try {
                                    if (progressDialog != null) {
                                        progressDialog.dismiss();
                                    }

                                    if (isError) {
                                        Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_LONG).show();
                                    } else {
                                        Toast.makeText(getActivity(), "抢单成功", Toast.LENGTH_LONG).show();
                                        // The row's place now: a refresh or another grab may have moved it
                                        // since the click.
                                        int index = mAdapter.getData().indexOf(data);
                                        if (index >= 0) {
                                            mAdapter.getData().remove(index);
                                            mAdapter.notifyItemRemoved(index);
                                        }
                                        // Code 3 tells other subscribers, such as the
                                        // grabbed-orders list, that an order was taken.
                                        EventBus.getDefault().post(new EventParams(3));
                                    }
                                } catch (Exception e) {
                                    XLog.e(TAG, "删除数据失败", e);
                                }

                            }
                        });
                    }
                });
            }

        }
    };

    /**
     * 强制刷新页面
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventParams eventParams) {
        // Code 2 reloads only while the fragment is visible; events that arrive in the background
        // are dropped, not queued.
        if (eventParams.getCode() == 2 && isForegound) {
            forceFreshData();
        }
    }

    public void forceFreshData() {
        // Skips the reload if one is already showing, so repeated events do not stack up requests.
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

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so the bus stops delivering to a destroyed
        // fragment.
        EventBus.getDefault().unregister(this);
    }
}
