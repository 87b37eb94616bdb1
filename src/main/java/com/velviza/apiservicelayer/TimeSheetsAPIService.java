/*
 * Builds and sends the timesheet requests the app makes to its server: list pages, saved-view
 * pages, text search, advanced search, and the save, update, delete, approve/reject and
 * submit-data calls. List and view pages start from a shared set of default parameters, add their
 * own entries, and are executed synchronously through HTTPHandler. After
 * AppUtil.checkForSettingUpdate, a successful page is written to the local store through
 * ObjectDBHelper. Search calls only return the bundle. Write and side-menu actions are handed to
 * AppCommonUtil.executeHttpCall, which reports to the supplied OnHttpResponse under a method tag.
 */
package com.velviza.apiservicelayer;

import android.content.Context;
import android.os.Bundle;

import com.velviza.apputil.AppCommonUtil;
import com.velviza.apputil.AppConstants;
import com.velviza.apputil.AppUtil;
import com.velviza.apputil.OnHttpResponse;
import com.velviza.configdata.VelvizaGlobalConfigData;
import com.velviza.contentproviders.ListHelper;
import com.velviza.dbhelper.ObjectDBHelper;
import com.velviza.httpmanager.VelvizaNameValuePair;
import com.velviza.httpmanager.ConnectionList;
import com.velviza.httpmanager.HTTPHandler;
import com.velviza.httpmanager.HttpRequest;
import com.velviza.httpmanager.HttpRequestType;

import java.util.List;

public class TimeSheetsAPIService extends APIService {

    /**
     * This method returns the default list params
     *
     * @return {@link ConnectionList}
     */

    private ConnectionList getDefaultListParams() {
        // These are the base entries for list and saved-view requests: the current session key, a
        // page size of 50, the timesheets object id, and an ascending sort on startDate. A fresh
        // list is built on each call, so callers can append to it freely.
        ConnectionList connectionList = new ConnectionList();
        connectionList.add(new VelvizaNameValuePair("sessionKey", VelvizaGlobalConfigData.getSessionKey()));
        connectionList.add(new VelvizaNameValuePair("numRecords", String.valueOf(50)));
        connectionList.add(new VelvizaNameValuePair("objectId", String.valueOf(AppConstants.OBJECT_TIMESHEETS)));
        connectionList.add(new VelvizaNameValuePair("sortDir", "asc"));
        connectionList.add(new VelvizaNameValuePair("sortColumn", "startDate"));
        return connectionList;
    }


    /**
     * The listName text chooses the selectedTab value sent to the server, and a "My Views" or
     * "Shared Views" name is diverted to getViews instead. listName must not be null, because the
     * later branches call contains on it. The arguments list must hold the entries a branch reads:
     * index 0 for views, tags and approval tabs, and index 1 for a filtered status.
     */
    @Override
    public Bundle getListObjects(Context context, long objectId, String listName,
                                 int startIndex, List<String> columns, List<String> arguments) {

        Bundle resultBundle;
        String requestURL;
        HttpRequest httpRequest;
        String timesheetsListName;
        ConnectionList param;

        param = getDefaultListParams();

        // The branches are tested in order and the first match wins. Exact names are compared with
        // equals, and the rest use contains, so a name such as "Timesheets By Tag" still matches
        // the tag branch.
        if ("My Timesheets".equals(listName) || "From another timesheet".equals(listName)) {
            timesheetsListName = "MY_TIMESHEETS";
            param.add(new VelvizaNameValuePair("selectedTab", timesheetsListName));
        } else if ("All Submitted Timesheets".equals(listName)) {
            timesheetsListName = "ALL_SUBMITTED_TIMESHEETS";
            param.add(new VelvizaNameValuePair("selectedTab", timesheetsListName));
        } else if (listName.contains("My Views") || listName.contains("Shared Views")) {
            // The name of a saved view carries no tab, so arguments.get(0) is sent as the report
            // id to the view request.
            return getViews(context, objectId, startIndex, arguments.get(0), listName);
        } else if ("To Follow Up".equals(listName)) {
            timesheetsListName = "TO_FOLLOW_UP";
            param.add(new VelvizaNameValuePair("selectedTab", timesheetsListName));
        } else if (listName.contains("By Tag")) {
            timesheetsListName = "BY_TAG";
            param.add(new VelvizaNameValuePair("selectedTab", timesheetsListName));
            // For a tag list, the tag id comes from arguments.get(0) and is sent as labelId next
            // to selectedTab BY_TAG.
            param.add(new VelvizaNameValuePair("labelId", arguments.get(0)));
        } else if (listName.contains("By Status")) {
            timesheetsListName = "BY_STATUS";
            param.add(new VelvizaNameValuePair("selectedTab", timesheetsListName));
            // statusId, taken from arguments.get(1), is added only when the columns list contains
            // "tab". Otherwise BY_STATUS is sent with no status filter.
            if (columns != null && columns.contains("tab")) {
                param.add(new VelvizaNameValuePair("statusId", arguments.get(1)));
            }
        } else if (listName.contains("My Followups")) {
            timesheetsListName = "MY_FOLLOWUPS";
            param.add(new VelvizaNameValuePair("selectedTab", timesheetsListName));
        } else if (listName.contains("My Employees Followups")) {
            timesheetsListName = "MY_EMPLOYEE_FOLLOWUPS";
            param.add(new VelvizaNameValuePair("selectedTab", timesheetsListName));
        } else if (listName.contains("Pending My Approval") || listName.contains("Approved") || listName.contains
                ("Rejected")) {
            // The approval tabs send the caller's arguments.get(0) as selectedTab, for example
            // "PENDING" for a "Pending My Approval" list. A name that matches no branch sends no
            // selectedTab at all.
            param.add(new VelvizaNameValuePair("selectedTab", arguments.get(0)));
        }

        // append startIndex
        param.add(new VelvizaNameValuePair("startIndex", String.valueOf(startIndex)));

        // append URL
        requestURL = "https://api.worktide.example/app/dao/v6/timesheets?a=getAll";

        httpRequest = new HttpRequest();
        httpRequest.setContext(context);
        httpRequest.setUrl(requestURL);
        httpRequest.setParam(param);
        httpRequest.setHttpRequestType(HttpRequestType.POST);
        // The request runs synchronously, so this method must be called off the main thread. The
        // bundle returned by AppUtil.checkForSettingUpdate replaces the raw response.
        resultBundle = HTTPHandler.execute(httpRequest);
        resultBundle = AppUtil.checkForSettingUpdate(resultBundle, httpRequest);
        String objectSysIdKey = "timesheetId";
        // A page is saved only when the bundle exists and its response_code equals RESULT_SUCCESS.
        // Rows are read from the "data" key, identified by timesheetId, and stored under listName
        // in the list URI and table that ListHelper gives for objectId.
        if (resultBundle != null
                && resultBundle.getInt("response_code") == AppConstants.RESULT_SUCCESS) {
            ObjectDBHelper objectDB = new ObjectDBHelper(context);
            objectDB.saveObjectData(resultBundle, startIndex, "data", objectId, objectSysIdKey, listName,
                    ListHelper.getContentListUri(objectId), ListHelper.getContentDetailUri(objectId),
                    ListHelper.getListTableName(objectId));
        }

        return resultBundle;
    }

    /**
     * Fetches one page of a saved view by its report id, starting from the same defaults plus
     * startIndex. A successful page is cached under listName exactly as getListObjects does, so
     * view pages and tab pages share one storage path.
     */
    private Bundle getViews(Context context, long objectId, int startIndex, String reportId, String listName) {
        Bundle resultBundle;
        ConnectionList param;
        HttpRequest httpRequest;
        String requestURL;
        param = getDefaultListParams();
        param.add(new VelvizaNameValuePair("startIndex", String.valueOf(startIndex)));
        param.add(new VelvizaNameValuePair("reportId", reportId));

        // append URL

        requestURL = "https://api.worktide.example/app/dao/v6/timesheets?a=getAllBySearchId";

        httpRequest = new HttpRequest();
        httpRequest.setContext(context);
        httpRequest.setUrl(requestURL);
        httpRequest.setParam(param);
        httpRequest.setHttpRequestType(HttpRequestType.POST);
        resultBundle = HTTPHandler.execute(httpRequest);
        resultBundle = AppUtil.checkForSettingUpdate(resultBundle, httpRequest);
        String objectSysIdKey = "timesheetId";
        if (resultBundle != null
                && resultBundle.getInt("response_code") == AppConstants.RESULT_SUCCESS) {
            ObjectDBHelper objectDB = new ObjectDBHelper(context);

            objectDB.saveObjectData(resultBundle, startIndex, "data", objectId, objectSysIdKey, listName,
                    ListHelper.getContentListUri(objectId)
                    , ListHelper.getContentDetailUri(objectId),
                    ListHelper.getListTableName(objectId));
        }
        return resultBundle;
    }

    /**
     * The search text is sent with startRecord as both iDisplayStart and startIndex. The result is
     * not written to the local store, so search pages exist only in the returned bundle.
     */
    @Override
    public Bundle getObjectListBySearchText(Context context, int startRecord, String searchString) {

        ConnectionList param;
        String requestUrl;
        HttpRequest requestObj;
        Bundle resultBundle;


        param = getDefaultListParams();
        param.add(new VelvizaNameValuePair("sessionKey", VelvizaGlobalConfigData.getSessionKey()));
        param.add(new VelvizaNameValuePair("iDisplayLength", String.valueOf(50)));
        param.add(new VelvizaNameValuePair("iDisplayStart", String.valueOf(startRecord)));
        param.add(new VelvizaNameValuePair("numRecords", String.valueOf(50)));
        param.add(new VelvizaNameValuePair("sSortDir_0", "asc"));
        param.add(new VelvizaNameValuePair("searchText", searchString));
        param.add(new VelvizaNameValuePair("startIndex", String.valueOf(startRecord)));
        param.add(new VelvizaNameValuePair("sortColumn", "startDate"));
        param.add(new VelvizaNameValuePair("sortDir", "asc"));
        /** Append URL **/
        requestUrl = "https://api.worktide.example/app/dao/v6/timesheets?a=getAllBySearchText";
        /**
         * Initializing the HttpRequest class instance variable and execute the call.
         */
        requestObj = new HttpRequest();
        requestObj.setContext(context);
        requestObj.setUrl(requestUrl);
        requestObj.setParam(param);
        requestObj.setHttpRequestType(HttpRequestType.POST);
        resultBundle = HTTPHandler.execute(requestObj);
        resultBundle = AppUtil.checkForSettingUpdate(resultBundle, requestObj);
        return resultBundle;


    }

    /**
     * These match the list defaults except that the object id comes from
     * AppConstants.OBJECT_TIMESHEETS.toString(). The advanced-search call appends them to the
     * caller's criteria.
     */
    private ConnectionList getAdvancedSearchDefaultParams() {
        ConnectionList connectionList = new ConnectionList();
        connectionList.add(new VelvizaNameValuePair("sessionKey", VelvizaGlobalConfigData
                .getSessionKey()));
        connectionList.add(new VelvizaNameValuePair("objectId", AppConstants.OBJECT_TIMESHEETS
                .toString()));
        connectionList.add(new VelvizaNameValuePair("numRecords", String.valueOf(50)));
        connectionList.add(new VelvizaNameValuePair("sortDir", "asc"));
        connectionList.add(new VelvizaNameValuePair("sortColumn", "startDate"));
        return connectionList;
    }

    @Override
    public Bundle getObjectListByAdvancedSearch(Context context, int startRecord, ConnectionList connectionList) {

        ConnectionList param;
        String requestUrl;
        HttpRequest httpRequest;
        Bundle resultBundle;

        // The defaults and startIndex are appended to the caller's connectionList itself, and that
        // same list becomes the request parameters. The caller's criteria therefore come first,
        // and the list is changed by this call.
        param = getAdvancedSearchDefaultParams();
        if (param != null) {
            connectionList.addAll(param);
        }
        connectionList.add(new VelvizaNameValuePair("startIndex", String.valueOf(startRecord)));
        /** Append URL **/
        requestUrl = "https://api.worktide.example/app/dao/v6/timesheets?a=getAllByAdvancedSearch";
        
        /**
         * Initializing the HttpRequest class instance variable and execute the call.
         */
        httpRequest = new HttpRequest();
        httpRequest.setContext(context);
        httpRequest.setUrl(requestUrl);
        httpRequest.setParam(connectionList);
        // Unlike the list and search calls, advanced search is sent as a GET. Its result is
        // returned without being cached.
        httpRequest.setHttpRequestType(HttpRequestType.GET);
        resultBundle = HTTPHandler.execute(httpRequest);
        resultBundle = AppUtil.checkForSettingUpdate(resultBundle, httpRequest);
        return resultBundle;

    }

    @Override
    public void createObject(Context context, ConnectionList connectionList, OnHttpResponse onHttpResponse, String
            methodName) {

        AppCommonUtil appCommonUtil = new AppCommonUtil(context);
        // A save request is handed to AppCommonUtil with the caller's methodName as the response
        // tag, so the OnHttpResponse can tell this reply apart from others.
        appCommonUtil.executeHttpCall(context, "dao/v6/timesheets?a=save", connectionList, onHttpResponse, "POST",
                methodName, false, true);

    }

    @Override
    public void updateObject(Context context, ConnectionList connectionList, OnHttpResponse onHttpResponse, String
            methodName) {
        AppCommonUtil appCommonUtil = new AppCommonUtil(context);
        // The update is tagged "ObjectUpdate" whatever methodName holds, so responders must match
        // on that fixed tag.
        appCommonUtil.executeHttpCall(context, "dao/v6/timesheets?a=update"
                , connectionList, onHttpResponse, "POST", "ObjectUpdate", false, true);
    }

    @Override
    public void updateFollowUpStatus(Context context, ConnectionList connectionList, OnHttpResponse onHttpResponse) {

        AppCommonUtil appCommonUtil = new AppCommonUtil(context);
        // A follow-up status change goes to the same update action but uses the seven-argument
        // executeHttpCall and the tag "updateFollowUpStatus".
        appCommonUtil.executeHttpCall(context,
                "dao/v6/timesheets?a=update", connectionList, onHttpResponse, "post",
                "updateFollowUpStatus", false);


    }

    @Override
    public void deleteObjectsForever(Context context, ConnectionList connectionList, String objectRefIdKey,
                                     OnHttpResponse onHttpResponse) {

    }

    @Override
    public void deleteObject(Context context, ConnectionList connectionList, OnHttpResponse onHttpResponse, String
            objectRefIdKey) {
        AppCommonUtil appCommonUtil = new AppCommonUtil(context);
        // The delete request is tagged "deleteObject", and objectRefIdKey is not forwarded.
        appCommonUtil.executeHttpCall(context, "dao/v6/timesheets?a=deleteTimesheet", connectionList, onHttpResponse,
                "post", "deleteObject", false);
    }


    @Override
    public void restoreEnableObjects(Context context, ConnectionList connectionList, String
            objectRefIdKey, String methodName, OnHttpResponse onHttpResponse) {

    }

    @Override
    public void sideMenuActionOne(Context context, ConnectionList connectionList, OnHttpResponse onHttpResponse) {

    }

    @Override
    public void sideMenuActionTwo(Context context, ConnectionList connectionList, OnHttpResponse onHttpResponse) {
        // The approve flag is read from the third entry of connectionList, at index 2. The caller
        // must place it there.
        String param = connectionList.get(2).getName();

        // isApprove "true" sends a GET to approveTimesheet tagged timesheetsApprove, and "false"
        // sends rejectTimesheet tagged timesheetsReject. Any other name or value sends nothing, so
        // onHttpResponse is never called.
        if ("isApprove".equals(param)) {
            String value = connectionList.get(2).getValue();
            AppCommonUtil appCommonUtil = new AppCommonUtil(context);
            if ("true".equals(value)) {
                appCommonUtil.executeHttpCall(context, "dao/v6/timesheets?a=approveTimesheet", connectionList,
                        onHttpResponse, "GET", "timesheetsApprove", false, true);

            } else if ("false".equals(value)) {

                appCommonUtil.executeHttpCall(context, "dao/v6/timesheets?a=rejectTimesheet", connectionList,
                        onHttpResponse, "GET", "timesheetsReject", false, true);
            }
        }

    }

    @Override
    public void sideMenuActionThree(Context context, ConnectionList connectionList, OnHttpResponse onHttpResponse) {

        AppCommonUtil appCommonUtil = new AppCommonUtil(context);
        // Fetches the data needed to submit a timesheet with a GET. The path and tag are spelled
        // exactly as the server and responders expect them.
        appCommonUtil.executeHttpCall(context, "dao/timesheet?a=getTimeseheetSubmitData", connectionList,
                onHttpResponse, "GET", "getTimeseheetSubmitData", false, true);
    }
}
