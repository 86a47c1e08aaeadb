/*
 * Backs a filterable channel grid. Each cell shows the name, a progress bar and a logo loaded by
 * Universal Image Loader, but no programme text. On each fresh inflation it measures the screen to
 * choose one of two cell layouts. filteredData, read by all count, item and position accessors,
 * starts as the constructor's list; the Filter replaces it and notifies the view. context and
 * rezol are set only when a cell is freshly inflated and are reused for recycled cells.
 */
package am.gm.tv.gm_tv.Adapter;

import am.gm.tv.gm_tv.Global;
import am.gm.tv.gm_tv.R;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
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

public class ImageAdapter1 extends BaseAdapter implements Filterable {

    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
    private LayoutInflater inflater;
    private DisplayImageOptions options;
    ArrayList<ChanelForm> filteredData;
    ArrayList<ChanelForm> originalData;
    Context context;

    int rezol;

    /**
     * originalData and filteredData start as the same list object.
     */
    public ImageAdapter1(Context context, ArrayList<ChanelForm> data) {
        inflater = LayoutInflater.from(context);
        this.originalData = data;
        this.filteredData = data;

        // Every logo uses these: placeholder drawables while loading, for an empty URI and on
        // failure, memory and disk caching, two-byte RGB_565 pixels, and corners rounded with
        // radius 10.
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

    /**
     * Ids are positions in filteredData and change meaning after filtering.
     */
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {

            // The layout choice below is fixed when a cell is inflated. Recycled cells keep their
            // original layout even if the screen metrics change.
            context = Global.getContext();
            DisplayMetrics metrics = new DisplayMetrics();
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            display.getMetrics(metrics);

            // rezol is the longer screen side divided by densityDpi, truncated to whole inches by
            // integer division. For example, 1920 px at 320 dpi gives 6, and 1280 px at 320 dpi
            // gives 4.
            if(metrics.widthPixels > metrics.heightPixels)
            {
                rezol = metrics.widthPixels / metrics.densityDpi;
            }
            else
            {
                rezol = metrics.heightPixels / metrics.densityDpi;
            }

            // Since rezol is an int, this holds only for 6 and up. Those screens get
            // item_grid_image1 with its own text and image ids; smaller ones get item_grid_image.
            if(rezol > 5.1) {
                convertView = inflater.inflate(R.layout.item_grid_image1, parent, false);
                holder = new ViewHolder();
                holder.text = (TextView) convertView.findViewById(R.id.text1b);
                holder.image = (ImageView) convertView.findViewById(R.id.image1b);
            }
            else
            {
                convertView = inflater.inflate(R.layout.item_grid_image, parent, false);
                holder = new ViewHolder();
                holder.text = (TextView) convertView.findViewById(R.id.text1);
                holder.image = (ImageView) convertView.findViewById(R.id.image1);
            }

            // Both grid layouts must contain these two bar views, because they are looked up after
            // either branch.
            holder.image1 = (ImageView) convertView.findViewById(R.id.imageView3tv);
            holder.image2 = (ImageView) convertView.findViewById(R.id.imageView4tv);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ChanelForm chanelFor = getChanelForm(position);

        holder.text.setText(chanelFor.getName());

        // url_ver chooses the logo base: 1 or 2 picks a mirror, and 0, a missing key or any other
        // value keeps the first base. It is checked on every bind.
        SharedPreferences sPref = context.getSharedPreferences("gid", Context.MODE_PRIVATE);
        String ichurl = "http://primary.example/Png/";
        if(sPref.getInt("url_ver", 0) == 1)
            ichurl = "http://mirror1.example/Png/";
        if(sPref.getInt("url_ver", 0) == 2)
            ichurl = "http://mirror2.example/Png/";

        // The logo path is the chosen base plus the channel's nameurl and .png.
        String imageUri = ichurl + chanelFor.getNameURL() + ".png";

        // getStart_end must not be null. A non-empty value gives a 3-pixel bar split getPr to 100
        // − getPr, so pr 70 fills 70:30. An empty value sets both heights to 0. Heights are
        // written in both cases because recycled cells keep old params.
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

        // The stub drawable stays until the logo is loaded from cache or network.
        ImageLoader.getInstance().displayImage(imageUri, holder.image, options, animateFirstListener);

        return convertView;
    }

    private ChanelForm getChanelForm(int position) {
        return ((ChanelForm)getItem(position));
    }

    public Filter getFilter() {

        Filter filter = new Filter() {

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {

                // Only the reference is replaced, so originalData stays the full list for later
                // queries.
                filteredData = (ArrayList<ChanelForm>)results.values;
                notifyDataSetChanged();
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {

                FilterResults results = new FilterResults();

                // Without a query the full list itself is returned.
                if (constraint == null || constraint.length() == 0) {
                    results.values = originalData;
                    results.count = originalData.size();
                }
                else {

                    ArrayList<ChanelForm> filterData = new ArrayList<ChanelForm>();
                    for (int i = 0; i < originalData.size(); i++) {
                        // Both the name and the query are lowercased before the substring test, so
                        // matching ignores case.
                        if (originalData.get(i).getName().toLowerCase().contains(((String) constraint).toLowerCase())) {
                            // Each match becomes a new ChanelForm with the same nine values, so
                            // the filtered list holds no entries of originalData.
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
     * Positions here index filteredData, matching what the grid currently displays.
     */
    public String getURL(int position) { return filteredData.get(position).getURL(); }
    public String getName(int position) { return filteredData.get(position).getName(); }
    public String getNameURL(int position) { return filteredData.get(position).getNameURL(); }
    public int getActivPoz(int position) { return filteredData.get(position).getActivPoz(); }
    public String getIdgid(int position) { return filteredData.get(position).getIdgid(); }
}
