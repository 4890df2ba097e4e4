/*
 * Works on one scrollable view supplied by the current ScrollableContainer, reporting whether it
 * sits at its top edge and forwarding fling velocities to it. The view is fetched from the
 * container on every call, so switching containers with setCurrentScrollableContainer takes effect
 * at once. Both operations dispatch on the view type: AdapterView, ScrollView, RecyclerView and
 * WebView for the top check, and AbsListView, ScrollView, RecyclerView and WebView for flings.
 */
package com.jalsaza.universitypie.widget;

import android.annotation.SuppressLint;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ScrollView;

public class ScrollableHelper {

    /**
     * Read once in the constructor; scrollFling uses it to choose between fling and
     * smoothScrollBy.
     */
    private int sdkVersion;
private ScrollableContainer container ;
    public ScrollableHelper() {
        sdkVersion = Build.VERSION.SDK_INT;
    }

    public void setCurrentScrollableContainer(ScrollableContainer container) {
        this.container = container;
    }

    private View getScrollableView() {
        return  container == null ? null : container.getView();
    }

    public boolean isScrolledToTop() {
        View scrollableView = getScrollableView();
        // Fails fast when no container was set or its getView returned null.
        if(scrollableView == null){
            throw new NullPointerException("You should call ScrollableHelper.setCurrentScrollableContainer() to set ScrollableContainer.");
        }
        boolean result = false;
        if (scrollableView instanceof AdapterView) {
            result = isAdapterViewAtTop((AdapterView<?>) scrollableView);
        } else if (scrollableView instanceof ScrollView) {
            result = isScrollViewAtTop((ScrollView) scrollableView);
        } else if (scrollableView instanceof RecyclerView) {
            result = isRecyclerViewAtTop((RecyclerView) scrollableView);
        }  else if (scrollableView instanceof WebView) {
            result = isWebViewAtTop((WebView) scrollableView);
        } else {
            // Any other view type throws, so containers must return one of the four handled types.
            throw new IllegalStateException("scrollableView must be a instance of AdapterView|ScrollView|RecyclerView");
        }
        return result;
    }

    private boolean isRecyclerViewAtTop(RecyclerView recyclerView) {
        if(recyclerView != null){
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            // Only LinearLayoutManager and its subclasses such as GridLayoutManager are handled;
            // any other layout manager reports not at top.
            if(layoutManager instanceof  LinearLayoutManager){
                int firstVisibleItemPosition = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
                View childAt = recyclerView.getChildAt(0);
                // At top when nothing is laid out, or when item 0 is first visible and its top
                // edge is exactly 0; a first child sitting at y=8 because of padding or a margin
                // counts as not at top.
                if(childAt == null || (firstVisibleItemPosition == 0 && childAt.getTop() == 0)){
                    return true ;
                }
            }
        }
        return false;
    }

    private boolean isWebViewAtTop(WebView webView) {
        if(webView != null){
            // Any scroll offset of 0 or less counts as top.
            if(webView.getScrollY() <= 0){
                return  true ;
            }else{
                return  false;
            }
        }
        return  false;
    }

    private boolean isAdapterViewAtTop(AdapterView<?> adapterView) {
        if (adapterView != null) {
            int firstVisiblePosition = adapterView.getFirstVisiblePosition();
            View childAt = adapterView.getChildAt(0);
            // Same rule as for RecyclerView: first visible position 0 with a child top of -12 is
            // still mid-scroll and returns false.
            if (childAt == null || (firstVisiblePosition == 0 && childAt.getTop() == 0)) {
                return true;
            }
        }
        return false;
    }

    private boolean isScrollViewAtTop(ScrollView scrollView) {
        if (scrollView != null) {
            if (scrollView.getScrollY() <= 0) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    @SuppressLint("NewApi")
    public void scrollFling(int velocityY,int dx,int dy) {
        // A null view or an unhandled type makes this a no-op.
        View scrollableView = getScrollableView();
        if (scrollableView instanceof AbsListView) {
            AbsListView absListView = (AbsListView) scrollableView;
            // AbsListView.fling exists from API 21, hence the NewApi suppression; older versions
            // fall back to smoothScrollBy with dx and dy as its two arguments, so velocityY is not
            // used there.
            if (sdkVersion >= 21) {
                absListView.fling(velocityY);
            } else {
                absListView.smoothScrollBy(dx, dy);
            }
        } else if (scrollableView instanceof ScrollView) {
            ScrollView scrollView = (ScrollView) scrollableView;
            scrollView.fling(velocityY);
        }else if(scrollableView instanceof RecyclerView){
            RecyclerView recyclerView = (RecyclerView) scrollableView;
            // Horizontal velocity is 0, so the fling is vertical only.
            recyclerView.fling(0,velocityY);
        }else if(scrollableView instanceof  WebView){
            WebView webView = (WebView) scrollableView;
            webView.flingScroll(0,velocityY);
        }
    }

    public static interface ScrollableContainer {
        public View getView();
    }

}
