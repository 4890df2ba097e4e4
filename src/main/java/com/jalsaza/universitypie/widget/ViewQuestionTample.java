/*
 * Shows one question page: a ViewForecastQuestion2 for the question and, for composite questions
 * whose show_type is "2" or "3", a draggable panel below it that holds a ViewPager of child
 * questions. setData picks the mode, hides the main view's options and analysis in composite mode,
 * and builds the pager with one ViewForecastQuestion2 per child. The setters for paper id,
 * question type and paper show type pass their values to the main view and also keep them for each
 * child page built later. When a child reports it is finished, the pager advances; on the last
 * child the event goes to the outer listener, and each page selection is reported to the see
 * listener.
 */
package com.jalsaza.universitypie.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.activity.ForecastTestPointQuestionActivity2;
import com.jalsaza.universitypie.model.MyInterface.OnQuestionChildOptListener;
import com.jalsaza.universitypie.model.MyInterface.OnQuestionOptListener;
import com.jalsaza.universitypie.model.MyInterface.OnQuestionSeeListener;
import com.jalsaza.universitypie.model.MyInterface.QuestionViewPagerInitData;
import com.jalsaza.universitypie.model.interfaceModel.ForecastQuestionInfoModelNet;
import com.jalsaza.universitypie.model.usuallyModel.QuestionTempBean;
import com.jalsaza.universitypie.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 试题id  预测卷id  预测卷类型
 */

public class ViewQuestionTample extends LinearLayout implements OnQuestionChildOptListener,QuestionViewPagerInitData{


	private ViewForecastQuestion2 mViewForecastQuestion;
	private ForecastQuestionInfoModelNet mCurrentQuestion;
	private List<ForecastQuestionInfoModelNet> mChildQuestions;
	private ImageView ivPullView;

	/** 题目提示框顶部与topbar的最短距离 */
	private int mPullTopMargin = AppUtils.dpToPx(45);
	/** 提示框拖动时的最长距离 */
	private int mMaxPullTopMargin = AppUtils.getScreenHeight() -AppUtils.dpToPx(101);
	/** 题目提示框顶部与topbar的默认距离 */
	private int mDefaultPullTopMargin = AppUtils.dpToPx(200);
	/**
	 * Distance between the pointer's raw Y and the panel's top margin at ACTION_DOWN. It lets the
	 * panel keep its grab point while dragged, so its top edge does not jump to the finger.
	 */
	private int mPullOffsetY;
	private LinearLayout llContent; 
	private RelativeLayout rlContent;
	private OnQuestionSeeListener mQuestionSeeListener;
	private ViewPager vpContent;
	private OnQuestionChildOptListener mQuestionChildOptListener;
	/**
	 * These values are kept for child pages and read in instantiateItem, so a value set after a
	 * page is built does not reach that page.
	 */
	private String paperId;
	private String mQType;
	private int mPareShowType;
	private String mTotalNum;
	/**
	 * Saved state whose parent_child_see chooses the child page that setData reopens.
	 */
	private QuestionTempBean mTempBean;
	public ViewQuestionTample(Context context) {
		super(context);
		init(context);
	}
	public ViewQuestionTample(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * Inflation must come first, because findViews looks up views in the inflated layout and the
	 * drag listener uses those views.
	 */
	private void init(Context context) {
		LayoutInflater.from(getContext()).inflate(
				R.layout.view_question_tample, this);
		//找子view
		findViews();
		//拖动监听
		initDragListener();
		//初始化子习题
		initChildQuestion();
	}


	private void findViews() {
		ivPullView = (ImageView) findViewById(R.id.ivPullView);
		llContent = (LinearLayout) findViewById(R.id.aboveContent);
		rlContent = (RelativeLayout) findViewById(R.id.root);
		vpContent = (ViewPager) findViewById(R.id.vpContent);
		mViewForecastQuestion =(ViewForecastQuestion2) findViewById(R.id.mViewForecastQuestion);
	}


	
	// 调整控件间隔
    private void adjustParent() {
        // 提示框位置
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) llContent.getLayoutParams();
        lp.topMargin = mDefaultPullTopMargin;
        llContent.setLayoutParams(lp);
        
        // 习题位置
        RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) mViewForecastQuestion.getLayoutParams();
        // The bottom margin follows the panel's top margin, so the question area grows as the
        // panel moves down. With a 2000 px screen, a 600 px top margin and 101 dp taken as 300 px,
        // it is 1100 px.
        lp2.bottomMargin = AppUtils.getScreenHeight() - mDefaultPullTopMargin - AppUtils.dpToPx(101);
        mViewForecastQuestion.setLayoutParams(lp2);

        rlContent.invalidate();
    }
	
	/**
	 * 拖动监听
	 */
	private void initDragListener() {
		ivPullView.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Masking removes the pointer index bits, so the switch compares only the action
				// type.
				int actionCode = event.getAction() & MotionEvent.ACTION_MASK;
				// Raw Y is measured from the screen, so it stays steady while the handle itself
				// moves with the panel.
				int curPointerTopMargin = (int) event.getRawY();
				switch (actionCode) {
				case MotionEvent.ACTION_DOWN:
					// 记录按下点与提示框顶部的偏移
					RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) llContent.getLayoutParams();
					mPullOffsetY = curPointerTopMargin - lp.topMargin;
					break;
				case MotionEvent.ACTION_MOVE:
					int newMargin = curPointerTopMargin - mPullOffsetY;
					// Both bounds are excluded. A move outside the open range between 45 dp and
					// screen height minus 101 dp is ignored, and the panel stays at its last valid
					// position.
					if (newMargin > mPullTopMargin && newMargin < mMaxPullTopMargin) {
						RelativeLayout.LayoutParams frontParams = (RelativeLayout.LayoutParams) llContent.getLayoutParams();
						Log.i("test", "topMargin=>" + newMargin);
						frontParams.topMargin = newMargin;
						llContent.setLayoutParams(frontParams);
						
						RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) mViewForecastQuestion.getLayoutParams();
				        lp2.bottomMargin = AppUtils.getScreenHeight() -newMargin-AppUtils.dpToPx(101);
				        mViewForecastQuestion.setLayoutParams(lp2);
					}
					break;
				}
				rlContent.invalidate();
				// Returning true claims the gesture, so the later MOVE events of the same touch
				// keep coming to this listener.
				return true;
			}
		});
	}

	
	/**
	 * 初始化子习题列表
	 */
	private void initChildQuestion() {
		mChildQuestions = new ArrayList<>();
	}
	
	
	 @Override
	public void InitQuestionData(int page) {
	}
	
	
    @Override
    public void setChildSeledtedIndex(final int position){
    	
    	// The page change goes through post, so it runs on a later turn of the UI thread's message
    	// queue instead of during the caller.
    	post(new Runnable() {
			
			@Override
			public void run() {
				vpContent.setCurrentItem(position);
			}
		});
    }
	
	public void setIndex(String position){
		
		// Hands this view to ForecastTestPointQuestionActivity2 keyed by the given position.
		ForecastTestPointQuestionActivity2.putPageData(position, this);
	}
	
	
	public void setQType(String type){
		 this.mQType = type;
		 mViewForecastQuestion.setQType(mQType);
	}
	
	public void setPareShowType(int paperShowType){
		this.mPareShowType = paperShowType;
		 mViewForecastQuestion.setPareShowType(mPareShowType);
	}
	
	
	public void setPaperId(String id){
		this.paperId = id;
		mViewForecastQuestion.setPaperId(paperId);
	}
	
	/**
	 * 设置内容
	 */
    public void setData(ForecastQuestionInfoModelNet modelMsg, String totalPageNum,QuestionTempBean tempBean) {
    	
    	this.mCurrentQuestion = modelMsg;
    	this.mTotalNum = totalPageNum;
    	this.mTempBean=tempBean;
    	if(mCurrentQuestion!=null){
    		if(mViewForecastQuestion!=null){
    			// Composite types "2" and "3" hide the main view's paper name, progress, analysis
    			// and options, which leaves only the stem above the child pager.
    			if (modelMsg.show_type.equals("2")||modelMsg.show_type.equals("3")) { //不显示
	    			mViewForecastQuestion.setNeedPaperNameAndProgress(false);
	    			mViewForecastQuestion.setJiexiGone(true);
	    			mViewForecastQuestion.setOptGone(true);
	    			mViewForecastQuestion.adjustOptionPadding();
				}else{
					mViewForecastQuestion.setNeedPaperNameAndProgress(true);
					mViewForecastQuestion.setTotalNum(totalPageNum);
				}
    			mViewForecastQuestion.setdata(modelMsg);
    		}
    	
    		// Child pages are built only for composite types that have a non-empty child list. A
    		// stored parent_child_see above zero reopens that child, and zero is the pager's first
    		// page anyway.
    		if (modelMsg.show_type.equals("2")||modelMsg.show_type.equals("3")) {
    			adjustParent();
    			if(!AppUtils.isEmpty(modelMsg.child)){
    				this.mChildQuestions = modelMsg.child;
    				ChildQuestionPagerAdapter adapter = new ChildQuestionPagerAdapter(mChildQuestions);
    				vpContent.setAdapter(adapter);
    				vpContent.addOnPageChangeListener(pageChangeListener);
    				if(mTempBean!=null){
    					if(mTempBean.parent_child_see>0){
    						vpContent.setCurrentItem(mTempBean.parent_child_see);
    					}
    				}
				}
			}
    		// The child panel is shown only in composite mode and is otherwise gone, so a plain
    		// question takes the whole area.
    		updateContentVisibility();
    	}
    }
    
    private void updateContentVisibility() {
        if (mCurrentQuestion != null && !TextUtils.isEmpty(mCurrentQuestion.show_type)
                && (mCurrentQuestion.show_type.equals("2") || mCurrentQuestion.show_type.equals("3"))) {
        	llContent.setVisibility(View.VISIBLE);
        } else {
        	llContent.setVisibility(View.GONE);
        }
    }
	
    
    public void setOnQuestionOptListener(OnQuestionOptListener listener){
		mViewForecastQuestion.setOnQuestionOptListener(listener);
		
	}
   
	public void setOnQuestionSeeListener(OnQuestionSeeListener listener){
		this.mQuestionSeeListener = listener;
	}
	
	public void setOnQuestionChildOptListener(OnQuestionChildOptListener listener){
		this.mQuestionChildOptListener = listener;
	}
	
	@Override
	public void onQuestionChildOpt(String qId, String optId, String journal, boolean isFinished) {
		// Only finished answers move on. Before the last page the pager turns to the next child;
		// on the last page (index count-1) the event is passed to the outer listener. Unfinished
		// events stop here.
		if(isFinished){
			int currentItem = vpContent.getCurrentItem();
			int count = vpContent.getAdapter().getCount();
			if(currentItem == count-1){
				if(mQuestionChildOptListener!=null){
					mQuestionChildOptListener.onQuestionChildOpt(qId, optId, journal, isFinished);
				}
			}else{
				vpContent.setCurrentItem(currentItem+1);
			}
		}
	}
	
	/**
	 * Reports each newly selected child index to the see listener, if one is set.
	 */
	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		
		@Override
		public void onPageSelected(int position) {
			if(mQuestionSeeListener!=null){
				mQuestionSeeListener.onQuestionSee(position);
			}
			
		}
		
		@Override
		public void onPageScrolled(int position, float offset, int offsetPixels) {
			
		}
		
		@Override
		public void onPageScrollStateChanged(int value) {
			
		}
	};
	
	/**
	 * Builds a new ViewForecastQuestion2 for each child page and removes it in destroyItem. The
	 * page view itself is the key object, and isViewFromObject compares it by identity.
	 */
	class ChildQuestionPagerAdapter extends PagerAdapter{
		
		List<ForecastQuestionInfoModelNet> items;
		public ChildQuestionPagerAdapter(List<ForecastQuestionInfoModelNet> items) {
			this.items = items;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			ViewPager vp = (ViewPager)container;
			View child = (View)object;
			vp.removeView(child);
		}

		@Override
		public boolean isViewFromObject(View v, Object obj) {
			return v == obj;
		}
		
		@Override
		public int getCount() {
			return items.size();
		}
		
		@Override
		public Object instantiateItem(View container, int position) {
			
			ViewPager vp = (ViewPager)container;
			ViewForecastQuestion2 child = new ViewForecastQuestion2(getContext());
			child.setPareShowType(mPareShowType);
			child.setQType(mQType);
			child.setPaperId(paperId);
			child.setChildType(true);
			child.setNeedPaperNameAndProgress(true);
			child.setTotalNum(mTotalNum);
			// Registering this view sends the child's finish events through onQuestionChildOpt,
			// which turns the pages.
			child.setOnQuestionChildOptListener(ViewQuestionTample.this);
			child.setdata(items.get(position));
			vp.addView(child);
			
			return child;
		}
		
	}
	
	 
}
