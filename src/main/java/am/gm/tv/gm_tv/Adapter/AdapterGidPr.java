/*
 * Binds a list of FormPrG schedule entries to rows of item_list_pr. getView inflates a row only
 * when no recycled view is given, and keeps its four text views in a ViewHolderPr tag. It then
 * fills in time, title, description and category, shrinking an empty description or category
 * instead of hiding it.
 */
package am.gm.tv.gm_tv.Adapter;

import am.gm.tv.gm_tv.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class AdapterGidPr extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * Stored by reference, not copied; positions index straight into this list.
     */
    ArrayList<FormPrG> originalData;

    public AdapterGidPr(Context context, ArrayList<FormPrG> originalData) {
        this.inflater = LayoutInflater.from(context);
        this.originalData = originalData;
    }

    public int getCount() {
        return originalData.size();
    }

    public Object getItem(int position) {
        return originalData.get(position);
    }

    public long getItemId(int position) {
        // The position doubles as the id, so ids follow list order, not entry identity.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolderPr holder;

        // The findViewById lookups run only for a fresh view; recycled views take the holder from
        // their tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_list_pr, parent, false);
            holder = new ViewHolderPr();
            holder.text = (TextView) convertView.findViewById(R.id.textPr1);
            holder.text1 = (TextView) convertView.findViewById(R.id.textPr2);
            holder.text2 = (TextView) convertView.findViewById(R.id.textPr3);
            holder.text3 = (TextView) convertView.findViewById(R.id.textPr4);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolderPr) convertView.getTag();
        }

        FormPrG formPr = getFormPrG(position);

        holder.text.setText(formPr.getTime());

        holder.text1.setText(formPr.getTitle());

        holder.text2.setText(formPr.getDesc());
        // getDesc must not be null here. An empty string drops the size to 1 sp so the blank line
        // takes almost no height, and any text restores 14 sp. Both branches set the size because
        // a recycled row may carry the other case.
        if(!formPr.getDesc().equals(""))
            holder.text2.setTextSize(14);
        else
            holder.text2.setTextSize(1);

        holder.text3.setText(formPr.getCat());
        // Same rule for the category: 14 sp for any text, 1 sp when empty.
        if(!formPr.getCat().equals(""))
            holder.text3.setTextSize(14);
        else
            holder.text3.setTextSize(1);

        return convertView;
    }

    private FormPrG getFormPrG(int position) {
        return ((FormPrG)getItem(position));
    }

}
