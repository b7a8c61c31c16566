/*
 * Holds a given item view for RecyclerView, adding no fields or binding logic.
 */
package com.caltavik.notifiui.ui.adapter.utils;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class EmptyViewHolder extends RecyclerView.ViewHolder {
  public EmptyViewHolder(View itemView) {
    super(itemView);
  }
}
