/*
 * Runs the ad, survey and redeem flow in one pager. onCreate sets the language, builds an image
 * fetcher and reads the intent extras, then initialItems fills gItems and initialLayout attaches
 * the pager; the order matters because the pager's page count and offscreen limit both come from
 * gItems. AdBuzzPagerAdapter builds each page by its item's kind and records it in gPageViews. The
 * page-change listener calls IsAnswerPass, which reads answers from those views and stores them in
 * each survey page's user_answer. doRedeem posts the stored answers, and PostSubmitListener
 * handles the server's reply on the UI thread.
 */
package ic.buzzebeeslib.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.InputFilter;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.bitmapfun.util.ImageFetcher;

import ic.buzzebeeslib.LibConst;
import ic.buzzebeeslib.LibUserLogin;
import ic.buzzebeeslib.R;
import ic.buzzebeeslib.bean.AdBuzzItem;
import ic.buzzebeeslib.bean.Campaign;
import ic.buzzebeeslib.bean.CampaignExtra;
import ic.buzzebeeslib.bean.CampaignExtraAction;
import ic.buzzebeeslib.bean.CampaignExtraAdItem;
import ic.buzzebeeslib.bean.CampaignExtraSurveyPage;
import ic.buzzebeeslib.bean.CampaignExtraSurveyPageInput;
import ic.buzzebeeslib.bean.InputItem;
import ic.buzzebeeslib.util.AnimationPoint;
import ic.buzzebeeslib.util.BBUtil;
import ic.buzzebeeslib.util.FontUtil;
import ic.buzzebeeslib.util.JsonUtil;
import ic.buzzebeeslib.util.LanguageSetting;
import ic.buzzebeeslib.util.LogUtil;
import ic.buzzebeeslib.util.OnDestroyView;
import ic.buzzebeeslib.util.http.HttpCall;
import ic.buzzebeeslib.util.http.HttpRQListener;
import ic.buzzebeeslib.util.image.Utils;

import java.io.File;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Plays an ad campaign whose media is already on the device, then its survey, then redeems it.
 * The caller opens it once the video (campaignExtra_video_download_uri) or every picture (the
 * image fetcher's disk cache) is local. The pager holds one AdBuzzItem per ad item, one per survey
 * page and a last item with the campaign's action, where the user redeems the campaign with the
 * answers. Moving forward past a survey page needs a valid answer. A redeem that the server
 * accepts closes the screen with RESULT_OK; the caller reloads the campaign.
 */
public class CampaignDetailAdBuzzActivity extends FragmentActivity {
	private String TAG = getClass().getName();
	/**
	 * Created in onCreate on the main thread, so runnables posted to it (toasts, the points
	 * animation) run on the UI thread.
	 */
	private Handler gHandler;
	private ImageFetcher mImageFetcher;
	/**
	 * Read from the "campaign" intent extra; every page and the redeem call build on it.
	 */
	private Campaign paramCampaign;
	/**
	 * False when the campaign can no longer be redeemed: the last page then only closes.
	 */
	private boolean paramIsConditionPass;
	/**
	 * Index equals pager position: ad items first, then survey pages, then exactly one last item.
	 */
	private ArrayList<AdBuzzItem> gItems = new ArrayList<AdBuzzItem>();
	/**
	 * Every page stays alive (offscreen limit = page count), so answers are read from its views.
	 */
	private SparseArray<View> gPageViews = new SparseArray<View>();
	private ViewPager gPager;
	/**
	 * The last position the user was allowed to reach; forward validation starts here.
	 */
	private int gCurrentPage = 0;
	/**
	 * Counts wrong answers across all survey pages together, not per page.
	 */
	private int gIncorrectCount = 0;
	/**
	 * Set by IsAnswerPass when the wrong-answer limit is reached; onPageSelected reads it once,
	 * jumps to page 0 and clears it.
	 */
	private boolean gIsRestart = false;
	/**
	 * Groups thousands and keeps at most two decimals, e.g. 1234.5 gives "1,234.5" and 1500 gives
	 * "1,500".
	 */
	private NumberFormat formatterHasDigi = new DecimalFormat("###,###,###.##");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must come before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.bz_campaign_detail_ad_buzz);

		//init Language
		LanguageSetting.SetLanguage(getApplicationContext());

		gHandler = new Handler();

		// Same fetcher as the caller's, whose disk cache holds the pictures.
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		// Half of the longer screen side, e.g. 1920 on a 1080x1920 screen gives 960.
		int longest = Math.max(displayMetrics.widthPixels, displayMetrics.heightPixels) / 2;
		mImageFetcher = new ImageFetcher(getApplicationContext(), longest);

		Intent intent = getIntent();
		paramCampaign = (Campaign) intent.getSerializableExtra("campaign");
		// The extra overrides the campaign's own IsConditionPass; without it the campaign's value
		// is used.
		paramIsConditionPass = intent.getBooleanExtra("IsConditionPass", paramCampaign.IsConditionPass);

		initialItems();
		initialLayout();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		OnDestroyView.unbindReferences(this, R.id.layoutMainAdBuzz);
	}

	@Override
	public void onBackPressed() {
		// Back goes through the same confirmation as the survey's exit icon.
		doExit(null);
	}

	/**
	 * With no campaignExtra, gItems holds only the last item, with a null action.
	 */
	private void initialItems() {
		CampaignExtra extra = paramCampaign.campaignExtra;
		if (extra != null && extra.campaignExtraAd != null) {
			for (CampaignExtraAdItem adItem : extra.campaignExtraAd.ArrayCampaignExtraAdItems) {
				gItems.add(new AdBuzzItem(adItem));
				// a video ad plays its one downloaded file
				if (IsVideo()) {
					break;
				}
			}
		}
		if (extra != null && extra.campaignExtraSurvey != null) {
			for (CampaignExtraSurveyPage page : extra.campaignExtraSurvey.ArrayCampaignExtraSurveyPages) {
				gItems.add(new AdBuzzItem(page));
			}
		}
		// The action may be null; initialLastPage then hides the link.
		AdBuzzItem lastItem = new AdBuzzItem(extra != null ? extra.campaignExtraAction : null);
		lastItem.IsLastItem = true;
		gItems.add(lastItem);
	}

	private boolean IsVideo() {
		// Case-sensitive match; callers reach this only when campaignExtraAd exists, because it is
		// needed to have any ad item.
		return paramCampaign.campaignExtra.campaignExtraAd.Type.equals("video");
	}

	/**
	 * Decides whether leaving needs confirmation in doExit.
	 */
	private boolean IsHasSurvey() {
		for (AdBuzzItem item : gItems) {
			if (item.campaignExtraSurveyPage != null) {
				return true;
			}
		}
		return false;
	}

	private void initialLayout() {
		TextView tvPageHeader = (TextView) findViewById(R.id.tvPageHeader);
		tvPageHeader.setText(paramCampaign.Name);
		FontUtil.SetFontDefault(tvPageHeader, getApplicationContext());

		gPager = (ViewPager) findViewById(R.id.view_pager);
		// Keeps every page built, so gPageViews holds every survey page when IsAnswerPass reads
		// it.
		gPager.setOffscreenPageLimit(gItems.size());
		gPager.setAdapter(new AdBuzzPagerAdapter());
		gPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// every survey page passed on the way forward must be answered
				for (int i = gCurrentPage; i < position; i++) {
					if (IsAnswerPass(i) == false) {
						// This call fires onPageSelected again; pages before i already passed, so
						// it settles with gCurrentPage = i (or 0 on restart).
						gPager.setCurrentItem(gIsRestart ? 0 : i);
						gIsRestart = false;
						return;
					}
				}
				gCurrentPage = position;
			}
		});
	}

	private View initialImagePage(ViewGroup container, CampaignExtraAdItem adItem) {
		View page = getLayoutInflater().inflate(R.layout.bz_campaign_detail_ad_item_pager_image, container, false);
		ImageView image = (ImageView) page.findViewById(R.id.image);
		// the caller stored the picture under the fetcher's disk key for its URL
		File directory = mImageFetcher.getDiskCacheDir(getApplicationContext(), getString(R.string.app_name));
		// The file name is the fetcher's disk hash of the item's Src, inside the cache directory
		// named after app_name.
		File file = new File(directory, mImageFetcher.gethashKeyForDisk(adItem.Src));
		image.setImageBitmap(Utils.showImage(file.getAbsolutePath()));
		return page;
	}

	private View initialVideoPage(ViewGroup container, final int position) {
		View page = getLayoutInflater().inflate(R.layout.bz_campaign_detail_ad_item_pager_video, container, false);
		VideoView videoSurface = (VideoView) page.findViewById(R.id.videoSurface);
		videoSurface.setMediaController(new MediaController(this));
		// Plays the campaign's one downloaded file, not a per-item source.
		videoSurface.setVideoPath(paramCampaign.campaignExtra_video_download_uri);
		videoSurface.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// the ad has been watched: the next page follows
				gPager.setCurrentItem(position + 1);
			}
		});
		// Playback starts when the page is built, not when it is selected.
		videoSurface.start();
		return page;
	}

	private View initialSurveyPage(ViewGroup container, CampaignExtraSurveyPage surveyPage, final int position) {
		LayoutInflater inflater = getLayoutInflater();
		View page = inflater.inflate(R.layout.bz_campaign_detail_ad_item_pager_survey, container, false);
		TextView tvTitle = (TextView) page.findViewById(R.idSurvey.tvTitle);
		tvTitle.setText(surveyPage.title);
		FontUtil.SetFontDefault(tvTitle, getApplicationContext());
		WebView wvTitle = (WebView) page.findViewById(R.id.wvTitle);
		// The question is rendered as HTML with no base URL.
		wvTitle.loadDataWithBaseURL(null, surveyPage.html_question, "text/html", "utf-8", null);

		// one row per input; a page without inputs offers its fields as single choices
		final LinearLayout layoutQuestion = (LinearLayout) page.findViewById(R.idSurvey.layoutQuestion);
		// Inputs win over fields. Example: no inputs and three fields give three single-choice
		// rows.
		int count = surveyPage.inputs.size() > 0 ? surveyPage.inputs.size() : surveyPage.fields.size();
		for (int i = 0; i < count; i++) {
			// Field rows keep type "", so they fall into the choice branch as single choices.
			String type = "";
			String caption;
			int max_length = 0;
			if (surveyPage.inputs.size() > 0) {
				CampaignExtraSurveyPageInput input = surveyPage.inputs.get(i);
				type = input.type;
				caption = input.caption;
				max_length = input.max_length;
			} else {
				caption = surveyPage.fields.get(i);
			}
			// Only "checkbox" allows several checked rows; any type other than text or textarea
			// becomes a choice row.
			final boolean isMultiple = type.equals("checkbox");
			View row = inflater.inflate(R.layout.bz_survey_field_row, layoutQuestion, false);
			TextView tvFieldTitle = (TextView) row.findViewById(R.idSurvey.tvFieldTitle);
			CheckBox chkFieldChoice = (CheckBox) row.findViewById(R.idSurvey.chkFieldChoice);
			EditText etFieldInput = (EditText) row.findViewById(R.idSurvey.etFieldInput);
			EditText etFieldTextArea = (EditText) row.findViewById(R.idSurvey.etFieldTextArea);
			// A text area only for "textarea"; "text" uses the one-line input.
			EditText etField = type.equals("textarea") ? etFieldTextArea : etFieldInput;
			if (type.equals("text") || type.equals("textarea")) {
				tvFieldTitle.setText(caption);
				chkFieldChoice.setVisibility(View.GONE);
				(etField == etFieldInput ? etFieldTextArea : etFieldInput).setVisibility(View.GONE);
				// A max_length of zero or less leaves the field without a length limit.
				if (max_length > 0) {
					etField.setFilters(new InputFilter[] { new InputFilter.LengthFilter(max_length) });
				}
			} else {
				tvFieldTitle.setVisibility(View.GONE);
				etFieldInput.setVisibility(View.GONE);
				etFieldTextArea.setVisibility(View.GONE);
				chkFieldChoice.setText(caption);
				chkFieldChoice.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						// a single choice unchecks the other choices of its page
						if (isChecked && isMultiple == false) {
							// Every row holds a checkbox, hidden in text rows, so the cast and
							// uncheck work on all rows; unchecking fires this listener with false,
							// which does nothing.
							for (int j = 0; j < layoutQuestion.getChildCount(); j++) {
								CheckBox chk = (CheckBox) layoutQuestion.getChildAt(j).findViewById(R.idSurvey.chkFieldChoice);
								if (chk != buttonView) {
									chk.setChecked(false);
								}
							}
						}
					}
				});
			}
			layoutQuestion.addView(row);
		}

		page.findViewById(R.idSurvey.ivExit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doExit(v);
			}
		});
		page.findViewById(R.idSurvey.ivReload).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Going to page 0 is a backward move, so no answers are checked.
				gPager.setCurrentItem(0);
			}
		});
		page.findViewById(R.idSurvey.ivSubmit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Moving forward triggers the check of this page in onPageSelected.
				gPager.setCurrentItem(position + 1);
			}
		});
		return page;
	}

	private View initialLastPage(ViewGroup container, CampaignExtraAction action) {
		View page = getLayoutInflater().inflate(R.layout.bz_survey_v2_last_page, container, false);
		TextView tvMessage = (TextView) page.findViewById(R.id.tvMessage);
		if (paramIsConditionPass) {
			// PointPerUnit goes through BBUtil.CTypeDouble and the formatter, so a value of 1500
			// shows as "1,500" between the two labels.
			tvMessage.setText(getString(R.string.campaign_detail_ad_points) + " "
					+ formatterHasDigi.format(BBUtil.CTypeDouble(paramCampaign.PointPerUnit)) + " "
					+ getString(R.string.dashboard_points));
		} else {
			tvMessage.setText(getString(R.string.campaign_detail_ad_watched));
		}
		FontUtil.SetFontDefault(tvMessage, getApplicationContext());

		// the ad's own link, android's first
		TextView tvAction = (TextView) page.findViewById(R.id.tvAction);
		String link = "";
		if (action != null) {
			// and_link wins when non-empty; otherwise the generic link is used.
			link = action.and_link.equals("") ? action.link : action.and_link;
		}
		if (link.equals("")) {
			tvAction.setVisibility(View.GONE);
		} else {
			final String url = link;
			tvAction.setText(url);
			tvAction.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens the link in whichever app handles ACTION_VIEW for it.
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				}
			});
		}

		Button btnSaveSurvey = (Button) page.findViewById(R.id.btnSaveSurvey);
		btnSaveSurvey.setText(getString(R.string.campaign_detail_ad_botton_post_watchad));
		FontUtil.SetFontDefault(btnSaveSurvey, getApplicationContext());
		btnSaveSurvey.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doRedeem(v);
			}
		});
		return page;
	}

	/**
	 * Reads the answer of the page at position into its user_answer. A missing required answer,
	 * a text shorter than min_length or a wrong answer where force_correct_answer is set fails with
	 * a message. Reaching the survey's incorrect_limit of wrong answers sends the user back to the
	 * ad (gIsRestart).
	 */
	private boolean IsAnswerPass(int position) {
		CampaignExtraSurveyPage surveyPage = gItems.get(position).campaignExtraSurveyPage;
		if (surveyPage == null) {
			return true;
		}
		// Depends on the offscreen limit keeping this page's view in gPageViews.
		LinearLayout layoutQuestion = (LinearLayout) gPageViews.get(position).findViewById(R.idSurvey.layoutQuestion);
		String answer = "";
		boolean isHasChoice = false;
		// A forced correct answer implies a choice must be made, even when no input is marked
		// required.
		boolean isChoiceRequired = surveyPage.force_correct_answer;
		for (int i = 0; i < layoutQuestion.getChildCount(); i++) {
			View row = layoutQuestion.getChildAt(i);
			// Null for rows built from fields, which have no input definition.
			CampaignExtraSurveyPageInput input = i < surveyPage.inputs.size() ? surveyPage.inputs.get(i) : null;
			CheckBox chkFieldChoice = (CheckBox) row.findViewById(R.idSurvey.chkFieldChoice);
			String value = "";
			// Choice rows are told apart from text rows by the visible checkbox.
			if (chkFieldChoice.getVisibility() == View.VISIBLE) {
				isHasChoice = true;
				if (input != null && input.required) {
					isChoiceRequired = true;
				}
				if (chkFieldChoice.isChecked()) {
					value = chkFieldChoice.getText().toString();
				}
			} else {
				EditText etField = (EditText) row.findViewById(R.idSurvey.etFieldInput);
				if (etField.getVisibility() != View.VISIBLE) {
					etField = (EditText) row.findViewById(R.idSurvey.etFieldTextArea);
				}
				value = etField.getText().toString().trim();
				// Text rows exist only when inputs exist, so input is set here.
				if (value.equals("") && input.required) {
					showToast(getString(R.string.msg_alert_survey));
					return false;
				}
				// min_length applies only to non-empty text, e.g. min_length 5 with "abc" fails,
				// while an empty optional field passes.
				if (value.equals("") == false && value.length() < input.min_length) {
					showToast(getString(R.string.msg_alert_survey_character, input.min_length));
					return false;
				}
			}
			if (value.equals("") == false) {
				// Values are joined by commas in row order, e.g. choices A and C checked give
				// "A,C".
				answer += (answer.equals("") ? "" : ",") + value;
			}
		}
		if (isHasChoice && isChoiceRequired && answer.equals("")) {
			showToast(getString(R.string.msg_alert_survey));
			return false;
		}
		// Case is ignored, but a multi-value answer matches only if written in row order with bare
		// commas.
		if (surveyPage.force_correct_answer && answer.equalsIgnoreCase(surveyPage.answer.trim()) == false) {
			gIncorrectCount++;
			int incorrect_limit = paramCampaign.campaignExtra.campaignExtraSurvey.Incorrect_limit;
			// Example: with limit 3 the third wrong answer resets the count and restarts; a limit
			// of 0 never restarts.
			if (incorrect_limit > 0 && gIncorrectCount >= incorrect_limit) {
				gIncorrectCount = 0;
				gIsRestart = true;
			}
			showToast(getString(R.string.msg_alert_survey));
			return false;
		}
		// Stored only on success, so doRedeem sends the last answer that passed.
		surveyPage.user_answer = answer;
		return true;
	}

	/**
	 * Leaving a survey asks first; Yes resumes it.
	 */
	public void doExit(View v) {
		// Without survey pages there is nothing to lose, so the screen closes at once.
		if (IsHasSurvey() == false) {
			finish();
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.dialog_alert_survey_resume))
				.setCancelable(false)
				.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface p_dialog, int id) {
						// Yes only dismisses the dialog and the user stays in the survey.
						p_dialog.cancel();
					}
				})
				.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface p_dialog, int id) {
						p_dialog.cancel();
						// No closes without setting a result, so the caller gets RESULT_CANCELED.
						finish();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Redeems the campaign, posting the survey answers as the form field "survey": a JSON array
	 * of {"title","answer"}, one per page. A campaign whose condition no longer passes only closes.
	 */
	public void doRedeem(View v) {
		if (paramIsConditionPass == false) {
			finish();
			return;
		}
		// The button stays disabled unless the server rejects the redeem, when PostSubmitListener
		// enables it again.
		v.setEnabled(false);
		findViewById(R.id.pbSurvey).setVisibility(View.VISIBLE);

		ArrayList<InputItem> params = new ArrayList<InputItem>();
		JSONArray jsonAnswers = new JSONArray();
		// JSONObject.put declares JSONException, hence the try; a failure leaves the array partly
		// filled.
		try {
			for (AdBuzzItem item : gItems) {
				if (item.campaignExtraSurveyPage != null) {
					JSONObject jsonAnswer = new JSONObject();
					jsonAnswer.put("title", item.campaignExtraSurveyPage.title);
					jsonAnswer.put("answer", item.campaignExtraSurveyPage.user_answer);
					jsonAnswers.put(jsonAnswer);
				}
			}
		} catch (Exception e) {
		}
		// Without survey pages the redeem is posted with no form fields.
		if (jsonAnswers.length() > 0) {
			params.add(new InputItem("survey", jsonAnswers.toString()));
		}
		String url = LibConst.API_URL_BUZZEBEES + "api/campaign/" + paramCampaign.ID
				+ "/redeem?token=" + LibUserLogin.GetTokenBuzzeBees(getApplicationContext());
		// The logged URL leaves out the token query parameter.
		LogUtil.LogI(TAG, "doRedeem|url := " + LibConst.API_URL_BUZZEBEES + "api/campaign/" + paramCampaign.ID + "/redeem");
		// The listener keeps the button so it can re-enable it after a failure.
		HttpCall.RQ_POST(url, params, new PostSubmitListener(v), null);
	}

	private void showToast(final String msg) {
		// Posting through gHandler lets validation and network callbacks show toasts from any
		// thread.
		gHandler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(CampaignDetailAdBuzzActivity.this, msg, Toast.LENGTH_LONG).show();
			}
		});
	}

	public class PostSubmitListener extends HttpRQListener {
		private View gButton;

		public PostSubmitListener(View pButton) {
			gButton = pButton;
		}

		@Override
		public void onComplete(final int response_code, final String response_text, Object state) {
			LogUtil.LogI(TAG, "(PostSubmitListener|onComplete)response={" + response_code + "}:" + response_text);
			// A reply arriving after the screen started closing is ignored.
			if (isFinishing()) {
				return;
			}
			// UI changes are moved to the main thread, since the reply handling may run elsewhere.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					findViewById(R.id.pbSurvey).setVisibility(View.GONE);
					if (response_code == 200) {
						long points = 0;
						try {
							// Points come from buzzebees.points; a missing or unparsable value
							// counts as 0 and shows no animation.
							points = JsonUtil.getLong(new JSONObject(response_text).getJSONObject("buzzebees"), "points");
						} catch (Exception e) {
							points = 0;
						}
						if (points > 0) {
							AnimationPoint.showToastPointsGift((int) points, "", gHandler, CampaignDetailAdBuzzActivity.this);
						}
						// RESULT_OK tells the caller to reload the campaign.
						setResult(RESULT_OK);
						finish();
					} else {
						String message;
						try {
							// The server's error.message is shown when present; otherwise a
							// generic failure text.
							message = JsonUtil.getString(new JSONObject(response_text).getJSONObject("error"), "message");
						} catch (Exception e) {
							message = "";
						}
						if (message.equals("")) {
							message = getString(R.string.survey_submit_fail);
						}
						showToast(message);
						// Re-enabled so the user can retry the redeem.
						gButton.setEnabled(true);
					}
				}
			});
		}
	}

	private class AdBuzzPagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return gItems.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			AdBuzzItem item = gItems.get(position);
			View page;
			// The last item is checked first, since it carries neither a survey page nor an ad
			// item, only the action.
			if (item.IsLastItem) {
				page = initialLastPage(container, item.campaignExtraAction);
			} else if (item.campaignExtraSurveyPage != null) {
				page = initialSurveyPage(container, item.campaignExtraSurveyPage, position);
			} else if (IsVideo()) {
				page = initialVideoPage(container, position);
			} else {
				page = initialImagePage(container, item.campaignExtraAdItem);
			}
			// Registered so IsAnswerPass can read this page's answers by position.
			gPageViews.put(position, page);
			container.addView(page);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Drops the entry so a stale view is never read after the pager destroys it.
			gPageViews.remove(position);
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}
}
