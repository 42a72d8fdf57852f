/*
 * SearchView subclass that holds a FootballActivity reference set through setActivity; its pre-IME
 * key handling defers to SearchView unchanged. The one- and two-argument constructors reach the
 * superclass with null attributes or a zero default style.
 */
package com.melvibex.football.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.appcompat.widget.SearchView;

import com.melvibex.football.base.application.FootballActivity;

public class SearchViewCustom extends SearchView {

    public FootballActivity activity;

    public SearchViewCustom(Context context) {
        this(context,null);
    }


    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        return super.dispatchKeyEventPreIme(event);
    }

    public SearchViewCustom(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public SearchViewCustom(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setActivity (FootballActivity activity) {
        this.activity = activity;
    }
}
