/*
 * Checks the package screens. The first test goes from home through technical information and the
 * category list to two category lists and on to package details. It checks the labels, the HTML
 * loaded into the 2D WebView, that a swipe does not change tab, and that picking the 3D tab builds
 * a scene. It then closes the SO list, writes a new SO package to Firebase and checks that the
 * closed list's adapter is unchanged. The second test reaches the SO8 detail from a product's CPN
 * rows. The third binds PackageListAdapter rows directly to check the exposed pad names.
 */
package com.welrimex.ST_opamps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.database.FirebaseDatabase;
import com.welrimex.ST_opamps.activity.PackageCategoryListActivity;
import com.welrimex.ST_opamps.activity.PackageDetailActivity;
import com.welrimex.ST_opamps.activity.ProductDetailActivity;
import com.welrimex.ST_opamps.adapter.PackageListAdapter;
import com.welrimex.ST_opamps.model.STPackage;
import com.welrimex.ST_opamps.modelviewer.view.ModelSurfaceView;
import com.welrimex.ST_opamps.views.CustomViewPager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Packages: categories, the packages of one category, and a package's 2D drawing with its 3D tab
 * when the model is in the assets; also reached from a product's CPN list.
 */
public class PackagesTest extends AppTestCase {

    @Test
    public void categoryListsItsPackagesAndADetailShowsTheDrawingAndThe3DTab() {
        Activity home = AppHost.startApp();
        home.findViewById(R.id.home_technical_information_button).performClick();
        Activity info = AppHost.next(home);
        info.findViewById(R.id.packages_button).performClick();
        Activity categories = AppHost.next(info);
        assertTrue(categories instanceof PackageCategoryListActivity);
        assertEquals(Arrays.asList("DFN and QFN packages", "SC70 packages", "SOT23 packages", "TSSOP packages",
                "SO packages", "DIP packages", "Packages"), AppHost.show(categories, "package_categories"));

        categories.findViewById(R.id.package_dfn_layout).performClick();
        Activity dfn = AppHost.next(categories);
        assertEquals(Arrays.asList("DFN6 1.2x1.3", "DFN8 2x2", "QFN16 3x3 with exposed pad", "DFN and QFN packages"),
                AppHost.show(dfn, "package_list_dfn"));

        // The category screen is used again without closing the DFN list first.
        categories.findViewById(R.id.package_so_layout).performClick();
        Activity so = AppHost.next(categories);
        assertEquals(Arrays.asList("SO14", "SO8", "SO packages"), AppHost.show(so, "package_list_so"));
        RecyclerView list = (RecyclerView) so.findViewById(R.id.package_list_activity_recyclerview);

        // SO8.obj is in the assets: 2D and 3D tabs, no swiping between them
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Activity detail = AppHost.next(so);
        assertEquals(Arrays.asList("SO8", "Schematics", "3D view"), AppHost.show(detail, "package_detail_so8"));
        assertTrue(loadedData(detail).contains("<h2>SO8</h2>"));
        CustomViewPager pager = (CustomViewPager) detail.findViewById(R.id.package_viewpager);
        // The pager is expected to ignore the swipe, so it stays on item 0 and only the tab
        // selection moves it to item 1.
        swipeLeft(pager);
        assertEquals(0, pager.getCurrentItem());
        ((TabLayout) detail.findViewById(R.id.package_tab_layout)).getTabAt(1).select();
        // The idle gives the 3D page time to be created before the pager's second child and the
        // scene are checked.
        AppHost.idle(500);
        assertEquals(1, pager.getCurrentItem());
        assertTrue(pager.getChildAt(1) instanceof ModelSurfaceView);
        assertNotNull(((PackageDetailActivity) detail).getScene());
        AppHost.show(detail, "package_detail_so8_3d");

        // No SO14.obj: the drawing alone
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        detail = AppHost.next(so);
        // With no model, the tab layout is GONE and only the drawing is shown.
        assertEquals(View.GONE, detail.findViewById(R.id.package_tab_layout).getVisibility());
        assertTrue(loadedData(detail).contains("<h2>SO14</h2>"));
        AppHost.show(detail, "package_detail_so14");

        // Once the list is closed, a new package of its category no longer reaches it
        RecyclerView.Adapter<?> adapter = list.getAdapter();
        AppHost.close(so);
        Map<String, String> so16 = new HashMap<>();
        so16.put("name", "SO16");
        so16.put("category", "SO");
        // assertSame passes only if the closed list did not swap its adapter when the new package
        // under "packages/14" arrived.
        FirebaseDatabase.getInstance().getReference("packages/14").setValue(so16);
        AppHost.idle(50);
        assertSame(adapter, list.getAdapter());
    }

    @Test
    public void aCpnPackageOpensItsDrawingFetchedByNameAndIts3DModel() {
        Activity home = AppHost.startApp();
        // The product screen is started directly with part number and category extras, without
        // going through the catalogue.
        Intent intent = new Intent(home, ProductDetailActivity.class)
                .putExtra(ProductDetailActivity.PRODUCT_PART_NUMBER, "WXA101")
                .putExtra(ProductDetailActivity.PRODUCT_CATEGORY, "OpAmp");
        Activity product = AppHost.start(ProductDetailActivity.class, intent);
        // Tapping the CPN title and idling fills the CPN list. Row 2 is expected to hold the SO8
        // package.
        product.findViewById(R.id.cpn_layout_title).performClick();
        AppHost.idle(500);
        RecyclerView cpns = (RecyclerView) product.findViewById(R.id.cpn_recyclerview);
        View row = cpns.findViewHolderForAdapterPosition(2).itemView;
        assertEquals("SO8", ((TextView) row.findViewById(R.id.cpn_package_name)).getText().toString());
        row.findViewById(R.id.cpn_package_layout).performClick();

        Activity detail = AppHost.next(product);
        assertTrue(detail instanceof PackageDetailActivity);
        // The 3D model is the package's, as from the packages list
        assertEquals(View.VISIBLE, detail.findViewById(R.id.package_tab_layout).getVisibility());
        assertTrue(loadedData(detail).contains("<h2>SO8</h2>"));
        assertTrue(AppHost.show(detail, "package_detail_from_cpn").contains("3D view"));
    }

    @Test
    public void onlyNamesEndingInSpaceEPAreShownWithExposedPad() {
        List<STPackage> packages = new ArrayList<>();
        // Only "TSSOP8 EP" ends with a space followed by EP, so it becomes "TSSOP8 with exposed
        // pad". "DFN EPAD" has EP in the middle, "SOEP" has no space before EP, and "EP" alone has
        // nothing before it, so all three stay as they are.
        for (String name : new String[]{"TSSOP8 EP", "DFN EPAD", "SOEP", "EP"}) {
            STPackage stPackage = new STPackage();
            stPackage.setName(name);
            packages.add(stPackage);
        }
        List<String> shown = new ArrayList<>();
        // The rows are inflated with the app theme instead of the bare application context.
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        RecyclerView.Adapter adapter = new PackageListAdapter(context, packages);
        FrameLayout parent = new FrameLayout(context);
        for (int i = 0; i < packages.size(); i++) {
            // The view holders are created and bound without a RecyclerView, with view type 0 and
            // one new holder for each item.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(parent, 0);
            adapter.bindViewHolder(holder, i);
            shown.add(((TextView) holder.itemView.findViewById(R.id.package_item_name)).getText().toString());
        }
        assertEquals(Arrays.asList("TSSOP8 with exposed pad", "DFN EPAD", "SOEP", "EP"), shown);
    }

    /**
     * Returns the HTML that the detail last passed to loadDataWithBaseURL in its 2D WebView.
     */
    private static String loadedData(Activity detail) {
        WebView webView = (WebView) detail.findViewById(R.id.package_two_dimensional_webview);
        return shadowOf(webView).getLastLoadDataWithBaseURL().data;
    }

    /**
     * Drags from right to left across the view at half its height. DOWN comes 10 px from the right
     * edge, then a MOVE every 40 px, each 10 ms after the last, then UP at x = 10. For a 480 px
     * view this gives DOWN at 470, eleven MOVEs from 450 down to 50, and UP at 10.
     */
    private static void swipeLeft(View view) {
        long time = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, view.getWidth() - 10, y, 0));
        for (int x = view.getWidth() - 30; x > 10; x -= 40) {
            view.dispatchTouchEvent(MotionEvent.obtain(time, time += 10, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_UP, 10, y, 0));
        // The idle lets any scroll the drag started settle before the caller reads the current
        // item.
        AppHost.idle(500);
    }
}
