/*
 * Lists STPackage names in RecyclerView rows and rewrites names ending in " EP" with an
 * exposed-pad string resource. Tapping a row starts PackageDetailActivity with three extras built
 * from the package: its name, a model file name formed by appending .obj to the name, and its
 * data.
 */
package com.welrimex.ST_opamps.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welrimex.ST_opamps.R;
import com.welrimex.ST_opamps.activity.PackageDetailActivity;
import com.welrimex.ST_opamps.model.STPackage;

import java.util.List;

public class PackageListAdapter extends RecyclerView.Adapter<PackageListAdapter.ViewHolder> {

    private List<STPackage> mPackageList;
    private Context mContext;

    public PackageListAdapter(Context context, List<STPackage> packageList) {
        this.mContext = context;
        this.mPackageList = packageList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.package_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final STPackage stPackage = mPackageList.get(position);
        // Only the displayed text is reformatted; the extras set on click still use the raw name.
        holder.packageName.setText(formatPackageNameIfNeeded(stPackage.getName()));

        holder.packageItemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, PackageDetailActivity.class);
                // For a package named "SO8" the extras are packageName=SO8 and
                // modelToLoad=SO8.obj. Both come from the unformatted name, so a name ending in "
                // EP" keeps that suffix in the model file name.
                intent.putExtra("packageName", stPackage.getName());
                intent.putExtra("modelToLoad", stPackage.getName() + ".obj");
                intent.putExtra("packageData", stPackage.getData());
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mPackageList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView packageName;
        ViewGroup packageItemLayout;

        private ViewHolder(@NonNull View itemView) {
            super(itemView);
            packageItemLayout = itemView.findViewById(R.id.package_item_layout);
            packageName = itemView.findViewById(R.id.package_item_name);
        }
    }

    /**
     * Drops the last two characters, the letters EP, and appends the with_exposed_pad string; the
     * space before EP is kept. For "SO8 EP" (6 characters) the substring is "SO8 " and the
     * resource text follows it. Names without the suffix are returned unchanged, and a null name
     * throws on endsWith.
     */
    private String formatPackageNameIfNeeded(String packageName) {
        if (packageName.endsWith(" EP")) {
            return packageName.substring(0, packageName.length() - 2) + mContext.getString(R.string.with_exposed_pad);
        } else {
            return packageName;
        }
    }
}
