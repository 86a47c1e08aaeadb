/*
 * Caches one list row's two text views and three image views for reuse.
 */
package am.gm.tv.gm_tv.Adapter;

import android.widget.ImageView;
import android.widget.TextView;

class ViewHolder {
        TextView text;
        TextView text1;
        ImageView image;
        ImageView image1;
        ImageView image2;
    }
