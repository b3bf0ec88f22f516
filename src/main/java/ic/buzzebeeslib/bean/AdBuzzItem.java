/*
 * Wraps one campaign extra part, an action, an ad item or a survey page; each constructor sets
 * exactly one of the three fields and leaves the other two null.
 */
package ic.buzzebeeslib.bean;

import java.io.Serializable;

public class AdBuzzItem implements Serializable, Cloneable {

	public CampaignExtraAdItem campaignExtraAdItem = null;
	public CampaignExtraSurveyPage campaignExtraSurveyPage = null;
	public CampaignExtraAction campaignExtraAction = null;

	
	public boolean IsLastItem = false;

	public AdBuzzItem(CampaignExtraAction tempCampaignExtraAction) {
		campaignExtraAction = tempCampaignExtraAction;
	}

	public AdBuzzItem(CampaignExtraAdItem tempCampaignExtraAdItem) {

		campaignExtraAdItem = tempCampaignExtraAdItem;

	}

	public AdBuzzItem(CampaignExtraSurveyPage tempCampaignExtraSurveyPage) {

		campaignExtraSurveyPage = tempCampaignExtraSurveyPage;

	}

	/**
	 * Object.clone makes a shallow copy, so the copy shares the same wrapped part and only
	 * IsLastItem is independent.
	 */
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
