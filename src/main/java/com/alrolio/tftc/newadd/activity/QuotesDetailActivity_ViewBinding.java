/*
 * Fills the four view fields of QuotesDetailActivity by id from the given root view, and nulls
 * them again when unbind is called.
 */
package com.alrolio.tftc.newadd.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alrolio.tftc.R;

public class QuotesDetailActivity_ViewBinding implements Unbinder {
  private QuotesDetailActivity target;

  @UiThread
  public QuotesDetailActivity_ViewBinding(QuotesDetailActivity target, View source) {
    this.target = target;

    // Utils.findRequiredViewAsType fails if an id is missing or the view has a different class,
    // and its message names the field.
    target.et_search = Utils.findRequiredViewAsType(source, R.id.et_search, "field 'et_search'", EditText.class);
    target.rl_search = Utils.findRequiredViewAsType(source, R.id.rl_search, "field 'rl_search'", RecyclerView.class);
    target.ll_search = Utils.findRequiredViewAsType(source, R.id.ll_search, "field 'll_search'", LinearLayout.class);
    target.ll_quotes = Utils.findRequiredViewAsType(source, R.id.ll_quotes, "field 'll_quotes'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    QuotesDetailActivity target = this.target;
    // unbind may run only once; a second call throws IllegalStateException because target was
    // already set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.et_search = null;
    target.rl_search = null;
    target.ll_search = null;
    target.ll_quotes = null;
  }
}
