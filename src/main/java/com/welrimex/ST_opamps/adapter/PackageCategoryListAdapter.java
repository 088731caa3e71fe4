/*
 * Shows STPackageCategory entries as RecyclerView rows with a name, a description and a
 * Picasso-loaded image, inflated from package_category_list_item. Tapping a row's layout starts
 * PackageListActivity from the adapter's context. The category list is kept by reference and read
 * by position on every bind.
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
import com.welrimex.ST_opamps.activity.PackageListActivity;
import com.welrimex.ST_opamps.model.STPackageCategory;
import com.squareup.picasso.Picasso;

import java.util.List;

public class PackageCategoryListAdapter extends RecyclerView.Adapter<PackageCategoryListAdapter.ViewHolder> {

    private List<STPackageCategory> mPackageCategoryList;
    private Context mContext;

    public PackageCategoryListAdapter(Context context, List<STPackageCategory> packageCategoryList) {
        this.mContext = context;
        this.mPackageCategoryList = packageCategoryList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; the parent is still
        // passed so the root layout parameters of the row are applied.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.package_category_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The element is looked up by position once for each of the three fields, so the list must
        // not change between notifications while rows are being bound.
        holder.packageCategoryName.setText(mPackageCategoryList.get(position).getName());
        holder.packageCategoryDescription.setText(mPackageCategoryList.get(position).getDescription());
        Picasso.with(mContext)
                .load(mPackageCategoryList.get(position).getImage())
                .into(holder.packageCategoryImage);

        // The listener is set on packageCategoryLayout, not on itemView, so only that view group
        // reacts to taps. The intent carries no extras, so every category opens
        // PackageListActivity in the same way.
        holder.packageCategoryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mContext.startActivity(new Intent(mContext, PackageListActivity.class));
            }
        });
    }

    @Override
    public int getItemCount() {
        return mPackageCategoryList.size();
    }

    /**
     * Static, so a holder keeps no reference to the adapter; the four views are looked up once per
     * inflated row and reused on every bind.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView packageCategoryName, packageCategoryDescription;
        ImageView packageCategoryImage;
        ViewGroup packageCategoryLayout;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            packageCategoryLayout = itemView.findViewById(R.id.package_category_layout);
            packageCategoryImage = itemView.findViewById(R.id.package_category_image);
            packageCategoryName = itemView.findViewById(R.id.package_category_name);
            packageCategoryDescription = itemView.findViewById(R.id.package_category_description);
        }
    }
}
