/*
 * Finds installed non-system apps that need SMS or contact access, and narrows such a list by
 * permission kind. scanAllApps reads every installed package together with its permissions. It
 * keeps those whose FLAG_SYSTEM bit is clear and for which AppUtils reports an SMS or contact
 * need, and records both answers on each ScanApplicationInfo. scanFilterApps then selects from
 * that list using a bit mask built from FILTER_SMS and FILTER_CONTACT. init must run before
 * getInstance, which otherwise throws.
 */
package com.torteren.privacy.business.scan;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.telnotra.util.AppUtils;
import com.telnotra.util.LogHelper;
import com.torteren.privacy.model.scan.ScanApplicationInfo;

import java.util.ArrayList;
import java.util.List;

public class ScanManager {
    private static final String TAG = ScanManager.class.getSimpleName();
    private static ScanManager sInstance;

    /**
     * Bit values meant to be ORed into filterFlags; FILTER_SMS | FILTER_CONTACT gives 3 and
     * selects both kinds.
     */
    public static final int FILTER_SMS = 1;
    public static final int FILTER_CONTACT = 2;

    public static void init() {
        if (null == sInstance)
            sInstance = new ScanManager();
    }

    public static ScanManager getInstance() {
        if (null == sInstance)
            throw new RuntimeException("please first call init(c)");
        return sInstance;
    }

    public List<ScanApplicationInfo> scanAllApps(final Context context) {
        List<ScanApplicationInfo> result = new ArrayList<ScanApplicationInfo>();
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> packages = pm.getInstalledPackages(PackageManager.GET_PERMISSIONS);
        LogHelper.v(TAG, packages.size() + " packages installed.");
        for (PackageInfo packageInfo : packages) {
            // A clear FLAG_SYSTEM bit means a user-installed app, so system packages are never
            // scanned.
            if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                boolean needSMS = AppUtils.isNeedInvokeSMS(packageInfo);
                boolean needContact = AppUtils.isNeedInvokeContact(packageInfo);
                // Apps needing neither permission are left out, so every returned entry has at
                // least one of the two flags set.
                if (needSMS || needContact) {
                    ScanApplicationInfo info = new ScanApplicationInfo(packageInfo.applicationInfo);
                    info.setNeedSMSPermission(needSMS);
                    info.setNeedContactPermission(needContact);
                    result.add(info);
                }
            }
        }
        return result;
    }

    public List<ScanApplicationInfo> scanFilterApps(final Context context, List<ScanApplicationInfo> allApps, int filterFlags) {
        List<ScanApplicationInfo> result = new ArrayList<ScanApplicationInfo>();
        for (ScanApplicationInfo scanApplicationInfo : allApps) {
            // An app passes when any requested bit matches a need it has. With filterFlags 1, an
            // app needing only contacts is dropped; with 3 it is kept; with 0 the result is always
            // an empty list.
            if (((filterFlags & ScanManager.FILTER_SMS) > 0 && scanApplicationInfo.isNeedSMSPermission())
                    || ((filterFlags & ScanManager.FILTER_CONTACT) > 0 && scanApplicationInfo.isNeedContactPermission())) {
                result.add(scanApplicationInfo);
            }
        }
        return result;
    }

}
