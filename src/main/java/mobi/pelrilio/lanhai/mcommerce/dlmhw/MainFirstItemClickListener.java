/*
 * Forwards a list item tap to the owning MainFirst, passing only the tapped position to its
 * switchActivity.
 */
package mobi.pelrilio.lanhai.mcommerce.dlmhw;

import android.view.View;
import android.widget.AdapterView;

class MainFirstItemClickListener implements AdapterView.OnItemClickListener {

	MainFirst mainFirst	= null;
	
	MainFirstItemClickListener(MainFirst mainFirst) {
		this.mainFirst = mainFirst;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		this.mainFirst.switchActivity(pos);
	}

}
