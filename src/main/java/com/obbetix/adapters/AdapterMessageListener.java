/*
 * Callback through which an adapter passes a row's view, group and position.
 */
package com.obbetix.adapters;

import android.view.View;

public interface AdapterMessageListener {
    public void setMessage(View view, int group, int position);
}
