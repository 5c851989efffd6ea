package co.kr.ixmenex.frnz.util;

import android.os.Environment;

import java.io.File;

// 안드로이드 디바이스에 슈퍼유저 권한이 있는지 여부 판단
public class RootingChecker  
{
    private static final String PATH_ROOTING_PACKAGE = "/data/data/com.noshufou.android.su";
    /**
     * Read once when the class loads; the three su paths below are built under this directory.
     */
    private static final String ROOT_PATH = Environment.getExternalStorageDirectory().toString();    
    private static final String PATH_BIN_SU = ROOT_PATH + "/system/bin/su";
    private static final String PATH_XBIN_SU = ROOT_PATH + "/system/xbin/su";
    private static final String PATH_SUPERUSER_APK = ROOT_PATH + "/system/app/SuperUser.apk";
    private static final String[] TARGET_FILES_PATH = {PATH_BIN_SU, PATH_XBIN_SU, PATH_SUPERUSER_APK, PATH_ROOTING_PACKAGE};
    
    /**
     * 디바이스 루팅 체커 
     * @return 루팅되어있으면 true
     */
    public static boolean isRooted() 
    {
        File f = null;
        boolean isRooted = false;

        for ( String each : TARGET_FILES_PATH )  
        {
            // new File never returns null, so the null check below never skips an entry.
            f = new File( each );              // 알려진 슈퍼유저 권한 파일 목록 중 존재하는 것이 하나라도 있으면 rooting 흔적이 있는 것이다.
            if( f == null )
                continue;

            // Any single existing path is enough; the loop stops at the first match.
            if( f.exists() || f.isFile() ) 
            {
                isRooted = true;
                break;
            }
        }
    
        return isRooted;
    }
}
