package com.branerix.ln.resourceassignments.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.branerix.ln.resourceassignments.R;
import com.branerix.ln.resourceassignments.models.AOrigin;
import com.branerix.ln.resourceassignments.utils.Utils;

import java.util.ArrayList;

/**
 * Cells of the chart's legend grid, one per origin shown in the chart, in the list's order. The
 * availability entry (id "available") gets its colour from Utils.getColorForOrigin like the
 * origins; an origin without a mapped colour is drawn in the availability colour, as the week
 * chart does.
 */
public class AssignmentsLegendAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<AOrigin> originArrayList;

    public AssignmentsLegendAdapter(Context context, ArrayList<AOrigin> arrayList) {
        this.context = context;
        this.originArrayList = arrayList;
    }

    /**
     * The live list, so a caller that clears it and calls notifyDataSetChanged empties the grid.
     */
    public ArrayList<AOrigin> getList() {
        return originArrayList;
    }

    @Override
    public int getCount() {
        return originArrayList.size();
    }

    @Override
    public AOrigin getItem(int position) {
        return originArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_legend_item, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.updateObject(getItem(position));
        return convertView;
    }

    public class ViewHolder {
        View color;
        TextView description;

        public ViewHolder(View v) {
            color = v.findViewById(R.id.adapter_legend_color);
            description = v.findViewById(R.id.adapter_legend_description);
        }

        public void updateObject(AOrigin origin) {
            int colorRes = Utils.getColorForOrigin(origin.id);
            if (colorRes == 0) {
                colorRes = R.color.colorOriginAvailability;
            }
            color.setBackgroundColor(ContextCompat.getColor(context, colorRes));
            description.setText(origin.description);
        }
    }
}
