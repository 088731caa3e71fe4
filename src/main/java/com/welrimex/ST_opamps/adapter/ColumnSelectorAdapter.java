/*
 * Shows one checkbox per column name and keeps a parallel list of Booleans, where index i says
 * whether column i is checked. The constructor builds or adopts that list and saves it with
 * setFilterColumns. Each checkbox click then writes the new state into the same list object and
 * saves it again with setFilterColumnsTemp, so both preference calls receive one list that changes
 * over time.
 */
package com.welrimex.ST_opamps.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.welrimex.ST_opamps.R;
import com.welrimex.ST_opamps.manager.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

/**
 * This adapter is responsible of creating views for column selector popup.
 */
public class ColumnSelectorAdapter
        extends ArrayAdapter<String> {

    private Context mContext;
    private List<String> mColumnList;
    /**
     * Indexed like mColumnList, so it must hold at least as many entries as there are columns, or
     * get(position) in getView throws IndexOutOfBoundsException. When a list is passed in, the
     * caller's own list is kept and changed in place rather than copied.
     */
    private List<Boolean> mPositionList;

    public ColumnSelectorAdapter(@NonNull Context context,
                                 @NonNull List<String> columnList,
                                 boolean startSelected,
                                 @Nullable List<Boolean> positionList) {
        super(context, 0, columnList);
        mContext = context;
        mColumnList = columnList;
        mPositionList = positionList;

        // With no list given, every column starts in the same state; for example, three columns
        // with startSelected true give [true, true, true].
        if (positionList == null) {
            // we init the array if not given in constructor
            mPositionList = new ArrayList<>();
            for (String unused : columnList) {
                mPositionList.add(startSelected);
            }
        }
        PreferenceManager.getInstance(context).setFilterColumns(mPositionList);
    }

    @NonNull
    @Override
    public View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        View view = convertView;
        final ColumnSelectorViewHolder holder;
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.popup_column_selector_item, parent, false);

            holder = new ColumnSelectorViewHolder();
            holder.columnCheckbox = view.findViewById(R.id.column_name);
            view.setTag(holder);
        } else {
            holder = (ColumnSelectorViewHolder) view.getTag();
        }
        holder.columnCheckbox.setText(mColumnList.get(position));
        holder.columnCheckbox.setChecked(mPositionList.get(position));

        // The listener is set again on each bind because a recycled row can show a different
        // position, and an old listener would write to the wrong index.
        holder.columnCheckbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This runs after the click has already toggled the checkbox, so isChecked gives
                // the new state.
                mPositionList.set(position, holder.columnCheckbox.isChecked());
                PreferenceManager.getInstance(mContext).setFilterColumnsTemp(mPositionList);

            }
        });

        return view;
    }

    // region Overrides
    @Override
    public int getCount() {
        return mColumnList.size();
    }
    // endregion Overrides

    // region Inner classes
    private static class ColumnSelectorViewHolder {
        CheckBox columnCheckbox;
    }
    // endregion Inner classes
}
