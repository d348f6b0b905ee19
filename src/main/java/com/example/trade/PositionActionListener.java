/*
 * Turns clicks on position-list controls into trade confirmations or selections, choosing the
 * behaviour from the action code fixed at construction. Code 1 confirms closing every position
 * through BulkCloseClickListener. Codes 2, 3 and 4 confirm a close, a reverse or a lock of the
 * position carried in the clicked view's tag, passing codes 1, 2 and 3 to MultiActionClickListener
 * and DialogDismissClickListener. Code 5 and all other codes pass the tagged position to
 * AppState.stockTrade.selectGit. Code 5 passes false and then opens the owning QHChiCang's stop
 * dialog; other codes pass true.
 */
package com.example.trade;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.example.mystruct.QHGit;

import com.example.trade.AppGlobals.AppState;

public final class PositionActionListener implements View.OnClickListener
{
    /**
     * The owning position screen; action 5 reads it directly to open the stop dialog, and actions
     * 2 to 4 hand the whole listener to MultiActionClickListener.
     */
    public final QHChiCang position;
    public final int action;
    public PositionActionListener(QHChiCang qHChiCang,int type) {position=qHChiCang;action=type;}
    @Override public final void onClick (View v)
    {
        switch(action)
        {
            case 1:
                // Confirming clones AppState.gits, so the dialog is offered only while that array
                // exists.
                if(AppState.gits == null)
                    return ;

                // showMode 0 selects the dark device theme and any other value the light one; the
                // same test picks the window background colour below.
                AlertDialog.Builder builder = new AlertDialog.Builder(AppState.context,(AppState.showMode==0)?AlertDialog.THEME_DEVICE_DEFAULT_DARK:AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
                String Message = AppState.translate("您确定要平仓所有持仓合约?");

                // setCancelable(false) keeps Back from closing the dialog, so only its two buttons
                // end it.
                builder.setTitle(AppState.translate("提示")).setMessage(Message).setCancelable(false).setPositiveButton(AppState.translate("确定"), new BulkCloseClickListener(1)).
                        setNegativeButton(AppState.translate("取消"), new BulkCloseClickListener(0));
                AlertDialog DialogMb = builder.create();
                Window window = DialogMb.getWindow();
                if(AppState.showMode ==0)
                    window.setBackgroundDrawableResource(R.color.r_aa_back);
                else
                    window.setBackgroundDrawableResource(R.color.w_aa_back);

                // AlertDialog buttons exist only once the dialog has been created, so their text
                // colours are set after show(); getButton before that returns null.
                DialogMb.show();
                Button cancel = DialogMb.getButton(Dialog.BUTTON_NEGATIVE);
                cancel.setTextColor(AppState.textColor);
                Button Ok = DialogMb.getButton(Dialog.BUTTON_POSITIVE);
                Ok.setTextColor(AppState.textColor);
                break;

            case 2:
                // The clicked view must carry its QHGit as the tag; a null tag throws at the
                // keyong check below.
                QHGit value =(QHGit)v.getTag();
                // With keyong 0 only a message is shown and no dialog opens.
                if(value.keyong ==0)
                {
                    AppState.showMessage("持仓数量不足");
                    return;
                }
                builder = new AlertDialog.Builder(AppState.context,(AppState.showMode==0)?AlertDialog.THEME_DEVICE_DEFAULT_DARK:AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
                Message = AppState.translate("您确定要快捷平仓该合约?");

                // The positive button gets this listener, the position and code 1; the negative
                // button gets DialogDismissClickListener with the same code.
                builder.setTitle(AppState.translate("提示")).setMessage(Message).setCancelable(false).setPositiveButton(AppState.translate("确定"), new MultiActionClickListener(this, value,1)).
                        setNegativeButton(AppState.translate("取消"), new DialogDismissClickListener(1,this));
                DialogMb = builder.create();
                window = DialogMb.getWindow();
                if(AppState.showMode ==0)
                    window.setBackgroundDrawableResource(R.color.r_aa_back);
                else
                    window.setBackgroundDrawableResource(R.color.w_aa_back);

                DialogMb.show();

                cancel = DialogMb.getButton(Dialog.BUTTON_NEGATIVE);
                cancel.setTextColor(AppState.textColor);
                Ok = DialogMb.getButton(Dialog.BUTTON_POSITIVE);
                Ok.setTextColor(AppState.textColor);

                break;

            case 3:
                // Same flow as action 2, but with the reverse prompt and code 2 for both buttons.
                QHGit value1 =(QHGit)v.getTag();
                if(value1.keyong ==0)
                {
                    AppState.showMessage("持仓数量不足");
                    return;
                }
                builder = new AlertDialog.Builder(AppState.context,(AppState.showMode==0)?AlertDialog.THEME_DEVICE_DEFAULT_DARK:AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
                Message = AppState.translate("您确定要对该合约快捷反手?");

                builder.setTitle(AppState.translate("提示")).setMessage(Message).setCancelable(false).setPositiveButton(AppState.translate("确定"), new MultiActionClickListener(this, value1,2)).
                        setNegativeButton(AppState.translate("取消"), new DialogDismissClickListener(2,this));
                DialogMb = builder.create();
                window = DialogMb.getWindow();
                if(AppState.showMode ==0)
                    window.setBackgroundDrawableResource(R.color.r_aa_back);
                else
                    window.setBackgroundDrawableResource(R.color.w_aa_back);

                DialogMb.show();

                cancel = DialogMb.getButton(Dialog.BUTTON_NEGATIVE);
                cancel.setTextColor(AppState.textColor);
                Ok = DialogMb.getButton(Dialog.BUTTON_POSITIVE);
                Ok.setTextColor(AppState.textColor);

                break;

            case 4:
                // Same flow again, with the lock prompt and code 3 for both buttons.
                QHGit value2 =(QHGit)v.getTag();
                if(value2.keyong ==0)
                {
                    AppState.showMessage("持仓数量不足");
                    return;
                }
                builder = new AlertDialog.Builder(AppState.context,(AppState.showMode==0)?AlertDialog.THEME_DEVICE_DEFAULT_DARK:AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
                Message = AppState.translate("您确定要快捷锁仓该合约?");

                builder.setTitle(AppState.translate("提示")).setMessage(Message).setCancelable(false).setPositiveButton(AppState.translate("确定"), new MultiActionClickListener(this, value2,3)).
                        setNegativeButton(AppState.translate("取消"), new DialogDismissClickListener(3,this));
                DialogMb = builder.create();
                window = DialogMb.getWindow();
                if(AppState.showMode ==0)
                    window.setBackgroundDrawableResource(R.color.r_aa_back);
                else
                    window.setBackgroundDrawableResource(R.color.w_aa_back);

                DialogMb.show();

                cancel = DialogMb.getButton(Dialog.BUTTON_NEGATIVE);
                cancel.setTextColor(AppState.textColor);
                Ok = DialogMb.getButton(Dialog.BUTTON_POSITIVE);
                Ok.setTextColor(AppState.textColor);

                break;

            case 5:
                // Action 5 reuses value2 and has no keyong check, so it also applies to positions
                // with nothing available.
                value2 =(QHGit)v.getTag();
                // The position is selected with false before its stop dialog opens.
                AppState.stockTrade.selectGit(value2,false);
                position.showStopDialog(value2);

                break;

            default:
                // Any other action code, 0 included, selects the tagged position with true and
                // opens no dialog.
                QHGit value3 =(QHGit)v.getTag();
                AppState.stockTrade.selectGit(value3,true);
                break;
        }
    }
}
