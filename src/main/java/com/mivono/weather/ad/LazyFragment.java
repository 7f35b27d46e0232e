package com.mivono.weather.ad;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

/**
 * Gives a view-pager fragment a one-time onFirstShow and visibility callbacks driven by
 * setUserVisibleHint.
 */
public abstract class LazyFragment extends Fragment {

  // Visible
  private boolean visible;
  // View is create
  private View contentView;
  // View reused
  private boolean reuseView;
  // First Show
  private boolean firstShow;

  /**
   * Resets the lazy-loading state
   */
  private void resetState(){
    // onFirstShow fires at most once between onCreate and onDestroy.
    firstShow = true;
    visible = false;
    contentView = null;
    reuseView = true;
  }

  /**
   * @return whether the fragment is currently shown to the user
   */
  protected boolean isShown(){
    return visible;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);
    resetState();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    resetState();
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    // View is created for the first time.
    if(contentView == null){
      contentView = view;
      if(getUserVisibleHint()){
        if(firstShow){
          onFirstShow();
          firstShow = false;
        }
        onUserVisibleChanged(true);
        visible = true;
      }
    }
    if(reuseView && contentView != null){
      view = contentView;
    }
    super.onViewCreated(view, savedInstanceState);
  }

  /**
   * Dispatches the first-show and visibility callbacks
   * @param isVisibleToUser visible or not
   */
  @Override
  public void setUserVisibleHint(boolean isVisibleToUser) {
    super.setUserVisibleHint(isVisibleToUser);
    // Hints before the view exists are ignored; onViewCreated handles them instead.
    if (contentView == null) return;
    if(firstShow && isVisibleToUser){
      onFirstShow();
      firstShow = false;
    }
    // "Visible" callbacks may repeat, but "hidden" is sent only after a "visible".
    if(isVisibleToUser){
      onUserVisibleChanged(true);
      visible = true;
    }else if(visible){
      visible = false;
      onUserVisibleChanged(false);
    }
  }

  /**
   * Do something when first access
   */
  protected abstract void onFirstShow();

  /**
   * Do something when visibility changed
   * @param visible visibility
   */
  protected abstract void onUserVisibleChanged(boolean visible);
}
