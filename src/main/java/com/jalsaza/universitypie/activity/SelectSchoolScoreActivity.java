/*
 * Estimates which schools the user's gaokao score can reach. The score comes from preferences
 * keyed by user id, or from ScoreInputDialog when none is stored. loadScore posts the score and an
 * optional batch code, and showScore fills in the batch name, the score and three category counts.
 * The first response carrying a batch menu builds batchMenu and selects its first entry; later
 * picks from BatchPickerDialog change batchCode and reload. The three category rows open
 * SchoolCanObtainActivity with the score, batchCode and a type of 1 to 3.
 */
package com.jalsaza.universitypie.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.UrlConstants;
import com.jalsaza.universitypie.base.BaseLoadActivity;
import com.jalsaza.universitypie.model.interfaceModel.SelectSchoolScoreModel;
import com.jalsaza.universitypie.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitypie.utils.AppPrefs;
import com.jalsaza.universitypie.utils.CommonUtils;
import com.jalsaza.universitypie.utils.RequestManager;
import com.jalsaza.universitypie.utils.ResponseCallback;
import com.jalsaza.universitypie.widget.dialog.BatchPickerDialog;
import com.jalsaza.universitypie.widget.dialog.ScoreInputDialog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SelectSchoolScoreActivity extends BaseLoadActivity implements View.OnClickListener {

    private TextView infoText;
    private TextView scoreText;
    private TextView batchText;
    private ImageView selectedIcon;
    /**
     * Loaded from AppPrefs in initView, and its user_id is read straight away, so stored user info
     * must exist when this screen opens.
     */
    private UserInfoModelNew userInfo;
    private TextView num1Text;
    private TextView num2Text;
    private TextView num3Text;
    /**
     * Pairs hold (filter_name, filter_val). The list stays null until a response carries a
     * non-empty menu, and it is built only once.
     */
    private List<Pair<String, Integer>> batchMenu;
    private String score;
    /**
     * Empty means no batch_code is sent.
     */
    private String batchCode = "";

    @Override
    protected void initData() {
        setImmersive(true);
    }

    @Override
    public int setContentView() {
        return R.layout.activity_select_school_score;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        actionBars.setTitle("分数选学校");
        actionBars.setLeftBackImage(this);
        infoText = (TextView) findViewById(R.id.tv_info);
        scoreText = (TextView) findViewById(R.id.tv_score);
        batchText = (TextView) findViewById(R.id.tv_pici);
        selectedIcon = (ImageView) findViewById(R.id.iv_selected);
        num1Text = (TextView) findViewById(R.id.tv_num_1);
        num2Text = (TextView) findViewById(R.id.tv_num_2);
        num3Text = (TextView) findViewById(R.id.tv_num_3);
        userInfo = AppPrefs.getUserInfo();
        // The key is "gaokao_score" followed by the user id; for example, user 42 reads
        // "gaokao_score42".
        score = AppPrefs.getString("gaokao_score" + userInfo.user_id);
        infoText.setText(userInfo.prov_name + userInfo.subject_name);
        findViewById(R.id.layout_type_1).setOnClickListener(this);
        findViewById(R.id.layout_type_2).setOnClickListener(this);
        findViewById(R.id.layout_type_3).setOnClickListener(this);
        batchText.setOnClickListener(this);
        if (!TextUtils.isEmpty(score)) {
            loadScore();
        } else {
            // With no stored score, the user is asked for one. On confirm it is saved under the
            // same key, a "score_change" string is posted on EventBus and the estimate loads.
            new ScoreInputDialog(this).setOnConfirmListener(new ScoreInputDialog.OnScoreConfirmListener() {
                @Override
                public void onConfirm(String newScore) {
                    score = newScore;
                    AppPrefs.setString("gaokao_score" + AppPrefs.getUserInfo().user_id, score);
                    EventBus.getDefault().post("score_change");
                    loadScore();
                }
            }).setDefaultScore(score).show();
        }
    }

    protected void loadScore() {
        Map<String, String> param = new android.support.v4.util.ArrayMap<>();
        param.put("score", score);
        // batch_code is added only once a batch is known, so the very first request sends only the
        // score.
        if (!TextUtils.isEmpty(batchCode)) {
            param.put("batch_code", batchCode);
        }
        // The dialog opens before the request and is dismissed in both callbacks.
        showDialog();
        RequestManager.getInstance().post(UrlConstants.serveGufenPath, param, new ResponseCallback<SelectSchoolScoreModel>() {
            @Override
            public void onSuccess(SelectSchoolScoreModel response) {
                dismissDialog();
                showScore(response);
            }

            @Override
            public void onError(VolleyError error) {
                dismissDialog();
                showDefaultError();
            }
        }).setTag(this);
    }

    private void showScore(SelectSchoolScoreModel response) {
        // A null response toasts a parse error. state "0" or a missing res is treated as failure
        // and toasts the server's errmsg.
        if (response == null) {
            CommonUtils.showShortToast("数据解析错误");
        } else if ("0".equals(response.state) || response.res == null) {
            CommonUtils.showShortToast(response.errmsg);
        } else {
            batchText.setText(response.res.gufen_batchname);
            scoreText.setText(response.res.gufen_score + "分");
            // The three counts are filled only when cate_list has exactly three entries, taken in
            // order.
            if (response.res.cate_list != null && response.res.cate_list.size() == 3) {
                num1Text.setText(response.res.cate_list.get(0) + "所");
                num2Text.setText(response.res.cate_list.get(1) + "所");
                num3Text.setText(response.res.cate_list.get(2) + "所");
            }
            // The batchMenu == null check means only the first menu-bearing response picks the
            // default batch. Later reloads after a pick keep the user's batchCode instead of
            // resetting it to the first entry.
            if (response.res.filter_batch_menu != null && response.res.filter_batch_menu.size() > 0
                    && batchMenu == null) {
                batchMenu = new ArrayList<>();
                for (SelectSchoolScoreModel.BatchMenu e : response.res.filter_batch_menu) {
                    batchMenu.add(new Pair<String, Integer>(e.filter_name, e.filter_val));
                }
                // The first menu entry becomes the current batch; its int filter_val is stored as
                // text.
                batchCode = response.res.filter_batch_menu.get(0).filter_val + "";
                batchText.setText(response.res.filter_batch_menu.get(0).filter_name);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_pici:
                // The picker opens only when there is more than one batch to choose from.
                if (batchMenu != null && batchMenu.size() > 1) {
                    BatchPickerDialog dialog = new BatchPickerDialog(this);
                    dialog.setItems(batchMenu);
                    dialog.setSelectedIndex(-1);
                    dialog.setOnItemSelectListener(new BatchPickerDialog.OnItemSelectListener() {
                        @Override
                        public void onItemSelected(int position, String text) {
                            batchText.setText(text);
                            // The picked position indexes batchMenu, whose second field is the
                            // batch's filter value.
                            batchCode = batchMenu.get(position).second + "";
                            loadScore();
                        }
                    });
                    dialog.show();
                }
                break;
            case R.id.layout_type_1:
                // The three rows differ only in title and type (1, 2 or 3); each passes the
                // current score and batchCode.
                startActivity(new Intent(this, SchoolCanObtainActivity.class).putExtra("scores", score)
                        .putExtra("typeTitle", "可冲击").putExtra("type", 1).putExtra("batchcode", batchCode));
                break;
            case R.id.layout_type_2:
                startActivity(new Intent(this, SchoolCanObtainActivity.class).putExtra("scores", score)
                        .putExtra("typeTitle", "稳妥").putExtra("batchcode", batchCode).putExtra("type", 2));
                break;
            case R.id.layout_type_3:
                startActivity(new Intent(this, SchoolCanObtainActivity.class).putExtra("scores", score)
                        .putExtra("typeTitle", "保底").putExtra("batchcode", batchCode).putExtra("type", 3));
                break;
            case R.id.left_image:
                onBackPressed();
                break;
        }
    }
}
