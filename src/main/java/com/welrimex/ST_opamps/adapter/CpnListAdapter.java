/*
 * Shows CPN entries in a RecyclerView, with one shared minimized flag that hides or shows each
 * row's package, price, marketing status and grade sections. handleMinimizeOrDeploy flips the flag
 * and rebinds every row, so onBindViewHolder produces both the collapsed and the expanded layout.
 * Each row has two tap targets. The package area opens PackageDetailActivity with the package name
 * and a matching model file name. The buy button opens SampleAndBuyActivity with the CPN part
 * number and the part number of the RPN currently selected in GlobalDataManager.
 */
package com.welrimex.ST_opamps.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welrimex.ST_opamps.R;
import com.welrimex.ST_opamps.activity.PackageDetailActivity;
import com.welrimex.ST_opamps.activity.SampleAndBuyActivity;
import com.welrimex.ST_opamps.manager.GlobalDataManager;
import com.welrimex.ST_opamps.model.STCPN;
import com.welrimex.ST_opamps.utils.Utils;

import java.util.List;

/**
 * Adapter of CPN recyclerview
 */
public class CpnListAdapter
        extends RecyclerView.Adapter<CpnListAdapter.ViewHolder> {
    // region Fields
    private Context mContext;
    private List<STCPN> mCpnList;
    /**
     * Starts true, so the detail sections and delimiters stay hidden until handleMinimizeOrDeploy
     * is first called.
     */
    private boolean minimized;
    // endregion Fields

    public CpnListAdapter(@NonNull Context context, @NonNull List<STCPN> cpnList) {
        mContext = context;
        mCpnList = cpnList;

        minimized = true;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cpn_list_item, parent, false);
        return new ViewHolder(view);
    }

    /**
     * For example, when the list is expanded, position 0 hides its delimiter and position 2 shows
     * one. When it is minimized, every delimiter is hidden.
     */
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        // The first item must be at the top and the others (with higher position)
        // must be preceded by a line (delimiter)
        if (position > 0 && !minimized) {
            holder.cpnDelimiter.setVisibility(View.VISIBLE);
        } else {
            holder.cpnDelimiter.setVisibility(View.GONE);
        }

        final STCPN cpn = mCpnList.get(position);
        holder.cpnName.setText(cpn.getPartNumber());
        holder.cpnMarketingStatus.setText(cpn.getMarketingStatus());
        holder.cpnUnitPrice.setText(Utils.removeDecimalZeros(cpn.getUnitPrice()));
        holder.cpnPackageName.setText(cpn.getCpnPackage());
        holder.cpnGrade.setText(cpn.getGrade());

        // since it's the last item, we must add padding to adjust
        if (position == mCpnList.size() - 1) {
            // Both branches set padding because a recycled holder could otherwise keep the larger
            // 24dp bottom padding from an earlier last row.
            holder.cpnGrade.setPadding(0, getPixelFromDp(6), 0, getPixelFromDp(24));
        } else {
            holder.cpnGrade.setPadding(0, getPixelFromDp(6), 0, getPixelFromDp(6));
        }

        holder.cpnPackageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent packageDetailIntent = new Intent(mContext, PackageDetailActivity.class);
                packageDetailIntent.putExtra("packageName", cpn.getCpnPackage());
                // The model file name comes from the package name, e.g. "SO8" gives "SO8.obj".
                packageDetailIntent.putExtra("modelToLoad", cpn.getCpnPackage() + ".obj");
                mContext.startActivity(packageDetailIntent);
            }
        });

        holder.cpnBuyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // open buy and sample activity
                Intent sampleAndBuyIntent = new Intent(mContext, SampleAndBuyActivity.class);
                // getSelectedRPN must return a non-null product when the button is tapped, or the
                // getPartNumber call throws NullPointerException.
                sampleAndBuyIntent.putExtra("PART_NUMBER", GlobalDataManager.getInstance().getSelectedRPN().getPartNumber());
                sampleAndBuyIntent.putExtra("CPN_PART_NUMBER", cpn.getPartNumber());
                mContext.startActivity(sampleAndBuyIntent);
            }
        });

        // Both branches set visibility because a recycled holder keeps whatever visibility its
        // previous bind gave it.
        if (minimized) {
            holder.packageAndPriceLayout.setVisibility(View.GONE);
            holder.marketingStatusAndGradeLayout.setVisibility(View.GONE);
        } else {
            holder.packageAndPriceLayout.setVisibility(View.VISIBLE);
            holder.marketingStatusAndGradeLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty and yields zero rows.
        return mCpnList != null ? mCpnList.size() : 0;
    }


    /**
     * Example: with a density of 2.625, 6dp gives 15.75 + 0.5 = 16.25, which casts to 16 pixels,
     * and 24dp gives 63.0 + 0.5, which casts to 63.
     */
    private int getPixelFromDp(int dp) {
        // converts dp to pixels, rounded to the nearest pixel
        return (int) ((dp * mContext.getResources().getDisplayMetrics().density) + 0.5f);
    }

    /**
     * Returns the new state, where true means the list is now collapsed. notifyDataSetChanged
     * makes every bound row run onBindViewHolder again, so no row keeps the old layout.
     */
    public boolean handleMinimizeOrDeploy() {
        minimized = !minimized;
        notifyDataSetChanged();

        return minimized;
    }

    /**
     * Finds every row view once, at creation, so binding never repeats the findViewById lookups.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        ViewGroup cpnItemLayout, packageAndPriceLayout, marketingStatusAndGradeLayout, cpnPackageLayout;
        View cpnDelimiter;
        TextView cpnName, cpnMarketingStatus, cpnPackageName, cpnUnitPrice, cpnGrade;
        ImageView cpnBuyButton;

        ViewHolder (View itemView) {
            super(itemView);

            cpnItemLayout = itemView.findViewById(R.id.cpn_list_item_layout);
            packageAndPriceLayout = itemView.findViewById(R.id.package_and_price_layout);
            marketingStatusAndGradeLayout = itemView.findViewById(R.id.marketing_status_and_grade_layout);
            cpnPackageLayout = itemView.findViewById(R.id.cpn_package_layout);
            cpnDelimiter = itemView.findViewById(R.id.cpn_delimiter);
            cpnName = itemView.findViewById(R.id.cpn_name);
            cpnMarketingStatus = itemView.findViewById(R.id.cpn_marketing_status);
            cpnPackageName = itemView.findViewById(R.id.cpn_package_name);
            cpnUnitPrice = itemView.findViewById(R.id.cpn_unit_price);
            cpnGrade = itemView.findViewById(R.id.cpn_grade);
            cpnBuyButton = itemView.findViewById(R.id.sample_and_buy_button);
        }
    }
}
