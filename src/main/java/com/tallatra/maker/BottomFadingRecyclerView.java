/*
 * A RecyclerView whose top fading edge always reports zero strength, so when fading edges are
 * enabled only the bottom edge fades.
 */
package com.tallatra.maker;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class BottomFadingRecyclerView extends RecyclerView {
  public BottomFadingRecyclerView(Context context) {
    super(context);
  }

  public BottomFadingRecyclerView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public BottomFadingRecyclerView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  /**
   * Zero means no top fade, whatever the scroll position.
   */
  @Override
  protected float getTopFadingEdgeStrength() {
    return 0.0f;
  }
}
