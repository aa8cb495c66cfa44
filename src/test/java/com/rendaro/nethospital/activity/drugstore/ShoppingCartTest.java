/*
 * Tests the cart screen and the order it places, with the stub server's per-user cart map as both
 * the input and the place results are checked. A test seeds that map, opens the cart through the
 * web bridge, acts on rows built straight from the list adapter and on dialogs, then reads the map
 * again to see changes written back. The first test follows one cart through an amount change, a
 * delete, totals, shipping, patient choice and the prescription confirmation to a stored order and
 * the payment screen; the second checks the stock limit on the plus button and the refusal to
 * order more than the stock.
 */
package com.rendaro.nethospital.activity.drugstore;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.rendaro.nethospital.R;
import com.rendaro.nethospital.activity.ToPayActivity;
import com.rendaro.nethospital.data.ClinicCard;
import com.rendaro.nethospital.data.JavaScriptObject;
import com.rendaro.nethospital.stubserver.Account;
import com.rendaro.nethospital.stubserver.StubServer;
import com.rendaro.nethospital.testing.AppHost;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The cart (amounts, delete, totals, stock) and placing a drug order from it. */
@RunWith(RobolectricTestRunner.class)
public class ShoppingCartTest {

    private static StubServer server;

    @BeforeClass
    public static void startServer() {
        server = AppHost.server();
    }

    @Before
    public void freshInstall() {
        AppHost.freshInstall();
    }

    /** The cart screen as the web page's shoppingCar() opens it. */
    private static ShoppingCartActivity openCart() {
        // This activity only hosts the JavaScriptObject call; shoppingCar records the cart start
        // and the intent is launched here.
        Activity page = AppHost.start(new Intent(AppHost.app(), com.rendaro.nethospital.activity.AboutUsActivity.class));
        new JavaScriptObject(page, null).shoppingCar();
        ShoppingCartActivity cart = (ShoppingCartActivity) AppHost.start(AppHost.nextStarted());
        AppHost.settle();
        return cart;
    }

    /** Row i of the cart list, bound as the list binds it. */
    private static View row(ShoppingCartActivity cart, int i) {
        ListView list = (ListView) cart.findViewById(R.id.lv_shopping_cart_list);
        // getView with a null convertView builds a new row bound to item i, so each call gives a
        // fresh view and clicks on it act on that item.
        return list.getAdapter().getView(i, null, list);
    }

    private static void clickDialogButton(int which) {
        // Presses a button of whichever dialog opened last, chosen by a DialogInterface BUTTON
        // constant, then lets the resulting work run.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(which).performClick();
        AppHost.settle();
    }

    @Test
    public void cartChangesAmountsDeletesAndPlacesAnOrderThatGoesToPayment() {
        Account user = AppHost.login("13800001402");
        // The live cart map for this user; later asserts read it again to see what the screen
        // wrote back.
        Map<String, Integer> rows = server.cart(user.userId);
        rows.put("m1", 2);
        rows.put("m3", 1);
        rows.put("m4", 1);
        JsonObject home = new JsonObject();
        home.addProperty("addrId", "A1");
        home.addProperty("receiver", "王小明");
        home.addProperty("receiverPhone", "13800001402");
        home.addProperty("regionId", "110105");
        home.addProperty("region", "北京市 北京市 朝阳区");
        home.addProperty("address", "建国路1号");
        server.addresses(user.userId).add(home);

        ShoppingCartActivity cart = openCart();
        ListView list = (ListView) cart.findViewById(R.id.lv_shopping_cart_list);
        assertEquals(3, list.getAdapter().getCount());
        // Row 0 is m1, whose name the server gives as this string.
        assertEquals("布洛芬缓释胶囊", ((TextView) row(cart, 0).findViewById(R.id.tv_item_shopping_cart_name)).getText().toString());

        row(cart, 0).findViewById(R.id.btn_item_shopping_cart_increase).performClick();
        AppHost.settle();
        // The plus button writes through to the server cart: m1 goes from 2 to 3.
        assertEquals(3, (int) rows.get("m1"));

        // Row 2 is m4; a long click asks for confirmation and the positive button removes it from
        // both the server cart and the list.
        row(cart, 2).findViewById(R.id.layout_item_shopping_cart_root).performLongClick();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertFalse(rows.containsKey("m4"));
        assertEquals(2, list.getAdapter().getCount());

        cart.findViewById(R.id.cbox_shopping_cart_select_all).performClick();
        AppHost.settle();
        // Select all totals the two remaining rows, m1 at 3 and m3 at 1, giving 81.30.
        assertEquals("￥81.30", ((TextView) cart.findViewById(R.id.tv_shopping_cart_total_price)).getText().toString());

        cart.findViewById(R.id.btn_shopping_cart_topay).performClick();
        AppHost.settle();
        Intent orderIntent = AppHost.nextStarted();
        assertEquals(ShoppingCartOrderActivity.class.getName(), orderIntent.getComponent().getClassName());
        ShoppingCartOrderActivity order = (ShoppingCartOrderActivity) AppHost.start(orderIntent);
        AppHost.settle();
        assertEquals("￥10.00", ((TextView) order.findViewById(R.id.tv_cartaddress_ship_fee)).getText().toString());
        // The order total adds the 10.00 shipping fee to the cart total: 81.30 + 10.00 = 91.30.
        assertEquals("￥91.30", ((TextView) order.findViewById(R.id.tv_cartaddress_total_price)).getText().toString());

        order.findViewById(R.id.btn_cartaddress_submit).performClick();
        AppHost.settle();
        // With no patient chosen the submit starts nothing.
        assertNull("no order without a patient", AppHost.nextStarted());
        ClinicCard patient = new ClinicCard();
        patient.setId("P1");
        patient.setName("王小明");
        order.findViewById(R.id.layout_cart_order_patient).performClick();
        Intent pick = AppHost.nextStarted();
        // Simulates the picker returning RESULT_OK with the chosen card under the clinicCard
        // extra, as the order screen's result handling receives it.
        shadowOf(order).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("clinicCard", patient));
        ((CheckBox) order.findViewById(R.id.cbox_cartaddress_service)).setChecked(true);
        order.findViewById(R.id.btn_cartaddress_submit).performClick();
        AppHost.settle();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE); // the prescription drug's confirmation

        Intent pay = AppHost.nextStarted();
        assertEquals(ToPayActivity.class.getName(), pay.getComponent().getClassName());
        // The payment intent carries the new order's id, which is then looked up on the stub
        // server.
        JsonObject placed = server.getOrder(pay.getStringExtra("orderId"));
        assertNotNull(placed);
        assertEquals("16", placed.get("bizType").getAsString());
        // The stored amount includes shipping, matching the 91.30 shown on screen.
        assertEquals("91.30", placed.get("orderAmount").getAsString());
        assertEquals("P1", placed.get("patientId").getAsString());
        assertEquals(2, placed.getAsJsonArray("goods").size());
        // Both ordered rows leave the server cart, which by now held only m1 and m3.
        assertTrue("ordered goods leave the cart", rows.isEmpty());
    }

    @Test
    public void amountsStopAtTheStockAndAnOverStockCartIsNotOrdered() {
        Account user = AppHost.login("13800001403");
        // m4 at 3 is its full stock, as the assertion below states; m2 adds a second row.
        server.cart(user.userId).put("m4", 3);
        server.cart(user.userId).put("m2", 1);
        ShoppingCartActivity cart = openCart();
        // The increase button must be disabled once the amount equals the stock.
        View full = row(cart, 0);
        assertFalse("m4 is at its stock of 3", full.findViewById(R.id.btn_item_shopping_cart_increase).isEnabled());

        // Raising the amount to 5, above the stock of 3, and opening the cart again makes the new
        // screen read the over-stock amount.
        server.cart(user.userId).put("m4", 5); // the stock fell after it was put in the cart
        cart = openCart();
        cart.findViewById(R.id.cbox_shopping_cart_select_all).performClick();
        AppHost.settle();
        cart.findViewById(R.id.btn_shopping_cart_topay).performClick();
        AppHost.settle();
        // Over stock nothing is started; instead a dialog must name the drug and its remaining
        // stock of 3.
        assertNull(AppHost.nextStarted());
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertNotNull(AppHost.findText(dialog.getWindow().getDecorView(), "蒙脱石散 库存不足，仅剩3件"));
    }
}
