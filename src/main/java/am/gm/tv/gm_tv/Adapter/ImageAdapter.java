/*
 * Backs a filterable channel list. Each row shows the name, the start-end text with the current
 * programme, a thin progress bar, and a logo loaded in the background by Universal Image Loader.
 * originalData keeps the full list given to the constructor. filteredData is read by every count,
 * item and position accessor. Both start as the same list; the Filter replaces filteredData and
 * notifies the view. context is taken from Global.getContext() whenever a row is freshly inflated,
 * and recycled rows reuse it.
 */
package am.gm.tv.gm_tv.Adapter;

import am.gm.tv.gm_tv.Global;
import am.gm.tv.gm_tv.R;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

public class ImageAdapter extends BaseAdapter implements Filterable {

    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
    private LayoutInflater inflater;
    private DisplayImageOptions options;
    ArrayList<ChanelForm> filteredData;
    ArrayList<ChanelForm> originalData;
    Context context;

    int rezol;

    public ImageAdapter(Context context, ArrayList<ChanelForm> data) {
        inflater = LayoutInflater.from(context);
        this.originalData = data;
        this.filteredData = data;

        // Shared by every logo: placeholder drawables while loading, for an empty URI and on
        // failure, memory and disk caching, and RGB_565 bitmaps at two bytes per pixel instead of
        // four. Corners are rounded with radius 10.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_stub)
                .showImageForEmptyUri(R.drawable.ic_empty)
                .showImageOnFail(R.drawable.ic_error)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new RoundedBitmapDisplayer(10))
                .build();
    }

    public int getCount() {
        return filteredData.size();
    }

    public Object getItem(int position) {
        return filteredData.get(position);
    }

    public long getItemId(int position) {
        // Ids are positions in filteredData, so after filtering the same id can refer to a
        // different channel.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {

            // Only assigned here; recycled rows bound later use the value stored by an earlier
            // fresh inflation.
            context = Global.getContext();

                convertView = inflater.inflate(R.layout.item_list_image, parent, false);
                holder = new ViewHolder();
                holder.text = (TextView) convertView.findViewById(R.id.text);
                holder.image = (ImageView) convertView.findViewById(R.id.image);
                holder.text1 = (TextView) convertView.findViewById(R.id.text_tv1);
                holder.image1 = (ImageView) convertView.findViewById(R.id.imageView3tv);
                holder.image2 = (ImageView) convertView.findViewById(R.id.imageView4tv);

            // The tag lets recycled views skip the findViewById lookups.
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ChanelForm chanelFor = getChanelForm(position);

        holder.text.setText(chanelFor.getName());

        // url_ver picks the logo base. 1 and 2 select the two mirrors; 0, a missing key or any
        // other value keeps the first base. It is read on every bind, so a changed preference
        // affects rows bound afterwards.
        SharedPreferences sPref = context.getSharedPreferences("gid", Context.MODE_PRIVATE);
        String ichurl = "http://primary.example/Png/";
        if(sPref.getInt("url_ver", 0) == 1)
            ichurl = "http://mirror1.example/Png/";
        if(sPref.getInt("url_ver", 0) == 2)
            ichurl = "http://mirror2.example/Png/";

        // For example, a nameurl of abc gives the chosen base followed by abc.png.
        String imageUri = ichurl + chanelFor.getNameURL() + ".png";
        holder.text1.setText(chanelFor.getStart_end()+" "+chanelFor.getCur_prog());

        // getStart_end must not be null. Non-empty shows a 3-pixel bar: image1 gets getPr parts of
        // the width and image2 the other 100 − getPr, so pr 25 splits it 25:75. Empty sets both
        // heights to 0 to hide the bar. Both branches write heights because recycled rows keep the
        // previous row's layout params.
        if(!chanelFor.getStart_end().equals(""))
        {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.image1.getLayoutParams();
            params.weight = chanelFor.getPr();
            params.height = 3;
            holder.image1.setLayoutParams(params);

            LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) holder.image2.getLayoutParams();
            params2.weight = 100 - chanelFor.getPr();
            params2.height = 3;
            holder.image2.setLayoutParams(params2);



        }
        else
        {

            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.image1.getLayoutParams();
            params.height = 0;
            holder.image1.setLayoutParams(params);

            LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) holder.image2.getLayoutParams();
            params2.height = 0;
            holder.image2.setLayoutParams(params2);
        }

        // The stub drawable shows until the logo arrives from cache or network.
        ImageLoader.getInstance().displayImage(imageUri, holder.image, options, animateFirstListener);

        return convertView;
    }

    private ChanelForm getChanelForm(int position) {
        return ((ChanelForm)getItem(position));
    }

    /**
     * Each call builds a new Filter bound to this adapter's lists.
     */
    public Filter getFilter() {

        Filter filter = new Filter() {

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {

                // Runs after performFiltering. Swapping the reference instead of editing the list
                // leaves originalData intact.
                filteredData = (ArrayList<ChanelForm>)results.values;
                notifyDataSetChanged();
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {

                FilterResults results = new FilterResults();

                // A null or empty query restores the full list itself, not a copy.
                if (constraint == null || constraint.length() == 0) {
                    results.values = originalData;
                    results.count = originalData.size();
                }
                else {

                    ArrayList<ChanelForm> filterData = new ArrayList<ChanelForm>();
                    for (int i = 0; i < originalData.size(); i++) {
                        // Case-insensitive substring match on the name: query ews matches NEWS 24
                        // because both sides are lowercased.
                        if (originalData.get(i).getName().toLowerCase().contains(((String) constraint).toLowerCase())) {
                            // Matches are copied into new ChanelForm objects with the same values,
                            // so the filtered list holds no entries of originalData.
                            filterData.add(new ChanelForm(originalData.get(i).getName(), originalData.get(i).getURL(),
                                    originalData.get(i).getNameURL(), originalData.get(i).getActivPoz(),
                                    originalData.get(i).getIdgid(), originalData.get(i).getStart_end(),
                                    originalData.get(i).getCur_prog(), originalData.get(i).getPr(),
                                    originalData.get(i).getTgN()
                            ));


                        }
                    }
                    results.values = filterData;
                    results.count = filterData.size();
                 }

                return results;
            }
        };

        return filter;
    }

    /**
     * These read filteredData, so a position taken from the displayed, possibly filtered, list
     * maps to the channel shown there.
     */
    public String getURL(int position) { return filteredData.get(position).getURL(); }
    public String getName(int position) { return filteredData.get(position).getName(); }
    public String getNameURL(int position) { return filteredData.get(position).getNameURL(); }
    public int getActivPoz(int position) { return filteredData.get(position).getActivPoz(); }
    public String getIdgid(int position) { return filteredData.get(position).getIdgid(); }
}
