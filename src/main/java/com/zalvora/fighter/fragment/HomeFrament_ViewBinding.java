/*
 * Connects HomeFrament's views. It looks up list1 and flFeed by id and gives each of the five
 * buttons a debouncing listener that forwards clicks to onClick, keeping each button so unbind can
 * detach it. unbind clears the fragment's view fields and the listeners and may run only once; a
 * second call throws IllegalStateException.
 */
package com.zalvora.fighter.fragment;

import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalvora.fighter.R;

public class HomeFrament_ViewBinding implements Unbinder {
  private HomeFrament target;

  private View vidView;

  private View headView;

  private View memeView;

  private View picView;

  private View gifView;

  public HomeFrament_ViewBinding(final HomeFrament target, View source) {
    this.target = target;

    View view;
    // Throws when the id is absent from source or the view has another type; the quoted text names
    // the field in that error.
    target.list1 = Utils.findRequiredViewAsType(source, R.id.list1, "field 'list1'", RecyclerView.class);
    target.flFeed = Utils.findRequiredViewAsType(source, R.id.fl_feed, "field 'flFeed'", FrameLayout.class);
    view = Utils.findRequiredView(source, R.id.vid, "method 'onClick'");
    vidView = view;
    // DebouncingOnClickListener ignores further clicks until its re-enable runnable, posted on the
    // view, has run, so a rapid double tap reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.pic, "method 'onClick'");
    picView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.gif, "method 'onClick'");
    gifView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.head, "method 'onClick'");
    headView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.meme, "method 'onClick'");
    memeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    HomeFrament target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Setting target to null first makes a repeated unbind fail at the check above instead of
    // touching released views.
    this.target = null;

    target.list1 = null;
    target.flFeed = null;

    // Removing the listeners means the views no longer hold listeners that reference the fragment.
    vidView.setOnClickListener(null);
    vidView = null;
    headView.setOnClickListener(null);
    headView = null;
    memeView.setOnClickListener(null);
    memeView = null;
    picView.setOnClickListener(null);
    picView = null;
    gifView.setOnClickListener(null);
    gifView = null;
  }
}
