/*
 * A Dialog created with a caller-chosen theme resource that also keeps the Context it was built
 * with.
 */
package com.privarix.smarthome.customviews;

import android.app.Dialog;
import android.content.Context;

public class ClientDialog extends Dialog
{
    private Context mContext = null;

    public ClientDialog(Context context,int theme)
    {
        super(context,theme);
        mContext = context;
    }
}
