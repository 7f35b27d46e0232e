/*
 * An activity that asks for the runtime permissions passed in the "APP_PERMISSIONS" string-array
 * extra. It finishes with RESULT_OK when all of them end up granted and RESULT_CANCELED otherwise.
 * onCreate drops those already granted by way of checkPermission and requests the rest with
 * request code 0, and onRequestPermissionsResult sets the result from the user's answers.
 */
package com.mivono.weather.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;

public class Permissions extends AppCompatActivity {
    private Context context;
    /**
     * Below Android 6 this always returns 3, since permissions are then granted at install. Status
     * 2 covers both a permission never asked for and one the user blocked from asking again,
     * because shouldShowRequestPermissionRationale is false in both cases.
     */
    public static int checkPermission(String permission,Activity activity){
        int permissionStatus;//1:未授权且需要说明理由 2:未授权且不需要说明理由 3:已授权

        //>Android 6.0才检查是否授权
        if((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && ContextCompat.checkSelfPermission(activity,
                permission) != PackageManager.PERMISSION_GRANTED){
            //是否需要向用户说明理由
            if(ActivityCompat.shouldShowRequestPermissionRationale(activity,permission)){
                permissionStatus = 1;
            }else{
                permissionStatus = 2;
            }
        }else{//已经授权
            permissionStatus = 3;
        }
        return permissionStatus;
    }
    /**
     * Only permissions not in state 3 are requested, so count always equals permissions.size().
     * For example, given camera and location with camera already granted, only location is asked
     * for.
     */
    public void requestUngranted(String[] permissionList){

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){//重新请求被禁止的权限
            //询问未授权权限
            ArrayList<String> permissions = new ArrayList<>();

            int count = 0;
            for(int i = 0;i < permissionList.length;i ++){
                if(Permissions.checkPermission(permissionList[i],this) != 3){
                    permissions.add(permissionList[i]);
                    count ++;
                }
            }
            if(count==0){//授权跳转
                setResult(RESULT_OK);
                finish();
            }else{
                ActivityCompat.requestPermissions(this,permissions.toArray(new String[permissions.size()]),0);
            }
        }else{//授权跳转
            setResult(RESULT_OK);
            finish();
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;
        String[] permissionList = getIntent().getStringArrayExtra("APP_PERMISSIONS");
        if(permissionList!=null) {
            requestUngranted(permissionList);
        }else{
            // Finishing without setResult leaves the activity's default RESULT_CANCELED.
            Toast.makeText(context,"没有申请任何权限",Toast.LENGTH_LONG).show();
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        if(requestCode==0){
            // An empty grantResults comes from an interrupted request and is treated as a refusal.
            if(grantResults.length > 0){
                boolean allGranted = true;
                for(int i = 0;i < grantResults.length;i ++){
                    if(grantResults[i] != PackageManager.PERMISSION_GRANTED){
                        allGranted = false;
                        break;
                    }
                }
                if(allGranted){//完全授权
                    setResult(RESULT_OK);
                }else{
                    setResult(RESULT_CANCELED);
                }
            }else{
                setResult(RESULT_CANCELED);
            }
            finish();
        }
    }
}
