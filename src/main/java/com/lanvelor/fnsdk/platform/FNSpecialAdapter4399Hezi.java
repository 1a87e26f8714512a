/*
 * Exposes three OperateCenter screens under fixed API names matched without regard to case: the
 * game forum, the game box and the comment area. isSurportApi reports those names, and invoke
 * opens the matching screen. invoke passes the activity stored by init rather than its own context
 * argument, so init must run first. Exceptions are printed and swallowed, fnSplListener is not
 * called, and unrecognized names do nothing.
 */
package com.lanvelor.fnsdk.platform;

import android.app.Activity;

import cn.m4399.operate.OperateCenter;

import com.lanvelor.fnsdk.core.SsjjFNAdapter;
import com.lanvelor.fnsdk.core.SsjjFNListener;
import com.lanvelor.fnsdk.core.SsjjFNParams;
import com.lanvelor.fnsdk.core.SsjjFNSpecialAdapter;

public class FNSpecialAdapter4399Hezi extends SsjjFNSpecialAdapter {
	private Activity mActivity = null;

	@Override
	public boolean isSurportApi(String apiName) {
		boolean support = false;

		// A null apiName throws NullPointerException here and in invoke.
		if (apiName.equalsIgnoreCase("4399hz_showGameForum")) {
			support = true;
		}else if (apiName.equalsIgnoreCase("4399hz_startGameBox")) {
			support = true;
		}else if (apiName.equalsIgnoreCase("4399hz_showGameCommentArea")) {
			support = true;
		}
		
		return support;
	}

	@Override
	public void init(Activity activity, SsjjFNAdapter fnAdapter) {
		this.mActivity = activity;
	}

	@Override
	public void invoke(Activity context, String apiName, SsjjFNParams fnParams, SsjjFNListener fnSplListener) {
		if (apiName.equalsIgnoreCase("4399hz_showGameForum")) {
			try {
				OperateCenter.getInstance().showGameForum(mActivity);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (apiName.equalsIgnoreCase("4399hz_startGameBox")) {
			try {
				OperateCenter.getInstance().startGameBox(mActivity);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (apiName.equalsIgnoreCase("4399hz_showGameCommentArea")) {
			try {
				OperateCenter.getInstance().showGameCommentArea(mActivity);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
