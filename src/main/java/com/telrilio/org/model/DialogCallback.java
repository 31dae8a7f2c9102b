/*
 * Adapts DialogInterface clicks to onPositiveClick, forwarding every click it receives whatever
 * button it was attached to.
 */
package com.telrilio.org.model;

import android.content.DialogInterface;

/**
 * <p>
 *     对话框确定按钮回调
 *</p>
 *
 */
public abstract class DialogCallback implements DialogInterface.OnClickListener {

    public abstract void onPositiveClick(DialogInterface dialog, int which);

    @Override
    public void onClick(DialogInterface dialog, int which) {
        onPositiveClick(dialog, which);
    }
}
