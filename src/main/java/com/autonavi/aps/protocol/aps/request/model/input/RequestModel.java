/*
 * Collects every input for one v57 location request in public fields with plain getters, and
 * performs no checks or conversion itself. Its fields line up by name with the sections of
 * V57Request. The device strings and screen ints match DeviceInfo. Versions, session, time,
 * product, the request, net, error and coordinate codes, coordinates and motion match Header.
 * Mode, trigger, context and the history and track lists match LocationInfo, and optionalData
 * matches the body's own bytes. Only options and properties are created up front; every other
 * object or list is null until assigned.
 */
package com.autonavi.aps.protocol.aps.request.model.input;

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
 * What a v57 location request is made from: device, radio scan and position data. requestType,
 * netType and errorFlag must be set.
 */
public class RequestModel {
    /**
     * These are the only fields built at construction, so getOptions and getProperties return a
     * usable object on a fresh model.
     */
    public RequestHeader options = new RequestHeader();
    public RequestParams properties = new RequestParams();
    public byte osType;
    public String osVersion, model, imei, imsi, mac, brand, manufacturer, androidId, appKey;
    public String context, appVersion, sdkVersion, sessionId;
    public int screenWidth, screenHeight, simState, productId;
    public long requestTime;
    /**
     * Each Code holds one byte narrowed from the int it was built with, so new Code(300) carries
     * 44; all six start null.
     */
    public Code locationMode, triggerType, requestType, netType, errorFlag, coordType;
    /**
     * Lists start null, which V57Request keeps apart from an empty list, so leave a list null or
     * set it empty according to which form the request should carry.
     */
    public ArrayList<HistoryCells.Cell> historyCells;
    public ArrayList<TrackPoints.Point> trackPoints;
    public ArrayList<HisLocCtxs.Context> historyContexts;
    public ArrayList<NbWifis.Wifi> neighbourWifis;
    public ArrayList<GsmNbCells.NbCell> gsmNbCells;
    /**
     * Elements are read through ApiCellBase, which exposes only getCellType and isRegistered; the
     * other fields need the concrete NewApiCells class.
     */
    public ArrayList<NewApiCells.ApiCellBase> newApiCells;
    public ArrayList<Bluetooths.Device> bluetooths;
    /**
     * Single objects for the connected wifi, serving cell and neighbour cell; each is null until
     * set.
     */
    public WifiInfo2 connectedWifi;
    public CellInfo2 cellInfo;
    public NeighbourCell neighbourCell;
    /**
     * Degrees as doubles, while V57Request.Header stores latitude and longitude as 32-bit
     * integers.
     */
    public double latitude, longitude;
    public float accuracy, altitude, speed, bearing;
    /**
     * Only its type, version, count and data match V57Request.ExtraInfo; its own speed, bearing
     * and accuracy are separate from this model's fields of the same names.
     */
    public LocationExtra locationExtra;
    public byte[] optionalData;

    public RequestHeader getOptions() { return options; }
    public RequestParams getProperties() { return properties; }
    public byte getOsType() { return osType; }
    public String getOsVersion() { return osVersion; }
    public String getModel() { return model; }
    public String getImei() { return imei; }
    public String getImsi() { return imsi; }
    public String getMac() { return mac; }
    public String getBrand() { return brand; }
    public String getManufacturer() { return manufacturer; }
    public String getAndroidId() { return androidId; }
    public String getAppKey() { return appKey; }
    public String getContext() { return context; }
    public String getAppVersion() { return appVersion; }
    public String getSdkVersion() { return sdkVersion; }
    public String getSessionId() { return sessionId; }
    public int getScreenWidth() { return screenWidth; }
    public int getScreenHeight() { return screenHeight; }
    public int getSimState() { return simState; }
    public int getProductId() { return productId; }
    public long getRequestTime() { return requestTime; }
    public Code getLocationMode() { return locationMode; }
    public Code getTriggerType() { return triggerType; }
    public Code getRequestType() { return requestType; }
    public Code getNetType() { return netType; }
    public Code getErrorFlag() { return errorFlag; }
    public Code getCoordType() { return coordType; }
    /**
     * List getters return the field itself, not a copy, so changes made through them alter this
     * model.
     */
    public ArrayList<HistoryCells.Cell> getHistoryCells() { return historyCells; }
    public ArrayList<TrackPoints.Point> getTrackPoints() { return trackPoints; }
    public ArrayList<HisLocCtxs.Context> getHistoryContexts() { return historyContexts; }
    public ArrayList<NbWifis.Wifi> getNeighbourWifis() { return neighbourWifis; }
    public ArrayList<GsmNbCells.NbCell> getGsmNbCells() { return gsmNbCells; }
    public ArrayList<NewApiCells.ApiCellBase> getNewApiCells() { return newApiCells; }
    public ArrayList<Bluetooths.Device> getBluetooths() { return bluetooths; }
    public WifiInfo2 getConnectedWifi() { return connectedWifi; }
    public CellInfo2 getCellInfo() { return cellInfo; }
    public NeighbourCell getNeighbourCell() { return neighbourCell; }
    public double getLatitude() { return latitude; }
    public double getLongitude() { return longitude; }
    public float getAccuracy() { return accuracy; }
    public float getAltitude() { return altitude; }
    public float getSpeed() { return speed; }
    public float getBearing() { return bearing; }
    public LocationExtra getLocationExtra() { return locationExtra; }
    public byte[] getOptionalData() { return optionalData; }
}
