package com.sytedor.assist;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Handler;

import com.sytedor.iris.ServerForm;
import com.sytedor.iris.SiriKillerActivity;

import java.util.List;

/**
 * Starts an installed app by its package name or by (part of) its launcher label.
 */
public class Opener {

	Context mContext;
	Handler mHandler;

	/**
	 * handler may be null; then a failed open says nothing.
	 */
	public Opener(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}

	/**
	 * Starts the first launcher activity whose package is name or whose label contains it,
	 * ignoring case. With none, one error row goes to SiriKillerActivity.mSfArray and 101 to the
	 * handler.
	 */
	public void open(String name) {
		PackageManager pm = mContext.getPackageManager();
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		for (ResolveInfo ri : pm.queryIntentActivities(launcher, 0)) {
			if (ri.activityInfo.packageName.equals(name)
					|| ri.loadLabel(pm).toString().toLowerCase().contains(name.toLowerCase())) {
				Intent i = new Intent(launcher).setClassName(ri.activityInfo.packageName, ri.activityInfo.name);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(i);
				return;
			}
		}
		if (mHandler != null) {
			ServerForm sf = new ServerForm();
			sf.setGeneralMessage("I could not find " + name + " on your phone");
			SiriKillerActivity.mSfArray = new ServerForm[] { sf };
			mHandler.sendEmptyMessage(101);
		}
	}

	public List<ResolveInfo> getAppListFromPackagename(String pkg) {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg);
		return mContext.getPackageManager().queryIntentActivities(launcher, 0);
	}
}
