/*
 * Supplies MainUI's grid with one cell per entry of gridIcons. Each cell's icon and label come
 * from the parallel gridIcons and gridLabels arrays at the same position.
 */
package com.telrilio.org;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telrilio.scan.R;

    /**
     * <p>
     *     网格数据显示适配器
     *</p>
     *
     */
    class GridAdapter extends BaseAdapter {
    
        final MainUI activity;
    
        GridAdapter(MainUI activity) {
            this.activity = activity;
        }
    
        @Override
        public int getCount() {
            // The count comes from gridIcons alone, so gridLabels must be at least as long, or
            // getView throws ArrayIndexOutOfBoundsException.
            return activity.gridIcons.length;
        }
    
        @Override
        public Object getItem(int position) {
            return null;
        }
    
        @Override
        public long getItemId(int position) {
            return 0;
        }
    
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            
            // A recycled cell is reused as it is, and only a new cell is inflated from item_grid
            // with a null parent.
            if (convertView == null) {
                convertView = View.inflate(activity.getApplicationContext(), R.layout.item_grid, null);
            }
            // The children are looked up again on every call, which works for new and recycled
            // cells alike.
            ImageView gridIcon = convertView.findViewById(R.id.iv_main_scan);
            TextView gridLabel = convertView.findViewById(R.id.tv_main_scan);
            gridIcon.setImageResource(activity.gridIcons[position]);
            gridLabel.setText(activity.gridLabels[position]);
            return convertView;
        }
    }
