/*
 * Robolectric tests for the wallet: showing the balance, binding coupon codes, giving a coupon
 * away by the share menu or by phone number, and withdrawing money to a chosen bank branch. Each
 * test starts from a fresh install and logs in with its own mobile number. Balances are seeded
 * through the stub server's payments side, and the wallet is reached through the "couponList"
 * route started from another screen. Assertions compare what the screens show with the coupons,
 * balances and withdrawals the stub server records.
 */
package com.rendaro.nethospital.activity.myinfo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rendaro.nethospital.R;
import com.rendaro.nethospital.activity.AboutUsActivity;
import com.rendaro.nethospital.activity.BankAreaListActivity;
import com.rendaro.nethospital.activity.BankListActivity;
import com.rendaro.nethospital.activity.PhoneGiveActivity;
import com.rendaro.nethospital.data.Coupon;
import com.rendaro.nethospital.helper.IntentRouter;
import com.rendaro.nethospital.helper.PreferenceHelper;
import com.rendaro.nethospital.stubserver.Account;
import com.rendaro.nethospital.stubserver.StubServer;
import com.rendaro.nethospital.testing.AppHost;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The wallet, binding coupon codes, giving a coupon away, withdrawing the balance. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {

    /**
     * Fetched once for the class; tests read and seed it through payments() and getSmsCode.
     */
    private static StubServer server;

    @BeforeClass
    public static void startServer() {
        server = AppHost.server();
    }

    @Before
    public void freshInstall() {
        AppHost.freshInstall();
    }

    /** The wallet as a message's "couponList" link opens it. */
    private static WalletActivity openWallet() {
        // The route intent is started from a real activity, which lets the test pick the wallet up
        // as the next started screen, the same way a message link would open it.
        Activity from = AppHost.start(new Intent(AppHost.app(), AboutUsActivity.class));
        from.startActivity(IntentRouter.createIntent(from, "couponList", null));
        WalletActivity wallet = (WalletActivity) AppHost.start(AppHost.nextStarted());
        AppHost.settle();
        return wallet;
    }

    /**
     * Types the code and presses bind; settling lets the server reply and the toast appear before
     * the caller asserts.
     */
    private static void bind(WalletActivity wallet, String code) {
        ((EditText) wallet.findViewById(R.id.et_mycoupon_band)).setText(code);
        wallet.findViewById(R.id.bt_mycoupon_band).performClick();
        AppHost.settle();
    }

    /** Positions of the coupon rows in the wallet's list (after its header rows). */
    private static ListView couponList(WalletActivity wallet) {
        return ((PullToRefreshListView) wallet.findViewById(R.id.lv_mycoupon_list)).getRefreshableView();
    }

    /**
     * The list mixes header rows with Coupon items, so this returns the position of the first item
     * that really is a Coupon, or -1 when there is none.
     */
    private static int firstCouponPosition(ListView list) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getItemAtPosition(i) instanceof Coupon) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void walletShowsTheBalanceAndBindsCouponCodes() {
        Account user = AppHost.login("13800001511");
        // A balance of "12.50" is shown in the wallet as "￥ 12.50".
        server.payments().credit(user.userId, "12.50");
        WalletActivity wallet = openWallet();
        assertTrue(AppHost.findText(wallet.getWindow().getDecorView(), "￥ 12.50") != null);

        // An empty code is refused on the device with a toast. The wrong code and the expired code
        // reach the server, and the server binds neither.
        bind(wallet, "");
        assertEquals("请输入现金券码", ShadowToast.getTextOfLatestToast());
        bind(wallet, "NOPE1");
        bind(wallet, "OLD5");
        assertTrue("a wrong and an expired code bind nothing", server.payments().couponsOf(user.userId).isEmpty());

        // The code is typed in lower case but stored and listed as "NEW20", and the coupon count
        // then reads "1张".
        bind(wallet, "new20");
        assertEquals("绑定成功！", ShadowToast.getTextOfLatestToast());
        assertEquals("1张", ((TextView) wallet.findViewById(R.id.tv_wallet_coupon_count)).getText().toString());
        ListView list = couponList(wallet);
        assertEquals("NEW20", ((Coupon) list.getItemAtPosition(firstCouponPosition(list))).getCouponCode());
    }

    @Test
    public void aCouponIsGivenByShareLinkAndByPhoneNumber() {
        // The friend logs in first so that its account exists; the second login is the one the
        // wallet acts for, since the bound coupons are found under user.
        Account friend = AppHost.login("13800001513");
        Account user = AppHost.login("13800001512");
        PreferenceHelper.setString("key_user_nickname", "小明");
        WalletActivity wallet = openWallet();
        bind(wallet, "NEW20");
        bind(wallet, "DRUG10");
        ListView list = couponList(wallet);
        int row = firstCouponPosition(list);
        String shared = ((Coupon) list.getItemAtPosition(row)).getCouponCode();
        list.performItemClick(null, row, row);
        AppHost.settle();
        AlertDialog menu = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Tapping a coupon row opens a share menu whose title begins with "送你一张". Picking item 0
        // sets that coupon's status to "3" on the server.
        assertTrue(shadowOf(menu).getTitle().toString().startsWith("送你一张"));
        shadowOf(menu).clickOnItem(0);
        AppHost.settle();
        assertEquals("3", find(server.payments().couponsOf(user.userId), shared).get("status").getAsString());

        // The test does not fix which of the two coupons lists first, so the coupon for the phone
        // gift is whichever one was not shared.
        String other = shared.equals("NEW20") ? "DRUG10" : "NEW20";
        PhoneGiveActivity give = (PhoneGiveActivity) AppHost.start(new Intent(AppHost.app(), PhoneGiveActivity.class).putExtra("couponCode", other));
        AppHost.settle();
        ((EditText) give.findViewById(R.id.et_phonegave_mobile)).setText(friend.mobile);
        give.findViewById(R.id.btn_phonegave_submit).performClick();
        AppHost.settle();
        // Giving by phone number puts the coupon under the friend with status "0" and sets the
        // giver's copy to "3".
        assertEquals("0", find(server.payments().couponsOf(friend.userId), other).get("status").getAsString());
        assertEquals("3", find(server.payments().couponsOf(user.userId), other).get("status").getAsString());
    }

    @Test
    public void tappingTheWalletsTopRowOpensNoShareMenu() {
        AppHost.login("13800001515");
        PreferenceHelper.setString("key_user_nickname", "小明");
        WalletActivity wallet = openWallet();
        ListView list = couponList(wallet);
        // The position of the last header row; tapping it must leave no share dialog showing.
        int top = list.getHeaderViewsCount() - 1;
        list.performItemClick(null, top, top);
        AppHost.settle();
        AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(latest == null || !latest.isShowing());
    }

    /**
     * Fails the test when no coupon in the list has the given code.
     */
    private static JsonObject find(List<JsonObject> coupons, String code) {
        for (JsonObject coupon : coupons) {
            if (coupon.get("couponCode").getAsString().equals(code)) {
                return coupon;
            }
        }
        throw new AssertionError("no coupon " + code);
    }

    @Test
    public void withdrawingSendsTheBalanceToTheChosenBranch() {
        Account user = AppHost.login("13800001514");
        server.payments().credit(user.userId, "50.00");
        WalletActivity wallet = openWallet();
        wallet.findViewById(R.id.btn_wallet_withdraw).performClick();
        WalletWithdrawActivity withdraw = (WalletWithdrawActivity) AppHost.start(AppHost.nextStarted());
        AppHost.settle();

        withdraw.findViewById(R.id.btn_withdraw_bank).performClick();
        AppHost.settle();
        // The bank dialog's item 0 chooses the bank. The branch button then starts the area
        // screen, whose right-hand list, position 0, starts the branch list.
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(0);
        withdraw.findViewById(R.id.btn_withdraw_branch_bank).performClick();
        Intent areasIntent = AppHost.nextStarted();
        BankAreaListActivity areas = (BankAreaListActivity) AppHost.start(areasIntent);
        AppHost.settle();
        ListView banks = (ListView) areas.findViewById(R.id.lv_hdl_right);
        banks.performItemClick(null, 0, 0);
        BankListActivity branches = (BankListActivity) AppHost.start(AppHost.nextStarted());
        AppHost.settle();
        ListView branchList = ((PullToRefreshListView) branches.findViewById(R.id.lv_bank_list)).getRefreshableView();
        int first = branchList.getHeaderViewsCount();
        branchList.performItemClick(null, first, first);
        // Results are passed up by hand, in order: first from the branch list to the area screen,
        // then from the area screen to the withdraw form. Swapping the two would hand the form an
        // area result that carries no branch yet.
        shadowOf(areas).receiveResult(shadowOf(areas).getNextStartedActivityForResult().intent, Activity.RESULT_OK, shadowOf(branches).getResultIntent());
        shadowOf(withdraw).receiveResult(areasIntent, Activity.RESULT_OK, shadowOf(areas).getResultIntent());

        ((EditText) withdraw.findViewById(R.id.et_withdraw_bankcard)).setText("6222020200112233445");
        ((EditText) withdraw.findViewById(R.id.tv_withdraw_name)).setText("王小明");
        ((EditText) withdraw.findViewById(R.id.et_withdraw_idcard)).setText("110101199001011234");
        ((EditText) withdraw.findViewById(R.id.et_withdraw_money)).setText("60");
        withdraw.findViewById(R.id.btn_withdraw_smscode).performClick();
        AppHost.settle();
        ((EditText) withdraw.findViewById(R.id.et_withdraw_smscode)).setText(server.getSmsCode(user.mobile));
        withdraw.findViewById(R.id.btn_title_bar_right).performClick();
        // With a balance of 50.00, asking for 60 is refused on the device with a toast that shows
        // the limit as "50.0", and nothing is sent.
        assertEquals("您最多只能提现50.0元", ShadowToast.getTextOfLatestToast());

        ((EditText) withdraw.findViewById(R.id.et_withdraw_money)).setText("20");
        withdraw.findViewById(R.id.btn_title_bar_right).performClick();
        AppHost.settle();
        assertEquals("提现申请提交成功", ShadowToast.getTextOfLatestToast());
        // After a withdrawal of 20 from 50.00, 30.00 remains. compareTo is used so that a balance
        // such as 30.0, with a different scale, still passes.
        assertEquals(0, server.payments().balance(user.userId).compareTo(new BigDecimal("30.00")));
        assertEquals("102100000012", server.payments().withdrawals().get(0).get("subbranchCode").getAsString());
    }
}
