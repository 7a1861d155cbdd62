/*
 * Runs on the IntentService worker thread and preloads two lists through ProductImpl: the company
 * list, then the pay-product types, each called with null as its argument.
 */
package com.lanrinex.express.service;

import android.app.IntentService;
import android.content.Intent;

import com.lanrinex.express.model.impl.ProductImpl;

public class LazyService extends IntentService {

    private static final String TAG="LazyService";

    /**
     * The platform creates services through this no-argument constructor; it names the worker
     * thread.
     */
    public LazyService() {
        this("LazyService");
    }
    public LazyService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        //加载公司列表
        ProductImpl.getInstance().loadCompanyList(null);
        //加载代付物品类型
        ProductImpl.getInstance().getPayProductList(null);
    }
}
