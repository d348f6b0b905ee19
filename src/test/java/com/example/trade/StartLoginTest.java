package com.example.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.example.trade.AppGlobals.AppState;

import org.junit.Test;

/** Issue 5: start-up and login, through StockMain against the stand-ins. */
public class StartLoginTest extends AppTestBase {

    @Test
    public void startShowsFirstPageThenLoginDialog() throws Exception {
        start();
        assertEquals(0, main.currentPage);
        assertTrue(AppState.serverList.size() > 0);
        assertEquals(servers.getTradePort(), AppState.tradePort);
    }

    @Test
    public void loginReachesMainPageWithAccount() throws Exception {
        login("1234", "1234");
        assertNotNull(AppState.stockBases);
        assertTrue(AppState.stockBases.length > 0);
        assertEquals(1234, AppState.userInfo.Id);
    }
}
