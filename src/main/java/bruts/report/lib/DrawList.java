/*
 * Only add(Data) and clear are hooked, so remove and set change the list without asking for a
 * redraw. postInvalidate can be called from any thread.
 */
package bruts.report.lib;

import android.view.View;

import bruts.report.data.Data;

import java.util.ArrayList;

/** 报表中要画的图表数据，加一个或清空时让视图重画 */
public class DrawList extends ArrayList<Data> {
	private static final long serialVersionUID = 1L;

	private View view;

	public DrawList(View view) {
		this.view = view;
	}

	@Override
	public boolean add(Data data) {
		boolean added = super.add(data);
		// A null view is allowed and simply skips the redraw.
		if (view != null) {
			view.postInvalidate();
		}
		return added;
	}

	@Override
	public void clear() {
		super.clear();
		if (view != null) {
			view.postInvalidate();
		}
	}
}
