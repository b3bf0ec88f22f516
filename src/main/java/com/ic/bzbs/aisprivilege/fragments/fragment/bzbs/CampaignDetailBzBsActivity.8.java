/*
 * Decides what happens when a campaign is opened. It runs either an ad flow, which downloads a
 * video or every ad image before opening CampaignDetailAdBuzzActivity, or a redemption flow, which
 * checks points, profile data and campaign type. In the ad flow, doWatchAdd checks the Facebook
 * session permissions, starts an AsyncFileLoader and installs _progressHandler. That handler polls
 * the loader every 100 ms and drives the progress dialog built by onCreateDialog. On completion it
 * verifies the video or caches the image before moving on. Callbacks share paramCampaign,
 * _fileLoader, _progressHandler, gCurrentDownloadImageIndex and gIsShow, so a loader and handler
 * must exist before the first progress message is sent.
 */
package com.ic.bzbs.aisprivilege.fragments.fragment.bzbs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import com.example.android.bitmapfun.util.ImageFetcher;
import com.facebook.Session;
import com.google.analytics.tracking.android.Tracker;
import com.ic.bzbs.aisprivilege.AppSetting;
import com.ic.bzbs.aisprivilege.R;
import com.ic.bzbs.aisprivilege.UserLogin;
import com.ic.bzbs.aisprivilege.bean.CampaignView;
import com.ic.bzbs.aisprivilege.fragments.activity.ProfileSettingActivity;
import com.ic.bzbs.aisprivilege.util.AsyncFileLoader;
import com.ic.bzbs.aisprivilege.util.BBUtil;
import com.ic.bzbs.aisprivilege.util.ConnectionDetector;
import com.ic.bzbs.aisprivilege.util.http.BuzzbeesRestClient;
import com.ic.bzbs.aisprivilege.util.image.Utils;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.util.List;

public class CampaignDetailBzBsActivity extends FragmentActivity {
	private String TAG = CampaignDetailBzBsActivity.class.getName();
	
	/**
	 * Both permission lists are checked in doWatchAdd: read permissions first, then publish
	 * permissions, before any ad content is fetched.
	 */
	private static final List<String> PERMISSIONS_READ_BzBs = AppSetting.Permissons_AIS_Read_List;
	private static final List<String> PERMISSIONS_PUBLISH_BzBs = AppSetting.Permissons_AIS_Publish_List;
		
	private Tracker mGaTracker;
	
	private ConnectionDetector cd;
	private Handler mHandler;
	
	/**
	 * Campaign being handled. The download and path methods dereference
	 * campaignExtra.campaignExtraAd and its item list without null checks, so these must be
	 * populated before the ad flow runs.
	 */
	private CampaignView paramCampaign;
	/**
	 * Created in onCreateDialog for id 0, so showDialog(0) must run before setProgress is called
	 * on it. Android builds a dialog once per id and reuses it afterwards.
	 */
	private ProgressDialog _progressDialogDownload;
	private ProgressDialog _progressDialogRetry;
	/**
	 * Polling handler, replaced on every doWatchAdd call. The retry button reuses whichever
	 * instance was installed last.
	 */
	private Handler _progressHandler;
	/**
	 * The single loader that cancelLoad and the polling handler inspect. Each initFileLoader or
	 * initFileLoaderPIC call replaces it.
	 */
	private AsyncFileLoader _fileLoader;
	private ProgressDialog gDialog;
	
	private ImageFetcher mImageFetcher;
	/**
	 * Index of the ad item whose image download the handler is tracking. It is used to find the
	 * URL of the file that just finished.
	 */
	private int gCurrentDownloadImageIndex = 0;
	/**
	 * Ensures the image flow opens CampaignDetailAdBuzzActivity once. The shown code only ever
	 * sets it to true.
	 */
	private boolean gIsShow = false;

	/**
	 * All work is posted to mHandler, so it runs on that handler's thread after the current
	 * message completes.
	 */
	private void doWatchAdd() {
		mHandler.post(new Runnable() {
			public void run() {
    			try{
    				if(paramCampaign != null && paramCampaign.campaignExtra != null && paramCampaign.campaignExtra.campaignExtraAd != null){
    					// The analytics view name joins ad type and campaign ID. For example, type
    					// "video" and ID 42 give "video_42".
    					mGaTracker.sendView(paramCampaign.campaignExtra.campaignExtraAd.Type+"_"+paramCampaign.ID);
    				}
    			} catch (Exception e) { }
				
    			Session session = Session.getActiveSession();
    	        List<String> permissions = session.getPermissions();

    	        // A missing permission triggers a request and ends this run. Only a call made when
    	        // both lists are already granted reaches the download logic.
    	        if (!permissions.containsAll(PERMISSIONS_READ_BzBs)) {
    	        	requestReadPermissionsBzBs(session);
    	            return;
    	        } else if (!permissions.containsAll(PERMISSIONS_PUBLISH_BzBs)) {	        	
    	        	requestPublishPermissionsBzBs(session);
    	        	return;
    	        } else {
					if(paramCampaign.campaignExtra.campaignExtraAd.Type.equals("video")){

						// Expected byte size of the first ad item. A downloaded video counts as
						// complete only if its length equals this exactly.
						long lgFileSize =  BBUtil.CTypeLong(paramCampaign.campaignExtra.campaignExtraAd.ArrayCampaignExtraAdItems.get(0).Size);
						
				        if (Build.VERSION.SDK_INT > 9) {
				            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
				            StrictMode.setThreadPolicy(policy);
				        }
						
						// Each message either stops (the loader was cancelled), finishes (the
						// loader status is FINISHED), or updates the bar and reschedules itself
						// 100 ms later. One message keeps a single polling chain alive.
						_progressHandler = new Handler() {
					        @Override
					        public void handleMessage(Message msg) {
					            super.handleMessage(msg);

					            if(_fileLoader.isCancelled()){
				            		_progressDialogDownload.dismiss();
					            	Log.d(TAG, "load canceled | msg " + msg);
					            } else {
					            	if(_fileLoader.getStatus() == AsyncTask.Status.FINISHED){
				                		_progressDialogDownload.dismiss();

				                		// A size mismatch is treated as a failed download. For
				                		// example, a declared Size of 1048576 with only 524288
				                		// bytes on disk leads to cancelLoad and the retry dialog
				                		// (id 1).
				                		if(getOutputFile().exists() && getOutputFile().length()>0 && getOutputFile().length() == lgFileSize){
				                			getCampaign(paramCampaign.ID, false);
					                		Intent intent = new Intent(getApplicationContext(),CampaignDetailAdBuzzActivity.class);
					                		paramCampaign.campaignExtra_video_download_uri = getPathOutputFile();
						    				intent.putExtra("campaign",paramCampaign);
						    				intent.putExtra("IsConditionPass",paramCampaign.IsConditionPass);
							  				startActivity(intent);

				                		} else {
				                			cancelLoad();
						            		showDialog(1);
				                		}
					            		
					            	} else {
				                		// download not done yet, but publish progress
					            		_progressDialogDownload.setProgress(_fileLoader.getLoadedBytePercent());
						                _progressHandler.sendEmptyMessageDelayed(0, 100);
					            	}
					            }
					        }
						};

						
						// A complete file from an earlier run is reused with no network access.
						// Its local path is stored on the campaign before it is passed on.
						if(getOutputFile().exists() && getOutputFile().length()>0 && getOutputFile().length() == lgFileSize){
	            			getCampaign(paramCampaign.ID, false);
	                		Intent intent = new Intent(getApplicationContext(),CampaignDetailAdBuzzActivity.class);
	                		paramCampaign.campaignExtra_video_download_uri = getPathOutputFile();
		    				intent.putExtra("campaign",paramCampaign);
			  				startActivity(intent);

		        		} else {

							// Connectivity is checked only when a download is actually needed.
							if(cd.isConnectingToInternet()){
								initFileLoader(paramCampaign.campaignExtra.campaignExtraAd.ArrayCampaignExtraAdItems.get(0).Src);
			            		// The dialog is shown before setProgress so that
			            		// _progressDialogDownload already exists. The first message then
			            		// starts the polling loop.
			            		showDialog(0);
			            		
			            		
			            		_progressDialogDownload.setProgress(0);
				                _progressHandler.sendEmptyMessage(0);
				                								
			        	        
			                } else {
			                	showToast(getString(R.string.message_error_connection));
			                }
						}
 
					} else { //IMAGE ETC.
						
				        if (Build.VERSION.SDK_INT > 9) {
				            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
				            StrictMode.setThreadPolicy(policy);
				        }
						
						_progressHandler = new Handler() {
					        @Override
					        public void handleMessage(Message msg) {
					            super.handleMessage(msg);

					            if(_fileLoader.isCancelled()){
				            		_progressDialogDownload.dismiss();
					            	Log.d(TAG, "load canceled | msg " + msg);
					            } else {
					            	if(_fileLoader.getStatus() == AsyncTask.Status.FINISHED){
					                	// When an image finishes, the URL at the tracked index
					                	// locates the hashed file written by initFileLoaderPIC.
					                	// The decoded bitmap is then added to the fetcher's cache
					                	// under that URL.
					                	String strSrc = paramCampaign.campaignExtra.campaignExtraAd.ArrayCampaignExtraAdItems.get(gCurrentDownloadImageIndex).Src;
					                	Bitmap bitmap = Utils.showImage(getOutputFilePIC(strSrc).getAbsolutePath());
					                	mImageFetcher.addBitmapToCacheByHack(strSrc, bitmap);

					                	// Once every item is in the disk cache, the ad screen
					                	// opens. gIsShow blocks a second launch from a later poll.
					                	if(IsAllLoadFromCache() && !gIsShow) {
					                		gIsShow = true;
					                		Log.i(TAG,"CampaignDetailAdBuzzActivity");
					                		
					                		_progressDialogDownload.dismiss();
					                		
			                			    getCampaign(paramCampaign.ID, false);

			                				Intent intent = new Intent(getApplicationContext(),CampaignDetailAdBuzzActivity.class);
						    				intent.putExtra("campaign",paramCampaign);
						    				startActivity(intent);
					                		
					                	} else {
							        		// Each item still missing from the disk cache starts
							        		// its own loader. _fileLoader and
							        		// gCurrentDownloadImageIndex end up holding the last
							        		// one started, and the handler keeps polling that one.
							        		for(int i=0;i<paramCampaign.campaignExtra.campaignExtraAd.ArrayCampaignExtraAdItems.size();i++){
							        			String strUrl = paramCampaign.campaignExtra.campaignExtraAd.ArrayCampaignExtraAdItems.get(i).Src;
							        			if(!mImageFetcher.isHasBitmapFromDiskCache(strUrl)){
								        			if(cd.isConnectingToInternet()){
								  		        		gCurrentDownloadImageIndex = i;
								  		        		initFileLoaderPIC(strUrl);								  		        		
								  			            showDialog(0);
								  			        	
								  			            _progressDialogDownload.setProgress(0);
								  			            _progressHandler.sendEmptyMessage(0);
								  			            
								  	            } else {
								            		showToast(getString(R.string.message_error_connection));
								            }					
							        			}
							        	    }
					                	}
				            		
					            	} else {
				                		// download not done yet, but publish progress
					                	_progressDialogDownload.setProgress(_fileLoader.getLoadedBytePercent());
					                	_progressHandler.sendEmptyMessageDelayed(0, 100);
					            	}
					            }
					        }
						};

		              	// For images, a fully cached set opens the ad screen at once. Otherwise
		              	// item 0 is downloaded first, and the handler's completion branch starts
		              	// the remaining items.
		              	if(cd.isConnectingToInternet()){
		                	
		                	if(IsAllLoadFromCache()){
			                	getCampaign(paramCampaign.ID,false);

			                	Intent intent = new Intent(getApplicationContext(),CampaignDetailAdBuzzActivity.class);
			    				intent.putExtra("campaign",paramCampaign);
			    				startActivity(intent);
								
		                	} else {
			                	if(cd.isConnectingToInternet()){
			                		gCurrentDownloadImageIndex = 0;
			                		String strUrl = paramCampaign.campaignExtra.campaignExtraAd.ArrayCampaignExtraAdItems.get(gCurrentDownloadImageIndex).Src;

			                		initFileLoaderPIC(strUrl);
			                		
				  		            showDialog(0);
				  		        	
				  		            _progressDialogDownload.setProgress(0);
				  		            _progressHandler.sendEmptyMessage(0);
				  		            
				  	            } else {
				            		showToast(getString(R.string.message_error_connection));
				            	}
		                	}
		                } else {
		                	showToast(getString(R.string.message_error_connection));
		                }

			        }
    	        }
			}
		});
	}
		

	/**
	 * Downloads the video to the path from getOutputFile and stores the started loader in
	 * _fileLoader.
	 */
	private void initFileLoader(String srcURL) {
		File outputFile = getOutputFile();
		_fileLoader = new AsyncFileLoader(srcURL, outputFile);
		_fileLoader.execute();
	}

	private String getPathOutputFile() {
		File outputFile = getOutputFile();
		return outputFile.getAbsolutePath();
	}

	/**
	 * A path is built only for "video" ads: external storage, then PATH_ROOT_FOLDER_SAVE_DATA,
	 * then AdVideo. For any other type the method returns null.
	 */
	private File getOutputFile() {
		File outputFile = null;
		
		if(paramCampaign.campaignExtra.campaignExtraAd.Type.equals("video")){
			File downloadCache = Environment.getExternalStorageDirectory();
			File outputDir = new File(downloadCache.getAbsolutePath()+"/"+AppSetting.PATH_ROOT_FOLDER_SAVE_DATA+"/AdVideo");
			if (!outputDir.exists()) {
				outputDir.mkdir();
			}
			
			// The file name is the last URL segment. For example, ".../ads/promo.mp4" gives
			// "promo.mp4". The Caption is used only when the split yields fewer than two parts.
			String[] arrTemp = paramCampaign.campaignExtra.campaignExtraAd.ArrayCampaignExtraAdItems.get(0).Src.split("/");
			String file_name = paramCampaign.campaignExtra.campaignExtraAd.ArrayCampaignExtraAdItems.get(0).Caption;
			
			if(arrTemp.length>=2)
				file_name = arrTemp[arrTemp.length-1]; //get file name

			if(!file_name.contains(".mp4"))
				file_name = file_name+file_name+".mp4"; //add mp4

			outputFile = new File(outputDir, file_name);

			Log.i(TAG, "vdo|outputFile.getAbsolutePath() = "+outputFile.getAbsolutePath());
			
		}
		
		return outputFile;
	}

	// true when every ad image is already in the disk cache (always true for video)
	private boolean IsAllLoadFromCache() {
		// Any single missing URL flips the result to false. An empty item list, or a video ad,
		// returns true.
		boolean blnNotFind = false;
		
		if(!paramCampaign.campaignExtra.campaignExtraAd.Type.equals("video")){
			for(int i=0;i<paramCampaign.campaignExtra.campaignExtraAd.ArrayCampaignExtraAdItems.size();i++){
				String strUrl = paramCampaign.campaignExtra.campaignExtraAd.ArrayCampaignExtraAdItems.get(i).Src;
				if(!mImageFetcher.isHasBitmapFromDiskCache(strUrl)){
					blnNotFind = true;
				}
			}
		}
		
		return !blnNotFind;
	}

	/**
	 * Downloads an image into the fetcher's disk-cache directory under the fetcher's hashed name.
	 * This lets isHasBitmapFromDiskCache find it later by URL.
	 */
	private void initFileLoaderPIC(String srcURL) {
		File outputFile = getOutputFilePIC(srcURL);
		_fileLoader = new AsyncFileLoader(srcURL, outputFile);
		_fileLoader.execute();
	}

	/**
	 * Returns null for "video" ads. For images, the name comes from gethashKeyForDisk on the
	 * source URL, so it matches the fetcher's own cache layout.
	 */
	private File getOutputFilePIC(String strSrc) {
		File outputFile = null;
		
		if(!paramCampaign.campaignExtra.campaignExtraAd.Type.equals("video")){
			File outputDir = mImageFetcher.getDiskCacheDir(getApplicationContext(), getString(R.string.app_name));
			if (!outputDir.exists()) {
				outputDir.mkdir();
			}
			
			String file_name = mImageFetcher.gethashKeyForDisk(strSrc);

			outputFile = new File(outputDir, file_name);

			Log.i(TAG, "pic|outputFile.getAbsolutePath() = "+outputFile.getAbsolutePath());
			
		}
		
		return outputFile;
	}

	/**
	 * Id 0 is the download progress dialog, id 1 is the retry prompt shown after a video size
	 * mismatch, and any other id yields null. Because Android caches each id's dialog, the fields
	 * are assigned only on the first showDialog for that id.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		switch (id) {
		case 0:
			_progressDialogDownload = new ProgressDialog(this);
			_progressDialogDownload.setIcon(R.drawable.icon);
			_progressDialogDownload.setTitle(getString(R.string.campaign_detail_ad_download_file));
			_progressDialogDownload.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			// Back cannot dismiss the dialog. The Cancel button calls cancelLoad, and the next
			// poll sees isCancelled and stops the loop.
			_progressDialogDownload.setCancelable(false);
			
			
			_progressDialogDownload.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.campaign_detail_ad_btn_cancel), 			
	        		new DialogInterface.OnClickListener() {
	                	@Override
	                    public void onClick(DialogInterface dialog,	int which) {
	                        Log.d(TAG, "cancel");
	                        cancelLoad();
	                    }
	                });

			dialog = _progressDialogDownload;
			break;
			
		case 1:
			_progressDialogRetry = new ProgressDialog(this);
			_progressDialogRetry.setIcon(R.drawable.icon);
			_progressDialogRetry.setTitle(getString(R.string.campaign_detail_ad_download_file_again));
			_progressDialogRetry.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			_progressDialogRetry.setCancelable(false);
			
			_progressDialogRetry.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.campaign_detail_ad_btn_again),
	                new DialogInterface.OnClickListener() {
	                    @Override
	                    public void onClick(DialogInterface dialog,	int which) {

			              	// Retry restarts the download and the existing _progressHandler
			              	// polling, with the progress bar reset to zero.
			              	if(cd.isConnectingToInternet()){
			              		if(paramCampaign.campaignExtra.campaignExtraAd.Type.equals("video")){
			              			initFileLoader(paramCampaign.campaignExtra.campaignExtraAd.ArrayCampaignExtraAdItems.get(0).Src);		              			
			              		} else {
			              			initFileLoader("");
			              		}
			              		
				  	            showDialog(0);
				  	        	
				  	            _progressDialogDownload.setProgress(0);
				  	            _progressHandler.sendEmptyMessage(0);
				  	            
				  	        } else {
				    	    	showToast(getString(R.string.message_error_connection));
				    	    }
	                    	
	                    }
	                });
			
			_progressDialogRetry.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.campaign_detail_ad_btn_cancel), 			
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,	int which) {
							Log.d(TAG, "cancel");
			                cancelLoad();
						}
					});
			dialog = _progressDialogRetry;
			break;
			
		default:
			break;
		}
		return dialog;
	}

	/**
	 * Interrupts the running loader if one exists. It does nothing when no download has started
	 * yet.
	 */
	private void cancelLoad() {
		if (_fileLoader != null) {
			_fileLoader.cancel(true);
		}
	}
	
	/**
	 * The redemption flow stops silently if the campaign is missing, has not passed its
	 * conditions, or has no Type. It then checks points, then the delivery profile, then
	 * dispatches on Type.
	 */
	private void doActionBzBs() {
		if(paramCampaign == null || !paramCampaign.IsConditionPass || paramCampaign.Type == null || (getApplicationContext() == null))
			return;
    	
		long lgPoints = UserLogin.GetPoints(getApplicationContext());

		Log.i(TAG,"#1:VAT");
		

		// A positive PointPerUnit requires strictly more points than the price. For example, price
		// "100" with a balance of 100 shows the buy-point dialog. A price of 0 skips this check.
		if(BBUtil.CTypeDouble(paramCampaign.PointPerUnit) > 0.00 && lgPoints <= BBUtil.CTypeDouble(paramCampaign.PointPerUnit)){
			
			showDialogBuyPoint();
			
		}else{	
		
		boolean IsGotoProfile = false;
		// Campaigns marked Delivered need a non-blank first name, last name and address. If any is
		// missing, the user is offered a move to ProfileSettingActivity instead of redeeming.
		if (BBUtil.CtypeBoolean(paramCampaign.Delivered)) {
			if((UserLogin.GetFirstName(getApplicationContext()) == null ||  UserLogin.GetFirstName(getApplicationContext()).trim().equals("")) 
					|| (UserLogin.GetLastName(getApplicationContext()) == null || UserLogin.GetLastName(getApplicationContext()).trim().equals("") )
					|| (UserLogin.GetAddress(getApplicationContext()) == null || UserLogin.GetAddress(getApplicationContext()).trim().equals("")) ) {
				IsGotoProfile = true;
			}
		}

		if (IsGotoProfile) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.purchasing_deal_free_command_4))
					.setMessage(getString(R.string.dialog_msg_address))
					.setCancelable(false)
					.setPositiveButton("Yes",
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface p_dialog, int id) {
									p_dialog.cancel();

									// Go to Profile Setting
									Intent intent = new Intent(getApplicationContext(),
											ProfileSettingActivity.class);
									startActivity(intent);
								}
							})
					.setNegativeButton("No",
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface p_dialog, int id) {
									p_dialog.cancel();
								}
							});
			AlertDialog alert = builder.create();
			alert.show();
		} else {
		
		// Type "8" with InterfaceDisplay "api" POSTs the user's token to the campaign's Website
		// URL. PointType "get" selects PostSubmitListener, and any other value selects
		// PostDealsGetListener. The "8"/"web" and "3" types go to doBuy(null).
		if (!paramCampaign.Type.equals("0")) {
			if (paramCampaign.Type.equals("8") && paramCampaign.InterfaceDisplay.equals("api")) {

	    		// The wait dialog is kept in gDialog while the POST is in flight. It can be
	    		// cancelled (the last argument is true).
	    		gDialog = ProgressDialog.show(CampaignDetailBzBsActivity.this, "",getString(R.string.please_wait), true, true);
	    		
	    		Log.i("OAT","ApiPointType= "+paramCampaign.PointType);
	    		
				String url = paramCampaign.Website;
	    		RequestParams params = new RequestParams();
			    params.put("token", UserLogin.GetTokenBuzzeBees(getApplicationContext()));	
	    		
				Log.i("OAT","url= "+url);
				Log.i("OAT","token= "+UserLogin.GetTokenBuzzeBees(getApplicationContext()));
				
		        if(paramCampaign.PointType.equals("get")){
		        	BuzzbeesRestClient.post(url, params, new PostSubmitListener());
		        } else {
		        	BuzzbeesRestClient.post(url, params, new PostDealsGetListener());
		        }
		            		
			} else 	if (paramCampaign.Type.equals("8") && paramCampaign.InterfaceDisplay.equals("web")) {
				doBuy(null);
			} else if (paramCampaign.Type.equals("3")){
				doBuy(null);
			} else if (paramCampaign.Type.equals("0")){
				showDialogConditionDraws();
			} else {
				showDialogConditionDealsGet();						
			}
		} else if (paramCampaign.Type.equals("3")) {
				showDialogConditionBuy();
		} else if (paramCampaign.Type.equals("0")){
				showDialogConditionDraws();
		} else {
			showDialogConditionDealsGet();
		}

		} //IF IsGotoProfile
		
		} //IF BUY POINT
		
	}
	
}
