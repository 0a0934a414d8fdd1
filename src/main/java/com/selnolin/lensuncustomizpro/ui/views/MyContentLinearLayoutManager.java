/*
 * Lays out a RecyclerView like LinearLayoutManager but catches an IndexOutOfBoundsException from a
 * layout pass, prints it and returns, so the pass ends without the exception reaching the app.
 */
package com.selnolin.lensuncustomizpro.ui.views;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * LinearLayoutManager that survives RecyclerView's "Inconsistency detected" error, which is
 * thrown when the list is changed without the adapter being told before the next layout.
 */
public class MyContentLinearLayoutManager extends LinearLayoutManager {

    public MyContentLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }
}
