/*
 * Search form with a score field, a pair of arts and science toggles, and an area picker.
 * createView registers with EventBus and wires the clicks, and loadData resets the toggles and
 * area from the stored user info. Area choices arrive as onSelectAreaChangedEvent and are kept in
 * areaText's text and tag. Search checks that the score is an integer from 1 to 900, then calls
 * the host activity, which must be a ToolSearchVolunteerActivity because context is cast to it.
 */
package com.jalsaza.universitypie.page;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.activity.SelectAreaActivity;
import com.jalsaza.universitypie.activity.ToolSearchVolunteerActivity;
import com.jalsaza.universitypie.base.BaseView;
import com.jalsaza.universitypie.model.EventBusModel.onSelectAreaChangedEvent;
import com.jalsaza.universitypie.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitypie.utils.AppPrefs;
import com.jalsaza.universitypie.utils.CommonUtils;

import de.greenrobot.event.EventBus;

public class VolunteerSearchPage extends BaseView implements View.OnClickListener {
    /**
     * Shows the area name. Its tag holds the area id, which onClick casts to String and passes to
     * the search.
     */
    TextView areaText;
    /**
     * The two tabs act as a pair with one selected. Arts selected maps to subject type "1";
     * anything else maps to "2".
     */
    View artsTab;
    View scienceTab;
    private EditText scoreInput;
    public VolunteerSearchPage(Context context) {
        super(context);
    }

    @Override
    public void createView()
    {
        UserInfoModelNew userInfo = AppPrefs.getUserInfo();
        // Registration happens here; unregister() undoes it.
        EventBus.getDefault().register(this);
        view = View.inflate(context, R.layout.page_volunteer1, null);
        scoreInput = (EditText) view.findViewById(R.id.et_input_sources);
        scoreInput.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                // Done only hides the keyboard. Returning false leaves the action unconsumed, so
                // default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_DONE)
                {
                    CommonUtils.hideSoftInput(v);
                }
                return false;
            }
        });
        artsTab = view.findViewById(R.id.tvWen);
        scienceTab = view.findViewById(R.id.tvLi);
        artsTab.setOnClickListener(this);
        scienceTab.setOnClickListener(this);
        // Subtype "1" selects arts; any other value, null included, selects science.
        if ("1".equals(userInfo.subtype))
            artsTab.setSelected(true);
        else
            scienceTab.setSelected(true);
        areaText = (TextView) view.findViewById(R.id.tv_input_areas);
        view.findViewById(R.id.ll_choose_area).setOnClickListener(this);
        view.findViewById(R.id.tv_input_desc).setOnClickListener(this);
        view.findViewById(R.id.tvSearch).setOnClickListener(this);
    }

    @Override
    public void loadData()
    {
        // Re-reads the stored user info on each call, overriding any tab choice or area picked
        // since.
        UserInfoModelNew userInfo = AppPrefs.getUserInfo();
        boolean arts = "1".equals(userInfo.subtype);
        artsTab.setSelected(arts);
        scienceTab.setSelected(!arts);
        areaText.setText(userInfo.getDefaultProvName());
        areaText.setTag(userInfo.getDefaultProvID());
    }

    /**
     * Delivered by EventBus while the page is registered. The id is turned into a String so the
     * cast in onClick holds.
     */
    public void onEvent(onSelectAreaChangedEvent areaEvent)
    {
        areaText.setTag(String.valueOf(areaEvent.areaID));
        areaText.setText(areaEvent.areaName);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.tvSearch:
                // The subject type is set on the activity before the search is started.
                if (validateScore(scoreInput))
                {
                    ((ToolSearchVolunteerActivity)context).setSubjectType(artsTab.isSelected() ? "1" : "2");
                    ((ToolSearchVolunteerActivity)context).searchVolunteer(1, scoreInput.getText().toString(), (String) areaText.getTag());
                }
                break;
            case R.id.tvWen:
                // Selecting one tab clears the other.
                v.setSelected(true);
                scienceTab.setSelected(false);
                break;
            case R.id.tvLi:
                v.setSelected(true);
                artsTab.setSelected(false);
                break;
            // The chosen area comes back through onEvent, not through an activity result.
            case R.id.ll_choose_area:
                context.startActivity(new Intent(context, SelectAreaActivity.class));
                break;
        }
    }

    /**
     * Emptiness is checked on the field and parsing on the argument; onClick passes the field
     * itself. "650" passes and hides the keyboard, and "0" or "901" get the range toast. "abc",
     * "65.5" or a number beyond int range throw and get the not-a-score toast.
     */
    private boolean validateScore(EditText scoreInput)
    {
        if (TextUtils.isEmpty(this.scoreInput.getText()))
        {
            CommonUtils.showShortToast("请先输入你的预测分数");
            return false;
        } else
        {
            String fen = scoreInput.getText().toString();
            try {
                int i = Integer.parseInt(fen);
                if (i > 900 || i < 1)
                {
                    CommonUtils.showShortToast(R.string.info_input_fraction_error1);
                    return false;
                } else
                {
                    CommonUtils.hideSoftInput(scoreInput);
                    return true;
                }
            } catch (Exception e) {
                CommonUtils.showShortToast("你输入的不是分数吧");
                return false;
            }
        }
    }

    @Override
    public void unregister()
    {
        // Any exception from unregistering is ignored, so super.unregister() always runs.
        try { EventBus.getDefault().unregister(this); } catch (Exception e) {}
        // Runs after the EventBus unregister.
        super.unregister();
    }
};
