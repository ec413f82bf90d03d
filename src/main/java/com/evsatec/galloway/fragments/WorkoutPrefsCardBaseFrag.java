package com.evsatec.galloway.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;

import com.lannorix.jillianmichaels.fragments.BaseFragment;

/**
 * This is a base for cards whose layout comes from a subclass. Subclasses also supply the data
 * refresh through updateData.
 */
public abstract class WorkoutPrefsCardBaseFrag extends BaseFragment {

    //region Miscellaneous methods
    //**************************
    //MARK:- Miscellaneous methods
    //**************************


    @LayoutRes
    protected abstract int getLayoutToInflate();

    //endregion

    //region Public methods
    //**************************
    //MARK:- Public methods
    //**************************


    /**
     * Every subclass must implement this method to refresh UI data
     */
    protected abstract void updateData();



    //endregion


    //region Overridden  methods
    //**************************
    //MARK:- Overridden  methods
    //**************************


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing false leaves the view unattached, because the fragment manager adds it to the
        // container itself.
        return inflater.inflate(getLayoutToInflate(), container, false);
    }





    //endregion




}
