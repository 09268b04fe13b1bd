/*
 * Feeds RowItem rows to a ListView and picks one of three row layouts from the type string given
 * at construction. Each row's first line shows the category. Only the default layout also fills a
 * second line with the date, so callers that pass "download" or "start" get a single-line row.
 */
package com.drarito.test.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drarito.test.R;
import com.drarito.test.bean.RowItem;

import java.util.List;

public class TestAdapter extends BaseAdapter{
    List<RowItem> rowItem;
    
    Context context;
    /**
     * Defaults to empty, so the two-argument constructor falls through to the default layout;
     * comparisons ignore case.
     */
    String type="";
    public TestAdapter(Context context, List<RowItem> rowItem) {
        this.context = context;
        this.rowItem = rowItem;
    }
    public TestAdapter(Context context, List<RowItem> rowItem,String type) {
        this.context = context;
        this.rowItem = rowItem;
        this.type=type;
    }
   
 
    @Override
    public int getCount() {
        return rowItem.size();
    }
 
    @Override
    public Object getItem(int position) {
    
        return rowItem.get(position);
    }
 
    @Override
    public long getItemId(int position) {
        // indexOf uses equals, so the id equals position unless an earlier row is equal to this
        // one.
        return rowItem.indexOf(getItem(position));
    }
 
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        if (v == null) {
            // A recycled view keeps the layout it was inflated with; type is only set by the
            // constructors here, so a reused view matches the adapter's layout.
            LayoutInflater mInflater = (LayoutInflater)
                    context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if(type.equalsIgnoreCase("download"))
        	 v = mInflater.inflate(R.layout.listtests_download, null);
            else if(type.equalsIgnoreCase("start"))
            	v = mInflater.inflate(R.layout.listtests_start, null);
            else
            	 v = mInflater.inflate(R.layout.listtests, null);
           
            
        }
 TextView    txtCategory = (TextView) v.findViewById(R.id.firstLine);
        RowItem row_pos = rowItem.get(position);
       
         
        txtCategory.setText(row_pos.getCategory());
       
        if(type.equalsIgnoreCase("download")||type.equalsIgnoreCase("start"))
        {
        
        }else{
        	 TextView     txtDate = (TextView) v.findViewById(R.id.secondLine);
        txtDate.setText(row_pos.getDatecreated());
        }
        
        return v;
    }
}
