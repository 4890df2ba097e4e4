/*
 * Shows an expert's profile header above a pull-to-refresh, paged list of that expert's reply
 * posts, and lets the visitor ask a paid question or open offline consultation. Each load goes
 * through loadPosts, which posts the user id and an offset to the user home endpoint;
 * handleResponse then fills postList and, on a reset load, rebinds the header from the returned
 * user info. postList, userInfo and breakCount are shared between the loader, the adapter,
 * EventBus handlers and onActivityResult. Payment events and the question screen's result edit
 * postList and the ask button in place without reloading.
 */
package com.jalsaza.universitypie.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jalsaza.audio.AudioPlayer;
import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.UrlConstants;
import com.jalsaza.universitypie.base.BaseLoadActivity;
import com.jalsaza.universitypie.model.EventBusModel.PayResultModel;
import com.jalsaza.universitypie.model.interfaceModel.CommunityPostDetaiReplylModel;
import com.jalsaza.universitypie.model.interfaceModel.CommunityPostDetailReplyResponseModel;
import com.jalsaza.universitypie.model.interfaceModel.CommunityUserCenterUserInfoModel;
import com.jalsaza.universitypie.model.interfaceModel.TeacherCenterModel;
import com.jalsaza.universitypie.model.interfaceModel.TeacherListModel;
import com.jalsaza.universitypie.utils.AppPrefs;
import com.jalsaza.universitypie.utils.AppUtils;
import com.jalsaza.universitypie.utils.CommonUtils;
import com.jalsaza.universitypie.utils.RequestManager;
import com.jalsaza.universitypie.utils.ResponseCallback;
import com.jalsaza.universitypie.widget.EmptyView;
import com.jalsaza.universitypie.widget.NetImageView2;
import com.jalsaza.universitypie.widget.ViewHandleQuestionLiveItem;
import com.jalsaza.universitypie.widget.refresh.OnLoadMoreListener;
import com.jalsaza.universitypie.widget.refresh.OnRefreshListener;
import com.jalsaza.universitypie.widget.refresh.SwipeToLoadLayout;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TeacherCenterActivity2 extends BaseLoadActivity implements
		View.OnClickListener, EmptyView.EmptyViewListener , OnRefreshListener,OnLoadMoreListener{

    private SwipeToLoadLayout swipeLayout;
    private ListView listView;
    private View footNoticeView;
    private NetImageView2 teacherIcon;
    private TextView titleText;
    private ImageView bgHeader;
    private TextView allReplyText;
    private TextView descText;
    private RelativeLayout liveOptItem;
    private TextView askButton;
    private LinearLayout tagsLayout;
    private TextView consultLineText;
    private ImageView moreIcon;
    private String userId;
    private View bottomLayout;
    /**
     * Tracks the description's collapsed state for the arrow toggle: 3 means collapsed, 150 means
     * expanded.
     */
    private int descMaxLines;

    private List<CommunityPostDetaiReplylModel> postList;
    private CommunityUserCenterUserInfoModel userInfo;
    private TeacherPostAdapter adapter;

    /**
     * Offset sent as break_count; it moves up by one page size per load-more and returns to 0 on a
     * reset.
     */
    private int breakCount;
    /**
     * Set when a response brings no posts, so onLoadMore stops the spinner instead of asking for
     * another empty page.
     */
    private boolean noMoreData;
    private boolean requestBlocked = false;
    private boolean firstResume = true;
    private boolean fromPush;//是否从push通知打开
    private boolean initializing;//已执行过初始化，onresume 中据此判断是否重新初始化

    @Override
    protected void initData() {
        setShowHeadView(true);
        setImmersive(true);
        // Reads user_id and the push flag from the intent, then registers for EventBus events;
        // onDestroy unregisters.
        readIntentExtras();
        EventBus.getDefault().register(this);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        initViews();
    }

    @Override
    public int setContentView() {
        return R.layout.activity_teacher_usercenter2;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the shared audio player so reply audio does not keep playing after the screen
        // loses focus.
        AudioPlayer.getInstance().stop();
    }

    private void initViews() {
        // Marks that the views were built; onResume checks this flag before re-running initViews
        // for push launches.
        initializing = true;
        initHeader();
        bindListeners();
        initAdapter();
    }

    private void readIntentExtras() {
        userId = getIntent().getStringExtra("user_id");
        fromPush = getIntent().getBooleanExtra("isPush", false);
        if (fromPush){
            // Swipe-back is turned off for push launches, so leaving goes through onBackPressed,
            // which opens the main screen first.
            setSwipeBackEnable(false);
        }
    }

    private void initHeader() {
        actionBars.setTitle("专家详情");
        View leftImage = actionBars.getLeftImage();
        leftImage.setVisibility(View.VISIBLE);
        leftImage.setOnClickListener(this);
        swipeLayout= (SwipeToLoadLayout)findViewById(R.id.swipe_load_layout);
        bottomLayout=findViewById(R.id.rlBottom);
        listView = (ListView)findViewById(R.id.src_data);
        // The header layout carries the avatar, title, reply count, description and tags; it
        // scrolls with the list as a header view.
        View view = LayoutInflater.from(this).inflate(R.layout.header_teacher_center, null);
        if (listView.getHeaderViewsCount() > 0) {
            listView.removeHeaderView(view);
        }
        listView.addHeaderView(view);

        teacherIcon= (NetImageView2)view.findViewById(R.id.niv_teacher_icon);
        teacherIcon.setType(NetImageView2.ShapeType.CIRCLE);
        teacherIcon.setDefaultImageResId(R.drawable.topic_default_header_icon);
        teacherIcon.setBorderWidth((float) AppUtils.dpToPx(1.0F));
        teacherIcon.setBorderColor(CommonUtils.getColor2(R.color.white));

        titleText= (TextView)view.findViewById(R.id.tv_handlequsttion_title);
        bgHeader= (ImageView)view.findViewById(R.id.bg_header);

        allReplyText = (TextView)view.findViewById(R.id.tvAllReply);
        descText= (TextView)view.findViewById(R.id.tv_desc);

        liveOptItem= (RelativeLayout)view.findViewById(R.id.rlLiveOptItem);

        // The ask button and consult line live in the activity's bottom bar rather than the list
        // header, so they come from the activity layout.
        askButton = (TextView)findViewById(R.id.tv_sure);
        tagsLayout = (LinearLayout)view.findViewById(R.id.layout_tags);
        consultLineText = (TextView)findViewById(R.id.tv_line_cons);
        moreIcon = (ImageView)view.findViewById(R.id.iv_array_more);
    }

    private void bindListeners() {
        askButton.setOnClickListener(this);
        swipeLayout.setOnLoadMoreListener(this);
        swipeLayout.setOnRefreshListener(this);
        consultLineText.setOnClickListener(this);
    }

	private void initAdapter() {
		postList = new ArrayList<>();
		adapter = new TeacherPostAdapter();
		listView.setAdapter(adapter);
		// First load is a reset with the full loading view and no dialog.
		loadPosts(true, true, false);
		refreshAdapter();
	}

    @Override
    public void onLoadMore() {
        // When the last page came back empty, load-more only stops the spinner; no request is
        // sent.
        if(postList==null||noMoreData){
            CommonUtils.stopSwipeLoading(swipeLayout);
            return;
        }else {
            loadPosts(false,false,false);
        }
    }

    @Override
    public void onRefresh() {
        loadPosts(true,false,false);
    }

    /**
	 * 加载数据
	 *
	 * @param reset
	 *            是否从第一页重新加载
	 * @param showLoading
	 *            加载框展示的方式
	 * @param showDialog
	 *            不展示加载框时是否展示对话框
	 */
	private void loadPosts(final boolean reset, boolean showLoading,boolean showDialog) {
		if (requestBlocked) {
			return;
		}
		// For a page size of 10, offsets go 0, 10, 20 across load-more calls; a reset sets it back
		// to 0.
		breakCount = reset ? 0 : breakCount + UrlConstants.pageSize;
		if (showLoading) {
			setLoading(true);
		}else  if (showDialog){
            showDialog();
        }
		Map<String, String> params = new ArrayMap<>();
		params.put("seeuid", userId);
		params.put("break_count", breakCount + "");
		params.put("pagesize", UrlConstants.pageSize + "");
		RequestManager.getInstance().post(UrlConstants.userHomePath, params,
				new ResponseCallback<String>() {
					@Override
					public void onSuccess(String response) {
                        // Every success path stops the swipe spinner and hides the loading view
                        // and dialog before parsing, even if parsing later fails.
                        CommonUtils.stopSwipeLoading(swipeLayout);
						setLoading(false);
                        dismissDialog();
						if (!isErrorResponse(response)) {
							try {
								// A parsing or binding exception shows a load-error toast but
								// still falls through to the empty-state check.
								handleResponse(response, reset);
							} catch (Exception e) {
								CommonUtils.showShortToast(R.string.info_loaddata_error);
							}
							refreshEmptyState(reset);
						}
					}

					@Override
					public void onError(VolleyError e) {
						if (!reset) {
							// Undoes the offset advance from this failed load-more, so the next
							// attempt asks for the same page again; a reset leaves it at 0.
							breakCount -= UrlConstants.pageSize;
						}
						CommonUtils.stopSwipeLoading(swipeLayout);
						setLoading(false);
                        dismissDialog();
						showDefaultError();
						refreshEmptyState(reset);
					}
				});
	}

	private void refreshEmptyState(boolean reset) {
		// The empty view replaces the list only after a reset load that left no posts and no user
		// info; if the header has data, the list stays visible even with zero posts.
		if (reset && (postList == null || postList.size() == 0)
				&& userInfo == null) {
			listView.setVisibility(View.GONE);
			updateEmptyView(postList, this);
		} else {
			listView.setVisibility(View.VISIBLE);
			removeEmptyView();
		}
	}

	private void handleResponse(String json, boolean reset) {
		TeacherCenterModel responseModel = RequestManager.getInstance()
				.fromJson(json, TeacherCenterModel.class);
		if (responseModel == null) {
			CommonUtils.showShortToast(R.string.info_json_error);
			return;
		}
		// A state of "0" means the server rejected the request; its errmsg is shown and the list
		// is left untouched.
		if ("0".equals(responseModel.state)) {
			CommonUtils.showShortToast(responseModel.errmsg);
			return;
		}
		if (responseModel.res == null) {
			return;
		}

		// A reset clears the old posts only after a usable response has arrived, so a failed
		// refresh keeps the current rows on screen.
		if (reset && postList != null) {
			postList.clear();
		}

		if (responseModel.res.post_list != null
				&& responseModel.res.post_list.size() > 0) {
			noMoreData = false;
			postList.addAll(responseModel.res.post_list);
		} else {
			noMoreData = true;
		}

		if (reset) {
			// A reset invalidates the whole dataset because the rows were replaced, while
			// appending a page only notifies a change.
			adapter.notifyDataSetInvalidated();
		} else {
			adapter.notifyDataSetChanged();
		}

		// userInfo is replaced on every response, including load-more pages, but the header is
		// redrawn only on a reset load.
		userInfo = responseModel.res.user_info;
		if (userInfo != null && reset) {
			bindTeacherInfo();
		}

        if (reset){
            // After a reset, the notice footer appears only when the expert has no posts at all.
            if (postList.size() <= 0) {
                setFooterVisible(true);
            } else {
                setFooterVisible(false);
            }
        }
	}

    private void bindTeacherInfo(){
        if (null != userInfo) {
            // A gender of "0" selects the women's background; any other value, including null,
            // selects the men's.
            if ("0".equals(userInfo.gender)){
                bgHeader.setImageResource(R.drawable.bg_teacher_center_women);
            }else {
                bgHeader.setImageResource(R.drawable.bg_teacher_center_man);
            }
            titleText.setText(userInfo.nickname+" | "+userInfo.subject_name);
            // The price is shown on the button only when it is non-zero and no order is pending;
            // with a pending active order the next question is already paid for, so the plain
            // label is used.
            if (!CommonUtils.isZeroOrEmpty(userInfo.price) && TextUtils.isEmpty(userInfo.active_orderno)){
                askButton.setText("去提问  " + CommonUtils.formatPriceCents(userInfo.price));
            }else {
                askButton.setText("去提问");
            }
            // The reply total comes from the first teach_stat entry only, and only when that entry
            // is present.
            if (userInfo.teach_stat != null && userInfo.teach_stat.size() > 0 && userInfo.teach_stat.get(0) != null){
                allReplyText.setText(userInfo.teach_stat.get(0).reply_total);
            }
            teacherIcon.setImageUrl(userInfo.avatar);
            // The bottom bar is shown only when is_show is "1" and the viewer is not a teacher;
            // inside it, the offline consult line depends on is_yuyue being "1".
            if ("1".equals(userInfo.is_show)&&!AppUtils.isCurrentUserTeacher()){
                bottomLayout.setVisibility(View.VISIBLE);
                if ("1".equals(userInfo.is_yuyue)){
                    consultLineText.setVisibility(View.VISIBLE);
                }else {
                    consultLineText.setVisibility(View.GONE);
                }
            }else {
                bottomLayout.setVisibility(View.GONE);
            }
            // Clearing first keeps tags from piling up when a refresh rebinds the header.
            tagsLayout.removeAllViews();
            if(userInfo.teach_quality != null){
                for (TeacherListModel.TeachQualityModel teachQualityModel : userInfo.teach_quality){
                    if (teachQualityModel != null){
                        View textView = createTagView(teachQualityModel);
                        tagsLayout.addView(textView);
                    }
                }
            }
            descText.setText(userInfo.teacher_intro);
            // The line count is known only after layout, so it is read in a one-shot global layout
            // listener that removes itself on the first call.
            descText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    int lineCount = descText.getLineCount();
                    descText.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    // Text longer than three lines is clamped to three, and the arrow appears so
                    // the reader can expand it.
                    if (lineCount > 3){
                        descText.setMaxLines(3);
                        moreIcon.setVisibility(View.VISIBLE);
                        descMaxLines = 3;
                    }else {
                        moreIcon.setVisibility(View.INVISIBLE);
                    }
                }
            });
            moreIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles between collapsed (3 lines) and expanded (150 lines), swapping the
                    // arrow icon to match.
                    if (descMaxLines > 3){
                        descText.setMaxLines(3);
                        moreIcon.setImageResource(R.drawable.icon_array_down_gray);
                        descMaxLines = 3;
                    }else {
                        descMaxLines = 150;
                        descText.setMaxLines(descMaxLines);
                        moreIcon.setImageResource(R.drawable.icon_array_up_gray);
                    }
                }
            });
        }
    }

	/**
	 * Builds one tag chip from a teach-quality entry: white 12sp text on a rounded white-drawable
	 * background, with 10dp left and right margins.
	 */
	private View createTagView(TeacherListModel.TeachQualityModel teachQualityModel) {
		TextView textView = new TextView(this);
		textView.setText(teachQualityModel.name);
		textView.setTextColor(Color.WHITE);
		textView.setBackgroundResource(R.drawable.round_white);
		textView.setTextSize(12);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.leftMargin = AppUtils.dpToPx(10.0F);
		layoutParams.rightMargin = layoutParams.leftMargin;
		textView.setLayoutParams(layoutParams);
		return textView;
	}

    /**
     * Each row renders one reply post with a ViewHandleQuestionLiveItem; rows read postList
     * directly, so any change to it must be followed by a notify call.
     */
    class TeacherPostAdapter extends BaseAdapter {

    	/**
    	 * A single list is shared by all rows and passed to every setData call.
    	 */
    	private List<View> views = new ArrayList<>();

        @Override
		public int getCount() {
			return postList == null ? 0 : postList.size();
		}

		@Override
		public Object getItem(int position) {
			// The item is just its position; callers look posts up in postList themselves.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
        public View getView(int position, View convertView, ViewGroup parent) {
        	PostViewHolder viewHolder;
    		// A view holder keeps the row widget so recycled rows are reused instead of being
    		// rebuilt; a null post leaves the recycled row's old content in place.
    		if (convertView == null) {
                viewHolder = new PostViewHolder();
    			convertView= new ViewHandleQuestionLiveItem(TeacherCenterActivity2.this);
                viewHolder.item= (ViewHandleQuestionLiveItem)convertView;
                convertView.setTag(viewHolder);
    		} else{
                viewHolder= (PostViewHolder)convertView.getTag();
            }
            final CommunityPostDetaiReplylModel model=postList.get(position);
            if (model!=null){
                viewHolder.item.setData(model,views);
            }
    		return convertView;
    	}

        class PostViewHolder {
            ViewHandleQuestionLiveItem item;
        }
		
    }

    /**
     * Delivered on the main thread by EventBus's method-name convention. A successful type-1
     * payment for a specific post and reply unlocks listening on the first matching row, with no
     * reload.
     */
    public void onEventMainThread(PayResultModel payResultModel) {
        if (payResultModel != null && payResultModel.status == 1 && payResultModel.type==1  && !TextUtils.isEmpty(payResultModel.post_id) 
        		&& !TextUtils.isEmpty(payResultModel.reply_id)){
        	if (postList != null){
        		for (CommunityPostDetaiReplylModel replyModel: postList){
            		if (payResultModel.post_id.equals(replyModel.post_id) && payResultModel.reply_id.equals(replyModel.id)){
            			replyModel.listen_acl = 1;
            			adapter.notifyDataSetChanged();
            			break;
            		}
            	}
        	}
        	if (userInfo != null){
        		// The pending order is cleared after payment, so the price check below decides the
        		// label on its own.
        		userInfo.active_orderno = "";
        		if (!CommonUtils.isZeroOrEmpty(userInfo.price) && TextUtils.isEmpty(userInfo.active_orderno)){
                    askButton.setText("去提问  " + CommonUtils.formatPriceCents(userInfo.price));
                }else {
                    askButton.setText("去提问");
                }
        	}
        }
    }

    /**
     * A "finishLogin" event triggers a reset reload so the page reflects the logged-in user.
     */
    public void onEvent(String event){
        if ("finishLogin".equals(event)){
            onRefresh();
        }
    }

    @Override
    public void onRetry() {
        onRefresh();
    }

    @Override
	public void onClick(View v) {
		switch (v.getId()){
		case R.id.left_image:
			onBackPressed();
			break;
		case R.id.tv_sure:
			// Login runs first; the question screen opens only on login success and when user info
			// has loaded. Request code 110 is handled in onActivityResult.
			UserLoginActivity.startWithCallback(this, new UserLoginActivity.LoginCallback() {
				@Override
				public void loginSuccess() {
		            if (userInfo == null){
		            	return;
			        }
		            TeacherCenterActivity2.this.startActivityForResult(new Intent(TeacherCenterActivity2.this, AskQuestionActivity.class).putExtra("post_id", userInfo.expert_post).
		                    putExtra("info_price", userInfo.price).putExtra("orderno", userInfo.active_orderno), 110);
		         
				}
			});
			break;
		case R.id.tv_line_cons:
			UserLoginActivity.startWithCallback(this, new UserLoginActivity.LoginCallback() {
				
				@Override
				public void loginSuccess() {
					 // Offline consultation opens the expert list page only for users located in
					 // Beijing; others get a toast.
					 if (AppPrefs.getUserInfo().isInBeijing()) {
		                    BrowserActivity.open(TeacherCenterActivity2.this, UrlConstants.zhuanjiaListUrl);
		                } else {
		                    CommonUtils.showShortToast("只有北京用户可以参加线下咨询");
		                }
				}
			});
			break;

		}
	}

    @Override
    public void onBackPressed() {
        // For push launches there may be nothing behind this screen, so the main screen is started
        // before finishing.
        if (fromPush) {
            startActivity(new Intent(this, MainActivity.class));
        }
        finish();
    }

	private void refreshAdapter() {
		// Shows the live item in the header and refreshes rows; the adapter was already created in
		// initAdapter, so normally only the notify branch runs.
		liveOptItem.setVisibility(View.VISIBLE);
		if (adapter == null) {
			adapter = new TeacherPostAdapter();
			listView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 110:
                if (resultCode == RESULT_OK) {
                    String json = data.getStringExtra("response");
                    int type = data.getIntExtra("type",0);
                    // Type 0 with a response means a question was posted: the pending order is
                    // cleared, and the returned replies are inserted at the top of the list.
                    if (type == 0 && !TextUtils.isEmpty(json)){
                        if (userInfo != null){
                            userInfo.active_orderno = "";
                            if (!CommonUtils.isZeroOrEmpty(userInfo.price) && TextUtils.isEmpty(userInfo.active_orderno)){
                                askButton.setText("去提问  " + CommonUtils.formatPriceCents(userInfo.price));
                            }else {
                                askButton.setText("去提问");
                            }
                        }
                        CommunityPostDetailReplyResponseModel responseModel = RequestManager.getInstance().fromJson(json, CommunityPostDetailReplyResponseModel.class);
                        if (responseModel.res != null && postList != null){
                            postList.addAll(0,responseModel.res);
                            adapter.notifyDataSetInvalidated();
                        }
                    }else if (type == 1){
                        // Type 1 means the payment went through but no question was sent; storing
                        // the returned order number switches the button to the plain label until
                        // it is used.
                        if (userInfo != null){
                            userInfo.active_orderno = data.getStringExtra("orderno");
                            if (!CommonUtils.isZeroOrEmpty(userInfo.price) && TextUtils.isEmpty(userInfo.active_orderno)){
                                askButton.setText("去提问  " + CommonUtils.formatPriceCents(userInfo.price));
                            }else {
                                askButton.setText("去提问");
                            }
                            CommonUtils.showShortToast("您已支付成功但未提问，可免费继续提问");
                        }
                    }
                }
                break;
        }
    }

    @Override
    public void onResume() {
        // Re-initialises the views only for push launches, only after the first resume, and only
        // while initViews has not yet set initializing; firstResume is cleared on every call.
        if (fromPush && !firstResume && !initializing){
            initViews();
        }
        firstResume=false;

        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void setFooterVisible(boolean visible) {
        // The footer is inflated once and reused for every later toggle.
        if (footNoticeView == null) {
            footNoticeView = LayoutInflater.from(this).inflate(R.layout.view_foot_notice, null);
        }
        if (visible) {
            // An attached footer is removed before being added again, so repeated resets never
            // leave two copies in the list.
            if (footNoticeView.getParent() != null) {
                listView.removeFooterView(footNoticeView);
            }
            listView.addFooterView(footNoticeView);
        } else {
            listView.removeFooterView(footNoticeView);
        }
    }
}
