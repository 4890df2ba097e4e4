/*
 * ExpandableListView whose adapter can replace a group's children with a single container row and
 * grow or shrink that row's height over 180 ms, before the real child rows are shown or the group
 * is collapsed. setAdapter accepts only an AnimatedExpandableListAdapter and links it back to this
 * view, so the adapter can read the duration and call collapseGroup. For each group the adapter
 * keeps a GroupInfo. Its expanded flag chooses between the container row and the real children,
 * its animating flag chooses expansion or collapse, and its lastHeight carries the container's
 * current height from frame to frame. ExpandAnimation drives the height of a ChildContainerView,
 * which measures, lays out and draws real child views itself without adding them as children.
 */
package com.jalsaza.universitypie.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 可执行动画的 ExpandableListView
 */
public class AnimatedExpandableListView extends ExpandableListView {

    private static final String TAG = AnimatedExpandableListAdapter.class.getSimpleName();
    private AnimatedExpandableListAdapter adapter;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // The list is measured AT_MOST a very large height, so it takes the full height of all its
        // rows and can show every row inside a scrolling parent. Shifting right by two keeps the
        // value within the 30 bits a MeasureSpec uses for its size.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(
                Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public AnimatedExpandableListView(Context context) {
        super(context);
    }

    public AnimatedExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimatedExpandableListView(Context context, AttributeSet attrs,
                                      int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 重写setAdapter()方法，检查传入的适配器类型
     */
    @Override
    public void setAdapter(ExpandableListAdapter adapter) {
        super.setAdapter(adapter);

        // Any other adapter type is rejected with ClassCastException. attach gives the adapter
        // this view, which it uses for the duration and for collapseGroup.
        if (!(adapter instanceof AnimatedExpandableListAdapter)) {
            throw new ClassCastException(adapter.toString()
                    + " must implement AnimatedExpandableListAdapter");
        }
        this.adapter = (AnimatedExpandableListAdapter) adapter;
        this.adapter.attach(this);
    }

    private int getAnimationDuration() {
        // Fixed length in milliseconds of both the expand and the collapse animation.
        return 180;
    }
    /**
     * 为可扩展的listview创建动画
     */
    private static class ExpandAnimation extends Animation {

        private int startHeight;
        private int heightDelta;
        private View view;
        private GroupInfo groupInfo;

        private ExpandAnimation(View view, int startHeight, int endHeight,
                                GroupInfo groupInfo) {
            this.startHeight = startHeight;
            this.heightDelta = endHeight - startHeight;
            this.view = view;
            this.groupInfo = groupInfo;
            // The view's height is set to the start value straight away, so the first drawn frame
            // already has it.
            view.getLayoutParams().height = startHeight;
            view.requestLayout();
        }

        @Override
        protected void applyTransformation(float interpolatedTime,
                                           Transformation t) {
            super.applyTransformation(interpolatedTime, t);
            // Before the end, the height moves linearly with interpolated time; for example, going
            // from 0 to 2000 gives 1000 at 0.5. The last frame uses start plus delta exactly, so
            // the int cast cannot leave it a pixel short. Every frame also stores the height in
            // lastHeight, which is where a collapse that interrupts an expansion starts from.
            if (interpolatedTime < 1.0f) {
                int newHeight = startHeight
                        + (int) (heightDelta * interpolatedTime);
                view.getLayoutParams().height = newHeight;
                groupInfo.lastHeight = newHeight;
                view.requestLayout();
            } else {
                int newHeight = startHeight + heightDelta;
                view.getLayoutParams().height = newHeight;
                groupInfo.lastHeight = newHeight;
                view.requestLayout();
            }
        }
    }

    /**
     * 改装子视图
     */
    private static class ChildContainerView extends View {

        /**
         * A plain View rather than a ViewGroup: the real child views are kept in childViews and
         * are only measured, laid out and drawn from here, never attached as children.
         */
        private Drawable divider;
        private int dividerWidth, dividerHeight;
        private List<View> childViews = new ArrayList<View>();

        public ChildContainerView(Context context) {
            super(context);
        }

        public void setDivider(Drawable divider, int width, int height) {

            // A null divider is ignored, and any divider set earlier is kept.
            if (divider != null) {
                this.divider = divider;
                dividerWidth = width;
                dividerHeight = height;
                divider.setBounds(0, 0, width, height);
            }
        }

        public void addChildView(View v) {
            // Each child is laid out at the top left with this container's current width and its
            // own measured height, so it must be measured before it is added.
            v.layout(0, 0, getWidth(), v.getMeasuredHeight());
            childViews.add(v);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right,
                                int bottom) {
            super.onLayout(changed, left, top, right, bottom);
            for (int x = 0, len = childViews.size(); x < len; x++) {
                View childView = childViews.get(x);
                childView.layout(left, top, left + childView.getMeasuredWidth(),
                        top + childView.getMeasuredHeight());
            }
        }

        public void clearChildViews() {
            childViews.clear();
        }

        @Override
        public void dispatchDraw(Canvas canvas) {

            // Children are drawn one below another, each clipped to the container's width and its
            // own measured height. After each child the divider, if set, is drawn at the same
            // origin, and the canvas then moves down by the divider height plus the child's
            // height. The outer save and restore undo all of these moves.
            canvas.save();
            if (divider != null) {
                divider.setBounds(0, 0, dividerWidth, dividerHeight);
            }
            for (int i = 0, childSize = childViews.size(); i < childSize; i++) {
                View child = childViews.get(i);
                canvas.save();
                canvas.clipRect(0, 0, getWidth(), child.getMeasuredHeight());
                child.draw(canvas);
                canvas.restore();
                if (divider != null) {
                    divider.draw(canvas);
                    canvas.translate(0, dividerHeight);
                }
                canvas.translate(0, child.getMeasuredHeight());
            }
            canvas.restore();
        }
    }

    /**
     * 控制ExpandableListView中Group的展开/关闭状态
     */
    private static class GroupInfo {

        /**
         * expanded makes the adapter serve the container row instead of real children, and
         * animating chooses expansion (true) or collapse (false). childCount is the index from
         * which the container gathers real children, and rows before it get zero height.
         * lastHeight is the container's latest animated height, or -1 when none is known.
         */
        boolean expanded = false;
        boolean animating = false;
        int childCount;
        int lastHeight = -1;
    }

    /**
     * 拥有子界面元素的ExpandableListView 多行子类型数据适配器
     */
    public abstract static class AnimatedExpandableListAdapter extends
            BaseExpandableListAdapter {

        private AnimatedExpandableListView expandableListView;

        /**
         * Keyed by group position; an entry is made on first access and none are removed.
         */
        private SparseArray<GroupInfo> groupInfos = new SparseArray<AnimatedExpandableListView.GroupInfo>();

        private void attach(AnimatedExpandableListView expandableListView) {
            this.expandableListView = expandableListView;
        }

        /**
         * A subtype must lie between 0 and getBaseChildTypeCount() minus 1, because getChildType
         * adds one to it and keeps type 0 for the container.
         */
        public int getChildSubtype(int groupPosition, int childPosition) {
            return 0;
        }

        public abstract View getRealChildView(int groupPosition,
                                              int childPosition, boolean isLastChild, View convertView,
                                              ViewGroup parentView);

        public abstract int getRealChildrenCount(int groupPosition);

        public int getBaseChildTypeCount() {
            return 1;
        }

        private GroupInfo getGroupInfo(int groupPosition) {
            GroupInfo groupInfo = groupInfos.get(groupPosition);
            if (groupInfo == null) {
                groupInfo = new GroupInfo();
                groupInfos.put(groupPosition, groupInfo);
            }
            return groupInfo;
        }

        private void markGroupCollapsed(int groupPosition) {
            GroupInfo groupInfo = getGroupInfo(groupPosition);
            groupInfo.expanded = false;
        }

        @Override
        public final int getChildType(int groupPosition, int childPosition) {

            GroupInfo groupInfo = getGroupInfo(groupPosition);
            // Type 0 is the container row, and real child types are shifted up by one so they
            // never share recycled views with it; for example, subtype 2 is reported as 3.
            return groupInfo.expanded ? 0 : getChildSubtype(groupPosition,
                    childPosition) + 1;
        }

        @Override
        public final int getChildTypeCount() {
            return getBaseChildTypeCount() + 1;
        }

        /**
         * Used only when a real child view has no layout params. It must return
         * AbsListView.LayoutParams, because getChildView casts the result to that type.
         */
        protected ViewGroup.LayoutParams createChildLayoutParams() {
            return new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, 0);
        }

        @Override
        public final View getChildView(int groupPosition, int childPosition,
                                       boolean isLastChild, View convertView, ViewGroup parent) {

            View contentView;
            final GroupInfo groupInfo = getGroupInfo(groupPosition);

            if (groupInfo.expanded) {
                // In container mode a recycled container is reused; any other convertView is
                // dropped and a new container of zero height is made.
                if (!(convertView instanceof ChildContainerView)) {
                    contentView = new ChildContainerView(parent.getContext());
                    contentView
                            .setLayoutParams(new AbsListView.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT, 0));
                } else {
                    contentView = convertView;
                }
                // Only the row at childCount or beyond builds the container; rows before it are
                // given zero height.
                if (childPosition >= groupInfo.childCount) {

                    final ExpandableListView expandableListView = (ExpandableListView) parent;
                    final ChildContainerView childContainer = (ChildContainerView) contentView;
                    final int parentHeight = parent.getHeight();
                    childContainer.clearChildViews();
                    childContainer.setDivider(expandableListView.getDivider(),
                            parent.getMeasuredWidth(),
                            expandableListView.getDividerHeight());
                    int totalHeight = 0;
                    // Children are measured at exactly the list's width, and at their own fixed
                    // height when it is positive, otherwise with no height limit.
                    int clearDimension = MeasureSpec.makeMeasureSpec(
                            parent.getWidth(), MeasureSpec.EXACTLY);
                    int height = MeasureSpec.makeMeasureSpec(0,
                            MeasureSpec.UNSPECIFIED);
                    AbsListView.LayoutParams params;
                    int childrenCount = getRealChildrenCount(groupPosition);

                    // Real children from childCount onward are created without a convertView and
                    // measured one at a time. Once their heights reach the list's height the rest
                    // are not built, and their height is estimated from the average so far. For
                    // example, with childCount 0, an 800 px list and 20 children of 100 px, the
                    // loop stops at j = 7 with 800 and adds 800 / 8 * 12 = 1200, giving 2000.
                    for (int j = groupInfo.childCount; j < childrenCount; j++) {
                        View childView = getRealChildView(groupPosition, j,
                                j == (childrenCount - 1), null, parent);
                        params = (AbsListView.LayoutParams) childView.getLayoutParams();
                        if (params == null) {
                            params = (AbsListView.LayoutParams) createChildLayoutParams();
                            childView.setLayoutParams(params);
                        }
                        int h = params.height;
                        if (h > 0) {
                            h = MeasureSpec.makeMeasureSpec(h,
                                    MeasureSpec.EXACTLY);
                        } else {
                            h = height;
                        }
                        childView.measure(clearDimension, h);
                        totalHeight += childView.getMeasuredHeight();
                        if (totalHeight >= parentHeight) {
                            childContainer.addChildView(childView);

                            totalHeight += (totalHeight / (j + 1))
                                    * (childrenCount - j - 1);
                            break;
                        } else {
                            childContainer.addChildView(childView);
                        }
                    }

                    Object tag = childContainer.getTag();
                    // The container's tag marks a running animation, 1 for expand and 2 for
                    // collapse, so the getChildView calls that layout makes while it runs do not
                    // start it again. Both end listeners set it back to 0, and a missing tag
                    // counts as 0.
                    int clickedAlready = tag == null ? 0 : (Integer) tag;
                    if (groupInfo.animating && clickedAlready != 1) {
                        // Expansion grows the container from 0 to the measured or estimated total.
                        // When it ends, the group's expanded flag is cleared and the data set is
                        // refreshed, so the real child rows take the container's place.
                        ExpandAnimation expandAni = new ExpandAnimation(
                                childContainer, 0, totalHeight, groupInfo);
                        expandAni
                                .setDuration(this.expandableListView.getAnimationDuration());
                        expandAni
                                .setAnimationListener(new Animation.AnimationListener() {
                                    @Override
                                    public void onAnimationStart(
                                            Animation animation) {

                                    }

                                    @Override
                                    public void onAnimationRepeat(
                                            Animation animation) {

                                    }

                                    @Override
                                    public void onAnimationEnd(
                                            Animation animation) {

                                        markGroupCollapsed(groupPosition);
                                        notifyDataSetChanged();
                                        childContainer.setTag(0);
                                    }
                                });
                        childContainer.startAnimation(expandAni);
                        childContainer.setTag(1);
                    } else if (!groupInfo.animating && clickedAlready != 2) {
                        // A collapse starts from the last animated height when one is known,
                        // otherwise from the full total.
                        if (groupInfo.lastHeight == -1) {
                            groupInfo.lastHeight = totalHeight;
                        }

                        ExpandAnimation collapseAni = new ExpandAnimation(
                                childContainer, groupInfo.lastHeight, 0,
                                groupInfo);
                        collapseAni.setDuration(this.expandableListView
                                .getAnimationDuration());
                        collapseAni
                                .setAnimationListener(new Animation.AnimationListener() {
                                    @Override
                                    public void onAnimationStart(
                                            Animation animation) {

                                    }

                                    @Override
                                    public void onAnimationRepeat(
                                            Animation animation) {

                                    }

                                    @Override
                                    public void onAnimationEnd(
                                            Animation animation) {

                                        // After the collapse the group is really collapsed in the
                                        // list, and lastHeight is reset so the next collapse
                                        // starts from a fresh total.
                                        markGroupCollapsed(groupPosition);
                                        expandableListView
                                                .collapseGroup(groupPosition);
                                        notifyDataSetChanged();
                                        groupInfo.lastHeight = -1;
                                        childContainer.setTag(0);
                                    }
                                });
                        childContainer.startAnimation(collapseAni);
                        childContainer.setTag(2);
                    }
                } else {
                    ViewGroup.LayoutParams params = contentView
                            .getLayoutParams();
                    params.height = 0;
                }
            } else {
                // Outside container mode each row is the subclass's real child view, with normal
                // recycling.
                contentView = getRealChildView(groupPosition, childPosition,
                        isLastChild, convertView, parent);
            }
            return contentView;
        }

        @Override
        public final int getChildrenCount(int groupPosition) {
            GroupInfo groupInfo = getGroupInfo(groupPosition);
            // In container mode the list sees childCount rows plus the one container; for example,
            // childCount 0 gives a single row.
            return groupInfo.expanded ? groupInfo.childCount + 1
                    : getRealChildrenCount(groupPosition);
        }
    }
}
