/*
 * Checks that opening the home screen after login starts LazyService, and that running the service
 * fills the company and pay-product caches.
 */
package com.lanrinex.express;

import android.content.Intent;

import com.lanrinex.express.db.CompanyDao;
import com.lanrinex.express.db.PayProductDao;
import com.lanrinex.express.model.impl.ProductImpl;
import com.lanrinex.express.service.LazyService;
import com.lanrinex.express.ui.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class LazyServiceTest extends AppTestCase {

    @Test
    public void homeStartsServiceThatFillsCompanyAndOfferCaches() throws Exception {
        registerAndLogin();
        Robolectric.buildActivity(MainActivity.class).setup();
        // Robolectric only records the start request, so the test reads the Intent here and runs
        // the service itself below.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(LazyService.class.getName(), started.getComponent().getClassName());

        Robolectric.buildService(LazyService.class, started).create().startCommand(0, 1);
        // A null list from a DAO means that cache is not filled yet, so the loop runs the main
        // looper until both return a list.
        waitFor(() -> new CompanyDao().queryList() != null && new PayProductDao().queryList() != null);
        assertEquals(6, ProductImpl.getInstance().getCompanyList().size());
        assertEquals("顺丰速运", ProductImpl.getInstance().getCompanyList().get(0).getName());
        assertEquals(3, new PayProductDao().queryList().size());
    }
}
