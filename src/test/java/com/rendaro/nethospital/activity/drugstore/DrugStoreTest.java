/*
 * Tests the pharmacy home reached from the web bridge and the category drug list with its price
 * sort and tag filter, all against the stub server. The home test seeds a cart, checks title,
 * carousel, cart badge and category rows, then clicks a category and inspects the search intent it
 * starts. The list test reads drug names straight from the grid's adapter before sorting, after
 * sorting and after filtering.
 */
package com.rendaro.nethospital.activity.drugstore;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.rendaro.nethospital.R;
import com.rendaro.nethospital.data.Drug;
import com.rendaro.nethospital.data.JavaScriptObject;
import com.rendaro.nethospital.fragment.DrugFragment;
import com.rendaro.nethospital.stubserver.Account;
import com.rendaro.nethospital.stubserver.StubServer;
import com.rendaro.nethospital.testing.AppHost;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The pharmacy home, its categories and the drug search with sorting and tag filter. */
@RunWith(RobolectricTestRunner.class)
public class DrugStoreTest {

    private static StubServer server;

    @BeforeClass
    public static void startServer() {
        server = AppHost.server();
    }

    @Before
    public void freshInstall() {
        AppHost.freshInstall();
    }

    /** The drugs a DrugFragment's grid shows, by name. */
    private static List<String> drugNames(DrugFragment fragment) {
        // The pull-to-refresh wrapper holds the actual GridView, so the adapter is taken from its
        // refreshable view.
        GridView grid = ((PullToRefreshGridView) fragment.getView().findViewById(R.id.gv_drug)).getRefreshableView();
        ListAdapter adapter = grid.getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            // Adapter items that are not Drug objects are skipped, so only drug names count toward
            // the expected lists.
            if (item instanceof Drug) {
                names.add(((Drug) item).getMedicineName());
            }
        }
        return names;
    }

    @Test
    public void pharmacyHomeShowsCarouselCategoriesAndCartCountAndOpensACategory() {
        Account user = AppHost.login("13800001401");
        // One cart row holding 3 of m1; the store window must then show the text 3 somewhere.
        server.cart(user.userId).put("m1", 3);
        Activity main = AppHost.start(new Intent(AppHost.app(), com.rendaro.nethospital.activity.AboutUsActivity.class));
        // jumpToDrugStore only records a start, and the test launches that intent as the store
        // screen.
        new JavaScriptObject(main, null).jumpToDrugStore();
        DrugStoreActivity store = (DrugStoreActivity) AppHost.start(AppHost.nextStarted());
        AppHost.settle();

        assertEquals("网上药房", ((TextView) store.findViewById(R.id.tv_title_bar_title)).getText().toString());
        assertEquals(View.VISIBLE, store.findViewById(R.id.sv_drug_photo).getVisibility());
        assertNotNull("cart badge", AppHost.findText(store.getWindow().getDecorView(), "3"));
        ListView categories = (ListView) store.findViewById(R.id.lv_drug_list);
        // Counted as one leading row plus three categories, which is why position 2 below maps to
        // c2.
        assertEquals(1 + 3, categories.getAdapter().getCount());

        // A null view is enough for performItemClick here; position and id 2 drive the item
        // listener.
        categories.performItemClick(null, 2, 2);
        Intent search = AppHost.nextStarted();
        assertEquals(SearchDrugListActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("c2", search.getStringExtra("categoryId"));
        assertEquals("肠胃用药", search.getStringExtra("title"));
    }

    @Test
    public void categoryListSortsByPriceAndFiltersByTag() {
        SearchDrugListActivity list = (SearchDrugListActivity) AppHost.start(new Intent(AppHost.app(), SearchDrugListActivity.class)
                .putExtra("from", 100).putExtra("title", "感冒发烧").putExtra("categoryId", "c1"));
        AppHost.settle();
        // The drug grid lives in a fragment placed in fragment_container, not in the activity's
        // own layout.
        DrugFragment shown = (DrugFragment) list.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertEquals(java.util.Arrays.asList("布洛芬缓释胶囊", "复方氨酚烷胺片", "阿莫西林胶囊"), drugNames(shown));

        AppHost.advance(400);
        list.findViewById(R.id.rl_price).performClick();
        AppHost.settle();
        // Looked up again because the sort may put a new fragment in the container.
        shown = (DrugFragment) list.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertEquals(java.util.Arrays.asList("复方氨酚烷胺片", "布洛芬缓释胶囊", "阿莫西林胶囊"), drugNames(shown));

        list.onDrugSelected(0, 2, tag("t2"));
        AppHost.settle();
        // The tag filter keeps two of the three drugs in price order; shown is not looked up
        // again, so the filter is expected to update the same fragment.
        assertEquals(java.util.Arrays.asList("复方氨酚烷胺片", "阿莫西林胶囊"), drugNames(shown));
    }

    /**
     * Builds a DrugTag through Gson from JSON holding only tagId, leaving every other field unset,
     * so the filter must work from the id alone.
     */
    private static com.rendaro.nethospital.data.DrugTag tag(String tagId) {
        JsonObject json = new JsonObject();
        json.addProperty("tagId", tagId);
        return new com.google.gson.Gson().fromJson(json, com.rendaro.nethospital.data.DrugTag.class);
    }
}
