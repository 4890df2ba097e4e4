/*
 * Shows the signed-in user's own replies in a pull-to-refresh list, thirty per page, and opens the
 * matching detail screen when a row is tapped. initView wires up the swipe layout and the list,
 * then setupList creates the list and adapter and starts the first load. loadReplies builds a
 * paged URL from the stored user id and token. When online it fetches through RequestManager; when
 * offline it reads the cached response stored under that same URL. Both paths feed parseReplies,
 * which fills the shared posts list that ReplyAdapter renders, while offset and lastPageEmpty
 * track paging across refresh and load-more calls.
 */
package com.jalsaza.universitypie.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.UrlConstants;
import com.jalsaza.universitypie.base.BaseLoadActivity;
import com.jalsaza.universitypie.cache.AppDatabaseHelper;
import com.jalsaza.universitypie.model.interfaceModel.InterfaceResponseBase;
import com.jalsaza.universitypie.model.interfaceModel.UserReplyPostModel;
import com.jalsaza.universitypie.model.interfaceModel.UserReplyPostResponeModel;
import com.jalsaza.universitypie.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitypie.utils.AppPrefs;
import com.jalsaza.universitypie.utils.AppUtils;
import com.jalsaza.universitypie.utils.CommonUtils;
import com.jalsaza.universitypie.utils.EmojiUtils;
import com.jalsaza.universitypie.utils.RequestManager;
import com.jalsaza.universitypie.utils.ResponseCallback2;
import com.jalsaza.universitypie.utils.UserCenterClickListener;
import com.jalsaza.universitypie.widget.CommunityPicture;
import com.jalsaza.universitypie.widget.NetImageView;
import com.jalsaza.universitypie.widget.NetImageView2;
import com.jalsaza.universitypie.widget.refresh.OnLoadMoreListener;
import com.jalsaza.universitypie.widget.refresh.OnRefreshListener;
import com.jalsaza.universitypie.widget.refresh.SwipeToLoadLayout;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class UserReplyActivity extends BaseLoadActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, OnRefreshListener,
		OnLoadMoreListener {
	private SwipeToLoadLayout swipeLayout;

	private ListView listView;
	private List<UserReplyPostModel> posts;
	private ReplyAdapter adapter;
	/**
	 * Width handed to CommunityPicture for laying out reply images: the screen width less 15dp,
	 * computed once in initView.
	 */
	private int imageWidth = 0;
	private View emptyView;
	/**
	 * Start index of the page last requested. Each load-more adds 30, each refresh resets it to 0,
	 * and failures roll it back as loadReplies describes.
	 */
	private int offset;
	/**
	 * Set when a page arrives with no replies, so onLoadMore stops asking the server; only a
	 * refresh that returns rows clears it.
	 */
	private boolean lastPageEmpty;

	@Override
	protected void initData() {
		setImmersive(true);
	}

	@Override
	public void initView(Bundle savedInstanceState) {
		imageWidth = AppUtils.getScreenWidth() - AppUtils.dpToPx(15.0F);

		actionBars.setTitle("回复");
		actionBars.setLeftBack(this);
		swipeLayout = (SwipeToLoadLayout) findViewById(R.id.swipe_load_layout);
		listView = (ListView) findViewById(R.id.lvMessageReply);
		emptyView = findViewById(R.id.llEmptyMessageLayout);

		// 加载监听
		swipeLayout.setOnLoadMoreListener(this);
		swipeLayout.setOnRefreshListener(this);
		listView.setOnItemClickListener(this);
		// setupList must run after listView is found, because it attaches the adapter and starts
		// the first load with the loading indicator shown.
		setupList();
	}

	@Override
	public int setContentView() {
		return R.layout.activity_user_myreply;

	}

	private void setupList() {
		posts = new ArrayList<UserReplyPostModel>();
		adapter = new ReplyAdapter();
		listView.setAdapter(adapter);
		loadReplies(true, true);
	}

	/**
	 * Loads one page of replies. With isRefresh it restarts from offset 0 and replaces the list;
	 * otherwise it appends the next page of 30. showLoading is true only for the first load,
	 * because swipe gestures show their own indicator.
	 */
	private void loadReplies(final boolean isRefresh, boolean showLoading) {
		// Kept so a failed or offline load-more can restore the offset; without it, a failure
		// would skip a page on the next try.
		final int previousOffset = offset;
		// Example: the first load uses offset 0, the first load-more asks for offset 30, and the
		// next asks for 60, each with a limit of 30.
		offset = isRefresh ? 0 : offset + 30;
		final String user_id = AppPrefs.getUserInfo().user_id;

		// The URL carries the user id, token, offset and page size, and it is also the cache key,
		// so a cached response only matches the exact same request.
		final String pullReplyUrl = String.format(UrlConstants.pullReplyUrl,
				user_id, AppUtils.getUserToken(user_id), offset, 30);
		if (!AppUtils.isNetworkConnected()) {
			loadFromCache(pullReplyUrl, isRefresh);
			// When offline, a load-more keeps the old offset so the same page is requested again
			// once the network returns.
			if (!isRefresh) {
				offset = previousOffset;
			}
			CommonUtils.stopSwipeLoading(swipeLayout);
			return;
		}

		if (showLoading) {
			setLoading(true);
		}

		RequestManager.getInstance().get(pullReplyUrl, new ResponseCallback2() {
			@Override
			public void onSuccess(String response) {
				setLoading(false);
				CommonUtils.stopSwipeLoading(swipeLayout);
				InterfaceResponseBase tempModel = RequestManager.getInstance().fromJson(
						response, InterfaceResponseBase.class);
				if (tempModel == null) {
					CommonUtils.showShortToast(R.string.info_json_error);
				} else if (!"0".equals(tempModel.errcode)) {
					CommonUtils.showShortToast(tempModel.errmsg);
					// On a server error, a refresh with nothing yet shown sets offset to -30, so
					// the next load-more computes -30 + 30 = 0 and fetches the first page;
					// otherwise the offset rolls back to the previous page.
					offset = (isRefresh && posts.isEmpty()) ? -30 : previousOffset;
				} else {
					parseReplies(response, isRefresh);
					// Only successful refresh responses are cached, and that cache is what
					// loadFromCache reads for an offline refresh.
					if (isRefresh) {
						AppDatabaseHelper.getInstance().saveInterfaceCache(
								pullReplyUrl, response);
					}
				}
			}

			@Override
			public void onError(VolleyError error) {
				super.onError(error);
				// Same offset rollback as the server-error case in onSuccess.
				offset = (isRefresh && posts.isEmpty()) ? -30 : previousOffset;
				setLoading(false);
				CommonUtils.stopSwipeLoading(swipeLayout);
			}
		});
	}

	/**
	 * Reads the response stored under the request URL. If there is none, the list is left
	 * unchanged and only the swipe indicators are stopped.
	 */
	private void loadFromCache(String cacheUrl, boolean isRefresh) {
		String cache = AppDatabaseHelper.getInstance().getInterfaceCache(
				cacheUrl);
		if (!TextUtils.isEmpty(cache)) {
			parseReplies(cache, isRefresh);
		}
		CommonUtils.stopSwipeLoading(swipeLayout);
	}

	/**
	 * Parses a full response into UserReplyPostResponeModel and merges its res list into posts. An
	 * empty page marks the end of the data; on a refresh it also shows the empty view without
	 * touching posts. A non-empty refresh clears posts first, so rows are not duplicated across
	 * refreshes.
	 */
	private void parseReplies(String response, boolean isRefresh) {
		UserReplyPostResponeModel myPosts = RequestManager.getInstance().fromJson(
				response.trim(), UserReplyPostResponeModel.class);

		if (myPosts == null) {
			CommonUtils.showShortToast(R.string.info_json_error);
			return;
		}
		if (AppUtils.isEmpty(myPosts.res)) {
			if (isRefresh) {
				setEmptyVisible(true);
			}
			lastPageEmpty = true;
		} else {
			// 重新加载
			if (isRefresh) {
				setEmptyVisible(false);
				posts.clear();
				lastPageEmpty = false;
			}
			posts.addAll(myPosts.res);
			adapter.notifyDataSetChanged();
		}
	}

	private void setEmptyVisible(boolean isEmpty) {
		if (isEmpty) {
			// 显示空页面
			emptyView.setVisibility(View.VISIBLE);
		} else {
			emptyView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.left_button:
			onBackPressed();
			break;

		default:
			break;
		}
	}

	@Override
	public void onLoadMore() {
		// Skips the request once an empty page has been seen, but still stops the swipe indicator
		// so the gesture ends.
		if (!lastPageEmpty) {
			loadReplies(false, false);
		}
		else {
			CommonUtils.stopSwipeLoading(swipeLayout);
		}
	}

	@Override
	public void onRefresh() {
		loadReplies(true, false);
	}

	/**
	 * Opens the detail screen for the tapped reply's post, chosen by post.type: "1" goes to
	 * HandleQuestionActivity, "5" to CommunityVoteDetailActivity, "4" to BaoZhaoDetailActivity,
	 * and anything else to CommunityPostDetailActivity. Rows without a post are ignored.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (posts == null) {
			return;
		}
		UserReplyPostModel model = posts.get(position);
		if (model == null || model.post == null) {
			return;
		}
		MobclickAgent.onEvent(this, "detail_thread");
		Intent intent;
		if ("1".equals(model.post.type)) {
			intent = new Intent(this, HandleQuestionActivity.class);
			intent.putExtra("post_id", model.post.id);
			intent.putExtra("post_title", model.post.content);
			// For item_type "1", the parent reply's id goes in intentReplyId and this reply's id
			// in intentReplyReplyId; a missing parent sends the string "zero" for both. Other item
			// types pass this reply's id with "zero" as the nested id.
			if("1".equals(model.item_type)){
				if(model.reply_reply != null){
					intent.putExtra("intentReplyId", model.reply_reply.id);
					intent.putExtra("intentReplyReplyId", model.id);
				}else {
					intent.putExtra("intentReplyId", "zero");
					intent.putExtra("intentReplyReplyId", "zero");
				}
			}else {
				intent.putExtra("intentReplyId", model.id);
				intent.putExtra("intentReplyReplyId", "zero");
			}
		} else if ("5".equals(model.post.type)) {
			intent = new Intent(this, CommunityVoteDetailActivity.class);
			intent.putExtra("post_id", model.post.id);
			// Unlike the question and post branches, a missing reply_reply here adds no reply
			// extras at all; the "4" branch below behaves the same way.
			if("1".equals(model.item_type)){
				if(model.reply_reply != null){
					intent.putExtra("intentReplyId", model.reply_reply.id);
					intent.putExtra("intentReplyReplyId", model.id);
				}
			}else {
				intent.putExtra("intentReplyId", model.id);
				intent.putExtra("intentReplyReplyId", "zero");
			}
		} else if ("4".equals(model.post.type)) {
			MobclickAgent.onEvent(getApplicationContext(), "detail_thread");
			intent = new Intent(this, BaoZhaoDetailActivity.class);
			intent.putExtra("post_id", model.post.id);
			if("1".equals(model.item_type)){
				if(model.reply_reply != null){
					intent.putExtra("intentReplyId", model.reply_reply.id);
					intent.putExtra("intentReplyReplyId", model.id);
				}
			}else {
				intent.putExtra("intentReplyId", model.id);
				intent.putExtra("intentReplyReplyId", "zero");
			}
		} else {
			intent = new Intent(this, CommunityPostDetailActivity.class);
			intent.putExtra("post_id", model.post.id);
			intent.putExtra("post_title", model.post.content);
			if("1".equals(model.item_type)){
				if(model.reply_reply != null){
					intent.putExtra("intentReplyId", model.reply_reply.id);
					intent.putExtra("intentReplyReplyId", model.id);
				}else {
					intent.putExtra("intentReplyId", "zero");
					intent.putExtra("intentReplyReplyId", "zero");
				}
			}else {
				intent.putExtra("intentReplyId", model.id);
				intent.putExtra("intentReplyReplyId", "zero");
			}
		}
		startActivity(intent);
	}

	/**
	 * Binds each UserReplyPostModel in posts to a row, reusing inflated rows through ViewHolder
	 * tags. getItem and getItemId both return the position, so onItemClick looks up the model in
	 * posts itself.
	 */
	class ReplyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return posts.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder view;
			if (convertView == null) {
				view = new ViewHolder();
				convertView = LayoutInflater.from(UserReplyActivity.this)
						.inflate(R.layout.adapter_user_myreply, null);
				view.avatarView = (NetImageView2) convertView
						.findViewById(R.id.ivReplyHeader);
				view.avatarView.setType(NetImageView2.ShapeType.CIRCLE);
				view.nameView = (TextView) convertView
						.findViewById(R.id.tvReplyName);
				view.timeView = (TextView) convertView
						.findViewById(R.id.tvReplyTime);
				view.contentView = (TextView) convertView
						.findViewById(R.id.tvReplyCotent);
				view.picturesView = (CommunityPicture) convertView
						.findViewById(R.id.mReplyPicture);
				view.postImageView = (NetImageView) convertView
						.findViewById(R.id.ivPostPic);
				view.ownerNameView = (TextView) convertView
						.findViewById(R.id.tvPostOwnerName);
				view.postContentView = (TextView) convertView
						.findViewById(R.id.tvPostContent);
				view.notFoundView = convertView
						.findViewById(R.id.tvPostNotFind);
				view.postContentLayout = convertView
						.findViewById(R.id.llPostContent);
				view.levelView = (ImageView) convertView
						.findViewById(R.id.iv_user_level);
				convertView.setTag(view);
			} else {
				view = (ViewHolder) convertView.getTag();
			}
			// Set on every bind, so recycled rows also get the default avatar icon.
			view.avatarView
					.setDefaultImageResId(R.drawable.topic_default_header_icon);
			// A recycled row may still show the previous row's post image, so it is hidden here
			// and shown again only when the current model has one.
			view.postImageView.setVisibility(View.GONE);
			UserReplyPostModel model = posts.get(position);
			if (model != null) {
				/********* 用户信息 ***********/
				if (!AppUtils.isEmpty(model.user)) {
					UserInfoModelNew userInfoModelNew = model.user.get(0);
					view.nameView.setText(userInfoModelNew.nickname);
					view.avatarView.setImageUrl(userInfoModelNew.avatar);
					CommonUtils.applyUserRoleIcon(view.levelView, view.nameView,
							userInfoModelNew, CommonUtils.getColor2(R.color.user_message_reply_title_color));
					view.avatarView
							.setOnClickListener(new UserCenterClickListener(
									UserReplyActivity.this,
									userInfoModelNew.user_id,
									userInfoModelNew.avatar, userInfoModelNew.role));
				} else {
					view.nameView.setText("未知");
					view.avatarView.setImageUrl(null);
				}

				/********* 根据item_type分情况 ***********/
				if ("1".equals(model.item_type)) {// 回复评论下的评论
					view.timeView.setText(model.reply_time);
					Spannable temp = EmojiUtils.buildEmojiText(model.content,
							true);
					view.contentView.setText(temp);
					if (!AppUtils.isEmpty(model.img)) {
						view.picturesView.setVisibility(View.VISIBLE);
						view.picturesView.setPictures(model.img, imageWidth);
					} else {
						view.picturesView.setVisibility(View.GONE);
					}

					// For a reply to a comment, the quoted block shows the parent reply (its first
					// image, author and text), while the availability check still looks at
					// model.post.id.
					if (model.reply_reply != null) {
						if (!AppUtils.isEmpty(model.reply_reply.img)) {
							view.postImageView.setVisibility(View.VISIBLE);
							// Image URLs are the CDN base plus the first entry of img.
							String url = UrlConstants.cdnBaseUrl
									+ model.reply_reply.img.get(0);
							view.postImageView.setImageUrl(url);
						}

						// /可以加载帖子
						if (!TextUtils.isEmpty(model.post.id)) {
							toggleContentVisibility(view.notFoundView,
									view.postContentLayout, false);
							if (!AppUtils.isEmpty(model.reply_reply.img)) {
								view.postImageView.setVisibility(View.VISIBLE);
								view.postImageView
										.setDefaultImageResId(R.drawable.empty_photo);

								String url = UrlConstants.cdnBaseUrl
										+ model.reply_reply.img.get(0);
								view.postImageView.setImageUrl(url);
							}
							UserInfoModelNew user = model.reply_reply.user
									.get(0);
							view.ownerNameView.setText(user.nickname);
							// A vip_level of "100" selects the text_svip colour, any other level
							// selects text_vip, and no vip_info gives the normal username colour.
							if (!AppUtils.isEmpty(user.vip_info)) {
								if ("100".equals(user.vip_info.get(0).vip_level)) {// 超级会员
									view.ownerNameView
											.setTextColor(CommonUtils
													.getColor2(R.color.text_svip));
								} else {// 普通会员
									view.ownerNameView.setTextColor(CommonUtils
											.getColor2(R.color.text_vip));
								}
							} else {
								view.ownerNameView.setTextColor(CommonUtils
										.getColor2(R.color.community_username_color));
							}

							Spannable spannable2 = EmojiUtils
									.buildEmojiText(model.reply_reply.content,
											true);
							view.postContentView.setText(spannable2);
						}
						// /不能加载
						else {
							toggleContentVisibility(view.notFoundView,
									view.postContentLayout, true);
						}
					} else {
						// Without a parent reply, the row shows the not-found view in place of the
						// quoted content.
						toggleContentVisibility(view.notFoundView,
								view.postContentLayout, true);
					}
				} else {// 回复帖子
					view.timeView.setText(model.reply_time);
					Spannable temp = EmojiUtils.buildEmojiText(model.content,
							true);
					view.contentView.setText(temp);
					if (!AppUtils.isEmpty(model.img)) {
						view.picturesView.setVisibility(View.VISIBLE);
						view.picturesView.setPictures(model.img, imageWidth);
					} else {
						view.picturesView.setVisibility(View.GONE);
					}

					// For a reply to a post, the quoted block shows the post itself, using the
					// same image, colour and not-found rules as the comment branch.
					if (!AppUtils.isEmpty(model.post.img)) {
						view.postImageView.setVisibility(View.VISIBLE);
						String url = UrlConstants.cdnBaseUrl
								+ model.post.img.get(0);
						view.postImageView.setImageUrl(url);
					}

					// /可以加载帖子
					if (!TextUtils.isEmpty(model.post.id)) {
						toggleContentVisibility(view.notFoundView,
								view.postContentLayout, false);
						if (!AppUtils.isEmpty(model.post.img)) {
							view.postImageView.setVisibility(View.VISIBLE);
							view.postImageView
									.setDefaultImageResId(R.drawable.empty_photo);

							String url = UrlConstants.cdnBaseUrl
									+ model.post.img.get(0);
							view.postImageView.setImageUrl(url);
						}
						UserInfoModelNew user = model.post.user.get(0);
						view.ownerNameView.setText(user.nickname);
						if (!AppUtils.isEmpty(user.vip_info)) {
							if ("100".equals(user.vip_info.get(0).vip_level)) {// 超级会员
								view.ownerNameView.setTextColor(CommonUtils
										.getColor2(R.color.text_svip));
							} else {// 普通会员
								view.ownerNameView.setTextColor(CommonUtils
										.getColor2(R.color.text_vip));
							}
						} else {
							view.ownerNameView.setTextColor(CommonUtils
									.getColor2(R.color.community_username_color));
						}

						Spannable spannable2 = EmojiUtils.buildEmojiText(
								model.post.content, true);
						view.postContentView.setText(spannable2);
					}
					// /不能加载
					else {
						toggleContentVisibility(view.notFoundView,
								view.postContentLayout, true);
					}
				}
			}
			return convertView;
		}

		/**
		 * Keeps the row's child views on the convertView tag, so findViewById runs only when a row
		 * is first inflated.
		 */
		class ViewHolder {
			NetImageView2 avatarView;
			TextView nameView;
			TextView timeView;
			TextView contentView;
			CommunityPicture picturesView;

			NetImageView postImageView;
			TextView ownerNameView;
			TextView postContentView;

			// 找不到帖子显示的图片和文字,正常显示用户帖子
			View notFoundView, postContentLayout;

			ImageView levelView;
		}

		/**
		 * Shows exactly one of the two views: isShowFirst true shows showView and hides goneView,
		 * and false does the reverse.
		 */
		private void toggleContentVisibility(View showView, View goneView,
				boolean isShowFirst) {
			if (isShowFirst) {
				showView.setVisibility(View.VISIBLE);
				goneView.setVisibility(View.GONE);
			} else {
				showView.setVisibility(View.GONE);
				goneView.setVisibility(View.VISIBLE);
			}
		}
	}

}
