/*
 * Wraps exactly one of three campaign extra pieces (an ad item, a survey page or an action) so
 * they can share one list. Each constructor fills its own field and leaves the other two null.
 */
package com.ic.bzbs.aisprivilege.bean;

import java.io.Serializable;

public class AdBuzzItem implements Serializable,Cloneable{
    public CampaignExtraAdItem campaignExtraAdItem =null;
    public CampaignExtraSurveyPage campaignExtraSurveyPage =null;
    public CampaignExtraAction campaignExtraAction =null;

    /**
     * Starts false, and nothing in this class sets it, so callers mark the final entry themselves.
     */
    public boolean IsLastItem = false;
    public AdBuzzItem(CampaignExtraAdItem pCampaignExtraAdItem){
        campaignExtraAdItem=pCampaignExtraAdItem;
    }
    public AdBuzzItem(CampaignExtraSurveyPage pCampaignExtraSurveyPage){
        campaignExtraSurveyPage=pCampaignExtraSurveyPage;
    }
    public AdBuzzItem(CampaignExtraAction pCampaignExtraAction){
        campaignExtraAction=pCampaignExtraAction;
    }
    /**
     * Shallow copy: the clone points at the same wrapped object as the original.
     */
    @Override
    public Object clone( ) throws CloneNotSupportedException {
        return super.clone();
    }
}
