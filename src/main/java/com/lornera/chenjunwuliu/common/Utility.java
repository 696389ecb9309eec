/*
 * Static helpers shared across the app. Most of them read one SharedPreferences file named SP_MAIN
 * or the area tables held by MyApplication. Location and account are stored as Gson JSON strings,
 * so a null or blank entry means nothing is saved. When a login expires, three steps run in order:
 * the account is cleared, ACTION_LOGINOUT is broadcast, and LoginActivity opens. The area lookups
 * cast the application context to MyApplication and return null while its maps are not loaded.
 */
package com.lornera.chenjunwuliu.common;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.SystemClock;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.google.gson.Gson;
import com.lornera.chenjunwuliu.domain.AreaCodeParserBean;
import com.lornera.chenjunwuliu.domain.LocationSearchBean;
import com.lornera.chenjunwuliu.domain.UserInfoParserBean;
import com.lornera.chenjunwuliu.view.activity.LoginActivity;
import com.lornera.chenjunwuliu.view.activity.main.BaseActivity;

import org.json.JSONObject;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;

/**
 * 公共工具：判空、服务器状态码处理、账号与定位存储、区域编码、SharedPreferences 等
 */
public class Utility {
    public static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    public static final SimpleDateFormat sdf3 = new SimpleDateFormat("MM-dd HH:mm");
    public static final SimpleDateFormat sdf5 = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
    /**
     * Always two decimals: 12.3 formats as 12.30 and 5 as 5.00.
     */
    public static final DecimalFormat df_2 = new DecimalFormat("0.00");
    /**
     * 默认位置（呼和浩特市），没有定位时使用
     */
    public static final double lat = 40.8426, lng = 111.7492;

    private static final String SP_MAIN = "SP_MAIN";
    private static final String SP_MAIN_ACCOUNT_INFO = "SP_MAIN_ACCOUNT_INFO";
    private static final String SP_MAIN_CURRENT_LOCATION = "SP_MAIN_CURRENT_LOCATION";

    /**
     * 计价方式：在线支付、发货人付款、收货人付款
     */
    public enum PriceModel {
        on_line, consignor_pay, consignee_pay
    }

    /**
     * 运单状态：邀约中、待出发、运输中、待签收、已完成、已关闭
     */
    public enum OrderState {
        inviting, todepart, underway, signing, completed, closed
    }

    /**
     * 支付状态：未支付、已支付
     */
    public enum PayStatus {
        no_pay, pay
    }

    /**
     * A whitespace-only string counts as null, so a stored blank JSON string reads back as nothing
     * saved.
     */
    public static boolean isNull(String str) {
        return str == null || str.trim().length() == 0;
    }

    public static boolean isNotNull(String str) {
        return !isNull(str);
    }

    /**
     * 处理服务器的失败应答。401 转到登录页；带 {"message"} 的应答提示该信息；没有应答时提示网络错误。
     *
     * @return 已处理时为 true，调用者不再提示；200 或无法识别的应答为 false
     */
    public static boolean judgeStatusCode(Context context, int statusCode, String body) {
        // The order of checks matters. 200 is never handled. 401 is checked before the body test,
        // so an expired login with an empty body still reaches the login page and not the network
        // toast.
        if (statusCode == 200) {
            return false;
        }
        if (statusCode == 401) {
            showLoginPage(context);
            return true;
        }
        if (statusCode <= 0 || isNull(body)) {
            Toast.makeText(context, "网络连接失败，请稍后重试", Toast.LENGTH_SHORT).show();
            return true;
        }
        // Example: 500 with {"message":"busy"} shows busy and returns true. 500 with {} gives an
        // empty optString and false. 500 with an HTML page throws a JSONException, which is caught
        // below, and also gives false, leaving the caller to report it.
        try {
            String message = new JSONObject(body).optString("message");
            if (isNotNull(message)) {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                return true;
            }
        } catch (Exception e) {
            // not the server's {"message"} body
        }
        return false;
    }

    /**
     * 保存最近一次定位
     */
    public static void setCurrentLocation(Context context, BDLocation location) {
        LocationSearchBean bean = new LocationSearchBean();
        bean.setLat(location.getLatitude());
        bean.setLng(location.getLongitude());
        bean.setCity(location.getCity());
        // Only latitude, longitude and city are kept, and they replace the previous entry.
        saveStringToMainSP(context, SP_MAIN_CURRENT_LOCATION, new Gson().toJson(bean));
    }

    /**
     * 最近一次定位，没有时为 null
     */
    public static LocationSearchBean getCurrentLocation(Context context) {
        String json = getStringFromMainSP(context, SP_MAIN_CURRENT_LOCATION);
        return isNull(json) ? null : new Gson().fromJson(json, LocationSearchBean.class);
    }

    public static LatLng getThisLatlng() {
        return new LatLng(lat, lng);
    }

    /**
     * 保存登录用户信息，传 null 清除
     */
    public static void setAccountInfo(Context context, UserInfoParserBean bean) {
        // Passing null to putString removes the key, so getAccountInfo then returns null and
        // isLogin returns false.
        saveStringToMainSP(context, SP_MAIN_ACCOUNT_INFO, bean == null ? null : new Gson().toJson(bean));
    }

    public static UserInfoParserBean getAccountInfo(Context context) {
        String json = getStringFromMainSP(context, SP_MAIN_ACCOUNT_INFO);
        return isNull(json) ? null : new Gson().fromJson(json, UserInfoParserBean.class);
    }

    public static boolean isLogin(Context context) {
        return getAccountInfo(context) != null;
    }

    /**
     * 登录过期：提示后转到登录页
     */
    public static void showLoginPage(Context context) {
        Toast.makeText(context, "登录已过期，请重新登录", Toast.LENGTH_SHORT).show();
        showLoginPageNoToast(context);
    }

    /**
     * 清除账号，关闭已打开的界面，转到登录页
     */
    public static void showLoginPageNoToast(Context context) {
        // The account is cleared before the broadcast, so screens reacting to ACTION_LOGINOUT
        // already see a logged-out state. setPackage keeps the broadcast inside this app, and
        // NEW_TASK lets a non-activity context start the login screen.
        setAccountInfo(context, null);
        context.sendBroadcast(new Intent(BaseActivity.ACTION_LOGINOUT).setPackage(context.getPackageName()));
        Intent intent = new Intent(context, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 由城市（或区县、省）名称取区域编码，同名时取城市一级；找不到时为 null
     */
    public static String getCodeFromCity(Context context, String city) {
        // areaCodeNameMap maps a code to its name. areaCodeMap maps a code to an index path into
        // areaCodeBean: one index for a province, two for a city.
        MyApplication ap = (MyApplication) context.getApplicationContext();
        if (city == null || ap.areaCodeNameMap == null) {
            return null;
        }
        String code = null;
        // Every entry is scanned because one name can belong to several levels. A city-level match
        // ends the scan; otherwise the last match found wins. Example: a name shared by a province
        // (path length 1) and a city (length 2) yields the city's code, whichever entry comes
        // first.
        for (Map.Entry<String, String> e : ap.areaCodeNameMap.entrySet()) {
            if (city.equals(e.getValue())) {
                code = e.getKey();
                if (ap.areaCodeMap.get(code).length == 2) {
                    break;
                }
            }
        }
        return code;
    }

    /**
     * 区域编码对应的名称
     */
    public static String getCityFromCode(Context context, String code) {
        MyApplication ap = (MyApplication) context.getApplicationContext();
        return ap.areaCodeNameMap == null ? null : ap.areaCodeNameMap.get(code);
    }

    /**
     * 区域编码所在的城市名称（区县编码取其上级城市，省级编码取省名）
     */
    public static String getCity(Context context, String code) {
        MyApplication ap = (MyApplication) context.getApplicationContext();
        int[] path = ap.areaCodeMap == null ? null : ap.areaCodeMap.get(code);
        if (path == null) {
            return null;
        }
        AreaCodeParserBean.ProvinceParserBean province = ap.areaCodeBean.getProvinces().get(path[0]);
        // A one-element path is a province and returns that province's name. Any longer path
        // returns the city at path[1], which is how a district code yields its parent city.
        return path.length == 1 ? province.getName() : province.getCities().get(path[1]).getName();
    }

    /**
     * 打开拨号界面
     */
    public static void callPhone(Context context, String phone) {
        // ACTION_DIAL only fills in the number in the dialer, so no call permission is needed.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static boolean isServiceRunning(Context context, String className) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // At most 200 running services are checked, matched by full class name.
        List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(200);
        if (services != null) {
            for (ActivityManager.RunningServiceInfo info : services) {
                if (className.equals(info.service.getClassName())) {
                    return true;
                }
            }
        }
        return false;
    }

    public static String getCurrentVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static int dip2px(Context context, float dpValue) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 2 dp at density 2.75 is 5.5,
        // plus 0.5 gives 6 px.
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * 删除目录下的所有文件（目录本身保留）
     */
    public static void deleteFilesOfDir(String path) {
        // listFiles returns null when the path is not a readable directory, and the call then ends
        // without error.
        File[] files = new File(path).listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                // Subdirectories are emptied first because delete fails on a non-empty directory.
                deleteFilesOfDir(f.getPath());
            }
            f.delete();
        }
    }

    /**
     * 上下班管理：应用使用期间每分钟发送一次 MyApplication.ACTION_LOCATION，由 MyApplication 上传位置；
     * 调用时先立即上传一次
     */
    public static void shangxiabanManager(Context context) {
        Intent intent = new Intent(MyApplication.ACTION_LOCATION).setPackage(context.getPackageName());
        // Each call uses the same action, package and request code 0, so a repeat call matches the
        // earlier PendingIntent. setRepeating then replaces the earlier alarm instead of adding a
        // second one.
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // ELAPSED_REALTIME does not wake the device. The first alarm fires 60 s after this call
        // and then every 60 s, and the broadcast below covers the time until the first alarm.
        am.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 60 * 1000, 60 * 1000, pi);
        context.sendBroadcast(intent);
    }

    private static SharedPreferences mainSP(Context context) {
        return context.getSharedPreferences(SP_MAIN, Context.MODE_PRIVATE);
    }

    public static void saveStringToMainSP(Context context, String key, String value) {
        // commit writes to disk before returning, so a read right afterwards sees the new value.
        mainSP(context).edit().putString(key, value).commit();
    }

    public static String getStringFromMainSP(Context context, String key) {
        return mainSP(context).getString(key, null);
    }

    public static void saveLongToMainSP(Context context, String key, long value) {
        mainSP(context).edit().putLong(key, value).commit();
    }

    public static long getLongFromMainSP(Context context, String key, long defValue) {
        return mainSP(context).getLong(key, defValue);
    }

    public static void saveIntToMainSP(Context context, String key, int value) {
        mainSP(context).edit().putInt(key, value).commit();
    }

    public static int getIntFromMainSP(Context context, String key, int defValue) {
        return mainSP(context).getInt(key, defValue);
    }
}
