package ic.buzzebeeslib.control;

import android.content.Context;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.handmark.pulltorefresh.library.internal.PullToRefreshBase;

/**
 * A GridView that is pulled down to refresh. The layout's grid attributes (columns, spacing) go
 * to the inner GridView, and the adapter and listeners are handed on to it.
 */
public class PullToRefreshGridView extends PullToRefreshBase<GridView> {

	public PullToRefreshGridView(Context context) {
		super(context);
	}

	public PullToRefreshGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected GridView createRefreshableView(Context context, AttributeSet attrs) {
		GridView grid = new GridView(context, attrs);
		grid.setId(android.R.id.list);
		return grid;
	}

	public void setAdapter(ListAdapter adapter) {
		getRefreshableView().setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		getRefreshableView().setOnItemClickListener(listener);
	}

	public void setOnScrollListener(AbsListView.OnScrollListener listener) {
		getRefreshableView().setOnScrollListener(listener);
	}

	/** The screen keeps this state while it loads more (View's own is protected). */
	@Override
	public Parcelable onSaveInstanceState() {
		return super.onSaveInstanceState();
	}
}
