/*
 * Shows unsigned express records with the same paging, refresh and local-search rules as the
 * signed list, but using listUnsigned. The click handler routes each row tap by the view id that
 * was tapped. The status view starts a confirmed receipt, the phone view places a call, and any
 * other view opens the detail dialog. After outStorage succeeds, the row is removed from the
 * adapter's list and an EventParams with code 1 is posted so subscribers such as ReceiveFragment
 * reload. This fragment posts to EventBus but does not register on it.
 */
package com.lanrinex.express.ui.fragment;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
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
import com.lanrinex.express.ui.adapter.UnreceiveAdapter;
import com.lanrinex.express.utils.DialogUtil;
import com.lanrinex.express.utils.EventParams;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class UnreceiveFragment extends Fragment {
    private static final String TAG = "UnreceiveFragment";
    private SwipeRefreshLayout refreshLayout;
    private UnreceiveAdapter mAdapter;
    private int lastVisibleItem = 0;
    private int page = 1;
    private int num = 10;
    private boolean isLoad = false;
    /**
     * Set only by setLocalData; while true, refresh just hides the spinner and load-more is
     * skipped.
     */
    private boolean localSearch = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mAdapter = new UnreceiveAdapter();
        mAdapter.addOnItemClick(new AdapterItemListener<Express>() {
            @Override
            public void onItemClickListener(Express data, int position, int id) {
                // Any exception thrown while handling a tap is printed and dropped, so a failed
                // call or dialog does not end the tap handler abnormally.
                try {
                    if (data != null) {
                        // id is the clicked child view's id, which lets one listener serve three
                        // different actions on the same row.
                        if (id == R.id.order_state) {
                            doReceive(data, position);
                        } else if (id == R.id.call_phone_view) {
                            // ACTION_CALL dials at once rather than opening the dialer; without
                            // the call permission, startActivity throws, and the catch below takes
                            // that exception.
                            Intent call = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + data.getMobile()));
                            startActivity(call);
                        } else {
                            DialogUtil.showExpressDetail(getActivity(), data, null);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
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
                // Same end-of-list test as the signed list: the scroll must stop with the last
                // adapter item visible and at least index 9 reached, so a short first page never
                // triggers page 2.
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

        // Deferred until the view is attached so the spinner shows during the first fetch.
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
        if (localSearch) {
            // Local mode keeps the search results and only clears the spinner after 1.5 seconds.
            refreshLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(false);
                }
            }, 1500L);
        } else {
            ProductImpl.getInstance().listUnsigned(1, num, new BaseLoadCallback.ViewCallback<List<Express>>() {
                @Override
                public void onResult(List<Express> result, boolean isError, String errorMsg) {
                    // The spinner is hidden on both success and error.
                    refreshLayout.setRefreshing(false);
                    if (isError) {
                        if (!TextUtils.isEmpty(errorMsg) && getActivity() != null)
                            Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_LONG).show();
                    } else {
                        // Page 1 is now the last loaded page, so the next load-more asks for page
                        // 2.
                        page = 1;

                        mAdapter.setData(result);
                        mAdapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    public void loadMoreDate() {
        XLog.d(TAG, "加载更多page:%s", page+1);
        if (!isLoad && !localSearch) {
            // Set before the request so repeated scroll-idle events cannot start a second request
            // before this one returns.
            isLoad = true;
            ProductImpl.getInstance().listUnsigned(page + 1, num, new BaseLoadCallback.ViewCallback<List<Express>>() {
                @Override
                public void onResult(List<Express> result, boolean isError, String errorMsg) {
                    isLoad = false;
                    if (isError) {
                        if (!TextUtils.isEmpty(errorMsg) && getActivity() != null)
                            Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_LONG).show();
                    } else {
                        // Results go into the adapter's own list; a null list is replaced by a new
                        // empty one so addAll can run.
                        List<Express> express = mAdapter.getData();
                        if (express == null)
                            express = new ArrayList<>();
                        // page advances only when rows came back; a null result leaves it set so
                        // the same page is retried.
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

    /**
     * The receipt runs as a chain: a confirm dialog, then a progress dialog, then outStorage, and
     * finally on success removal of the row at position plus an event telling other lists to
     * reload.
     */
    private void doReceive(final Express express, final int position) {
        if (express != null) {
            DialogUtil.confirmReceiveDialog(getActivity(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // An indeterminate progress dialog stays up until the outStorage callback
                    // dismisses it on success or error.
                    final ProgressDialog progressDialog = ProgressDialog.show(getActivity(), null, "签收中...", true);
                    ProductImpl.getInstance().outStorage(express, new BaseLoadCallback.ViewCallback<JSONObject>() {
                        @Override
                        public void onResult(JSONObject result, boolean isError, String errorMsg) {
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }

                            if (!isError) {
                                // position was captured when the row was tapped; the row is
                                // removed from the backing list first so that notifyItemRemoved
                                // matches the new item count.
                                mAdapter.getData().remove(position);
                                mAdapter.notifyItemRemoved(position);
                                // ReceiveFragment treats code 1 as a signal to refresh its signed
                                // list.
                                EventBus.getDefault().post(new EventParams(1));
                            } else {
                                if (!TextUtils.isEmpty(errorMsg))
                                    Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Shows the given list and turns off server refresh and paging for the rest of the fragment's
     * life.
     */
    public void setLocalData(List<Express> expressList) {
        localSearch = true;
        mAdapter.setData(expressList);
        mAdapter.notifyDataSetChanged();
    }
}
