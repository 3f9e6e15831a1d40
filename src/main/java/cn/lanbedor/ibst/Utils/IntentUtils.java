/*
 * Opens an activity through a deep-link URL built from the app's scheme string, the getPackagName
 * value, a path and a query string. The activity starts only if something can handle that URL.
 */
package cn.lanbedor.ibst.Utils;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import cn.lanbedor.ibst.R;

import java.util.List;

/**
 *      Intent跳转
 */
public class IntentUtils {

    public static void startActivity(Activity context,String path,String data){
        PackageManager packageManager=context.getPackageManager();
        String url=context.getResources().getString(R.string.scheme)+"://"+AppUtils.getAppInfo(context).getPackagName()+"/"+path+"?"+data;
        Intent intent=new Intent(Intent.ACTION_VIEW,Uri.parse(url));
        List<ResolveInfo> activities=packageManager.queryIntentActivities(intent,0);
        // Starting only when an activity resolves the intent avoids ActivityNotFoundException.
        // With no match, the call does nothing.
        boolean isValid=!activities.isEmpty();
        if(isValid){
            context.startActivity(intent);
        }
    }
}
