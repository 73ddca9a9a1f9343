package com.autonavi.aps.protocol.aps.request.model.request;

import com.autonavi.aps.protocol.aps.request.model.fields.Code;
import com.autonavi.aps.protocol.aps.request.model.fields.HisLocCtxs;
import com.autonavi.aps.protocol.aps.request.model.fields.bluetooth.Bluetooths;
import com.autonavi.aps.protocol.aps.request.model.fields.cell.CellInfo2;
import com.autonavi.aps.protocol.aps.request.model.fields.cell.GsmNbCells;
import com.autonavi.aps.protocol.aps.request.model.fields.cell.HistoryCells;
import com.autonavi.aps.protocol.aps.request.model.fields.cell.NeighbourCell;
import com.autonavi.aps.protocol.aps.request.model.fields.cell.NewApiCells;
import com.autonavi.aps.protocol.aps.request.model.fields.context.TrackPoints;
import com.autonavi.aps.protocol.aps.request.model.fields.extra.LocationExtra;
import com.autonavi.aps.protocol.aps.request.model.fields.wifi.NbWifis;
import com.autonavi.aps.protocol.aps.request.model.fields.wifi.WifiInfo2;
import com.autonavi.aps.protocol.aps.request.model.message.RequestMessage.RequestHeader;
import com.autonavi.aps.protocol.aps.request.model.message.RequestMessage.RequestParams;

import java.util.ArrayList;

/**
 * What a v56 location request is made from: device, radio scan and position data. authType,
 * encryptType and compressType must be set.
 */
public class RequestModel {
    public static class HistoryHeader {
        public int mode;

        public int getMode() { return mode; }
    }

    public static class HistorySource {
        public int source;

        public int getSource() { return source; }
    }

    public RequestHeader header = new RequestHeader();
    public RequestParams params = new RequestParams();
    public int apiVersion, productId, sequence, timeZone, networkType;
    public String imei, imsi, extraInfo, locale, language, osVersion, sessionId;
    public String appKey, deviceId, deviceModel, carrier;
    public long timestamp;
    public byte osType;
    public HistoryHeader historyHeader;
    public HistorySource historySource;
    public Integer historyCount;
    public ArrayList<HistoryCells.HistoryCellBase> historyCells;
    public ArrayList<TrackPoints.TrackPointItem> trackPoints;
    public ArrayList<HisLocCtxs.HisLocContext> hisLocContexts;
    public ArrayList<NbWifis.NeighbourWifi> nbWifis;
    public ArrayList<GsmNbCells.NeighbourGsmCell> neighbourGsmCells;
    public ArrayList<NewApiCells.ApiCellBase> apiCells;
    public ArrayList<Bluetooths.BluetoothDevice> bluetooths;
    public WifiInfo2 wifiInfo;
    public CellInfo2 servingCell;
    public NeighbourCell neighbourCell;
    public Code authType, encryptType, compressType, sourceInfo;
    public double latitude, longitude;
    public float speed, bearing, altitude, accuracy;
    public LocationExtra locationExtra;
    public byte[] rawBytes;

    public RequestHeader getHeader() { return header; }
    public RequestParams getParams() { return params; }
    public int getApiVersion() { return apiVersion; }
    public int getProductId() { return productId; }
    public int getSequence() { return sequence; }
    public int getTimeZone() { return timeZone; }
    public int getNetworkType() { return networkType; }
    public String getImei() { return imei; }
    public String getImsi() { return imsi; }
    public String getExtraInfo() { return extraInfo; }
    public String getLocale() { return locale; }
    public String getLanguage() { return language; }
    public String getOsVersion() { return osVersion; }
    public String getSessionId() { return sessionId; }
    public String getAppKey() { return appKey; }
    public String getDeviceId() { return deviceId; }
    public String getDeviceModel() { return deviceModel; }
    public String getCarrier() { return carrier; }
    public long getTimestamp() { return timestamp; }
    public byte getOsType() { return osType; }
    public HistoryHeader getHistoryHeader() { return historyHeader; }
    public HistorySource getHistorySource() { return historySource; }
    public Integer getHistoryCount() { return historyCount; }
    public ArrayList<HistoryCells.HistoryCellBase> getHistoryCells() { return historyCells; }
    public ArrayList<TrackPoints.TrackPointItem> getTrackPoints() { return trackPoints; }
    public ArrayList<HisLocCtxs.HisLocContext> getHisLocContexts() { return hisLocContexts; }
    public ArrayList<NbWifis.NeighbourWifi> getNbWifis() { return nbWifis; }
    public ArrayList<GsmNbCells.NeighbourGsmCell> getNeighbourGsmCells() { return neighbourGsmCells; }
    public ArrayList<NewApiCells.ApiCellBase> getApiCells() { return apiCells; }
    public ArrayList<Bluetooths.BluetoothDevice> getBluetooths() { return bluetooths; }
    public WifiInfo2 getWifiInfo() { return wifiInfo; }
    public CellInfo2 getServingCell() { return servingCell; }
    public NeighbourCell getNeighbourCell() { return neighbourCell; }
    public Code getAuthType() { return authType; }
    public Code getEncryptType() { return encryptType; }
    public Code getCompressType() { return compressType; }
    public Code getSourceInfo() { return sourceInfo; }
    public double getLatitude() { return latitude; }
    public double getLongitude() { return longitude; }
    public float getSpeed() { return speed; }
    public float getBearing() { return bearing; }
    public float getAltitude() { return altitude; }
    public float getAccuracy() { return accuracy; }
    public LocationExtra getLocationExtra() { return locationExtra; }
    public byte[] getRawBytes() { return rawBytes; }
}
