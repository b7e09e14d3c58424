/*
 * A pull-to-refresh container whose refreshable content is an inflated RelativeLayout holding an
 * auto-loading list and two panels, one for errors and one for the default state. The base class
 * asks isReadyForPullDown and isReadyForPullUp whether a gesture may start a pull. Both answer yes
 * whenever a panel is showing or the list is empty, and otherwise go by the list's scroll
 * position.
 */
package com.brarator.pub.view.other;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.brarator.pub.R;
import com.pg.view.BottomAutoLoadListView;
import com.pg.view.pullrefreshview.PullToRefreshBase;

public class PullToRefreshLayout extends PullToRefreshBase<RelativeLayout> {

  private BottomAutoLoadListView mListView;
  private LinearLayout mLinearLayoutError;
  private LinearLayout mLinearLayoutDefault;

  public PullToRefreshLayout(Context context) {
    super(context);
  }

  public PullToRefreshLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  protected RelativeLayout createRefreshableView(Context context, AttributeSet attrs) {
    // Inflated without a parent; the three fields are set only here, so the getters return null
    // before this runs.
    View view = View.inflate(context, R.layout.pulltotefresh_layout, null);
    mListView = (BottomAutoLoadListView) view.findViewById(R.id.pulltorefreshlayout_listview);
    mLinearLayoutError = (LinearLayout) view.findViewById(R.id.pulltorefreshlayout_error);
    mLinearLayoutDefault = (LinearLayout) view.findViewById(R.id.pulltorefreshlayout_default);
    // The cast needs the layout's root to be a RelativeLayout.
    return (RelativeLayout) view;
  }

  @Override
  protected boolean isReadyForPullDown() {
    return isFirstItemVisible();
  }

  @Override
  protected boolean isReadyForPullUp() {
    return isLastItemVisible();
  }

  public BottomAutoLoadListView getListView() {
    return mListView;
  }

  public LinearLayout getLinearLayoutError() {
    return mLinearLayoutError;
  }

  public LinearLayout getLinearLayoutDefault() {
    return mLinearLayoutDefault;
  }

  private boolean isFirstItemVisible() {
    final Adapter adapter;
    // With the error or default panel showing, a pull is allowed whatever the list's position.
    if (mLinearLayoutDefault.getVisibility() == View.VISIBLE || mLinearLayoutError.getVisibility() == View.VISIBLE) {
      return true;
    }
    adapter = mListView.getAdapter();
    if (null == adapter || adapter.isEmpty()) {
      return true;
    } else {
      View firstVisibleChild = mListView.getChildCount() > 0 ? mListView.getChildAt(0) : null;
      // The list is at the top when its first position is shown and that child's top edge is not
      // above the list's own top edge. No children also counts as at the top.
      return (firstVisibleChild == null || (mListView.getFirstVisiblePosition() == 0 && firstVisibleChild.getTop() >= 0));
    }
  }

  private boolean isLastItemVisible() {
    final Adapter adapter;
    if (mLinearLayoutDefault.getVisibility() == View.VISIBLE || mLinearLayoutError.getVisibility() == View.VISIBLE) {
      return true;
    }
    adapter = mListView.getAdapter();
    if (null == adapter || adapter.isEmpty()) {
      return true;
    } else {
      int lastItemPosition = adapter.getCount() - 1;
      int lastVisiblePosition = mListView.getLastVisiblePosition();
      // Accepts the last or second-to-last item: with 20 items, lastItemPosition is 19 and a last
      // visible position of 18 passes.
      if (lastVisiblePosition >= lastItemPosition - 1) {
        final int childIndex = lastVisiblePosition - mListView.getFirstVisiblePosition();
        final int childCount = mListView.getChildCount();
        // Math.min keeps the index inside the attached children, e.g. first 10 and last 18 give
        // index 8 unless fewer than 9 children exist.
        final int index = Math.min(childIndex, childCount - 1);
        final View lastVisibleChild = mListView.getChildAt(index);
        if (lastVisibleChild != null) {
          // Ready only if that child's bottom is not past mListView.getBottom().
          return lastVisibleChild.getBottom() <= mListView.getBottom();
        }
      }
    }
    // Reached when the list is short of the end or no child was found.
    return false;
  }
}
