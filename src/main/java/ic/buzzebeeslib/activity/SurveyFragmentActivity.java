package ic.buzzebeeslib.activity;

/**
 * The ad campaign's survey as CampaignDetailAdActivity opens it, once the ad's video or pictures
 * are on the device. It is the same screen as CampaignDetailAdBuzzActivity, which
 * MarketPlaceDetail2Activity opens: the ad, the survey pages, then the redeem with the answers.
 */
public class SurveyFragmentActivity extends CampaignDetailAdBuzzActivity {
}
