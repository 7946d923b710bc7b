/*
 * Item-click handler for the suggestion list: loads the clicked row's URL through BrowserManager,
 * then hides the list and keyboard and returns the address bar to hint mode.
 */
package com.velvilix.videoplusbrowser.app;

import android.view.View;
import android.widget.AdapterView;

import com.velvilix.videoplusbrowser.framework.ui.AddressBarView;

final class SuggestionClickListener implements AdapterView.OnItemClickListener {
	final LeoBrowserActivity activity;

	SuggestionClickListener(LeoBrowserActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onItemClick(final AdapterView<?> parent, final View view,
			final int position, final long id) {
		// Reads the URL from the row's holder tag, set in SuggestionAdapter.getView, not from
		// position.
		String targetUrl = ((SuggestionViewHolder) view.getTag()).urlView.getText()
				.toString();
		BrowserManager.getInstance().loadUrl(targetUrl);

		activity.addressHintList.setVisibility(View.GONE);//隐藏提示列表
		activity.addressBar.setSoftKeyboardState(false);//关闭键盘
		activity.addressBar.changeAddressBarMode(AddressBarView.HINT_MODE);
	}
}
