package com.velviza.activities.followups;

import android.content.Context;
import android.os.Bundle;

import com.velviza.contentproviders.ListHelper;
import com.velviza.common.RenderHelper;
import com.velviza.configdata.VelvizaGlobalConfigData;
import com.velviza.configdata.FollowupConfigData;
import com.velviza.followups.data.DropDown;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * Follow-up render helper. Apart from the layout and config data, every override returns null or
 * 0, so callers get no value for those settings.
 */
public class FollowupHelper extends RenderHelper {

    public FollowupHelper(Context context) {
        super(context);
    }

    @Override
    public String getObjectWebLayout() {
        // The follow-up config is created on first use so the web layout can be read even before
        // anything else has set it.
        if (VelvizaGlobalConfigData.followupConfigData == null) {
            VelvizaGlobalConfigData.followupConfigData = new FollowupConfigData();
        }
        return VelvizaGlobalConfigData.followupConfigData.getFollowupWebLayout(context);
    }

    //This method will be Overriden to set the respective object specific app name.
    @Override
    public String getAppName() {
        return null;
    }

    //This method will be Overriden to set the respective object specific hint to the search.
    @Override
    public String getSearchHint() {
        return null;
    }

    //This method will be Overriden to set the respective object specific message on Empty list.
    @Override
    public String getEmptyMessage() {
        return null;
    }

    //This method will be Overriden to set the respective object specific icon on Empty list.
    @Override
    public int getEmptyDataIcon() {
        // 0 means no icon resource.
        return 0;
    }

    //This method will be Overriden in respective object Helper to get the Address types for the objects.
    @Override
    public List<DropDown> getAddressTypes() {
        return null;
    }

    @Override
    public List<DropDown> getTagsList() {
        return null;
    }

    @Override
    public List<DropDown> getEmailTemplateList() {
        return null;
    }

    @Override
    public String getConfigData() {
        // Unlike getObjectWebLayout, this does not create followupConfigData itself. It must
        // already be set after this call, or the next line fails.
        VelvizaGlobalConfigData.getVelvizaGlobalConfigDataInstance();
        return VelvizaGlobalConfigData.followupConfigData.getFollowupConfigData(context);
    }

    @Override
    public List<String> getCollaborationOptions() {
        return null;
    }

    @Override
    public Map<String, String> getCollaborationOptionsMap() {
        return null;
    }

    @Override
    public String getObjectRefIdKey() {
        return null;
    }

    @Override
    public String getAssociationType() {
        return null;
    }

    @Override
    public Bundle getPrivilegeInfo() {
        return null;
    }

    @Override
    public String getDefaultHomePage() {
        return null;
    }

    @Override
    public String getDefaultHomePageMenuId() {
        return null;
    }

    @Override
    public List<DropDown> getTeams() {
        return null;
    }

    @Override
    public List<ListHelper> getListLayout() {
        return null;
    }

    @Override
    public JSONArray getQuickLinks() {
        return null;
    }

    @Override
    public JSONArray getCollaborationArray() {
        return null;
    }
}
