/*
 * Screen of collected articles with Chinese and English tabs, each an ArticleCollectFragment
 * placed in a FrameLayout built in code. The Chinese fragment is added at start. The English one
 * gets isEnglish=true and is added on the first switch, after which tab changes only show and hide
 * the two fragments. tabIndex records the visible tab and decides both tab switching and which
 * fragment the clear-all confirmation empties.
 */
package com.jalsaza.universitypie.activity;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.base.BaseLoadActivity;
import com.jalsaza.universitypie.fragment.ArticleCollectFragment;
import com.jalsaza.universitypie.utils.AppUtils;
import com.jalsaza.universitypie.widget.dialog.LoadingDialog;

public class ZuoWenCollsActivity extends BaseLoadActivity implements
		View.OnClickListener, LoadingDialog.ConfirmDialogListener {
	private View chineseTab, englishTab, chineseIndicator, englishIndicator;
	private ArticleCollectFragment chineseFragment, englishFragment;
	/**
	 * 0 means Chinese and 1 means English; the default 0 matches the fragment added in initView.
	 */
	private int tabIndex;
	private LoadingDialog confirmDialog;
	/**
	 * Stays true until the English fragment has been added, so it is added to the container only
	 * once.
	 */
	private boolean firstShow = true;

	@Override
	protected int setContentView() {
		return 0;
	}

	@Override
	public View setContentView2() {
		FrameLayout fl = new FrameLayout(this);
		fl.setBackgroundColor(Color.WHITE);
		// The id lets the fragment transactions target this container as R.id.tag_first.
		fl.setId(R.id.tag_first);
		fl.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));
		return fl;
	}

	@Override
	protected void initData() {
		setImmersive(true);
		setCustomHeadLayoutId(R.layout.head_zuowen_colls);

	}

	@Override
	public void initView(Bundle savedInstanceState) {

		// 事件处理
		findViewById(R.id.left_button).setOnClickListener(this);
		findViewById(R.id.tv_clear_colls).setOnClickListener(this);

		chineseTab = findViewById(R.id.tv_chinese);
		chineseTab.setOnClickListener(this);

		englishTab = findViewById(R.id.tv_english);
		englishTab.setOnClickListener(this);

		chineseIndicator = findViewById(R.id.v_chinese);
		englishIndicator = findViewById(R.id.v_english);

		View statusBar = findViewById(R.id.user_statusBar);

		// Here the EMUI transparency is applied only inside the API level check.
		if (Build.VERSION.SDK_INT > 18) {
			statusBar
					.setLayoutParams(new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.MATCH_PARENT,
							AppUtils.getStatusBarHeight()));
			
			if (AppUtils.getInstance().isEmui()) {
				statusBar.setBackgroundColor(Color.TRANSPARENT);
			}
		}

		chineseFragment = new ArticleCollectFragment();
		englishFragment = new ArticleCollectFragment();

		Bundle bundle = new Bundle();
		// Only the English fragment gets arguments; the Chinese one is created without any.
		bundle.putBoolean("isEnglish", true);
		englishFragment.setArguments(bundle);

		getSupportFragmentManager().beginTransaction()
				.add(R.id.tag_first, chineseFragment).show(chineseFragment).commit();

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.left_button:
			onBackPressed();
			break;
		case R.id.tv_chinese:
			// tab 切换
			if (tabIndex != 0) {
				chineseTab.setSelected(true);
				englishTab.setSelected(false);
				chineseIndicator.setVisibility(View.VISIBLE);
				englishIndicator.setVisibility(View.INVISIBLE);

				// 事务
				tabIndex = 0;
				getSupportFragmentManager().beginTransaction()
						.show(chineseFragment).hide(englishFragment).commit();
			}
			break;
		case R.id.tv_english:
			// tab 切换
			if (tabIndex != 1) {

				englishTab.setSelected(true);
				chineseTab.setSelected(false);
				englishIndicator.setVisibility(View.VISIBLE);
				chineseIndicator.setVisibility(View.INVISIBLE);

				// 事务
				tabIndex = 1;
				// 初次显示先add
				if (firstShow) {
					getSupportFragmentManager().beginTransaction()
							.add(R.id.tag_first, englishFragment).hide(chineseFragment)
							.commit();
				} else {
					getSupportFragmentManager().beginTransaction().show(englishFragment)
							.hide(chineseFragment).commit();
				}

				firstShow = false;
			}
			break;
		case R.id.tv_clear_colls:
			// 清除收藏,对话框提醒
			showDeleteAllDialog();
			break;
		}
	}

	private void showDeleteAllDialog() {
		// Built once and reused; only its message changes with the current tab.
		if (confirmDialog == null) {
			confirmDialog = new LoadingDialog(this, 3).setDialogType(3).setConfirmText("删除")
					.setCancelText("取消").setConfirmListener(this);
		}

		String title = "";

		if (tabIndex == 0) {
			title = "删除收藏的所有语文作文？";
		} else {
			title = "删除收藏的所有英语作文？";
		}

		confirmDialog.setMessage(title).show();
	}

	@Override
	public void onClick(LoadingDialog dialog, int whichBtn) {
		dialog.dismiss();
		// 删除当前标签页的所有收藏
		if (tabIndex == 0) {
			chineseFragment.clearAll();
		} else {
			englishFragment.clearAll();
		}
	}
}
