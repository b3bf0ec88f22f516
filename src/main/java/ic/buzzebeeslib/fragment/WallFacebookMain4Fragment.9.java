package ic.buzzebeeslib.fragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.bitmapfun.util.ImageFetcher;
import ic.buzzebeeslib.R;
import ic.buzzebeeslib.bean.Sticker;
import ic.buzzebeeslib.util.StickerUtil;

public class WallFacebookMain4Fragment extends Fragment {
	private ImageFetcher mImageFetcher;
	private class WallAdapter extends BaseAdapter {

		private void doViewPhotoAlbumXXX(int position) {
		}

		private void doViewPhotoInstagramXXX(String photo_src) {
		}


		// Shows the sticker icon for the message if the message is a known sticker text
		public boolean setMessageIcon(String message, ProgressBar progressBarLoadingIcon, ImageView imgCommentIcon) {
			boolean existsIcon = false;
			// getActivity() is null while the fragment is detached, so this must run only while it
			// is attached.
			Sticker sticker = (Sticker) StickerUtil.STICKERS_MAPPING(getActivity().getApplicationContext()).get(message);
			if (sticker != null) {
				// A mapping hit alone is not enough: the icon is shown only when the sticker's own
				// Text equals the message exactly, case included.
				if (message.equals(sticker.Text)) {
					// The progress bar is shown before the load starts so it is visible during the
					// fetch.
					progressBarLoadingIcon.setVisibility(View.VISIBLE);
					mImageFetcher.loadImage(sticker.PictureUrl, imgCommentIcon, progressBarLoadingIcon, R.drawable.t1_1, true);
					imgCommentIcon.setVisibility(View.VISIBLE);
					existsIcon = true;
				}
			}
			// This method only ever makes views visible. On false it leaves them as they were, so
			// a recycled row must have its icon and progress bar hidden by the caller.
			return existsIcon;
		}


		/**
		 * Holds one row's child views so a recycled row can be rebound without looking them up
		 * again.
		 */
		private class ViewHolderWallFacebookRow {
			public ImageView imgProfile;
			public RelativeLayout layoutRootWall;
			public TextView tvDisplayName;
			public ImageView imgMenu;
			public TextView tvCreateTime;
			public TextView tvDescription;
			public TextView tvSeeMore;
			public RelativeLayout layoutPhoto;
			public RelativeLayout layoutAttach;
			public TextView tvAttachmentDesc;
			public TextView tvAttachmentHeader;
			public ImageView imgAttachment;
			public TextView tvHeader;
			public TextView tvToolLike;
			public TextView tvToolLikeNumber;
			public TextView tvToolComment;
			public TextView tvToolCommentNumber;
			public TextView tvToolShare;
			public RelativeLayout layoutComment;
			public LinearLayout layoutCommentBorder;
			public LinearLayout layoutTool;
			public RelativeLayout layoutIconToolLike;
			public RelativeLayout layoutIconToolComment;
			public ProgressBar progressIconToolLike;
			public ImageView iconToolLike;
			public ImageView iconToolComment;
			public ImageView iconToolShare;
			public LinearLayout layoutToolLike;
			public ProgressBar progressBarToolLike;
			public LinearLayout layoutToolShare;
			public LinearLayout layoutToolComment;
			public RelativeLayout layoutRootPostAsync;
			public LinearLayout layoutButtonPostAsync;
			public Button btPostAsyncRetry;
			public Button btPostAsyncCancel;
			public ImageView imgPostAsync;
			public ProgressBar pbPostAsync;
			public TextView tvPostAsyncDesc;
			public TextView tvPostAsyncData;
			public ImageView imgDot1;
			public ImageView imgDot2;
			public RelativeLayout layoutEmoticon;
			public ImageView imgEmoticon;
			public ProgressBar progressBarLoadingEmoticon;
		}
	}
}
