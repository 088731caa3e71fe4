/*
 * Supplies the cells of a fixed-header product table. Row -1 is the header row and column -1 is
 * the fixed first column, so header entry 0 labels the fixed column and entry i+1 labels
 * scrollable column i. getView builds both kinds of cell: it forwards cell clicks to the product
 * list fragment and uses header clicks to re-sort the product list through
 * ProductComparatorHelper. getView, getWidth and getHeight all read shared state (sort column and
 * direction, zoom level, current text and cell sizes), and each change to it is followed by
 * notifyDataSetChanged so the table asks again. The last header entry is shown as a datasheet icon
 * column that is never sortable.
 */
package com.welrimex.ST_opamps.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.welrimex.ST_opamps.R;
import com.welrimex.ST_opamps.activity.ProductListActivity;
import com.welrimex.ST_opamps.fragment.ProductListFragment;
import com.welrimex.ST_opamps.manager.PreferenceManager;
import com.welrimex.ST_opamps.model.STProduct;
import com.welrimex.ST_opamps.utils.ProductComparatorHelper;
import com.welrimex.ST_opamps.utils.Utils;
import com.inqbarna.tablefixheaders.adapters.BaseTableAdapter;

import java.util.List;

/**
 * Adapter used to populate and handle TableFixHeaders elements
 */
public class ProductTableAdapter extends BaseTableAdapter {

    /**
     * getViewTypeCount reports this count, and getItemViewType only ever returns TYPE_HEADER or
     * TYPE_PRODUCT.
     */
    private final int VIEW_TYPE_COUNT = 2;
    private final int TYPE_HEADER = 0;
    private final int TYPE_PRODUCT = 1;

    private Context mContext;
    private List<STProduct> mProductList;
    private List<String> mHeaderList;
    private List<Boolean> mFilterColumnList;
    private boolean ascendentSort;
    /**
     * Sorted column in the table's numbering, where -1 is the fixed first column; together with
     * ascendentSort it decides which header shows an arrow and which arrow it is.
     */
    private int columnIndexSort;

    private Fragment mFragment;

    // Zoom scales and associated size of TEXT and ITEMS
    private float density;
    /**
     * Zoom level from 0 (smallest) to 3 (largest). It starts at 2, which matches the base text
     * size and the 98 by 42 cell size set here, so the constructor needs no setZoomScale call.
     */
    private int zoomScale = 2;
    private float CURRENT_TEXT_SIZE;
    /**
     * Cell sizes are in dp and are multiplied by the screen density in getWidth and getHeight.
     */
    private float CURRENT_ITEM_WIDTH = 98;
    private float CURRENT_ITEM_HEIGHT = 42;
    /**
     * Text sizes come from getDimension and so are already in pixels, which is why getView applies
     * them with COMPLEX_UNIT_PX.
     */
    private float BASE_TEXT_SIZE , SMALLEST_TEXT_SIZE, SMALL_TEXT_SIZE, BIG_TEXT_SIZE;
    private int ITEM_BASE_WIDTH = 98, ITEM_MAX_WIDTH = 126, ITEM_SMALL_WIDTH = 84, ITEM_MIN_WIDTH = 77;
    private int ITEM_BASE_HEIGHT = 42, ITEM_MAX_HEIGHT = 54, ITEM_SMALL_HEIGHT = 36, ITEM_MIN_HEIGHT = 33;

    /**
     * When the context is a ProductListActivity, the fragment argument is ignored and the fragment
     * is looked up by its id instead. Clicks and selection colours only take effect when the
     * resulting fragment is a ProductListFragment.
     */
    public ProductTableAdapter(Context context, List<String> headerList, List<STProduct> products, List<Boolean> selectedColumns, Fragment fragment) {
        mContext = context;
        mHeaderList = headerList;
        mProductList = products;
        mFilterColumnList = selectedColumns;

        density = context.getResources().getDisplayMetrics().density;

        //By default, sort by the first column in ascendent order
        ascendentSort = true;
        // Starting at -1 puts an up arrow on the fixed first column's header before any header is
        // clicked; the list itself is not reordered here.
        columnIndexSort = -1;

        //Get ProductListFragment from ProductListActivity instance if not available
        if (mContext instanceof ProductListActivity)
            mFragment = ((ProductListActivity) mContext)
                    .getSupportFragmentManager()
                    .findFragmentById(R.id.fragment_product_list);
        else
            mFragment = fragment;

        // Initialise text and item scales sizes
        BASE_TEXT_SIZE = mContext.getResources().getDimension(R.dimen.normal_text_size);
        CURRENT_TEXT_SIZE = mContext.getResources().getDimension(R.dimen.normal_text_size);
        SMALL_TEXT_SIZE = mContext.getResources().getDimension(R.dimen.very_small_text_size);
        SMALLEST_TEXT_SIZE = mContext.getResources().getDimension(R.dimen.smallest_text_size);
        BIG_TEXT_SIZE = mContext.getResources().getDimension(R.dimen.small_title_text_size);
    }

    /**
     * @return Rows count
     */
    @Override
    public int getRowCount() {
        return mProductList.size();
    }

    /**
     * @return Columns count
     */
    @Override
    public int getColumnCount() {
        // One header entry belongs to the fixed column -1, so it is not counted. For example, 5
        // headers give scrollable columns 0 to 3, and column 3 (size - 2) is the datasheet column.
        return mHeaderList.size() - 1;
    }

    /**
     * @return Views corresponding to item associated to row and columnIndex
     * This method is called by the Table Library
     */
    @Override
    public View getView(final int row, final int columnIndex, View convertView, ViewGroup parent) {

        // Only product cells are recycled; header cells are inflated anew on every call and
        // convertView is ignored for them.
        View view = convertView;
        ProductListViewHolder productListViewHolder = null;
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        int viewType = getItemViewType(row, columnIndex);

        //If view is needed, inflate it
        //Otherwise use previously created view stored in productListViewHolder
        if (convertView == null && viewType == TYPE_PRODUCT) {
            // Inflate view only if it is needed
            view = inflater.inflate(R.layout.item_table, parent, false);
            productListViewHolder = new ProductListViewHolder();
            productListViewHolder.itemLayout = (ViewGroup) view.findViewById(R.id.item_table_layout);
            productListViewHolder.productElementInfo = (TextView) view.findViewById(R.id.table_item_element_info);
            productListViewHolder.favoriteIcon = (ImageView) view.findViewById(R.id.table_item_favorite_icon);
            productListViewHolder.datasheetIcon = (ImageView) view.findViewById(R.id.table_item_datasheet_icon);
            view.setTag(productListViewHolder);
        } else if (viewType == TYPE_PRODUCT) {
            // The cast relies on a non-null convertView having been built by the branch above,
            // whose tag is a ProductListViewHolder.
            productListViewHolder = (ProductListViewHolder) view.getTag();
        } else
            view = inflater.inflate(R.layout.item_table_header, parent, false);

        //Inflate different views for header or rows items
        if (viewType == TYPE_PRODUCT) {

            // Every visible property below (colours, icons, text, listeners) is set on every
            // branch, because a recycled cell still carries the values of the row it last showed.
            final STProduct product = mProductList.get(row);

            //Update text size if needed depending on scale
            productListViewHolder.productElementInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    CURRENT_TEXT_SIZE);

            //Enable/disable favourite icon depending on the corresponding product status
            if (columnIndex == -1) {
                // The fixed first column uses white text on dark backgrounds and is the only
                // column that can show the favourite icon.
                productListViewHolder.productElementInfo.setTextColor(ContextCompat.getColor(
                        mContext, R.color.white));
                if (product.isFavorite()) {
                    productListViewHolder.favoriteIcon.setVisibility(View.VISIBLE);
                } else {
                    productListViewHolder.favoriteIcon.setVisibility(View.GONE);
                }
            } else {
                productListViewHolder.productElementInfo.setTextColor(ContextCompat.getColor(
                        mContext, R.color.dark_grey));
                productListViewHolder.favoriteIcon.setVisibility(View.GONE);
            }

            //Update background color depending on selection status
            if (mFragment instanceof ProductListFragment &&
                    ((ProductListFragment) mFragment).isSelected(product)) {
                // A selected row overrides the striped colours. Unselected, row 2 gets navy in the
                // fixed column and the extra light grey elsewhere, while row 3 gets marine and the
                // light grey.
                if (columnIndex == -1) {
                    productListViewHolder.itemLayout.setBackgroundColor(ContextCompat.getColor(
                            mContext, R.color.grayDarkBlue));
                } else {
                    productListViewHolder.itemLayout.setBackgroundColor(ContextCompat.getColor(
                            mContext, R.color.transparentGrayDark));
                }
            } else {
                if (columnIndex == -1) {
                    if (row % 2 == 0) {
                        productListViewHolder.itemLayout.setBackgroundColor(ContextCompat.getColor(
                                mContext, R.color.navy));
                    } else {
                        productListViewHolder.itemLayout.setBackgroundColor(ContextCompat.getColor(
                                mContext, R.color.marine));
                    }
                } else {
                    if (row % 2 == 0) {
                        productListViewHolder.itemLayout.setBackgroundColor(ContextCompat.getColor(
                                mContext, R.color.productSelectorExtraLightGrey));
                    } else {
                        productListViewHolder.itemLayout.setBackgroundColor(ContextCompat.getColor(
                                mContext, R.color.productSelectorLightGrey));
                    }
                }
            }

            //For the last column, a datasheet icon is displayed
            if (columnIndex == mHeaderList.size() - 2) {
                //Overwrite product element info corresponding to the last column
                productListViewHolder.datasheetIcon.setVisibility(View.VISIBLE);
                // The datasheet column shows no text, only the icon, and a tap on the icon opens
                // the datasheet for this row's product through Utils.
                productListViewHolder.productElementInfo.setText("");

                //Add onclick listener to datasheet icon
                productListViewHolder.datasheetIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //Call method used to display Datasheet
                        Utils.downloadDatasheetIfNeededAndDisplay(mContext, product);
                    }
                });
            } else {
                // Other columns take their text from the product for this column index. The icon
                // is hidden again in case the recycled cell last showed the datasheet column.
                productListViewHolder.productElementInfo.setText(product.getInfoForColumn(mContext, columnIndex));
                productListViewHolder.datasheetIcon.setVisibility(View.GONE);
            }

            //Forward item click to the fragment
            productListViewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // row is the value captured at bind time. The refresh afterwards redraws every
                    // cell so the background colours reflect the fragment's selection state after
                    // it handles the click.
                    if (mFragment instanceof ProductListFragment)
                        ((ProductListFragment) mFragment).handleClick(row);
                    notifyDataSetChanged();
                }
            });

            //Forward item long click to the fragment
            productListViewHolder.itemLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (mFragment instanceof ProductListFragment)
                        ((ProductListFragment) mFragment).handleLongClick(row);
                    notifyDataSetChanged();
                    // Returning true consumes the long press, so no normal click is delivered
                    // after it.
                    return true;
                }
            });

        } else {

            final ViewGroup headerLayout = (ViewGroup) view.findViewById(R.id.header_layout);
            final TextView headerName = (TextView) view.findViewById(R.id.table_header);
            final ImageView sortArrow = (ImageView) view.findViewById(R.id.header_sort_arrow);

            // Column -1 reads header entry 0, column 0 reads entry 1, and so on.
            headerName.setText(mHeaderList.get(columnIndex + 1));

            headerName.setTextSize(TypedValue.COMPLEX_UNIT_PX, CURRENT_TEXT_SIZE);

            //Display Sort arrow if sort column is selected depending on sort order
            if (columnIndexSort == (columnIndex)) {
                sortArrow.setVisibility(View.VISIBLE);
                if (ascendentSort) {
                    sortArrow.setImageDrawable(ContextCompat.getDrawable(
                            mContext, R.drawable.uparrow));
                } else {
                    sortArrow.setImageDrawable(ContextCompat.getDrawable(
                            mContext, R.drawable.downarrow));
                }
            } else {
                sortArrow.setVisibility(View.GONE);
            }

            //Update background depending on whether this is the fixed first column
            if (columnIndex == (-1)) {
                headerLayout.setBackgroundColor(ContextCompat.getColor(
                        mContext, R.color.marigold_darker));
            } else {
                headerLayout.setBackgroundColor(ContextCompat.getColor(
                        mContext, R.color.sunflower_yellow));
            }

            //Add anonymous listener for header click
            headerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The datasheet column (index size - 2) ignores header clicks and is never
                    // sorted.
                    if (columnIndex != mHeaderList.size() - 2) {
                        //Update ascendentSort and columnIndexSort to be able to rearrange rows
                        if (columnIndexSort == columnIndex) {
                            // Clicking the column that is already sorted flips the direction;
                            // clicking another column sorts it ascending first.
                            ascendentSort = !ascendentSort;
                        } else {
                            columnIndexSort = columnIndex;
                            ascendentSort = true;
                        }

                        //Order product list
                        if (mProductList.size() > 0) {
                            // The list reference is replaced by the helper's result. With an empty
                            // list the sort state above still changes, but no sort or refresh
                            // happens until the table is next redrawn.
                            mProductList = ProductComparatorHelper
                                    .sortProductListByColumn(mProductList, ascendentSort, columnIndexSort);
                            notifyDataSetChanged();
                        }
                    }
                }
            });
        }
        return view;
    }

    /**
     * @return width for column associated to columnIndex
     */
    @Override
    public int getWidth(int columnIndex) {
        // A scrollable column hidden by the stored column filter gets width 0. The fixed column -1
        // always keeps its width, and the filter only applies once one has been stored.
        if (PreferenceManager.getInstance(mContext).getFilterColumns() != null
                && columnIndex > -1 && !PreferenceManager.getInstance(mContext).showColumn(columnIndex)) {
            return 0;
        } else {
            // Example: at zoom 2 on a density 2.0 screen, the width is round(98 * 2.0) = 196 px.
            return Math.round(CURRENT_ITEM_WIDTH * density);
        }
    }

    /**
     * @return height for row associated to row index (same for all rows)
     */
    @Override
    public int getHeight(int row) {
        // Every row, including the header row -1, has the same height; for example, round(42 *
        // 3.0) = 126 px at zoom 2 on a density 3.0 screen.
        return Math.round(CURRENT_ITEM_HEIGHT * density);
    }

    /**
     * Maps a zoom level to a text size and a cell size in dp: 0 gives 77 by 33, 1 gives 84 by 36,
     * 2 gives 98 by 42 and 3 gives 126 by 54. Any other value is stored but leaves the sizes
     * unchanged; zoomIn and zoomOut only pass levels from 0 to 3.
     */
    private void setZoomScale(int zoomScale) {
        this.zoomScale = zoomScale;

        switch (this.zoomScale) {
            case 0:
                CURRENT_TEXT_SIZE = SMALLEST_TEXT_SIZE;
                CURRENT_ITEM_WIDTH = ITEM_MIN_WIDTH;
                CURRENT_ITEM_HEIGHT = ITEM_MIN_HEIGHT;
                break;
            case 1:
                CURRENT_TEXT_SIZE = SMALL_TEXT_SIZE;
                CURRENT_ITEM_WIDTH = ITEM_SMALL_WIDTH;
                CURRENT_ITEM_HEIGHT = ITEM_SMALL_HEIGHT;
                break;
            case 2:
                CURRENT_TEXT_SIZE = BASE_TEXT_SIZE;
                CURRENT_ITEM_WIDTH = ITEM_BASE_WIDTH;
                CURRENT_ITEM_HEIGHT = ITEM_BASE_HEIGHT;
                break;
            case 3:
                CURRENT_TEXT_SIZE = BIG_TEXT_SIZE;
                CURRENT_ITEM_WIDTH = ITEM_MAX_WIDTH;
                CURRENT_ITEM_HEIGHT = ITEM_MAX_HEIGHT;
                break;
        }
    }

    /**
     * Increase the zoom scale of the table
     * Update text and items width and height
     */
    public void zoomIn() {
        // Level 3 is the upper bound, and the refresh runs even when the level is already there.
        if (zoomScale != 3) {
            setZoomScale(zoomScale + 1);
        }
        notifyDataSetChanged();
    }

    /**
     * Decrease the zoom scale of the table
     * Update text and items width and height
     */
    public void zoomOut() {
        // Level 0 is the lower bound, and as in zoomIn the refresh still runs at the bound.
        if (zoomScale != 0) {
            setZoomScale(zoomScale - 1);
        }
        notifyDataSetChanged();
    }

    /**
     * @return Zoom scale of the adapter
     */
    public int getZoom() {
        return zoomScale;
    }

    /**
     * @return Header type if row is equal to -1, product type otherwise
     * This method is called by the Table Library
     */
    @Override
    public int getItemViewType(int row, int column) {
        // Only the row decides the type, so the corner cell (-1, -1) is a header cell too.
        if (row == -1) {
            return TYPE_HEADER;
        } else {
            return TYPE_PRODUCT;
        }
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE_COUNT;
    }

    /**
     * Holds a product cell's child views. getView stores it as the view's tag so that a recycled
     * cell skips the lookups.
     */
    private static class ProductListViewHolder {

        ViewGroup headerLayout;
        TextView headerName;
        ImageView sortArrow;

        ViewGroup itemLayout;
        TextView productElementInfo;
        ImageView datasheetIcon;
        ImageView favoriteIcon;
    }
}
