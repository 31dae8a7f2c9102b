/*
 * Positive-button handler for MainUI's logout confirmation. It ignores the dialog and the button
 * it receives and calls MainUI.logout.
 */
package com.telrilio.org;

import android.content.DialogInterface;

    /**
     * <p>
     *     退出登录确认事件处理程序
     *</p>
     *
     */
    class LogoutConfirmListener implements DialogInterface.OnClickListener {
    
        final MainUI activity;
    
        LogoutConfirmListener(MainUI activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            activity.logout();
        }
        
    }
