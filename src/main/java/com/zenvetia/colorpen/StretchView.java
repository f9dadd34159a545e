package com.zenvetia.colorpen;

import android.content.Context;
import android.widget.ImageView;

/**
 * The floating handle that brings the hidden tool bars back; MainActivity drives it.
 */
public class StretchView extends ImageView {

    /**
     * Only the code constructor exists, so this view is created in code, not inflated from layout
     * XML.
     */
    public StretchView(Context context) {
        super(context);
    }
}
