/*
 * Handles taps in MainUI's grid by position. Position 0, the only grid cell, opens CaptureActivity
 * through ToastUtils.startActivity, and any other position does nothing.
 */
package com.telrilio.org;

import android.view.View;
import android.widget.AdapterView;

import com.telrilio.org.util.ToastUtils;

    /**
     * <p>
     *     网格项点击事件处理
     *</p>
     *
     */
    class GridItemClickListener implements AdapterView.OnItemClickListener {
        final MainUI activity;
    
        GridItemClickListener(MainUI activity) {
            this.activity = activity;
        }
    
        @Override
        public void onItemClick(AdapterView parent, View view, int position,
                long id) {
            // Positions follow the order of MainUI.gridIcons and gridLabels.
            switch (position) {
                case 0:
                    ToastUtils.startActivity(activity, CaptureActivity.class);
                    break;
            }
        }
    }
