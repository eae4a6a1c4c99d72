/*
 * Requests Android runtime permissions for an activity and reports each outcome to a listener as 0
 * for granted and -1 for denied. The static request methods store the activity and listener on one
 * lazily created shared instance, so only the latest caller is notified. A permission that is
 * already held is reported at once. Otherwise the system dialog is opened with a request code per
 * kind, and the activity must pass its result to onRequestPermissionsResult, which maps the code
 * and permission name back to a kind.
 */
package app.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class PermissionHelper
{

    public static PermissionHelper instance;

    public Activity activity = null;
    public PermissionListener listener = null;

    public enum PermissionKind
    {
        PERMISSION_KIND_DEFAULT,            // Default
        PERMISSION_KIND_BACKGROUND,         // Android Q 배경 위치 권한
        PERMISSION_KIND_LOCATION,           // 위치
        PERMISSION_KIND_STORAGE,            // 저장소
        ACCESS_COARSE_LOCATION
    }
    
    public interface PermissionListener
    {
        void onPermissionResult(PermissionKind kind, int IsOn);
        
    }

    /**
     * Replaces activity and listener on every call, so an earlier request still waiting on the
     * dialog reports to the new listener.
     */
    public static void requestPermission( Activity activity, PermissionListener listener, PermissionKind kind)
    {

        if(instance == null )
        {
            instance = new PermissionHelper();
        }
        instance.activity = activity;
        instance.listener = listener;
        Logger2.debug( "CheckPermission", "SDK="+Build.VERSION.SDK_INT);
        instance.requestRuntimePermission( kind );
    }

    /**
     * Android Q(SDK 29) 이상에서 ACCESS_BACKGROUND_LOCATION 권한만 단독으로 요청한다.
     * 다른 권한 요청 시 여기에서는 처리 할 수 없다.
     * @param listener PermissionListener
     * @param kind PermissionKind
     */
    public static void requestBackgroundLocation( PermissionListener listener, PermissionKind kind)
    {

        if(instance == null )
        {
            instance = new PermissionHelper();
        }
        // activity is not set here; it must come from an earlier requestPermission call, because
        // requestBackgroundPermission passes it to hasPermission and to the system request.
        instance.listener = listener;
        int version = Build.VERSION.SDK_INT;
        Logger2.debug( "CheckPermission", "SDK="+version);

        // Below SDK 29 nothing is requested and the listener is not called.
        if( version >= 29)
            instance.requestBackgroundPermission( kind );

    }

    /**
     * Maps kind to one manifest permission and returns true when it is granted. DEFAULT and
     * LOCATION both fall to ACCESS_FINE_LOCATION, and BACKGROUND below SDK 29 counts as granted
     * without a check.
     */
    public static boolean hasPermission(Context context, PermissionKind kind)
    {
        String permission = "";

        switch( kind )
        {
            case PERMISSION_KIND_STORAGE:
                permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                break;
            case PERMISSION_KIND_BACKGROUND:
            {
                if( Build.VERSION.SDK_INT >= 29 )
                {
                    permission = Manifest.permission.ACCESS_BACKGROUND_LOCATION;
                }
                else
                {
                    // 조건을 따지기 전에 여기에 들어 왔으면 PASS
                    return true;
                }
            }
            break;
            case ACCESS_COARSE_LOCATION:
                permission = Manifest.permission.ACCESS_COARSE_LOCATION;
                break;
            default:
                permission = Manifest.permission.ACCESS_FINE_LOCATION;
                break;
        }

        return !(ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED);
    }

    @RequiresApi(api = Build.VERSION_CODES.Q)
    public final void requestBackgroundPermission( PermissionKind kind)
    {
        if( !hasPermission(instance.activity, kind ))
        {
            switch ( kind )
            {
                case PERMISSION_KIND_BACKGROUND:
                    ActivityCompat.requestPermissions( activity, new String[]{ Manifest.permission.ACCESS_BACKGROUND_LOCATION}, 9999 );
                    break;
            }
        }
        else
        {
            instance.listener.onPermissionResult( kind, 0);
        }
    }

    public final void requestRuntimePermission( PermissionKind kind)
    {
        if( !hasPermission(instance.activity, kind ))
        {
            // Only LOCATION and STORAGE open a request; any other kind that is not yet held
            // matches no case, and the listener is never called. Example: ACCESS_COARSE_LOCATION
            // without the permission produces no callback.
            switch ( kind )
            {

                case PERMISSION_KIND_LOCATION:
                    // Fine and coarse location are asked together under 8888, so the result
                    // handler calls the listener once for each of them.
                    ActivityCompat.requestPermissions( activity, new String[]{ Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 8888 );
                    break;
                case PERMISSION_KIND_STORAGE:
                    ActivityCompat.requestPermissions( activity, new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE}, 7777 );
                    break;
            }
        }
        else
        {
            instance.listener.onPermissionResult( kind, 0);
        }

    }

    /**
     * An empty permissions array produces no callback; grantResults is read at the same index as
     * each permission.
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        if ( permissions.length > 0 )
        {
            int idx = 0;
            for( String permission : permissions )
            {
                if( permission.equals( Manifest.permission.WRITE_EXTERNAL_STORAGE) && requestCode == 7777)
                {
                    if( grantResults[idx]==PackageManager.PERMISSION_GRANTED)
                    {
                        instance.listener.onPermissionResult( PermissionKind.PERMISSION_KIND_STORAGE, 0 );
                    }
                    else
                    {
                        instance.listener.onPermissionResult( PermissionKind.PERMISSION_KIND_STORAGE, -1 );
                    }
                }
                // Example: for 8888 with fine granted and coarse denied, the listener receives
                // LOCATION with 0 and then LOCATION with -1.
                if( permission.equals( Manifest.permission.ACCESS_FINE_LOCATION) && requestCode == 8888)
                {
                    if( grantResults[idx]==PackageManager.PERMISSION_GRANTED)
                    {
                        instance.listener.onPermissionResult( PermissionKind.PERMISSION_KIND_LOCATION, 0 );
                    }
                    else
                    {
                        instance.listener.onPermissionResult( PermissionKind.PERMISSION_KIND_LOCATION, -1 );
                    }
                }
                else if( permission.equals( Manifest.permission.ACCESS_COARSE_LOCATION) && requestCode == 8888)
                {
                    if( grantResults[idx]==PackageManager.PERMISSION_GRANTED)
                    {
                        instance.listener.onPermissionResult( PermissionKind.PERMISSION_KIND_LOCATION, 0 );
                    }
                    else
                    {
                        instance.listener.onPermissionResult( PermissionKind.PERMISSION_KIND_LOCATION, -1 );
                    }
                }
                if( permission.equals( Manifest.permission.ACCESS_BACKGROUND_LOCATION) && requestCode == 9999)
                {
                    if( grantResults[idx]==PackageManager.PERMISSION_GRANTED)
                    {
                        instance.listener.onPermissionResult( PermissionKind.PERMISSION_KIND_BACKGROUND, 0 );
                    }
                    else
                    {
                        instance.listener.onPermissionResult( PermissionKind.PERMISSION_KIND_BACKGROUND, -1 );
                    }
                }
                ++idx;
            }
        }
    }

}
