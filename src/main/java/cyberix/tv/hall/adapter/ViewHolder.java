/*
 * Holds one grid cell's three views and is stored as the cell's tag for reuse.
 */
package cyberix.tv.hall.adapter;

import android.widget.ImageView;
import android.widget.TextView;

final class ViewHolder{
	ImageView bgImage;
	ImageView logoImage;
	TextView nameText;
	
	
}
