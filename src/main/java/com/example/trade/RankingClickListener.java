/*
 * Handles clicks on the ranking screen, using the QHRanking it was built with for its context,
 * item list, row container, inflater and mode titles. Rows rebuilt by the reverse action get fresh
 * listeners of strategies 1 and 2, and those listeners read the member id from the clicked view's
 * tag. Follow dialogs and the mode chooser share the same window setup: 80% of the screen width,
 * centred, with the background dimmed by half. Server requests go out through AppState.tradeClient
 * and are skipped when no client exists.
 */
package com.example.trade;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;


import com.example.mystruct.JniStruct;
import com.example.mystruct.QHBangOwerInfo;

import java.util.Collections;

import com.example.trade.AppGlobals.AppState;
import com.example.trade.AppGlobals.MessageType;

/**
 * 排行榜页面按钮点击监听器。
 * 根据派发时指定的策略类型处理不同按钮：
 *   策略0：根据btnId分发（取消跟单/排序反转/模式选择）
 *   策略1：发送成员信息请求（tag中为member_id）
 *   策略2：弹出跟单对话框
 */
public final class RankingClickListener implements View.OnClickListener
{
    public final QHRanking ranking;
    public final int strategy;

    public RankingClickListener(QHRanking ranking, int type) {strategy=type;this.ranking=ranking;}

    @Override public final void onClick (View v)
    {
        switch(strategy)
        {
            case 1:
                // Row buttons store the member id as an Integer tag, set in the rebuild loop
                // below; unboxing a missing tag throws.
                int memberId =(int)v.getTag();
                if(AppState.tradeClient != null)
                {
                    // The id is sent as its decimal text, so 1024 becomes "1024".
                    String member = memberId + "";
                    AppState.tradeClient.sendTypeString(MessageType.BangDanInfo, member);
                }
                return;

            case 2:
                int Member = (int)v.getTag();
                Dialog dialog = new Dialog(ranking.context,R.style.CustomDialog);
                dialog.setContentView(R.layout.qhdan_dialog);
                Window wBulkOrder = dialog.getWindow();
                wBulkOrder.setWindowAnimations(R.style.NoAnimationDialog);
                AppState.applyTheme(wBulkOrder.getDecorView());
                // One DialogClickListener serves both buttons and the four minus and plus images,
                // and it receives the member id.
                app.dialog.DialogClickListener DanListener = new app.dialog.DialogClickListener(ranking, dialog, Member);
                Button button = dialog.findViewById(R.id.zz_cancel);
                button.setOnClickListener(DanListener);
                button = dialog.findViewById(R.id.zz_ok);
                button.setOnClickListener(DanListener);

                String UserName = "";
                // A linear search finds the first item with this member id; when none matches,
                // UserName stays empty and the title shows only the label.
                for(int i =0; i < ranking.items.size();i++)
                {
                    QHBangOwerInfo info = ranking.items.get(i);
                    if(info.member_id == Member)
                    {
                        UserName = ranking.items.get(i).UserName;
                        break;
                    }
                }
                if(UserName.length() > 0)
                {
                    String newname = "";
                    int count = UserName.length();
                    // Names longer than three characters keep only their last three behind "***",
                    // so "zhangsan" becomes "***san", while "abc" stays "abc".
                    if(UserName.length() > 3)
                    {
                        newname = UserName.substring(count -3);
                        newname = "***" + newname;
                    }else
                    {
                        newname = UserName;
                    }

                    UserName = newname;
                }

                TextView textt = dialog.findViewById(R.id.zz_title1);
                textt.setText(AppState.translate("榜主: ") + UserName);
                ImageView num = dialog.findViewById(R.id.hq_bs_minus);
                num.setOnClickListener(DanListener);
                num = dialog.findViewById(R.id.hq_bs_plus);
                num.setOnClickListener(DanListener);
                num = dialog.findViewById(R.id.hq_sl_minus);
                num.setOnClickListener(DanListener);
                num = dialog.findViewById(R.id.hq_sl_plus);
                num.setOnClickListener(DanListener);

                WindowManager.LayoutParams params = wBulkOrder.getAttributes();
                wBulkOrder.setGravity(Gravity.CENTER);
                params.x = 0;
                params.y = 0;
                // The width is 80% of AppState.screenWidth, so 1080 px gives 864; the cast
                // truncates any fraction.
                params.width =(int)(AppState.screenWidth *0.8);

                // Assigning flags replaces every flag the window had with FLAG_DIM_BEHIND alone,
                // and a dimAmount of 0.5 darkens the content behind by half.
                params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
                params.dimAmount = 0.5f;
                wBulkOrder.setAttributes((android.view.WindowManager.LayoutParams)params);

                // Type 1 for both listeners: a Back press and a cancel each dismiss this dialog.
                dialog.setOnKeyListener(new BackKeyListener(dialog,1));
                dialog.setOnCancelListener(new DismissOnCancelListener2(dialog,1));
                dialog.show();
                return;

            default:
                int id = v.getId();
                // Only the SetBang message is sent here, with all three GetBangInfo arguments 0;
                // the screen itself is not changed.
                if(id == R.id.qh_cancel_dan)
                {
                    if(AppState.tradeClient != null)
                    {
                        byte[] data = JniStruct.GetBangInfo(0, 0, 0);
                        AppState.tradeClient.sendTypeBytes(MessageType.SetBang, data);
                    }
                    return;
                }
                if(id == R.id.qh_rank1)
                {
                    // The reversal is done in place on ranking.items, so each click flips the
                    // order again and later lookups and rebuilds see the new order.
                    Collections.reverse(ranking.items);
                    // All rows are removed and recreated from the list, so row views are never
                    // reused.
                    ranking.rankList.removeAllViews();

                    for(int i =0; i < ranking.items.size(); i++)
                    {
                        QHBangOwerInfo Info = ranking.items.get(i);
                        // Inflating with a null parent leaves the row root's layout parameters
                        // unset until addView gives it defaults.
                        View dan = ranking.inflater.inflate(R.layout.qhrankitem, (ViewGroup) null);
                        textt =(TextView) dan.findViewById(R.id.qh_cc1);

                        String members = Info.UserName;
                        int count = members.length();
                        // This uses the same masking as the follow dialog title: more than three
                        // characters keep the last three behind "***".
                        if(members.length() > 3)
                        {
                            members = members.substring(count -3);
                            members = "***" + members;
                        }

                        textt.setText(members);
                        textt =(TextView) dan.findViewById(R.id.qh_cc2);

                        // Keeps the first character, so "Tom" becomes "T**", and an empty nickname
                        // "**".
                        String buf = (Info.UserNick.length() > 0 ? Info.UserNick.substring(0, 1) : "") + "**";
                        textt.setText(buf);
                        TextView lb =(TextView) dan.findViewById(R.id.qh_cc3);
                        // yk is shown with two decimals, so 1234.5 becomes "1234.50"; with no
                        // Locale argument the default locale chooses the decimal separator.
                        String gx = String.format("%.2f", Info.yk);
                        lb.setText(gx);

                        lb =(TextView) dan.findViewById(R.id.qh_cc4);
                        lb.setText(AppState.translate("查看"));
                        // The member id is tagged on the view button, the follow button and the
                        // row itself.
                        lb.setTag(Info.member_id);
                        lb.setOnClickListener(new RankingClickListener(ranking,1));

                        lb =(TextView) dan.findViewById(R.id.qh_cc5);
                        lb.setText(AppState.translate("跟单"));
                        lb.setTag(Info.member_id);
                        lb.setOnClickListener(new RankingClickListener(ranking,2));
                        dan.setTag(Info.member_id);
                        ranking.rankList.addView(dan);
                    }
                    return;
                }

                if(id == R.id.qh_rank_mode)
                {
                    Context ctx = ranking.context;
                    Dialog sDialog = new Dialog(ctx,R.style.CustomDialog);
                    // showMode 0 selects the _b layout and any other value the _w layout.
                    if(AppState.showMode == 0)
                        sDialog.setContentView(R.layout.qh_select_server_dialog_b);
                    else
                        sDialog.setContentView(R.layout.qh_select_server_dialog_w);

                    Window sWindow = sDialog.getWindow();
                    sWindow.setWindowAnimations(R.style.NoAnimationDialog);
                    // DialogButtonListener with code 5 receives the OK button and every mode row.
                    DialogButtonListener sListener = new DialogButtonListener(this.ranking, sDialog, 5);
                    TextView tv = sDialog.findViewById(R.id.qh_code_title);
                    tv.setText("选择排行榜");
                    Button sBtn = sDialog.findViewById(R.id.qh_select_code_ok);
                    sBtn.setOnClickListener(sListener);
                    LinearLayout sLayout =(LinearLayout) sDialog.findViewById(R.id.qh_select_codelist);
                    // Rows fill the width (-1 is MATCH_PARENT) and are 30 dp tall.
                    LinearLayout.LayoutParams sParams = new LinearLayout.LayoutParams(-1, AppState.dipToPx(ctx, 30.0F));
                    for(int i =0; i < ranking.modeTitles.length; i++)
                    {
                        TextView sTx = new TextView(ctx);
                        // 17 is Gravity.CENTER, but the later setGravity(8388611), which is
                        // Gravity.START, replaces it.
                        sTx.setGravity(17);

                        // Labels count from 1 while the tag keeps the zero-based index, so the
                        // first title shows as "1. title" with tag 0.
                        int modeIdx = i + 1;
                        String data = modeIdx + ". " + ranking.modeTitles[i];
                        sTx.setText(data);
                        // -1 as an ARGB int is opaque white.
                        sTx.setTextColor(-1);
                        sTx.setTag(i);
                        sTx.setGravity(8388611);
                        sTx.setOnClickListener(sListener);
                        sLayout.addView(sTx, sParams);
                    }

                    AppState.applyTheme(sWindow.getDecorView());
                    WindowManager.LayoutParams sLpl = sWindow.getAttributes();
                    sWindow.setGravity(17);
                    sLpl.x = 0;
                    sLpl.y = 0;
                    sLpl.width =(int)(AppState.screenWidth *0.8);
                    // The height converts 35 dp per mode and then adds 80 raw pixels, so four
                    // modes give dipToPx(140) + 80 pixels.
                    sLpl.height = AppState.dipToPx(ctx, ranking.modeTitles.length *35) +80;
                    sLpl.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
                    sLpl.dimAmount = 0.5f;
                    sWindow.setAttributes((android.view.WindowManager.LayoutParams)sLpl);

                    // Type 0 for the key and cancel listeners, which dismiss this dialog on Back
                    // or on cancel.
                    sDialog.setOnKeyListener(new BackKeyListener(sDialog,0));
                    sDialog.setOnCancelListener(new DismissOnCancelListener2(sDialog,0));
                    sDialog.show();
                }
                // Any other view id reaches this point and nothing happens.
                break;
        }
    }
}
