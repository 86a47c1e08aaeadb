/*
 * Caches the four text views of one list row for reuse.
 */
package am.gm.tv.gm_tv.Adapter;

import android.widget.TextView;

class ViewHolderPr {
        TextView text;
        TextView text1;
        TextView text2;
        TextView text3;
    }
