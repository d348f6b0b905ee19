/*
 * Handles cancellation of a dialog tied to a WH_mainpage, with mode choosing the behaviour. Modes
 * 0 and 1 only dismiss. Every other mode also restores the status bar colour from the page's
 * selectedIndex, which is skipped when it is -1.
 */
package com.example.trade;

import android.app.Dialog;
import android.content.DialogInterface;

import com.example.trade.AppGlobals.AppState;

public final class DialogCancelListener implements DialogInterface.OnCancelListener {
	
	public final int mode;
	
	public final WH_mainpage page;
	
	public final Dialog dialog;
	
	public DialogCancelListener(WH_mainpage page, Dialog dialog, int mode) {
		this.mode = mode;
		this.page = page;
		this.dialog = dialog;
	}


	@Override
	public final void onCancel(DialogInterface dialogInterface) {
		int i;
		WH_mainpage mainPage;
		switch (mode) {
		case 0:
			dialog.dismiss();
			return;
		case 1:
			dialog.dismiss();
			return;
		case 2:
			mainPage = this.page;
			i = mainPage.selectedIndex;
			if (i != -1) {
				AppState.stockMain.setStatusBarColor(i);
			}
			dialog.dismiss();
			return;
		// Mode 3 dismisses before restoring the colour, while mode 2 and the default restore it
		// first.
		case 3:
			dialog.dismiss();
			mainPage = this.page;
			i = mainPage.selectedIndex;
			if (i != -1) {
				AppState.stockMain.setStatusBarColor(i);
			}
			return;	
		default:
			mainPage = this.page;
			i = mainPage.selectedIndex;
			if (i != -1) {
				AppState.stockMain.setStatusBarColor(i);
			}
			dialog.dismiss();
			return;
		}
	}
}
