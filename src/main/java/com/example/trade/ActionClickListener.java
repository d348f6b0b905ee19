/*
 * Handles taps in the conditional-order screen, and the mode fixed at construction picks the
 * action. Mode 0 handles the toolbar buttons by view id. Mode 1 opens the QHCond stored in the
 * button's tag. Modes 2 to 4 stop, start or delete that one condition, and any other mode shows
 * its contract's quote. Server commands go through the shared AppConfig.AppState.tradeClient and
 * are silently dropped when it is null.
 */
package com.example.trade;

import android.view.View;

import com.example.mystruct.MiniTapAPIQuoteWhole;
import com.example.mystruct.QHCond;
import com.example.mystruct.QHGit;
import com.example.zzktzb.QuoteRequester;

public final class ActionClickListener implements View.OnClickListener {
	public final int mode;

	/**
	 * Screen whose condition dialog opens, empty for a new condition (null) or filled for an
	 * existing one.
	 */
	public final QHTiaoJian jian;

	public ActionClickListener(QHTiaoJian align, int mode) {
		this.mode = mode;

		jian = align;
	}

	@Override
	public void onClick(View v) {
		switch(mode)
		{
		case 0:
			switch (v.getId()) {
			case R.id.qh_cdbtn20: // 创建条件单
			{
				jian.showCondDialog(null);
			}
				break;
			case R.id.qh_cdbtn21: // 停止所有条件
			{
				// The three bulk commands share message type VC_Cond_Del and differ only in the
				// string (stopall, startall, delall); refresh instead sends VC_Cond_List2 with 2.
				QuoteRequester qrh = AppConfig.AppState.tradeClient;
				if (qrh != null)
					qrh.sendTypeString(AppGlobals.MessageType.VC_Cond_Del, "stopall");
			}
				break;
			case R.id.qh_cdbtn22: // 恢复所有条件
			{
				QuoteRequester qrh = AppConfig.AppState.tradeClient;
				if (qrh != null)
					qrh.sendTypeString(AppGlobals.MessageType.VC_Cond_Del, "startall");
			}
				break;
			case R.id.qh_cdbtn23: // 删除所有条件
			{
				QuoteRequester qrh = AppConfig.AppState.tradeClient;
				if (qrh != null)
					qrh.sendTypeString(AppGlobals.MessageType.VC_Cond_Del, "delall");
			}
				break;
			case R.id.qh_cdbtn24: // 刷新
			{
				QuoteRequester qrh = AppConfig.AppState.tradeClient;
				if (qrh != null)
					qrh.sendTypeString(AppGlobals.MessageType.VC_Cond_List2, "2");
			}
				break;
			}
			break;
		case 1:
			QHCond cond = (QHCond) v.getTag(); // Button,Tag中的数据
			if (cond.mode == 2) // 扫参条件单
			{
				// Finds the scan parameters whose id equals the condition's checkmode1; without a
				// match the tap does nothing.
				QHGit git = null;
				for (QHGit git2 : AppConfig.AppState.gits) // 寻找已有扫描参数.
				{
					if (git2.id == cond.checkmode1) {
						git = git2;
						break;
					}
				}
				if (git == null)
					return;

				String contractId = cond.ContractNoId;
				// The quote map is keyed by the hash of the contract id string, so a quote is
				// shown only if one was stored under that same key.
				int code = contractId.hashCode();
				if (AppConfig.AppState.quoteMap.containsKey(code)) // 检查是否有它的行情
				{
					MiniTapAPIQuoteWhole mq = (MiniTapAPIQuoteWhole) AppConfig.AppState.quoteMap.get(code);
						
					AppConfig.AppState.whMainPage.updateQuote(mq);
				}

				AppConfig.AppState.whMainPage.mPanel5.chiCangPage.showStopDialog(git); // 打开扫描窗口

			} else {
				jian.showCondDialog(cond);
			}
			break;
		case 2:
			// cond was declared in case 1 and is still in scope here, so later cases only assign
			// it; each sends its prefix plus CondID, e.g. CondID 7 gives del:7.
			cond = (QHCond) v.getTag(); // Button,Tag中的数据
			{
				QuoteRequester qrh = AppConfig.AppState.tradeClient;
				if (qrh != null)
					qrh.sendTypeString(AppGlobals.MessageType.VC_Cond_Del, "stop:"
							+ cond.CondID);
			}
			break;
		case 3:
			cond = (QHCond) v.getTag(); // Button,Tag中的数据
			{
				QuoteRequester qrh = AppConfig.AppState.tradeClient;
				if (qrh != null)
					qrh.sendTypeString(AppGlobals.MessageType.VC_Cond_Del, "start:"
							+ cond.CondID);
			}
			break;
		case 4:
			cond = (QHCond) v.getTag(); // Button,Tag中的数据
			{
				QuoteRequester qrh = AppConfig.AppState.tradeClient;
				if (qrh != null)
					qrh.sendTypeString(AppGlobals.MessageType.VC_Cond_Del, "del:"
							+ cond.CondID);
			}
			break;
		default:
			cond = (QHCond) v.getTag(); // Button,Tag中的数据

			String contractId = cond.ContractNoId;
			int code = contractId.hashCode();
			if (AppConfig.AppState.quoteMap.containsKey(code)) // 检查是否有它的行情
			{
				MiniTapAPIQuoteWhole mq = (MiniTapAPIQuoteWhole) AppConfig.AppState.quoteMap.get(code);
				AppConfig.AppState.whMainPage.updateQuote(mq);
			}
			break;
		}
	}

}
