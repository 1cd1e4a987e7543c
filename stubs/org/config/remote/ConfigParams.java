/*
 * Stand-in for the maker's remote-config library, which no registry serves: the parameters that
 * a config request sends.
 */
package org.config.remote;

import android.content.Context;
import android.content.pm.PackageManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ConfigParams {

    private final String packageName;
    private final int productId;
    private int versionCode;

    public ConfigParams(Context context, int productId) {
        this.productId = productId;
        this.packageName = context.getPackageName();
        try {
            versionCode = context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
    }

    /**
     * The parameters as a form body: pid, pkg and vc.
     */
    String encode() throws UnsupportedEncodingException {
        return "pid=" + productId + "&pkg=" + URLEncoder.encode(packageName, "UTF-8") + "&vc="
                + versionCode;
    }
}
