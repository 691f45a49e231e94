/*
 * Binds ImageFrament's list1 and img fields to views in source by id, throwing if either is
 * missing. unbind sets both fields to null and throws IllegalStateException if called again.
 */
package com.zalvora.fighter.fragment;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalvora.fighter.R;

public class ImageFrament_ViewBinding implements Unbinder {
  private ImageFrament target;

  public ImageFrament_ViewBinding(ImageFrament target, View source) {
    this.target = target;

    target.list1 = Utils.findRequiredViewAsType(source, R.id.list1, "field 'list1'", RecyclerView.class);
    target.img = Utils.findRequiredViewAsType(source, R.id.img, "field 'img'", ImageView.class);
  }

  @Override
  public void unbind() {
    ImageFrament target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields is what lets the check above catch a second call.
    this.target = null;

    target.list1 = null;
    target.img = null;
  }
}
