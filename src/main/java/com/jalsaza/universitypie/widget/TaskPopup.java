/*
 * Shows a small popup listing the tasks a reply advanced, one inflated row per task with its name,
 * its progress as done/max, and its rewards. setTaskProcess fills the list, and it should run
 * before showing, because the popup wraps its content size. showAtLocation starts a timer on the
 * content view that dismisses the popup after SHOW_TIME, unless a tap on the content has already
 * closed it.
 */
package com.jalsaza.universitypie.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.model.interfaceModel.ExtendModel_1_Task_Process;

import java.util.List;

/**
 * Tells the user which tasks a reply has advanced and what they earn. It closes on a tap or after
 * three seconds.
 */
public class TaskPopup extends PopupWindow {
    /**
     * The auto-dismiss delay is in milliseconds, here 3 s.
     */
    private static final long SHOW_TIME = 3000;

    private Context context;
    private LinearLayout taskLayout;
    private final Runnable dismissTask = new Runnable() {
        @Override
        public void run() {
            // The check skips dismiss when a tap or an outside touch has already closed the popup.
            if (isShowing()) {
                dismiss();
            }
        }
    };

    public TaskPopup(Context context) {
        super(context);
        this.context = context;
        // It is inflated without a parent, because the popup window will host it. Its root layout
        // params are therefore ignored, and the popup's own width and height apply.
        View contentView = LayoutInflater.from(context).inflate(R.layout.popup_task, null);
        taskLayout = (LinearLayout) contentView.findViewById(R.id.ll_task_list);
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setOutsideTouchable(true);
        // A transparent background is set because PopupWindow on older platforms only reacts to
        // outside touches when it has a background.
        setBackgroundDrawable(new ColorDrawable(0x00000000));
    }

    public void setTaskProcess(List<ExtendModel_1_Task_Process> tasks) {
        // Old rows are always cleared first, so a null list leaves the popup empty rather than
        // showing stale tasks.
        taskLayout.removeAllViews();
        if (tasks == null) {
            return;
        }
        for (ExtendModel_1_Task_Process task : tasks) {
            // Inflating against taskLayout with attach false keeps the row's layout params from
            // its XML. The row is added by hand just below.
            View row = LayoutInflater.from(context).inflate(R.layout.item_task_popup, taskLayout, false);
            ((TextView) row.findViewById(R.id.tv_task_name)).setText(task.task_name);
            ((TextView) row.findViewById(R.id.tv_task_progress)).setText(task.done_times + "/" + task.max_times);
            ((TextView) row.findViewById(R.id.tv_task_reward)).setText("金砖+" + task.task_gold + "  经验+" + task.task_exp);
            // Each row reads the task fields as they are, so a task with done_times 2 and
            // max_times 5 shows "2/5".
            taskLayout.addView(row);
        }
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        // Any pending timer is cancelled first, so showing the popup again restarts the full
        // delay. Only showAtLocation schedules the auto-dismiss.
        getContentView().removeCallbacks(dismissTask);
        getContentView().postDelayed(dismissTask, SHOW_TIME);
    }
}
