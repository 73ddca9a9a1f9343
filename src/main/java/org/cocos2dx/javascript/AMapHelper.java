/*
 * Wraps the AMap location client in static state. init sets the privacy flags and API key, builds
 * a high-accuracy client that returns addresses, and starts it with the shared listener. The
 * listener copies coordinates and address parts into static fields only when the error code is 0,
 * so the getters return the last good fix or the defaults of 0 and empty string. getLatitude may
 * restart location while latitude is still 0, which only works once init has built the client.
 * calculateLineDistance does not use this state and formats the distance between two coordinates
 * given as strings.
 */
package org.cocos2dx.javascript;

import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.CoordinateConverter;
import com.amap.api.location.DPoint;

import java.math.BigDecimal;
import java.text.DecimalFormat;

/**
 * 高德地图定位帮助类
 */
public class AMapHelper {
    /**
     * Null until init builds it, and stays null if construction throws, which turns off the retry
     * in getLatitude.
     */
    public static AMapLocationClient mLocationClient = null;

    /**
     * Written only by the listener on a successful fix; 0 means no fix yet, and getLatitude treats
     * that as the reason to retry.
     */
    public static double mLatitudePos;
    public static double mLongitudePos;
    public static double mAccuracy;

    public static AMapLocationClientOption mLocationOption = null;

    static AppActivity mActivity;

    static final String TAG = "AMapHelper";

    // 纬度为 0 时最多重新发起定位的次数计数
    public static int tryCount = 0;

    /**
     * Builds a six-entry array literal in the order country, province, city, district, street,
     * street number; before any successful fix every entry is an empty string.
     */
    public static String getAddress() {
        Log.e(TAG, "==getAddress==" + mCountry + mProvince);
        String address = "[\"" + mCountry + "\",\"" + mProvince + "\",\"" + mCity + "\",\"" + mDistrict + "\",\"" + mStreet + "\",\"" + mStreetNum + "\"]";
        return address;
    }
    public static String getLatitude() {
        // Each call while latitude is still 0 starts at most one new request, two in total, and
        // returns at once without waiting for a result. Without a client, nothing is started.
        if(mLatitudePos == 0 && tryCount < 2 && mLocationClient != null) {
            tryCount += 1;
            mLocationClient.startLocation();
        }

        return String.valueOf(mLatitudePos);
    }

    /**
     * Unlike getLatitude, this never starts a new location request.
     */
    public static String getLongitude()
    {
        return String.valueOf(mLongitudePos);
    }


    /**
     * Address parts start empty and change only on a successful fix.
     */
    public static String mCountry = "";
    public static String mProvince = "";
    public static String mCity = "";
    public static String mDistrict = "";
    public static String mStreet = "";
    public static String mStreetNum = "";
    /**
     *  反馈定位回来的信息
     */
    public static AMapLocationListener mAMapLocationListener = new AMapLocationListener() {

        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            // A null result or any non-zero error code leaves every stored value untouched, so the
            // last good fix stays in place.
            if (aMapLocation != null) {
                if (aMapLocation.getErrorCode() == 0) {//定位成功回调信息，设置相关消息
                    mLatitudePos = aMapLocation.getLatitude();
                    mLongitudePos = aMapLocation.getLongitude();
                    mAccuracy = aMapLocation.getAccuracy();

                    mCountry = aMapLocation.getCountry();
                    mProvince = aMapLocation.getProvince();
                    mCity = aMapLocation.getCity();
                    mDistrict = aMapLocation.getDistrict();
                    mStreet = aMapLocation.getStreet();
                    mStreetNum = aMapLocation.getStreetNum();

                    Log.e(TAG, "==定位结果==" + mCountry + mProvince + mLatitudePos);
                } else if(aMapLocation.getErrorCode() == 12){
                    Log.e("AmapError", "没有权限:" );
                }
                else {
                    //定位失败
                    Log.e("AmapError", "location Error, ErrCode:"
                            + aMapLocation.getErrorCode() + ", errInfo:"
                            + aMapLocation.getErrorInfo());
                }
            }
        }
    };

    /**
     * Privacy consent and the API key are set before the client is built; if the constructor
     * throws, init returns early and the option, listener and start steps never run.
     */
    public static void init(AppActivity act)
    {
        mActivity = act;
        // -------------地图定位--------------------
        AMapLocationClient.updatePrivacyShow(mActivity, true, true);
        AMapLocationClient.updatePrivacyAgree(mActivity, true);
        AMapLocationClient.setApiKey(Config.apmap_appId);

        //初始化定位
        try {
            mLocationClient = new AMapLocationClient(mActivity.getApplicationContext());
        }catch (Throwable e){
            return;
        }
        mLocationOption = new AMapLocationClientOption();

        mLocationOption.setInterval(250000);
        //设置定位模式为高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);

        //设置定位需要地址
        mLocationOption.setNeedAddress(true);

        //设置定位参数
        mLocationClient.setLocationOption(mLocationOption);

        //设置定位回调监听
        mLocationClient.setLocationListener(mAMapLocationListener);

        // Starting comes last, so the option and listener are already in place when the first
        // result arrives.
        mLocationClient.startLocation();
    }

    /**
     * 计算两个地点之间的距离
     * */
    public static String calculateLineDistance(String latitudePos1,String longitudePos1,String latitudePos2,String longitudePos2)
    {
        // Each string is parsed by BigDecimal and turned back into a double, so "30.50" becomes
        // 30.5; a null or unparsable string throws inside the try, and the method falls through to
        // the fixed result.
        Log.e(TAG,"latitude1:"+latitudePos1+",longitude1:"+longitudePos1+",latitude2:"+latitudePos2+",longitude2:"+longitudePos2);
        try {

            BigDecimal decimal_latitude1 = new BigDecimal(latitudePos1);
            latitudePos1 = decimal_latitude1.doubleValue()+"";

            BigDecimal decimal_longitude1 = new BigDecimal(longitudePos1);
            longitudePos1 = decimal_longitude1.doubleValue()+"";

            BigDecimal decimal_latitude2 = new BigDecimal(latitudePos2);
            latitudePos2 = decimal_latitude2.doubleValue()+"";

            BigDecimal decimal_longitude2 = new BigDecimal(longitudePos2);
            longitudePos2 = decimal_longitude2.doubleValue()+"";

            double latitude1 = Double.valueOf(latitudePos1);
            double longitude1 = Double.valueOf(longitudePos1);
            double latitude2 = Double.valueOf(latitudePos2);
            double longitude2 = Double.valueOf(longitudePos2);
            DPoint d1 = new DPoint(latitude1, longitude1);
            DPoint d2 = new DPoint(latitude2, longitude2);

            float distance = CoordinateConverter.calculateLineDistance(d1, d2);
            // Keeps one decimal place, so a distance of 1234.56 is returned as "1234.6".
            DecimalFormat df = new DecimalFormat("0.0");//设置保留位数
            return df.format(distance);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returned only when parsing or the distance call throws, so callers cannot tell it apart
        // from a real distance of 5000.
        return "5000";
    }
}
