/*
 * Handles every click in QHTiaoJian's condition-order dialog. Buttons step the count and trigger
 * price, open date and time pickers, and swap the price-trigger and time-trigger panels. OK checks
 * the trigger against the cached quote or the clock, packs an 88-byte little-endian request, sends
 * it, then asks the server for the condition list again. Find builds a contract search dialog and
 * fills the activity's market-tab lists, quotes and content layout. The activity also supplies the
 * price step and format, the contract number and the mode radio. TimePickerDialogX returns the
 * picked time through onChange.
 */
package com.example.trade;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.example.trade.AppGlobals.AppState;
import com.example.trade.AppGlobals.ContractInfo;
import com.example.trade.AppGlobals.MessageType;

import com.example.mystruct.JniStruct;
import com.example.mystruct.MiniTapAPIQuoteWhole;
import com.example.mystruct.QHCond;
import com.example.mystruct.QHContrct;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class ConditionOrderListener implements View.OnClickListener, TriIntCallback {

    public final QHTiaoJian condPage;
    public final Dialog dialog;
    public final EditText priceText;
    public final RadioButton upRadio;
    public final RadioButton downRadio;
    public final TextView dateText;
    public final TextView timeText;
    /**
     * A null cond writes condition id 0 and start 1 into the request. Otherwise its CondID and
     * start are reused.
     */
    public final QHCond cond;
    public final RadioButton dayRadio;
    public final RadioButton gtcRadio;
    public final EditText countText;
    public final TextView nameText;
    public final LinearLayout modeLayout;
    public final LinearLayout modeLayout2;

    public ConditionOrderListener(
            QHTiaoJian activity,
            Dialog dialog,
            EditText priceText,
            RadioButton upRadio,
            RadioButton downRadio,
            TextView dateText,
            TextView timeText,
            QHCond cond,
            RadioButton dayRadio,
            RadioButton gtcRadio,
            EditText countText,
            TextView nameText,
            LinearLayout modeLayout,
            LinearLayout modeLayout2) {
        this.condPage = activity;
        this.dialog = dialog;
        this.priceText = priceText;
        this.upRadio = upRadio;
        this.downRadio = downRadio;
        this.dateText = dateText;
        this.timeText = timeText;
        this.cond = cond;
        this.dayRadio = dayRadio;
        this.gtcRadio = gtcRadio;
        this.countText = countText;
        this.nameText = nameText;
        this.modeLayout = modeLayout;
        this.modeLayout2 = modeLayout2;
    }

    @Override
    public final void onClick(View v) {
        QHTiaoJian activity = this.condPage;

        switch (v.getId()) {
            case R.id.qh_cond_num_sub: {
                String numStr = this.countText.getText().toString();
                // An empty or non-numeric count field counts as 0.
                int num = (int) AppState.toNumber(numStr);
                // Decrementing stops at 1: 3 becomes 2 and 1 stays 1. A 0 read from an empty field
                // is written back as "0".
                if (num > 1) {
                    num -= 1;
                }
                this.countText.setText(String.format("%d", num));
                break;
            }

            case R.id.qh_cond_num_plus: {
                String numStr = this.countText.getText().toString();
                int num = (int) AppState.toNumber(numStr);
                num += 1;
                this.countText.setText(String.format("%d", num));
                break;
            }

            case R.id.qh_cond_price1_sub: {
                String priceStr = this.priceText.getText().toString();
                float price = (float) AppState.toNumber(priceStr);
                // The price drops only while it is above one step. With a step of 0.2, 1.0 becomes
                // 0.8, but 0.2 stays 0.2. The step is applied in double, then narrowed back to
                // float before formatting.
                if (price > activity.priceStep) {
                    price = (float) ((double) price - activity.priceStep);
                }
                this.priceText.setText(String.format(activity.priceFormat, price));
                break;
            }

            case R.id.qh_cond_price1_plus: {
                String priceStr = this.priceText.getText().toString();
                float price = (float) AppState.toNumber(priceStr);
                // There is no upper bound. Each press adds one priceStep and reformats the price
                // with the activity's priceFormat.
                price = (float) ((double) price + activity.priceStep);
                this.priceText.setText(String.format(activity.priceFormat, price));
                break;
            }

            case R.id.qh_cond_cancel: {
                this.dialog.dismiss();
                break;
            }

            case R.id.qh_cond_ok: {
                String priceStr = this.priceText.getText().toString();
                // This one boxed value is used for the trigger comparison and is also written into
                // the request as the trigger price.
                Double price = AppState.toNumber(priceStr);

                // In price-trigger mode, a trigger the live quote has already reached is rejected.
                // "<=" (the first radio, direction 0) needs the last price above the trigger, and
                // ">=" needs it below. The quote is looked up by the contract number's hashCode.
                // With no quote cached, the check is skipped.
                if (activity.modeRadio.isChecked()) {
                    if (AppState.quoteMap.containsKey(activity.contractNo.hashCode())) {
                        MiniTapAPIQuoteWhole stock =
                                (MiniTapAPIQuoteWhole) AppState.quoteMap.get(activity.contractNo.hashCode());
                        if (this.upRadio.isChecked() && stock.QLastPrice <= price) {
                            AppState.showMessage("价格已达到触发条件, 请重新设置触发价!");
                            // Breaking here leaves the switch before dismiss, so the dialog stays
                            // open for a new trigger.
                            break;
                        } else if (this.downRadio.isChecked() && stock.QLastPrice >= price) {
                            AppState.showMessage("价格已达到触发条件, 请重新设置触发价!");
                            break;
                        }
                    }
                }

                // In price mode, time stays 0. In time mode it becomes the chosen date and time in
                // whole seconds.
                int time = 0;
                if (!activity.modeRadio.isChecked()) {
                    String dateStr = this.dateText.getText().toString() + " " + this.timeText.getText().toString();
                    try {
                        // The text is parsed in the device's default time zone. It must match
                        // "yyyy-MM-dd HH:mm:ss", the date field's three parts plus the time
                        // field's "HH:mm:ss".
                        SimpleDateFormat ft = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        // Both the chosen time and the current time are counted in seconds since
                        // the epoch, the clock the condition list and the edit dialog read back.
                        Date dt = new Date(0);
                        // new Date(0).getTime() is 0, so the subtraction leaves the milliseconds
                        // unchanged. Dividing by 1000 drops the sub-second part before the cast to
                        // int.
                        long sTime = (ft.parse(dateStr).getTime() - dt.getTime()) / 1000;
                        time = (int) sTime;
                        long cTime = (new Date().getTime() - dt.getTime()) / 1000;
                        // Only a strictly earlier second is rejected. A time equal to the current
                        // second passes, and the dialog stays open on rejection.
                        if (sTime < cTime) {
                            AppState.showMessage("时间已达到触发条件, 请重新设置触发时间!");
                            break;
                        }
                    } catch (ParseException e) {
                        // If parsing fails, only the stack trace is printed. time keeps 0 and the
                        // request below is still built and sent.
                        e.printStackTrace();
                    }
                }

                // With no trade client, nothing is sent, but the dialog is still dismissed below.
                if (AppState.tradeClient != null) {
                    // Condition order request: fixed 88-byte little-endian record
                    ByteBuffer bbuf = ByteBuffer.allocate(88);
                    // The byte order must be set before the first put. The fields sum to 88 bytes:
                    // 4 user id, 20 contract, 4 condition id, 4 mode, 4 time, 4 direction, 8
                    // price, 4 plus 8 zero fields, 4 plus 4 validity flags, 4 constant 1, 8 zero,
                    // 4 count and 4 start.
                    bbuf.order(ByteOrder.LITTLE_ENDIAN);
                    bbuf.putInt(AppState.userInfo.Id);
                    byte[] strBytes = JniStruct.StringToUtf8(activity.contractNo);
                    bbuf.put(strBytes);
                    // The contract number's UTF-8 bytes are zero-padded to a fixed 20 bytes, so a
                    // 6-byte code gets 14 zeros. This keeps every later field at a fixed offset.
                    for (int i = 0; i < 20 - strBytes.length; i++) {
                        bbuf.put((byte) 0);
                    }
                    if (this.cond != null) {
                        bbuf.putInt(this.cond.CondID);
                    } else {
                        bbuf.putInt(0);
                    }
                    // Price mode writes mode 0 and time 0. Time mode writes mode 1 and the seconds
                    // computed above.
                    if (activity.modeRadio.isChecked()) {
                        bbuf.putInt(0);
                        bbuf.putInt(0);
                    } else {
                        bbuf.putInt(1);
                        bbuf.putInt(time);
                    }
                    // The direction is 0 when the first radio is checked and 1 otherwise, matching
                    // the check on the live quote above.
                    if (this.upRadio.isChecked()) {
                        bbuf.putInt(0);
                    } else {
                        bbuf.putInt(1);
                    }
                    bbuf.putDouble(price);
                    bbuf.putInt(0);
                    bbuf.putDouble(0.0);
                    // The two validity flags are written independently. Each is 0 when its radio
                    // is checked and 1 when it is not.
                    if (this.dayRadio.isChecked()) {
                        bbuf.putInt(0);
                    } else {
                        bbuf.putInt(1);
                    }
                    if (this.gtcRadio.isChecked()) {
                        bbuf.putInt(0);
                    } else {
                        bbuf.putInt(1);
                    }
                    bbuf.putInt(1);
                    bbuf.putDouble(0.0);
                    // The count is parsed again from the text field.
                    bbuf.putInt((int) AppState.toNumber(this.countText.getText().toString()));
                    // An existing condition keeps its start value, and a new one sends 1.
                    if (this.cond != null) {
                        bbuf.putInt(this.cond.start);
                    } else {
                        bbuf.putInt(1);
                    }
                    byte[] data = bbuf.array();

                    AppState.tradeClient.sendTypeBytes(MessageType.VC_Cond_Add, data);
                    // After a 200 ms pause the shared client field is read again. The activity's
                    // condition list is cleared and refilled by a new list request only if the
                    // client is still set.
                    try {
                        Thread.sleep(200);
                        if (AppState.tradeClient != null) {
                            activity.conditionList.clear();
                            AppState.tradeClient.sendTypeString(MessageType.VC_Cond_List, "2");
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                // Reached after a send or when there is no client. Rejected triggers break out
                // earlier and never get here.
                this.dialog.dismiss();
                break;
            }

            case R.id.qh_cond_find: {
                // Builds a contract search dialog. showMode 0 picks one layout and any other value
                // picks the other.
                final Dialog dlgSearch = new Dialog(activity.context, R.style.CustomDialog);

                if (AppState.showMode == 0) {
                    dlgSearch.setContentView(R.layout.qh_select_code_dialog_b);
                } else {
                    dlgSearch.setContentView(R.layout.qh_select_code_dialog_w);
                }

                Window window = dlgSearch.getWindow();
                window.setWindowAnimations(R.style.NoAnimationDialog);

                AppState.applyTheme(window.getDecorView());

                final ContractPickListener contractListener =
                        new ContractPickListener(activity, dlgSearch, this.nameText, this.priceText);

                TextView tvBack = (TextView) dlgSearch.findViewById(R.id.select_back);
                if (tvBack != null) {
                    tvBack.setOnClickListener(new DismissOnClickListener(dlgSearch, 0));
                }

                TextView marketTV = (TextView) dlgSearch.findViewById(R.id.qh_select_market);
                // The market label is blanked whenever the language string lacks "zh_".
                if (AppState.language.indexOf("zh_") == -1) {
                    marketTV.setText("");
                }

                final LinearLayout contractList = (LinearLayout) dlgSearch.findViewById(R.id.qh_select_codelist);
                final LinearLayout.LayoutParams layoutParams =
                        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppState.dipToPx(activity.context, 30));
                final LinearLayout markBoard = (LinearLayout) dlgSearch.findViewById(R.id.qh_select_markboard);
                markBoard.setVisibility(View.GONE);
                final LinearLayout markList = (LinearLayout) dlgSearch.findViewById(R.id.qh_select_marklist);
                // One listener serves the market rows, the four tab layouts and the content
                // layout. It tells them apart by view id: row and tab i get id i, and the content
                // layout gets -1.
                final TabClickListener barListener =
                        new TabClickListener(activity, markBoard, contractList, contractListener, layoutParams, 0);
                // The market board starts hidden. Its rows are numbered from 1 in the label, but
                // each row's id is its zero-based list index.
                for (int i = 0; i < AppState.marketList.size(); i++) {
                    ContractInfo market = (ContractInfo) AppState.marketList.get(i);
                    TextView textView = new TextView(activity.context);
                    textView.setText((i + 1) + ". " + market.name);
                    if (AppState.showMode == 0) {
                        textView.setTextColor(Color.rgb(0xa2, 0xa2, 0xa2));
                    } else {
                        textView.setTextColor(Color.BLACK);
                    }
                    textView.setId(i);
                    textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                    textView.setOnClickListener(barListener);
                    markList.addView(textView, layoutParams);
                }

                // The three activity lists are cleared first, so their indices line up with tab
                // ids 0 to 3 on every open.
                activity.conditionItems.clear();
                activity.pendingItems.clear();
                activity.selectedItems.clear();
                activity.selectedIndex = 0;
                int ids0[] = new int[]{
                        R.id.mk0,
                        R.id.mk1,
                        R.id.mk2,
                        R.id.mk3,
                        R.id.mk4,
                        R.id.mk5};
                int ids1[] = new int[]{
                        R.id.mk01,
                        R.id.mk11,
                        R.id.mk21,
                        R.id.mk31,
                        R.id.mk41,
                        R.id.mk51};
                int ids2[] = new int[]{
                        R.id.mk011,
                        R.id.mk111,
                        R.id.mk211,
                        R.id.mk311,
                        R.id.mk411,
                        R.id.mk511};
                int size = AppState.marketList.size();
                // The layout has six tab slots. Only the first four are used and slots 4 and 5 are
                // hidden. With fewer than four markets, the extra tabs keep their layout text but
                // are still added to the lists.
                for (int i = 0; i < 6; i++) {
                    LinearLayout layout = (LinearLayout) dlgSearch.findViewById(ids0[i]);
                    if (i < 4) {
                        layout.setId(i);
                        layout.setOnClickListener(barListener);
                        TextView barc = (TextView) dlgSearch.findViewById(ids1[i]);
                        TextView barc1 = (TextView) dlgSearch.findViewById(ids2[i]);
                        if (i < size) {
                            ContractInfo market = (ContractInfo) AppState.marketList.get(i);
                            barc.setText(market.name);
                            barc.setTextColor(AppState.normalColor);
                        }
                        activity.conditionItems.add(layout);
                        activity.pendingItems.add(barc);
                        activity.selectedItems.add(barc1);
                        // Tab 0 starts selected: its label and its second view's background take
                        // the selected colour.
                        if (i == 0) {
                            barc.setTextColor(AppState.selectedColor);
                            barc1.setBackgroundColor(AppState.selectedColor);
                        }
                    } else {
                        layout.setVisibility(View.GONE);
                    }
                }
                {
                    activity.contentLayout = (LinearLayout) dlgSearch.findViewById(R.id.mk61);
                    activity.contentLayout.setId(-1);
                    activity.contentLayout.setOnClickListener(barListener);
                    // The extra layout with id -1 is hidden when fewer than four markets exist.
                    // With 3 markets it is gone, and with 4 or more it shows.
                    if (size < 4) {
                        activity.contentLayout.setVisibility(View.GONE);
                    }
                }

                Button button = (Button) dlgSearch.findViewById(R.id.qh_select_code_ok);
                button.setOnClickListener(contractListener);

                // nCount starts at 1 and ends one above the number of rows added. Only quotes
                // whose ContractNoId is in contractMap get a row. Each row's tag is the quote's
                // index in activity.quotes, so a skipped quote makes tag and label number drift
                // apart.
                int nCount = 1;

                if (AppState.quotes != null) {
                    activity.quotes = AppState.quotes;
                    int count = activity.quotes.length;
                    for (int i = 0; i < count; i++) {
                        String ContractNoId = activity.quotes[i].ContractNoId;
                        QHContrct contrct = (QHContrct) AppState.contractMap.get(ContractNoId);
                        if (contrct != null) {
                            TextView textView = new TextView(activity.context);
                            textView.setText(nCount + ". " + contrct.contract_no + " (" + contrct.china_name + ")");
                            if (AppState.showMode == 0) {
                                textView.setTextColor(Color.WHITE);
                            } else {
                                textView.setTextColor(Color.BLACK);
                            }
                            textView.setTag(i);
                            textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                            textView.setOnClickListener(contractListener);
                            contractList.addView(textView, layoutParams);
                            ++nCount;
                        }
                    }
                }
                // The cap limits the height to ten 30-dip rows.
                if (nCount > 10) {
                    nCount = 10;
                }

                {
                    WindowManager.LayoutParams attributes = window.getAttributes();
                    window.setGravity(Gravity.CENTER);

                    attributes.x = 0;
                    attributes.y = 0;
                    // The width is 90% of the screen. The height is 62 + 30 + 30 × nCount dip, so
                    // 4 rows give nCount 5 and 242 dip, and the cap stops it at 392 dip.
                    attributes.width = (int) (AppState.screenWidth * 0.90);
                    attributes.height = AppState.dipToPx(activity.context, 62 + 30 + nCount * 30);
                    // Assigning flags replaces the window's flags with FLAG_DIM_BEHIND alone.
                    attributes.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
                    attributes.dimAmount = 0.5f;
                    window.setAttributes(attributes);
                }

                // Both the Back key and a cancel close the search dialog.
                dlgSearch.setOnKeyListener(new BackKeyDismissListener(dlgSearch, 1));
                dlgSearch.setOnCancelListener(new DismissOnCancelListener(dlgSearch, 1));

                dlgSearch.show();
                break;
            }

            case R.id.qh_cond_date: {
                // The date field must read "yyyy-MM-dd" as numbers, or split and parseInt throw.
                // The month is lowered by one because DatePickerDialog counts months from 0.
                String currDate = this.dateText.getText().toString();
                String parts[] = currDate.split("-");
                int nYear = Integer.parseInt(parts[0]);
                int nMonth = Integer.parseInt(parts[1]);
                int nDay = Integer.parseInt(parts[2]);

                // No date-set listener is given here. Instead, both buttons below go to
                // DateDialogClickListener, with 0 for done and 1 for cancel.
                DatePickerDialog dateAlert =
                        new DatePickerDialog(activity.context, DatePickerDialog.THEME_HOLO_LIGHT,
                                null,
                                nYear, nMonth - 1, nDay);
                dateAlert.setButton(DialogInterface.BUTTON_POSITIVE, AppState.translate("完成"),
                        new DateDialogClickListener(this, dateAlert, 0));
                dateAlert.setButton(DialogInterface.BUTTON_NEGATIVE, AppState.translate("取消"),
                        new DateDialogClickListener(this, dateAlert, 1));
                dateAlert.show();
                break;
            }

            case R.id.qh_cond_time: {
                // The time field must hold three numeric parts separated by ":", such as
                // "09:30:00".
                String currDate = this.timeText.getText().toString();
                String parts[] = currDate.split(":");
                int hour = Integer.parseInt(parts[0]);
                int minute = Integer.parseInt(parts[1]);
                int sec = Integer.parseInt(parts[2]);

                TriIntCallback otl =
                        this;

                TimePickerDialogX timeAlert =
                        new TimePickerDialogX(activity.context,
                                otl,
                                hour, minute, sec);
                timeAlert.show();
                break;
            }

            case R.id.qh_cond_mode: {
                // These two cases only swap which panel is visible. OK reads the mode from the
                // activity's modeRadio, not from these layouts.
                this.modeLayout.setVisibility(View.VISIBLE);
                this.modeLayout2.setVisibility(View.GONE);
                break;
            }

            case R.id.qh_cond_mode2: {
                this.modeLayout.setVisibility(View.GONE);
                this.modeLayout2.setVisibility(View.VISIBLE);
                break;
            }

            default:
        }
    }

    /** TimePickerDialogX's OK: the picked time goes into the time field as "HH:mm:ss". */
    @Override
    public final void onChange(int hour, int minute, int second) {
        // %02d pads each part, so 9, 5, 0 becomes "09:05:00". This is the form the time case
        // splits on ":" and OK parses.
        this.timeText.setText(String.format("%02d:%02d:%02d", hour, minute, second));
    }
}
