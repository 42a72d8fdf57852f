/*
 * Layout that fills itself with the load_data_error layout when it is built from XML, so it can be
 * placed in layouts as a single view.
 */
package com.melvibex.football.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import melvibex.soccer_gen.R;

public class DataLoadError extends RelativeLayout {

    public DataLoadError(Context context, AttributeSet attrs) {
        super(context,attrs);
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.load_data_error,this,true);
    }

}
