package com.example.trade;

import android.view.View;

/**
 * The app's shared click listener for page buttons: {@code mode} picks the page, {@code target}
 * is that page.
 */
public final class PageButtonListener implements View.OnClickListener {
    public final int mode;
    public final Object target;

    public PageButtonListener(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public void onClick(View v) {
        switch (mode) {
            case 8:
            case 9: {
                // Buttons of the contract page's quote panel (8, WH_stock_base) and time-share
                // panel (9, WH_stock_fs): find/code pick a contract, about opens the system menu,
                // order toggles the quick buy/sell bar (login first: StockMain.gotoIndex 3 / 4
                // replays the click), back leaves the page.
                WH_mainpage page = AppGlobals.AppState.stockMain.whPage;
                int id = v.getId();
                if (id == com.example.trade.R.id.wh_base_find || id == com.example.trade.R.id.wh_base_code
                        || id == com.example.trade.R.id.wh_fs_find || id == com.example.trade.R.id.wh_fs_code) {
                    page.showSelectCodeDialog();
                } else if (id == com.example.trade.R.id.wh_base_about || id == com.example.trade.R.id.wh_fs_about) {
                    page.showSystemMenu();
                } else if (id == com.example.trade.R.id.wh_base_order || id == com.example.trade.R.id.wh_fs_order) {
                    if (AppGlobals.AppState.tradeClient == null) {
                        AppGlobals.AppState.stockMain.showLoginDialogAlt(mode == 8 ? 3 : 4);
                    } else {
                        page.settrade(!page.mtrade);
                    }
                } else if (id == com.example.trade.R.id.wh_base_back || id == com.example.trade.R.id.wh_fs_back) {
                    page.goBack();
                } else if (id == com.example.trade.R.id.wh_stock_mbase1 || id == com.example.trade.R.id.wh_stock_mtick1) {
                    // base/tick switch: mode 0 shows the quote fields, mode 1 the 11 tick rows
                    WH_stock_base base = (WH_stock_base) target;
                    int selected = AppGlobals.AppState.selectedColor;
                    int normal = AppGlobals.AppState.normalColor;
                    base.mode = id == com.example.trade.R.id.wh_stock_mbase1 ? 0 : 1;
                    base.baseLayout1.setVisibility(base.mode == 0 ? View.VISIBLE : View.GONE);
                    base.baseLayout2.setVisibility(base.mode == 1 ? View.VISIBLE : View.GONE);
                    base.baseText1.setTextColor(base.mode == 0 ? selected : normal);
                    base.tickTitleText.setTextColor(base.mode == 1 ? selected : normal);
                    base.mbaseLayout2.setBackgroundColor(base.mode == 0 ? selected : 0);
                    base.mtickLayout2.setBackgroundColor(base.mode == 1 ? selected : 0);
                    base.requestData();
                } else if (id == com.example.trade.R.id.qh_kline_hidebtn) {
                    // hides or shows the quote box and tick list beside the time-share chart;
                    // while hidden, requestData asks for no ticks
                    WH_stock_fs fs = (WH_stock_fs) target;
                    View side = (View) fs.stockList.getParent();
                    fs.ticksHidden = side.getVisibility() == View.VISIBLE;
                    side.setVisibility(fs.ticksHidden ? View.GONE : View.VISIBLE);
                    fs.hideButton.setImageResource(fs.ticksHidden ? android.R.drawable.ic_media_previous : android.R.drawable.ic_media_next);
                }
                break;
            }
            case 2: {
                // condlist.CondListItemHolder's delete (target = the holder, tag = the row's
                // QHCond): asks first; MultiActionClickListener mode 0 removes the row
                boolean dark = AppGlobals.AppState.showMode == 0;
                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
                        AppGlobals.AppState.context,
                        dark ? android.app.AlertDialog.THEME_DEVICE_DEFAULT_DARK : android.app.AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
                builder.setTitle(AppGlobals.AppState.translate("提示"))
                        .setMessage(AppGlobals.AppState.translate("您确定要删除此条件吗?"))
                        .setCancelable(false)
                        .setPositiveButton(AppGlobals.AppState.translate("确定"),
                                new MultiActionClickListener(this, v.getTag(), 0))
                        .setNegativeButton(AppGlobals.AppState.translate("取消"), null);
                android.app.AlertDialog confirm = builder.create();
                confirm.getWindow().setBackgroundDrawableResource(dark ? com.example.trade.R.color.r_aa_back : com.example.trade.R.color.w_aa_back);
                // The buttons exist only once the dialog is shown.
                confirm.show();
                confirm.getButton(android.app.Dialog.BUTTON_NEGATIVE).setTextColor(AppGlobals.AppState.textColor);
                confirm.getButton(android.app.Dialog.BUTTON_POSITIVE).setTextColor(AppGlobals.AppState.textColor);
                break;
            }
            case 5: {
                // A row of the fills page (ViewBinderHelper kind 0, target = QHChengjiao): the row
                // has no tag, so its contract is read from its code column, and that contract's
                // quote is shown on the contract page.
                android.widget.TextView codeView = (android.widget.TextView) v.findViewById(com.example.trade.R.id.qh_cc1);
                String code = codeView.getText().toString();
                com.example.mystruct.MiniTapAPIQuoteWhole quote = AppGlobals.AppState.quoteMap.get(code.hashCode());
                if (quote != null && AppGlobals.AppState.whMainPage != null) {
                    AppGlobals.AppState.whMainPage.updateQuote(quote);
                }
                break;
            }
            default:
                break;
        }
    }
}
