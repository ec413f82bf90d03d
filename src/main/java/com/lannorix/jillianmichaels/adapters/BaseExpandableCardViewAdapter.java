/*
 * Base RecyclerView adapter that leaves row layout and holder creation to subclasses:
 * onCreateViewHolder passes the view type to getLayoutToInflate, inflates that layout into the
 * parent without attaching it, and hands the view to getViewHolder.
 */
package com.lannorix.jillianmichaels.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public abstract class BaseExpandableCardViewAdapter<T extends ExpandableCardViewHolder> extends RecyclerView.Adapter<T> {
  /**
   * The argument is the view type from onCreateViewHolder, not a position, so subclasses can map
   * each type to its own layout.
   */
  @LayoutRes
  protected abstract int getLayoutToInflate(int i);

  protected abstract T getViewHolder(View view);

  @NonNull
  @Override
  public T onCreateViewHolder(@NonNull ViewGroup parent, int i) {
    View itemView = LayoutInflater.from(parent.getContext()).inflate(getLayoutToInflate(i), parent, false);
    return getViewHolder(itemView);
  }

  @Override
  public abstract void onBindViewHolder(@NonNull T t, int i);

  @Override
  public abstract int getItemCount();
}
