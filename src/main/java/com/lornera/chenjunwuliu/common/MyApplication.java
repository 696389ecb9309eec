/*
 * Sets up the app's shared services, but only when running in the process named after the package;
 * other processes leave every field null. In that process it configures image loading, the Baidu
 * map SDK and its search objects, a location client, a crash handler, a FinalDb database and a
 * ServerDataManager, then registers a receiver for ACTION_LOCATION. Each location fix goes through
 * Utility.setCurrentLocation; on the broadcast, uploadLocation reads that stored location back and
 * posts it to the server, or asks for a new fix if none is stored. Separately, a background thread
 * parses an area-code asset into three lookup maps.
 */
package com.lornera.chenjunwuliu.common;

import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.avos.avoscloud.AVOSCloud;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.google.gson.Gson;
import com.lornera.chenjunwuliu.R;
import com.lornera.chenjunwuliu.domain.AreaCodeParserBean;
import com.lornera.chenjunwuliu.domain.LocationSearchBean;
import com.lornera.elementlib.common.LogTool;
import com.lornera.elementlib.common.Logger;
import com.lornera.elementlib.control.listener.DataCallback;
import com.lornera.elementlib.control.listener.NetConnectListener;
import com.lornera.elementlib.control.listener.ProgressDialogListener;
import com.lornera.elementlib.domain.ElementParserBean;
import com.lornera.elementlib.domain.RequestBean;
import com.lornera.elementlib.model.ServerDataManager;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalDb;

public class MyApplication extends Application {

    /**
     * Tag for the Log.i and LogTool.e calls in this class.
     */
    private final String TAG = "wshy";
    /**
     * Location mode applied to the LocationClientOption built in initLocation.
     */
    protected final LocationClientOption.LocationMode tempMode = LocationClientOption.LocationMode.Hight_Accuracy;
    protected final String tempcoor = "bd09ll";
    /**
     * Assigned twice during startup: first in initLocation with null listeners, then replaced
     * later in initAppForMainProcess with an instance whose listeners do nothing.
     */
    private ServerDataManager serverDataManager;
    /**
     * Parsed asset that the index arrays in areaCodeMap point into; set before the maps are built.
     */
    public AreaCodeParserBean areaCodeBean;
    /**
     * Maps a province, city or area code to its index path in areaCodeBean: {i}, {i, j} or {i, j,
     * k}. Stays null until the parsing thread finishes, or for good if parsing fails.
     */
    public Map<String, int[]> areaCodeMap;
    /**
     * Maps each code to its own name only.
     */
    public Map<String, String> areaCodeNameMap;
    /**
     * Maps each code to its name prefixed by its ancestors' names, for example province P, city C
     * and area A give "PCA".
     */
    public Map<String, String> areaCodeFullNameMap;
    public FinalDb db;
    private LocationClient mLocationClient;
    /**
     * Stores every fix for uploadLocation to read back later.
     */
    BDLocationListener locationListener = new BDLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation location) {
            Utility.setCurrentLocation(MyApplication.this, location);
        }
    };


    /**
     * These search objects are created once in the main process.
     */
    public GeoCoder mGeoSearch;
    public RoutePlanSearch mPlanSearch;
    public PoiSearch mPoiSearch;
    public SuggestionSearch mSugSearch;

    /**
     * Broadcast action whose only effect is to trigger uploadLocation.
     */
    public static final String ACTION_LOCATION = "com.lornera.chenjunwuliu.MyApplication.location";

    @Override
    public void onCreate() {
        super.onCreate();
        // Application.onCreate runs in every process of the app; if the process name can't be
        // found, nothing is initialized.
        String proessName = MyApplication.getProcessName(this, android.os.Process.myPid());
        if (proessName != null) {
            boolean defaultProcess = proessName.equals(this.getPackageName());
            if (defaultProcess) {
                initAppForMainProcess();
            }
        }
    }

    private void initAppForMainProcess() {
        // An exception here skips the remaining steps in this block, but the AVOSCloud setup and
        // receiver registration below still run.
        try {
            System.out.println("MyApplication : ");
            // Turning logging off also selects the non-debug AVOSCloud keys below.
            Logger.islog = false;
            initImageLoader(this);
            // 百度Map SDK初始化
            SDKInitializer.initialize(MyApplication.this);
            // Must exist before initLocation, which configures and starts it.
            mLocationClient = new LocationClient(MyApplication.this);
            mGeoSearch = GeoCoder.newInstance();
            // 百度路径规划SDK初始化
            mPlanSearch = RoutePlanSearch.newInstance();
            mSugSearch = SuggestionSearch.newInstance();
            mPoiSearch = PoiSearch.newInstance();
            // Returns at once; the area maps are filled on a background thread.
            this.initData();
            // 调用百度地图定位sdk
            initLocation();
            MyCrashHandler myCrashHandler = MyCrashHandler.getInstance();
            myCrashHandler.init(getApplicationContext());
            // Installs the crash handler for every thread without its own handler.
            Thread.setDefaultUncaughtExceptionHandler(myCrashHandler);
            // init db
            db = FinalDb.create(MyApplication.this, "chenjunwuliu.db");

            // init ServerDataManager
            serverDataManager = new ServerDataManager(MyApplication.this, getResources().getString(R.string.host_url), new ProgressDialogListener() {
                // These progress and connectivity callbacks do nothing, so requests through this
                // manager get no dialog and no connectivity reaction.
                @Override
                public void show(String message) {
                }

                @Override
                public void dismiss() {

                }
            }, new NetConnectListener(MyApplication.this) {
                @Override
                public void onFailure() {

                }

                @Override
                public void onSuccess() {

                }
            });
        } catch (Exception e) {
            // Any startup failure is only printed, leaving later fields null.
            e.printStackTrace();
        }

        // Set your Leancloud app id and key here.
        if (Logger.islog) {
            AVOSCloud.initialize(this, "YOUR_DEBUG_APP_ID", "YOUR_DEBUG_APP_KEY");
        } else {
            AVOSCloud.initialize(this, "YOUR_APP_ID", "YOUR_APP_KEY");
        }

        // Debug logging is turned on in both branches, whatever Logger.islog is.
        AVOSCloud.setDebugLogEnabled(true);

        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_LOCATION);
        // Registered even if the try block failed; onTerminate undoes this.
        registerReceiver(myReceiver, filter);
    }

    /**
     * Looks up the running process whose pid matches; returns null if the system gives no process
     * list or none matches.
     */
    public static String getProcessName(Context cxt, int pid) {
        ActivityManager am = (ActivityManager) cxt.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
        if (runningApps == null) {
            return null;
        }
        for (ActivityManager.RunningAppProcessInfo procInfo : runningApps) {
            if (procInfo.pid == pid) {
                return procInfo.processName;
            }
        }
        return null;
    }

    @Override
    public void onTerminate() {
        // Undoes the registration made at the end of initAppForMainProcess.
        unregisterReceiver(myReceiver);
        super.onTerminate();
    }

    private void initData() {
        new Thread() {
            public void run() {
                InputStream is = null;
                try {
                    is = getAssets().open("areacode.txt");
                    // 获取文件的字节数
                    int lenght = is.available();
                    // 创建byte数组
                    byte[] buffer = new byte[lenght];
                    // 将文件中的数据读到byte数组中
                    is.read(buffer);
                    String result = new String(buffer, "UTF-8");
                    // An empty asset leaves the maps unset.
                    if (Utility.isNotNull(result)) {
                        Gson gson = new Gson();
                        AreaCodeParserBean bean = gson.fromJson(result, AreaCodeParserBean.class);
                        ((MyApplication) getApplicationContext()).areaCodeBean = bean;
                        Map<String, int[]> areaCodeMap = new HashMap<String, int[]>();
                        Map<String, String> areaNameMap = new HashMap<String, String>();
                        Map<String, String> fullNameMap = new HashMap<String, String>();
                        for (int i = 0; i < bean.getProvinces().size(); i++) {
                            // Provinces get a one-element index path and their own name as full
                            // name.
                            areaCodeMap.put(bean.getProvinces().get(i).getCode(), new int[]{i});
                            areaNameMap.put(bean.getProvinces().get(i).getCode(), bean.getProvinces().get(i).getName());
                            fullNameMap.put(bean.getProvinces().get(i).getCode(), bean.getProvinces().get(i).getName());
                            if (bean.getProvinces().get(i).getCities() != null && bean.getProvinces().get(i).getCities().size() > 0) {
                                for (int j = 0; j < bean.getProvinces().get(i).getCities().size(); j++) {
                                    areaCodeMap.put(bean.getProvinces().get(i).getCities().get(j).getCode(), new int[]{i, j});
                                    areaNameMap.put(bean.getProvinces().get(i).getCities().get(j).getCode(), bean.getProvinces().get(i).getCities().get(j).getName());
                                    // A city's full name is the province name plus the city name,
                                    // except that a city named with either of the two literals
                                    // adds nothing. For example, province P with a city named by
                                    // one of them gives just "P".
                                    fullNameMap.put(bean.getProvinces().get(i).getCities().get(j).getCode(), fullNameMap.get(bean.getProvinces().get(i).getCode()) + (bean.getProvinces().get(i).getCities().get(j).getName().equals("市辖区") || bean.getProvinces().get(i).getCities().get(j).getName().equals("县") ? "" : bean.getProvinces().get(i).getCities().get(j).getName()));
                                    if (bean.getProvinces().get(i).getCities().get(j).getAreas() != null && bean.getProvinces().get(i).getCities().get(j).getAreas().size() > 0) {
                                        for (int k = 0; k < bean.getProvinces().get(i).getCities().get(j).getAreas().size(); k++) {
                                            // Each area's full name appends its name to its city's
                                            // full name, so it takes on the city's omission rule.
                                            areaNameMap.put(bean.getProvinces().get(i).getCities().get(j).getAreas().get(k).getCode(), bean.getProvinces().get(i).getCities().get(j).getAreas().get(k).getName());
                                            fullNameMap.put(bean.getProvinces().get(i).getCities().get(j).getAreas().get(k).getCode(), fullNameMap.get(bean.getProvinces().get(i).getCities().get(j).getCode()) + bean.getProvinces().get(i).getCities().get(j).getAreas().get(k).getName());
                                            areaCodeMap.put(bean.getProvinces().get(i).getCities().get(j).getAreas().get(k).getCode(), new int[]{i, j, k});
                                        }
                                    }
                                }
                            }
                        }
                        // The three maps are assigned only after all are built, so readers see
                        // either null or a complete map.
                        MyApplication.this.areaCodeMap = areaCodeMap;
                        areaCodeNameMap = areaNameMap;
                        areaCodeFullNameMap = fullNameMap;
                    }
                } catch (Exception e) {
                    // Any read or parse error is logged and leaves the maps null.
                    LogTool.e(TAG, e);
                } finally {
                    if (is != null) {
                        try {
                            is.close();
                        } catch (Exception e) {
                            LogTool.e(TAG, e);
                        }
                    }
                }
            }
        }.start();
    }

    /**
     * 设置百度定位参数
     */
    private void initLocation() {
        // This instance is discarded when initAppForMainProcess assigns a new one after this
        // method returns.
        serverDataManager = new ServerDataManager(MyApplication.this, getResources().getString(R.string.host_url), null, null);
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(tempMode);
        option.setCoorType(tempcoor);
        // Asks the client for a fix every 60000 ms (60 s), with address data included.
        option.setScanSpan(60000);
        option.setIsNeedAddress(true);
        mLocationClient.setLocOption(option);
        // The listener is registered before start so the first fix reaches it.
        mLocationClient.registerLocationListener(locationListener);
        mLocationClient.start();
    }

    /**
     * Throttled request: proceeds when forced, when no time is stored (default -1), or when at
     * least 10 s have passed. For example, with the last request 4000 ms ago and no force, it
     * refuses and logs 4 seconds; at 12000 ms it proceeds.
     */
    public void requestLocation(boolean fauseUpdate) {
        long lastRequestTime = Utility.getLongFromMainSP(this, "SP_MAIN_LAST_REQUEST_TIME", -1L);
        long currentTime = (new Date()).getTime();
        if (fauseUpdate || lastRequestTime <= 0 || (currentTime - lastRequestTime) >= (10 * 1000)) {
            Log.i(TAG, "Request location fauseUpdate:" + fauseUpdate);
            // The time is saved before the request, so a start() also counts toward the throttle.
            Utility.saveLongToMainSP(this, "SP_MAIN_LAST_REQUEST_TIME", currentTime);
            if (mLocationClient.isStarted()) {
                mLocationClient.requestLocation();
            } else {
                // A stopped client is restarted, which resumes its periodic fixes.
                mLocationClient.start();
            }
        } else {
            long second = (currentTime - lastRequestTime) / 1000;
            Log.i(TAG, "Request location refused in time " + second + "秒");
        }
    }

    /**
     * Unthrottled version: it neither reads nor updates the stored request time.
     */
    public void requestLocation() {
        if (mLocationClient.isStarted()) {
            mLocationClient.requestLocation();
        } else {
            mLocationClient.start();
        }
    }

    private void uploadLocation() {
        try {
            LocationSearchBean locationbean = Utility
                    .getCurrentLocation(this);
            // With no stored location yet, it only asks for a fix and uploads nothing; a later
            // broadcast can then send it.
            if (locationbean == null) {
                requestLocation();
                return;
            }
            RequestBean bean = new RequestBean();
            // LinkedHashMap keeps lat before lng in the request.
            LinkedHashMap<String, Object> params = new LinkedHashMap<String, Object>();
            params.put("lat", locationbean.getLat());
            params.put("lng", locationbean.getLng());
            bean.setRequestDataMap(params);
            bean.setContext(this);
            bean.setRequestUrl("api/track/location");
            bean.setNeedEncrypting(false);
            bean.setHttpType(3);
            serverDataManager.getDataFromServer(bean, new DataCallback<ElementParserBean>() {
                @Override
                public void processData(int httpCode, ElementParserBean result, String resultStr) {

                    // Only HTTP 200 is logged; other codes and the parsed result are ignored.
                    if (httpCode == HttpURLConnection.HTTP_OK) {
                        Log.i("wshy", "upload driver location success! ");
                    }
                }
            }, true);
        } catch (Exception e) {
            // Failures, for example a null serverDataManager after a failed startup, are logged
            // rather than thrown.
            LogTool.e(TAG, e);
        }
    }

    private BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Checks the action again even though the filter only admits ACTION_LOCATION.
            if (ACTION_LOCATION.equals(action)) {
                uploadLocation();
            }
        }
    };


    /**
     * Initialize imageloader.
     */
    public static void initImageLoader(Context context) {
        // This configuration tuning is custom. You can tune every option, you
        // may tune some of them,
        // or you can create default configuration by
        // ImageLoaderConfiguration.createDefault(this);
        // method.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                context).threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .diskCacheSize(50 * 1024 * 1024) // 50 Mb
                .tasksProcessingOrder(QueueProcessingType.LIFO).writeDebugLogs() // Remove
                // for
                // release
                // app
                .build();
        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config);
    }
}
