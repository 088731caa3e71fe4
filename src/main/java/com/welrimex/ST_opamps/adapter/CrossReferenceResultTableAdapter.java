/*
 * Draws a cross-reference comparison as a table with a fixed header row and a fixed first column.
 * Row 0 holds one competitor part and rows 1 to 6 hold up to six ST parts, with one column per
 * product field. getView picks each cell's view type from its row, styles the cell by row and
 * column, and gets the text from getInfoForColumn, which also turns the text green where the ST
 * value compares well with the competitor's. zoomIn and zoomOut step a zoom level from 0 to 3;
 * that level sets the text size and cell size used by getView, getWidth and getHeight, and the
 * table is then redrawn.
 */
package com.welrimex.ST_opamps.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.welrimex.ST_opamps.R;
import com.welrimex.ST_opamps.activity.ProductDetailActivity;
import com.welrimex.ST_opamps.model.STCompetitor;
import com.welrimex.ST_opamps.model.STOperationalAmplifier;
import com.welrimex.ST_opamps.model.STProduct;
import com.welrimex.ST_opamps.utils.Utils;
import com.crashlytics.android.Crashlytics;
import com.inqbarna.tablefixheaders.adapters.BaseTableAdapter;

import java.util.Arrays;
import java.util.List;

public class CrossReferenceResultTableAdapter extends BaseTableAdapter {
    /**
     * Caches the views of a product cell so a reused cell skips findViewById. headerName is never
     * assigned here, because header cells look their views up directly.
     */
    private static class ViewHolder {
        TextView productElementInfo;
        ViewGroup itemLayout;
        TextView headerName;
    }

    private Context mContext;
    /**
     * Screen density, used to turn the dp cell sizes into pixels.
     */
    private float density;
    private STCompetitor mCompetitor;
    private STProduct mProductST1;
    private STProduct mProductST2;
    private STProduct mProductST3;
    private STProduct mProductST4;
    private STProduct mProductST5;
    private STProduct mProductST6;
    private List<String> mHeaderList;
    private final int VIEW_TYPE_COUNT = 2;
    private final int TYPE_HEADER = 0;
    private final int TYPE_PRODUCT = 1;
    /**
     * Zoom level from 0 to 3. It starts at 2, which matches the base width, height and text size
     * the CURRENT_ fields start with, so setZoomScale need not run before the first draw.
     */
    private int zoomScale = 2;
    /**
     * Cell size in dp for the current zoom level; getWidth and getHeight scale it by density.
     */
    private float CURRENT_ITEM_WIDTH = 98;
    private float CURRENT_ITEM_HEIGHT = 42;
    /**
     * Text sizes in pixels, read from dimension resources in the constructor. CURRENT_TEXT_SIZE is
     * the size applied to every cell, and setZoomScale swaps it.
     */
    private float BASE_TEXT_SIZE;
    private float CURRENT_TEXT_SIZE;
    private float SMALL_TEXT_SIZE;
    private float BIG_TEXT_SIZE;
    private float SMALLEST_TEXT_SIZE;
    /**
     * Cell sizes in dp for zoom levels 2, 3, 1 and 0, in that order.
     */
    private int ITEM_BASE_WIDTH = 98;
    private int ITEM_BASE_HEIGHT = 42;
    private int ITEM_MAX_WIDTH = 126;
    private int ITEM_MAX_HEIGHT = 54;
    private int ITEM_SMALL_WIDTH = 84;
    private int ITEM_SMALL_HEIGHT = 36;
    private int ITEM_MIN_WIDTH = 77;
    private int ITEM_MIN_HEIGHT = 33;
    /**
     * Set after the first data error, so an error is logged and shown to the user only once per
     * adapter.
     */
    private boolean displayedError;
    private final String stVendorTag = "ST";

    public CrossReferenceResultTableAdapter(Context mContext, STCompetitor mCompetitor,
                                            STProduct mProductST1, STProduct mProductST2, STProduct mProductST3,
                                            STProduct mProductST4, STProduct mProductST5, STProduct mProductST6) {
        super();
        this.mContext = mContext;
        this.density = mContext.getResources().getDisplayMetrics().density;
        this.mCompetitor = mCompetitor;
        this.mProductST1 = mProductST1;
        this.mProductST2 = mProductST2;
        this.mProductST3 = mProductST3;
        this.mProductST4 = mProductST4;
        this.mProductST5 = mProductST5;
        this.mProductST6 = mProductST6;

        // The first header names the fixed part-number column (-1), so header i belongs to column
        // i - 1. getColumnCount and the header lookup in getView both rely on this offset.
        mHeaderList = Arrays.asList(mContext.getResources().getStringArray(R.array.cross_reference_result_headers));

        // getDimension returns pixels, which is why cells set their text size with
        // COMPLEX_UNIT_PX.
        BASE_TEXT_SIZE = mContext.getResources().getDimension(R.dimen.normal_text_size);
        CURRENT_TEXT_SIZE = mContext.getResources().getDimension(R.dimen.normal_text_size);
        SMALL_TEXT_SIZE = mContext.getResources().getDimension(R.dimen.very_small_text_size);
        BIG_TEXT_SIZE = mContext.getResources().getDimension(R.dimen.small_title_text_size);
        SMALLEST_TEXT_SIZE = mContext.getResources().getDimension(R.dimen.smallest_text_size);
    }

    @Override
    public int getRowCount() {
        // Counts the competitor row plus one row per non-null product, while rows map by position,
        // so row k always reads mProductSTk. For example, with ST1 and ST2 set and the rest null,
        // the result is 3 and rows 0, 1 and 2 are drawn.
        int rowCount = (mProductST1 != null) ? 2 : 1;
        rowCount = (mProductST2 != null) ? (rowCount + 1) : rowCount;
        rowCount = (mProductST3 != null) ? (rowCount + 1) : rowCount;
        rowCount = (mProductST4 != null) ? (rowCount + 1) : rowCount;
        rowCount = (mProductST5 != null) ? (rowCount + 1) : rowCount;
        rowCount = (mProductST6 != null) ? (rowCount + 1) : rowCount;
        return rowCount;
    }

    @Override
    public int getColumnCount() {
        // Column -1 is drawn as the fixed column and takes the first header, so it is not counted.
        // With ten headers this gives columns 0 to 8, the range getInfoForColumn handles besides
        // -1.
        return mHeaderList.size() - 1;
    }

    @Override
    public View getView(int row, int column, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Row -1 is the header row; every other row, including row 0 for the competitor, is a
        // product cell.
        int type = getItemViewType(row, column);

        // A product cell is inflated with a holder the first time and reused afterwards. The cast
        // on the reuse path relies on convertView coming from a product cell, which the two view
        // types from getViewTypeCount keep apart.
        if (convertView == null && type == TYPE_PRODUCT) {
            convertView = inflater.inflate(R.layout.item_table, parent, false);
            holder = new ViewHolder();
            holder.itemLayout = convertView.findViewById(R.id.item_table_layout);
            holder.productElementInfo = convertView.findViewById(R.id.table_item_element_info);
            convertView.setTag(holder);
        } else if (type == TYPE_PRODUCT) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            // Header cells get no holder and are inflated fresh on every call, with convertView
            // ignored.
            holder = null;
            convertView = inflater.inflate(R.layout.item_table_header, parent, false);
        }

        if (type == TYPE_PRODUCT) {
            // Text size, colours and the listener are set on every bind, because a reused cell
            // still carries whatever the previous row or zoom level left on it.
            holder.productElementInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, CURRENT_TEXT_SIZE);
            // In the fixed part-number column the text is white; the background is slate grey for
            // the competitor row, then navy on even rows and marine on odd rows.
            if (column == -1) {
                holder.productElementInfo.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                if (row == 0) {
                    holder.itemLayout.setBackgroundColor(ContextCompat.getColor(mContext, R.color.slate_grey));
                } else {
                    if ((row % 2) == 0) {
                        holder.itemLayout.setBackgroundColor(ContextCompat.getColor(mContext, R.color.navy));
                    } else {
                        holder.itemLayout.setBackgroundColor(ContextCompat.getColor(mContext, R.color.marine));
                    }
                }
            } else {
                if ((row % 2) == 0) {
                    holder.itemLayout.setBackgroundColor(ContextCompat.getColor(mContext, R.color.productSelectorExtraLightGrey));
                } else {
                    holder.itemLayout.setBackgroundColor(ContextCompat.getColor(mContext, R.color.productSelectorLightGrey));
                }
                // Dark grey is set before getInfoForColumn runs. That clears any green left on a
                // reused cell while still letting a highlight from that call override it.
                holder.productElementInfo.setTextColor(ContextCompat.getColor(mContext, R.color.dark_grey));
            }

            // Row 0 clears the listener so a reused product cell does not stay clickable; rows 1
            // to 6 open the matching product's details.
            switch (row) {
                case 0:
                    holder.productElementInfo.setText(getInfoForColumn(column, mCompetitor, holder.productElementInfo));
                    holder.itemLayout.setOnClickListener(null);
                    break;
                case 1:
                    holder.productElementInfo.setText(getInfoForColumn(column, mProductST1, holder.productElementInfo));
                    holder.itemLayout.setOnClickListener(getListenerForProduct(mProductST1));
                    break;
                case 2:
                    holder.productElementInfo.setText(getInfoForColumn(column, mProductST2, holder.productElementInfo));
                    holder.itemLayout.setOnClickListener(getListenerForProduct(mProductST2));
                    break;
                case 3:
                    holder.productElementInfo.setText(getInfoForColumn(column, mProductST3, holder.productElementInfo));
                    holder.itemLayout.setOnClickListener(getListenerForProduct(mProductST3));
                    break;
                case 4:
                    holder.productElementInfo.setText(getInfoForColumn(column, mProductST4, holder.productElementInfo));
                    holder.itemLayout.setOnClickListener(getListenerForProduct(mProductST4));
                    break;
                case 5:
                    holder.productElementInfo.setText(getInfoForColumn(column, mProductST5, holder.productElementInfo));
                    holder.itemLayout.setOnClickListener(getListenerForProduct(mProductST5));
                    break;
                case 6:
                    holder.productElementInfo.setText(getInfoForColumn(column, mProductST6, holder.productElementInfo));
                    holder.itemLayout.setOnClickListener(getListenerForProduct(mProductST6));
                    break;
            }
        } else {
            final ViewGroup headerLayout = convertView.findViewById(R.id.header_layout);
            // The corner cell above the part-number column gets the darker colour; every other
            // header is yellow.
            int backgroundColor = (column == -1) ? R.color.marigold_darker : R.color.sunflower_yellow;
            headerLayout.setBackgroundColor(ContextCompat.getColor(mContext, backgroundColor));
            TextView headerText = convertView.findViewById(R.id.table_header);
            // The header for column c is entry c + 1, because entry 0 belongs to column -1.
            headerText.setText(mHeaderList.get(column + 1));
            headerText.setTextSize(TypedValue.COMPLEX_UNIT_PX, CURRENT_TEXT_SIZE);
            // The arrow is part of the shared header layout and is hidden, since nothing here
            // sorts the table.
            convertView.findViewById(R.id.header_sort_arrow).setVisibility(View.GONE);
        }

        return convertView;
    }

    public int getZoom(){
        return zoomScale;
    }

    @Override
    public int getWidth(int i) {
        // Every column has the same width and the index is ignored. For example, 98 dp at density
        // 2.0 gives 196 px.
        return Math.round(CURRENT_ITEM_WIDTH * density);
    }

    @Override
    public int getHeight(int i) {
        // Every row has the same height. For example, 42 dp at density 1.5 gives 63 px.
        return Math.round(CURRENT_ITEM_HEIGHT * density);
    }

    /**
     * Returns the text for one cell of the competitor or an ST product. For ST products in columns
     * 1 to 7 it turns infoView green when the value is at least as good as the competitor's. That
     * means lower or equal for vccMin, iccTyp and vioMax, higher or equal for vccMax and gbp
     * against gbw, isR2rIn true, and an equal channel count.
     */
    private String getInfoForColumn(int column, Object element, TextView infoView) {
        String info = "";
        boolean highlighted = false;
        Exception e = null;

        try {
            switch (column) {
                case -1:
                    // From column 1 on, products are cast to STOperationalAmplifier. A product of
                    // another type throws ClassCastException and lands in the catch below.
                    info = (element instanceof STCompetitor) ? ((STCompetitor) element).getPartNumber() :
                            ((STProduct) element).getPartNumber();
                    break;
                case 0:
                    info = (element instanceof STCompetitor) ? ((STCompetitor) element).getVendor() :
                            stVendorTag;
                    break;
                case 1:
                    if (element instanceof STCompetitor) {
                        info = Utils.removeDecimalZeros(((STCompetitor) element).getVccMin());
                    } else {
                        // Example: a competitor vccMin of 2.7 and a product vccMin of 1.8 gives
                        // 1.8 <= 2.7, so the product's value is shown in green.
                        float vccMin = ((STOperationalAmplifier) element).getVccMin();
                        highlighted = vccMin <= mCompetitor.getVccMin();
                        info = Utils.removeDecimalZeros(vccMin);
                    }
                    break;
                case 2:
                    if (element instanceof STCompetitor) {
                        info = Utils.removeDecimalZeros(((STCompetitor) element).getVccMax());
                    } else {
                        float vccMax = ((STOperationalAmplifier) element).getVccMax();
                        highlighted = vccMax >= mCompetitor.getVccMax();
                        info = Utils.removeDecimalZeros(vccMax);
                    }
                    break;
                case 3:
                    if (element instanceof STCompetitor) {
                        info = Utils.removeDecimalZeros(((STCompetitor) element).getIccTyp());
                    } else {
                        float iccTyp = ((STOperationalAmplifier) element).getIccTyp();
                        highlighted = iccTyp <= mCompetitor.getIccTyp();
                        info = Utils.removeDecimalZeros(iccTyp);
                    }
                    break;
                case 4:
                    if (element instanceof STCompetitor) {
                        info = Utils.removeDecimalZeros(((STCompetitor) element).getVioMax());
                    } else {
                        float vioMax = ((STOperationalAmplifier) element).getVioMax();
                        highlighted = (vioMax <= mCompetitor.getVioMax());
                        info = Utils.removeDecimalZeros(vioMax);
                    }
                    break;
                case 5:
                    if (element instanceof STCompetitor) {
                        info = Utils.removeDecimalZeros(((STCompetitor) element).getGbw());
                    } else {
                        float gbw = ((STOperationalAmplifier) element).getGbp();
                        highlighted = (gbw >= mCompetitor.getGbw());
                        info = Utils.removeDecimalZeros(gbw);
                    }
                    break;
                case 6:
                    if (element instanceof STCompetitor) {
                        // For the competitor, isR2r only picks the yes or no string. For a
                        // product, isR2rIn both picks the string and sets the highlight.
                        info = (((STCompetitor) element).isR2r()) ? mContext.getString(R.string.yes) :
                                mContext.getString(R.string.no);
                    } else {
                        highlighted = ((STOperationalAmplifier) element).isR2rIn();
                        info = (highlighted) ? mContext.getString(R.string.yes) :
                                mContext.getString(R.string.no);
                    }
                    break;
                case 7:
                    if (element instanceof STCompetitor) {
                        info = String.valueOf(((STCompetitor) element).getChannels());
                    } else {
                        int channel = ((STOperationalAmplifier) element).getChannel();
                        highlighted = (channel == mCompetitor.getChannels());
                        info = String.valueOf(channel);
                    }
                    break;
                case 8:
                    // The competitor row has no price, so it shows a dash.
                    info = (element instanceof STCompetitor) ? "-" :
                            Utils.removeDecimalZeros(((STOperationalAmplifier) element).getUnitPrice());
                    break;
            }
        } catch (Exception exc) {
            e = exc;
        }

        // Only the first failure for this adapter is logged to Crashlytics and shown as a long
        // toast; later failures are silent.
        if(e != null && !displayedError) {
            Crashlytics.logException(e);
            Toast.makeText(mContext, R.string.cross_reference_database_error, Toast.LENGTH_LONG).show();
            displayedError = true;
        }

        // This only ever sets green. Resetting the normal colour is left to getView, which sets it
        // before calling here.
        if(highlighted) {
            infoView.setTextColor(ContextCompat.getColor(mContext, R.color.green));
        }

        return info;
    }

    /**
     * Builds a listener that opens ProductDetailActivity with the product's part number and
     * category as extras, under the keys productPartNumber and productCategory. The product is
     * captured at bind time.
     */
    private View.OnClickListener getListenerForProduct(final STProduct product) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent productDetailIntent = new Intent(mContext, ProductDetailActivity.class);
                productDetailIntent.putExtra("productPartNumber", product.getPartNumber());
                productDetailIntent.putExtra("productCategory", product.getCategory());
                mContext.startActivity(productDetailIntent);
            }
        };
    }

    /**
     * Stores the level and copies that level's text size and dp cell size into the CURRENT_
     * fields. A level outside 0 to 3 is stored but leaves the sizes unchanged; zoomIn and zoomOut
     * only pass 0 to 3.
     */
    private void setZoomScale(int zoomScale){
        this.zoomScale = zoomScale;

        switch(this.zoomScale) {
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
     * Raises the level by one, stopping at 3. The table is redrawn even when the level is already
     * at the limit.
     */
    public void zoomIn(){
        if(this.zoomScale != 3){
            setZoomScale(this.zoomScale + 1);
        }
        notifyDataSetChanged();
    }

    /**
     * Lowers the level by one, stopping at 0, and always redraws.
     */
    public void zoomOut() {
        if(this.zoomScale != 0) {
            setZoomScale(this.zoomScale - 1);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int row, int column) {
        // This also covers the corner cell at row -1, column -1.
        return (row == -1) ? TYPE_HEADER : TYPE_PRODUCT;
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE_COUNT;
    }
}
