/*
 * Reply input bar with its own text field, an emoji pager and a horizontal picture-preview strip,
 * reporting taps to one TextChangeListener as numeric codes. The two panels are shown, hidden and
 * resized through a Handler. openEmotionPanel and openPreviewPicPanel close the keyboard if the
 * input method is active, then post message 1 or 2 after 300 ms, while message 0 hides both
 * panels. emotionShown and previewPicShown mirror which panel is visible, and setInputRootHei
 * switches inputRoot between 320 dp and 100 dp. Emoji taps both notify the listener and edit
 * editText directly, either inserting a span or deleting a bracketed token as a whole.
 */
package com.jalsaza.universitypie.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.utils.AppUtils;
import com.jalsaza.universitypie.utils.EmotionData;
import com.jalsaza.universitypie.utils.EmotionSpanFactory;
import com.jalsaza.universitypie.utils.TextChangeListener;

import java.util.HashMap;

public class InputViewT extends LinearLayout implements ViewPager.OnPageChangeListener, View.OnClickListener {
    private LinearLayout pointContainer;
    private ViewPager emotionPager;
    private LinearLayout emotionLayout;
    private ImageView emotionButton;
    private ImageView selectPicButton;
    private EmotionPagerAdapter pagerAdapter;
    private TextChangeListener clickListener;
    private Context context;
    private Boolean emotionShown = false;
    /**
     * Tracks whether the picture strip is visible. It is written only by setPreviewPicVisible.
     */
    private Boolean previewPicShown = false;
    private EditText editText;
    private LinearLayout previewPicLayout;
    private LinearLayout previewPicRoot;
    private TextView numberText;
    private TextView sendButton;
    /**
     * Pixel width used for inputRoot on each resize. It stays 1080 until setScreenWidth is called.
     */
    private int screenWidth = 1080;
    private View inputRoot;
    private int expandedHeight = 0;
    private int collapsedHeight = 0;
    private ImageView addPicButton;
    /**
     * Recorded by setReplyObject together with the picture button's visibility.
     */
    private boolean replyEnabled = true;
    private HorizontalScrollView previewScroll;

    public InputViewT(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        expandedHeight = AppUtils.dpToPx(320);
        collapsedHeight = AppUtils.dpToPx(100);
        LayoutInflater.from(context).inflate(R.layout.view_inputview_t, this);
        findViews();
        bindListeners();
    }

    private void bindListeners() {
        emotionButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        selectPicButton.setOnClickListener(this);
        emotionPager.setOnPageChangeListener(this);
        addPicButton.setOnClickListener(this);
    }

    private void findViews() {
        inputRoot = findViewById(R.id.inputRoot);
        emotionPager = (ViewPager) findViewById(R.id.vpEmotion);
        emotionLayout = (LinearLayout) findViewById(R.id.llEmotion);
        emotionButton = (ImageView) findViewById(R.id.iputviewEmotion);
        // The text field comes from this view's own layout, so editText is set from construction
        // on.
        editText = (EditText) findViewById(R.id.etCoummunityContent);
        sendButton = (TextView) findViewById(R.id.iputviewSend);
        pointContainer = (LinearLayout) findViewById(R.id.llPointContent);
        selectPicButton = (ImageView) findViewById(R.id.ivCommunitySelectPic);
        previewPicLayout = (LinearLayout) findViewById(R.id.inputPreviewPic);
        previewPicRoot = (LinearLayout) findViewById(R.id.inputPreviewPicRoot);
        numberText = (TextView) findViewById(R.id.tvNumber);
        addPicButton = (ImageView) findViewById(R.id.ivAddPic);
        previewScroll = (HorizontalScrollView) findViewById(R.id.mHorizontalScrollView);
        // Runs last because it needs emotionPager and pointContainer to be assigned already.
        initEmotionPager();
    }

    public void setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
    }

    /**
     * Only true has an effect: it posts message 0 to hide both panels. False does nothing.
     */
    public void setEmotionStata(boolean isShow) {
        if (isShow) {
            hideAllPanelsDelayed();
        }
    }

    /**
     * 通过Handler隐藏所有面板
     */
    private void hideAllPanelsDelayed() {
        // sendMessage posts rather than calls, so hideAllPanels runs on a later looper pass, with
        // no added delay.
        Message m = Message.obtain();
        m.what = 0;
        handler.sendMessage(m);
    }

    /**
     * 设置输入面板是展开还是收缩
     *
     * @param isOpen true展开  false收缩
     */
    private void setInputRootHei(boolean isOpen) {
        // Replaces the layout params outright, so any margins or weight set on inputRoot before
        // are dropped.
        if (inputRoot != null) {
            LayoutParams params;
            if (isOpen) {
                params = new LayoutParams(screenWidth, expandedHeight);
            } else
                params = new LayoutParams(screenWidth, collapsedHeight);
            inputRoot.setLayoutParams(params);
        }
    }


    public boolean getEmotionIsShow() {
        return emotionShown;
    }

    public boolean getPreviewPicIsShow() {
        return previewPicShown;
    }

    /**
     * A null or empty string leaves the current hint unchanged.
     */
    public void setHintText(String str) {
        if (!TextUtils.isEmpty(str))
            editText.setHint(str);
    }

    /**
     * Stores the flag and shows or removes the picture button to match it.
     */
    public void setReplyObject(boolean isCanReply) {
        this.replyEnabled = isCanReply;
        if (isCanReply) {
            selectPicButton.setVisibility(VISIBLE);
        } else {
            selectPicButton.setVisibility(GONE);
        }
    }


    public void setOnInputViewClickListener(TextChangeListener listener) {
        this.clickListener = listener;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iputviewEmotion:
                // Tapping the emoji button first drops the picture strip, so this button never
                // leaves both panels on.
                setPreviewPicVisible(false);
                if (emotionShown) {
                    // Hiding also goes through the handler. Opening additionally asks the keyboard
                    // to close and waits 300 ms.
                    hideAllPanelsDelayed();
                } else {
                    openEmotionPanel();
                }
                break;
            case R.id.iputviewSend:
                if (editText != null) {
                    if (clickListener != null) {
                        // Reports code 3 with position 0 and the field's live Editable. The text
                        // is not cleared here.
                        clickListener.onTextChanged(3, 0, editText.getText());
                    }
                }
                break;
            case R.id.ivCommunitySelectPic:
                // The picture button toggles the strip. Closing collapses the root at once,
                // opening goes through the delayed path, and code 4 is reported in both cases.
                if (previewPicShown) {
                    setPreviewPicVisible(false);
                    setInputRootHei(false);
                } else {
                    openPreviewPicPanel();
                }
                if (clickListener != null) {
                    clickListener.onTextChanged(4, 0, "");
                }
                break;
            case R.id.rlAddPic:
            case R.id.ivAddPic:
                // Add-picture taps always open the strip, never close it, and report code 7.
                openPreviewPicPanel();
                if (clickListener != null) {
                    clickListener.onTextChanged(7, 0, "");
                }
                break;
        }
    }

    private void setPreviewPicVisible(boolean isVisable) {
        if (isVisable) {
            previewPicShown = true;
            previewPicLayout.setVisibility(VISIBLE);
        } else {
            previewPicShown = false;
            previewPicLayout.setVisibility(GONE);
        }
    }

    /**
     * Sets the flag and the visibility of the pager, its container and the dot row together, so
     * emotionShown matches what is on screen.
     */
    private void setEmotionVisible(boolean isVisable) {
        if (isVisable) {
            emotionShown = true;
            emotionPager.setVisibility(View.VISIBLE);
            emotionLayout.setVisibility(VISIBLE);
            pointContainer.setVisibility(VISIBLE);
        } else {
            emotionShown = false;
            emotionPager.setVisibility(View.GONE);
            emotionLayout.setVisibility(GONE);
            pointContainer.setVisibility(GONE);
        }
    }

    private void hideSoftKeyboard() {
        if (editText != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }


    /**
     * Bound to the Looper of the thread that builds the view. Message 0 hides both panels, 1 shows
     * the emojis, 2 shows the picture strip, expands the root and arranges a scroll, and 21
     * scrolls the strip.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    hideAllPanels();
                    break;
                case 1:
                    showEmotionPanel();
                    break;
                case 2:
                    //打开预览图片view
                    setPreviewPicVisible(true);
                    setInputRootHei(true);
                    scrollPreviewOnLayout();
                    break;
                case 21:
                    // Scrolls by the full width of the content row. HorizontalScrollView clamps
                    // the offset, so this brings the right end of the strip into view.
                    int offset = previewPicRoot.getWidth();
                    previewScroll.scrollTo(offset, 0);
                    break;
            }
        }
    };

    /**
     * 隐藏所有面板
     */
    public void hideAllPanels() {
        if (emotionPager != null) {
            setEmotionVisible(false);
            setPreviewPicVisible(false);
            setInputRootHei(false);
        }
    }

    /**
     * 打开表情面板
     */
    public void showEmotionPanel() {
        // Showing the emojis also hides the picture strip, so after this call the emoji panel is
        // the one open.
        if (emotionPager != null) {
            setEmotionVisible(true);
            setInputRootHei(true);
            setPreviewPicVisible(false);
        }
    }

    private void openEmotionPanel() {

        // The immediate close applies only when the input method reports an active view. The show
        // is still posted after 300 ms in every case.
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            hideAllPanels();
            hideSoftKeyboard();
        }
        Message m = Message.obtain();
        m.what = 1;
        handler.sendMessageDelayed(m, 300);
    }

    /**
     * If the input method is active, the emoji panel is hidden and the root collapsed before the
     * keyboard is dismissed. Message 2 then opens the strip 300 ms later in every case.
     */
    void openPreviewPicPanel() {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            setEmotionVisible(false);
            setInputRootHei(false);
            hideSoftKeyboard();
        }
        Message m = Message.obtain();
        m.what = 2;
        handler.sendMessageDelayed(m, 300);
    }


    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Moves the dot highlight to the page the pager settles on.
        setEmotionPagerStata(position);
    }

    /**
     * Uses the same paging scheme as the other bar, and also gives each page's llEmotionParent a
     * white background.
     */
    @SuppressWarnings("deprecation")
    class EmotionPagerAdapter extends PagerAdapter {

        /**
         * Attached pages keyed by index, so destroyItem can find them.
         */
        private HashMap<Integer, View> pageViews = new HashMap<Integer, View>();

        @Override
        public int getCount() {
            return getPageCount();
        }

        @Override
        public boolean isViewFromObject(View v, Object object) {
            return v == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            int count = 21;
            LinearLayout pageView = (LinearLayout) View.inflate(context, R.layout.expression_pager, null);
            LinearLayout whiteLayout = (LinearLayout) pageView.findViewById(R.id.llEmotionParent);
            whiteLayout.setBackgroundResource(R.color.white);
            int xChildCount = pageView.getChildCount();

            for (int x = 0; x < xChildCount; x++) {
                LinearLayout rowLayout = (LinearLayout) pageView.getChildAt(x);
                int yChildCount = rowLayout.getChildCount();
                for (int y = 0; y < yChildCount; y++) {
                    ImageView iamgeView = (ImageView) rowLayout.getChildAt(y);
                    iamgeView.setBackgroundResource(R.drawable.expression_selector);
                    int bgW = AppUtils.dpToPx(10);
                    iamgeView.setPadding(bgW, bgW, bgW, bgW);

                    // Works out to position*20 + x*7 + y. For page 2, row 0, column 5 it is 42 + 0
                    // + 5 - 2 = 45.
                    int curPosition = position * count + x * 7 + y - position;

                    // Cells past the icon list stay blank and inert, except the grid's last cell,
                    // which is still a delete key.
                    if (curPosition >= EmotionData.EMOTION_ICONS.length) {
                        if (x == xChildCount - 1 && y == yChildCount - 1) {
                            iamgeView.setImageResource(R.drawable.icon_jw_emotion_del_nor);
                            iamgeView.setOnClickListener(new EmotionClickListener(curPosition, true));
                        }
                    } else {
                        // Inside the list as well, the last grid cell is the delete key rather
                        // than an icon.
                        if (y == yChildCount - 1 && x == xChildCount - 1) {
                            iamgeView.setImageResource(R.drawable.icon_jw_emotion_del_nor);
                            iamgeView.setOnClickListener(new EmotionClickListener(curPosition, true));
                        } else {
                            iamgeView.setImageResource(EmotionData.EMOTION_ICONS[curPosition]);
                            iamgeView.setOnClickListener(new EmotionClickListener(curPosition, false));
                        }
                    }
                }
            }
            pageViews.put(position, pageView);
            container.addView(pageView);
            return pageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes by page index; the removed view is the one instantiateItem stored for that
            // position.
            View v = pageViews.remove(position);
            container.removeView(v);
        }
    }

    /**
     * Tap handler for one grid cell, holding the icon index it was built for and whether it is the
     * delete key.
     */
    class EmotionClickListener implements OnClickListener {
        private int position;
        private boolean isDelete;

        public EmotionClickListener(int position, boolean isDelete) {
            this.position = position;
            this.isDelete = isDelete;
        }

        public void onClick(View v) {
            if (isDelete) {
                if (clickListener != null) {
                    // The listener is told of the delete with code 0, and the field is then edited
                    // here as well.
                    clickListener.onTextChanged(0, -1, "");
                }
                if (editText != null) {
                    // getSelectionStart can return -1 when there is no cursor. The index > 0 check
                    // skips that case and also a cursor at the start.
                    int index = editText.getSelectionStart();
                    String text = editText.getText().toString();
                    if (index > 0) {
                        // 光标前是"]"时整体删除该表情
                        String checkLat = text.substring(index - 1, index);
                        int lastIndex = text.lastIndexOf("[", index - 1);
                        // Deletes the whole token when the character before the cursor is ']' and
                        // some '[' lies at or before it. For 'ab[xy]' with the cursor at 6,
                        // lastIndexOf('[', 5) is 2, and delete(2, 6) leaves 'ab'. Otherwise only
                        // one character is removed.
                        if ("]".equals(checkLat) && lastIndex >= 0) {
                            editText.getText().delete(lastIndex, index);
                        } else {
                            editText.getText().delete(index - 1, index);
                        }
                    }
                }
            } else {
                // Builds a span for the icon at position carrying the text from EMOTION_TEXTS,
                // reports it with code 2, then inserts it.
                String text = EmotionSpanFactory.getInstance().getEmotionText(EmotionData.EMOTION_TEXTS[position]);
                SpannableString ss = EmotionSpanFactory.getInstance().buildSpan(EmotionData.EMOTION_ICONS[position], text);
                if (clickListener != null) {
                    clickListener.onTextChanged(2, position, ss);
                }
                if (editText != null) {
                    // append adds the span at the end of the text, not at the cursor.
                    editText.append(ss);
                }
            }
        }
    }

    private void initEmotionPager() {
        pagerAdapter = new EmotionPagerAdapter();
        emotionPager.setAdapter(pagerAdapter);
        //创建显示表情的页面圆点
        int number = getPageCount();
        // Adds one 5 dp dot per page with a 5 dp left gap. Resetting to index 0 after each add
        // leaves the first dot selected.
        for (int i = 0; i < number; i++) {
            View v = new View(context);
            v.setBackgroundResource(R.drawable.bg_community_point_unselect);
            int bgSize = AppUtils.dpToPx(5);
            LayoutParams params = new LayoutParams(bgSize, bgSize);
            params.setMargins(bgSize, 0, 0, 0);
            v.setLayoutParams(params);
            pointContainer.addView(v);
            setEmotionPagerStata(0);
        }
    }

    /**
     * Selects the dot at index and clears the rest. An index at or past the dot count leaves the
     * dots unchanged.
     */
    private void setEmotionPagerStata(int index) {
        if (pointContainer != null) {
            int number = pointContainer.getChildCount();
            if (index < number) {
                for (int i = 0; i < number; i++) {
                    View v = pointContainer.getChildAt(i);
                    if (i == index) {
                        v.setBackgroundResource(R.drawable.bg_community_point_select);
                    } else {
                        v.setBackgroundResource(R.drawable.bg_community_point_unselect);
                    }

                }
            }
        }
    }

    /**
     * Counts 20 icons per page, rounded up with a floor of 1. For example, 41 icons give 2.05,
     * hence 3 pages; 60 give exactly 3.
     */
    private int getPageCount() {
        float pageCountF = ((float) EmotionData.EMOTION_ICONS.length) / 20f;
        int pageCount;
        if (pageCountF <= 1) {
            pageCount = 1;
        } else if ((int) pageCountF == pageCountF) {
            pageCount = (int) pageCountF;
        } else {
            pageCount = (int) pageCountF + 1;
        }
        return pageCount;
    }


    /**
     * Registers a one-shot layout listener that removes itself on its first callback. Once the
     * strip has a nonzero width, it posts message 21, so the scroll uses measured sizes.
     */
    private void scrollPreviewOnLayout() {
        previewScroll.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                previewScroll.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                int height = previewScroll.getHeight();
                int width = previewScroll.getWidth();
                if (width > 0) {
                    handler.sendEmptyMessage(21);
                }
            }
        });
    }

}
