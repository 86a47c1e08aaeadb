/*
 * Row view cache for ImageAdapterGid: name, programme text, logo and the two progress-bar halves.
 */
package am.gm.tv.gm_tv.Adapter;

import android.widget.ImageView;
import android.widget.TextView;

class ViewHolder1 {
        TextView text;
        TextView text1;
        ImageView image;
        ImageView image1;
        ImageView image2;
    }
