/*
 * Binds a list of Company objects to rows of a single-choice list and narrows that list by a
 * search string. getView inflates a row or reuses one, and ViewHolder.updateObject copies the
 * company text and its isChecked flag onto it. The filter always searches tempList, the list given
 * to the constructor. On a non-empty result it swaps in a new companyArrayList, which getCount,
 * getItem and getView read.
 */
package com.branerix.ln.resourceassignments.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.branerix.ln.resourceassignments.R;
import com.branerix.ln.resourceassignments.models.Company;

import java.util.ArrayList;

public class CompanyListAdapter extends BaseAdapter implements Filterable {

    private Context context;
    /**
     * Rows currently shown; the filter replaces this reference, so it may hold a subset of
     * tempList.
     */
    ArrayList<Company> companyArrayList;
    /**
     * Keeps the full list passed in, because filtering only reassigns companyArrayList and never
     * this field.
     */
    ArrayList<Company> tempList;

    public CompanyListAdapter(ArrayList<Company> arrayList, Context companySelectionActivity) {
        companyArrayList = arrayList;
        tempList = arrayList;
        context = companySelectionActivity;
    }

    @Override
    public int getCount() {
        return companyArrayList.size();
    }

    @Override
    public Company getItem(int position) {
        return companyArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A null convertView means no recycled row: inflate one and keep its holder in the tag so
        // later reuse skips findViewById.
        if (convertView == null) {
            context = parent.getContext();
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_company_list, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.updateObject(getItem(position));
        return convertView;
    }

    public class ViewHolder{
        TextView companyId;
        RadioButton companySelection;

        public ViewHolder(View v){
            companyId = v.findViewById(R.id.adapter_company_number);
            companySelection = v.findViewById(R.id.adapter_company_radioButton);

        }

        public void updateObject(Company company){
            companyId.setText(company.toString());
            // Both branches set the button explicitly because a recycled row can still show the
            // checked state of the company it last held.
            if (company.isChecked){
                companySelection.setChecked(true);
            }else {
                companySelection.setChecked(false);
            }

        }
    }

    @Override
    public Filter getFilter() {
        return new CompanySearch();
    }

    public class CompanySearch extends Filter{
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults filteredList = new FilterResults();

            try{
                // Trimming and lowercasing let " ABC " match "abc" anywhere in companyDesc or
                // companyNumber. A null constraint throws here, and the catch leaves the results
                // empty with count 0, which publishResults treats as no match.
                String searchString = constraint.toString().trim().toLowerCase();
                // An empty search restores the full list.
                if (TextUtils.isEmpty(searchString)){
                    filteredList.values = tempList;
                    filteredList.count = tempList.size();
                }else{
                    ArrayList<Company > companyList = new ArrayList<>();

                    for (int i = 0; i < tempList.size(); i++) {
                        if (tempList.get(i).companyDesc.toLowerCase().contains(searchString)
                                || tempList.get(i).companyNumber.toLowerCase().contains(searchString)) {
                            companyList.add(tempList.get(i));
                        }
                    }
                    filteredList.values = companyList;
                    filteredList.count = companyList.size();
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            return filteredList;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            try{
                // With no matches the shown list is left as it was and only a toast appears, so
                // the previous rows stay visible.
                if (results.count>0){
                    companyArrayList = (ArrayList<Company>) results.values;
                    notifyDataSetChanged();
                }else{
                    Toast.makeText(context, context.getString(R.string.noDataAvailable), Toast.LENGTH_SHORT).show();
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
}
