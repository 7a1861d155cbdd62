/*
 * Shows signed express records in a paged list with pull-to-refresh and load-more on scroll. A
 * refresh asks for page 1 of size num and replaces the adapter data. Load-more asks for page + 1,
 * appends the results to the adapter's list and then advances page. The fragment is on EventBus
 * from onCreate to onDestroy, and an event with code 1 triggers the same refresh as opening the
 * view. setLocalData switches to a local-search mode in which refresh only hides the spinner and
 * load-more does nothing. onCreate builds the adapter that onCreateView later attaches.
 */
package com.lanrinex.express.ui.fragment;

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
import com.lanrinex.express.model.entity.Express;
import com.lanrinex.express.model.impl.BaseLoadCallback;
import com.lanrinex.express.model.impl.ProductImpl;
import com.lanrinex.express.ui.adapter.AdapterItemListener;
import com.lanrinex.express.ui.adapter.ReceiveAdapter;
import com.lanrinex.express.utils.DialogUtil;
import com.lanrinex.express.utils.EventParams;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ReceiveFragment extends Fragment {
    private static final String TAG = "ReceiveFragment";
    private SwipeRefreshLayout refreshLayout;
    private ReceiveAdapter mAdapter;
    /**
     * Set by onScrolled on every scroll and read when scrolling stops to decide whether the list
     * end was reached.
     */
    private int lastVisibleItem = 0;
    /**
     * Last page merged into the list; refresh resets it to 1 and each non-null append adds 1, so
     * the next request is always page + 1.
     */
    private int page = 1;
    private int num = 10;
    /**
     * Allows only one load-more request at a time; it is set before the request and cleared in the
     * callback on both success and error.
     */
    private boolean isLoad = false;
    /**
     * Set by setLocalData; while true, server results are not fetched, so they cannot overwrite
     * the locally supplied list.
     */
    private boolean localSearch = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy so the subscriber is not left on the bus after
        // the fragment is destroyed.
        EventBus.getDefault().register(this);

        mAdapter = new ReceiveAdapter();
        // Any tapped row with data opens the detail dialog; position and view id are ignored here.
        mAdapter.addOnItemClick(new AdapterItemListener<Express>() {
            @Override
            public void onItemClickListener(Express data, int position, int id) {
                if (data != null) {
                    DialogUtil.showExpressDetail(getActivity(), data, null);
                }
            }
        });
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
                // For example, with 20 items and row 19 last visible, 19 >= 19 and 19 >= 9 both
                // hold, so page 2 is requested; with only 5 items, index 4 fails the >= 9 test and
                // nothing is loaded.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && (lastVisibleItem >= mAdapter.getItemCount() - 1) && lastVisibleItem >= 9) {
                    loadMoreDate();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                lastVisibleItem = manager.findLastVisibleItemPosition();
            }
        });

        // Posting defers this until the layout is attached, so the spinner can show while the
        // first page loads.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
                onRefreshData();
            }
        });

        return view;
    }

    public void onRefreshData() {
        // In local mode the spinner is only dismissed after 1.5 seconds and the list stays as it
        // is.
        if (localSearch) {
            refreshLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(false);
                }
            }, 1500L);
        } else {
            ProductImpl.getInstance().listSigned(1, num, new BaseLoadCallback.ViewCallback<List<Express>>() {
                @Override
                public void onResult(List<Express> result, boolean isError, String errorMsg) {
                    refreshLayout.setRefreshing(false);
                    if (isError) {
                        // The callback can arrive after the fragment is detached, so the toast
                        // needs a live activity.
                        if (!TextUtils.isEmpty(errorMsg) && getActivity() != null)
                            Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_LONG).show();
                    } else {
                        // Resetting here makes the next load-more ask for page 2 after a refresh.
                        page = 1;
                        mAdapter.setData(result);
                        mAdapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    public void loadMoreDate() {
        // Logs the page about to be requested even when the guard below skips the request.
        XLog.d(TAG, "加载更多page:%s", page+1);
        if (!isLoad && !localSearch) {
            isLoad = true;
            ProductImpl.getInstance().listSigned(page + 1, num, new BaseLoadCallback.ViewCallback<List<Express>>() {
                @Override
                public void onResult(List<Express> result, boolean isError, String errorMsg) {
                    isLoad = false;
                    if (isError) {
                        if (!TextUtils.isEmpty(errorMsg) && getActivity() != null)
                            Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_LONG).show();
                    } else {
                        // Appends in place to the adapter's list: with 10 rows and page 1, page 2
                        // returns 10 more, so the list has 20 rows and page becomes 2.
                        List<Express> express = mAdapter.getData();
                        if (express == null)
                            express = new ArrayList<>();
                        // A null result leaves page unchanged, so the same page is asked for again
                        // on the next scroll to the end.
                        if (result != null) {
                            express.addAll(result);
                            page++;
                        }

                        mAdapter.setData(express);
                        mAdapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventParams eventParams) {
        // Code 1 is what UnreceiveFragment posts after a successful receipt, so the signed list
        // reloads to include that record.
        if (eventParams.getCode() == 1) {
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
     * Replaces the list with search results and blocks server refresh and paging until the
     * fragment is recreated.
     */
    public void setLocalData(List<Express> expressList) {
        localSearch = true;
        mAdapter.setData(expressList);
        mAdapter.notifyDataSetChanged();
    }
}
