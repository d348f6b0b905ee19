/*
 * Saves one field of a condition row into the QHCond stored as the EditText's tag when that field
 * loses focus. Mode 0 writes the count into num, mode 1 writes price1 and any other mode writes
 * price2. Only a count change calls the panel's adjustConditions, with the holder's list view and
 * row position.
 */
package com.example.trade;

import android.view.View;
import android.widget.EditText;

import com.example.mystruct.QHCond;

import com.example.trade.AppGlobals;
import condlist.CondListItemHolder;

/** 条件输入框失去焦点时保存输入值 */
public final class CondFocusListener implements View.OnFocusChangeListener {
    public final int mode;
    public final CondListItemHolder holder;

    public CondFocusListener(CondListItemHolder referrer, int mode) {
        this.mode = mode;
        this.holder = referrer;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        switch (mode) {
            case 0:
                // Values are saved only when the field loses focus, not on each keystroke. An
                // empty or non-numeric field stores 0.
                if (!hasFocus) {
                    EditText edit = (EditText) view;
                    // Each EditText must carry its QHCond as its tag, or the cast fails.
                    QHCond cd = (QHCond) edit.getTag();

                    String edStr0 = edit.getText().toString();
                    // The cast drops any fraction of what toNumber returns, so 2.9 becomes 2.
                    cd.num = (int) AppGlobals.AppState.toNumber(edStr0);
                    ((QHChiCang) holder.chiCang).adjustConditions((QH_Comm_ListView) holder.listView,
                            holder.position, cd);
                }
                return;
            case 1:
                if (!hasFocus) {
                    EditText edit = (EditText) view;
                    QHCond cd = (QHCond) edit.getTag();
                    String edStr0 = edit.getText().toString();
                    // Price fields only update the object. Unlike the count, they trigger no
                    // adjustConditions call.
                    cd.price1 = AppGlobals.AppState.toNumber(edStr0);
                }
                return;
            default:
                if (!hasFocus) {
                    EditText edit = (EditText) view;
                    QHCond cd = (QHCond) edit.getTag();
                    String edStr0 = edit.getText().toString();
                    cd.price2 = AppGlobals.AppState.toNumber(edStr0);
                }
                return;
        }
    }

}
