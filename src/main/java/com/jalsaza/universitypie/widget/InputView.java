/*
 * Input bar that shows or hides an emoji pager panel and reports button and emoji taps to one
 * TextChangeListener as numeric codes. The constructor inflates the layout, looks up its children,
 * builds the pager and its page dots, then wires the clicks. The panel is opened and closed
 * through a Handler. Worker threads sleep briefly and then post message 1 to show the panel or 0
 * to hide it, so the view changes run on the handler's thread after the keyboard has been asked to
 * close. emotionShown tracks the panel state, and setInputRootHei switches inputRoot between two
 * fixed heights whenever the panel opens or closes.
 */
package com.jalsaza.universitypie.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.utils.AppUtils;
import com.jalsaza.universitypie.utils.EmotionData;
import com.jalsaza.universitypie.utils.EmotionSpanFactory;
import com.jalsaza.universitypie.utils.TextChangeListener;

import java.util.HashMap;

public class InputView extends LinearLayout implements ViewPager.OnPageChangeListener, View.OnClickListener {
    private LinearLayout pointContainer;
    private ViewPager emotionPager;
    private LinearLayout emotionLayout;
    private ImageView emotionButton;
    private ImageView selectPicButton;
    private EmotionPagerAdapter pagerAdapter;
    private TextChangeListener clickListener;
    private Context context;
    /**
     * Boxed flag for the panel state. It is written only by showEmotionPanel and hideEmotionPanel,
     * and onClick reads it to choose between closing and opening.
     */
    private Boolean emotionShown = false;
    private EditText editText;
    /**
     * Width in pixels given to inputRoot on every resize. It stays 1080 until setScreenWidth is
     * called.
     */
    private int screenWidth = 1080;
    private View inputRoot;
    /**
     * Heights for inputRoot with the panel open and closed, converted from 280 dp and 60 dp in
     * initView.
     */
    private int expandedHeight = 0;
    private int collapsedHeight = 0;

    public InputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        expandedHeight = AppUtils.dpToPx(280);
        collapsedHeight = AppUtils.dpToPx(60);
        // Inflating into this makes the layout's views children of this view, so findViews can
        // look them up directly.
        LayoutInflater.from(context).inflate(R.layout.view_inputview, this);
        findViews();
        bindListeners();
    }

    private void bindListeners() {
        emotionButton.setOnClickListener(this);
        emotionPager.setOnPageChangeListener(this);
        selectPicButton.setOnClickListener(this);
        findViewById(R.id.tvCommunityTopic).setOnClickListener(this);
    }

    private void findViews() {
        selectPicButton = (ImageView) findViewById(R.id.ivCommunitySelectPic);
        emotionPager = (ViewPager) findViewById(R.id.vpEmotion);
        emotionLayout = (LinearLayout) findViewById(R.id.llEmotion);
        emotionButton = (ImageView) findViewById(R.id.iputviewEmotion);
        pointContainer = (LinearLayout) findViewById(R.id.llPointContent);
        inputRoot = findViewById(R.id.inputRoot);
        // Runs last because it needs emotionPager and pointContainer, both assigned above.
        initEmotionPager();
    }

    public void setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
    }

    /**
     * Until this is called, editText is null and hideSoftKeyboard does nothing.
     */
    public void setEditView(EditText editText) {
        this.editText = editText;
    }

    public boolean getEmotionIsShow() {
        return emotionShown;
    }

    /**
     * Only true has an effect. A worker thread waits 10 ms and posts message 0, so the panel is
     * hidden on the handler's thread on a later pass, not inside this call. False does nothing.
     */
    public void setEmotionStata(boolean isShow) {
        if (isShow) {
            new Thread() {
                public void run() {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // An interrupt during the sleep is printed, and the message is still sent.
                    Message m = Message.obtain();
                    m.what = 0;
                    handler.sendMessage(m);
                }
            }.start();
        }
    }

    /**
     * Hides the panel first, then asks the input method to drop the keyboard only when isActive()
     * reports an active view.
     */
    public void hideInputPanel() {
        hideEmotionPanel();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            hideSoftKeyboard();
        }
    }

    /**
     * Replaces inputRoot's layout params outright, so any margins or weight set on it before are
     * dropped. The width is screenWidth and the height is one of the two stored heights.
     */
    private void setInputRootHei(boolean isOpen) {
        if (inputRoot != null) {
            LayoutParams params;
            if (isOpen)
                params = new LayoutParams(screenWidth, expandedHeight);
            else
                params = new LayoutParams(screenWidth, collapsedHeight);
            inputRoot.setLayoutParams(params);
        }
    }

    public void hideEmotionPanel() {
        if (emotionPager != null) {
            emotionPager.setVisibility(View.GONE);
            emotionLayout.setVisibility(GONE);
            pointContainer.setVisibility(GONE);
            setInputRootHei(false);
            emotionShown = false;
        }
    }

    /**
     * If the input method is active, the panel and keyboard are closed at once. In every case a
     * worker thread then sleeps 300 ms and posts message 1, so showEmotionPanel runs after the
     * keyboard-hide request rather than in the same pass.
     */
    public void openEmotionPanel() {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            hideEmotionPanel();
            hideSoftKeyboard();
        }

        new Thread() {
            public void run() {
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                Message m = Message.obtain();
                m.what = 1;
                handler.sendMessage(m);
            }
        }.start();
    }

    private void showEmotionPanel() {
        if (emotionPager != null) {
            emotionPager.setVisibility(View.VISIBLE);
            emotionLayout.setVisibility(VISIBLE);
            pointContainer.setVisibility(VISIBLE);
            setInputRootHei(true);
            emotionShown = true;
        }
    }


    public void setOnInputViewClickListener(TextChangeListener listener) {
        this.clickListener = listener;
    }

    private void initEmotionPager() {
        pagerAdapter = new EmotionPagerAdapter();
        emotionPager.setAdapter(pagerAdapter);
        //创建显示表情的页面圆点
        int number = getPageCount();
        // Adds one 5 dp dot per page, each with a 5 dp left gap. Resetting the selection to index
        // 0 after every add leaves the first dot highlighted when the loop ends.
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
     * Highlights the dot at index and clears all the others. An index at or past the dot count is
     * ignored, and the dots stay as they were.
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
     * The page count is the icon count divided by 20, rounded up and never below 1. For example,
     * 45 icons give 2.25, so 3 pages; 40 give 2; 0 give 1.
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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iputviewEmotion:
                // The emotion button toggles: it closes the panel at once if it is shown, and
                // otherwise opens it through the delayed path.
                if (emotionShown) {
                    hideEmotionPanel();
                } else {
                    openEmotionPanel();
                }
                break;
            case R.id.ivCommunitySelectPic:
                // The picture button closes the panel and keyboard before reporting code 4 with
                // position -1 and empty text.
                hideInputPanel();
                if (clickListener != null) {
                    clickListener.onTextChanged(4, -1, "");
                }
                break;
            case R.id.tvCommunityTopic:
                if (clickListener != null) {
                    clickListener.onTextChanged(5, -1, "");
                }
                break;
        }
    }

    private void hideSoftKeyboard() {
        if (editText != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }


    /**
     * Created with the instance, so it binds to the Looper of the thread that builds the view.
     * Message 0 hides the panel, message 1 shows it, and other codes are ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    hideEmotionPanel();
                    break;
                case 1:
                    showEmotionPanel();
                    break;
            }
        }
    };

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Keeps the highlighted dot in step with the page the pager settles on.
        setEmotionPagerStata(position);
    }

    /**
     * Tap handler for one grid cell. The delete cell reports code 0 with position -1. Any other
     * cell builds a span from the icon and text at position and reports code 2 with that position.
     * It edits no text itself.
     */
    @SuppressWarnings("deprecation")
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
                    clickListener.onTextChanged(0, -1, "");
                }
            } else {
                String text = EmotionSpanFactory.getInstance().getEmotionText(EmotionData.EMOTION_TEXTS[position]);
                SpannableString ss = EmotionSpanFactory.getInstance().buildSpan(EmotionData.EMOTION_ICONS[position], text);
                if (clickListener != null) {
                    clickListener.onTextChanged(2, position, ss);
                }
            }
        }
    }

    class EmotionPagerAdapter extends PagerAdapter {

        /**
         * Pages currently attached, keyed by page index, so destroyItem can find the view to
         * remove.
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
            // The offset math uses 21 per page minus the page index, so each page starts 20 icons
            // after the previous one.
            int count = 21;
            LinearLayout pageView = (LinearLayout) View.inflate(context, R.layout.expression_pager, null);
            int xChildCount = pageView.getChildCount();

            for (int x = 0; x < xChildCount; x++) {
                LinearLayout rowLayout = (LinearLayout) pageView.getChildAt(x);
                int yChildCount = rowLayout.getChildCount();
                for (int y = 0; y < yChildCount; y++) {
                    ImageView iamgeView = (ImageView) rowLayout.getChildAt(y);
                    iamgeView.setBackgroundResource(R.drawable.expression_selector);
                    int bgW = AppUtils.dpToPx(10);
                    iamgeView.setPadding(bgW, bgW, bgW, bgW);

                    // Equal to position*20 + x*7 + y. For page 1, row 2, column 3 it is 21 + 14 +
                    // 3 - 1 = 37. The formula takes each row as 7 cells wide.
                    int curPosition = position * count + x * 7 + y - position;

                    // Cells past the end of the icon list stay blank and unclickable. The very
                    // last cell of the grid is the exception and still becomes a delete key.
                    if (curPosition >= EmotionData.EMOTION_ICONS.length) {
                        if (x == xChildCount - 1 && y == yChildCount - 1) {
                            iamgeView.setImageResource(R.drawable.icon_jw_emotion_del_nor);
                            iamgeView.setOnClickListener(new EmotionClickListener(curPosition, true));
                        }
                    } else {
                        // Inside the list as well, the last grid cell becomes a delete key instead
                        // of showing the icon at curPosition.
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
            // Looks the view up by page index rather than using object; both refer to the view
            // that instantiateItem stored.
            View v = pageViews.remove(position);
            container.removeView(v);
        }
    }

}
