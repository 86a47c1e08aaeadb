/*
 * Feeds a list or grid of channels. Each row shows the channel name, the current programme with
 * its time span, a two-part progress bar and a logo loaded by Universal Image Loader. Rows come
 * from filteredData, which starts as the same list passed to the constructor and is later replaced
 * by getFilter's results. getCount, getItem and the position-based getters at the end therefore
 * all index the currently filtered list. getView reuses row views through ViewHolder1 tags and
 * reads the logo base address from the "gid" preferences on every call. Filtering keeps channels
 * whose name contains the search text, ignoring case.
 */
package am.gm.tv.gm_tv.Adapter;

import am.gm.tv.gm_tv.DBHelper;
import am.gm.tv.gm_tv.Global;
import am.gm.tv.gm_tv.R;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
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
import java.util.Calendar;
import java.util.Date;

public class ImageAdapterGid extends BaseAdapter implements Filterable {
    Date oktualDate;
    int xl = 0;
    DBHelper dbh;
    SQLiteDatabase db;
    String[] aa;
    int rezol;
    Context appContext;
    final String LOG_TAG = "myLogs";

    private LayoutInflater inflater;
    private DisplayImageOptions options;
    ArrayList<ChanelFormG> originalData = null;//исходные данные
    ArrayList<ChanelFormG> filteredData = null;//массив, куда будем выводить профильтрованные данные
    /**
     * One listener instance is shared by every displayImage call this adapter makes.
     */
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
    int xx;
    String xx1;

    public ImageAdapterGid(Context context, ArrayList<ChanelFormG> chaform) {
        oktualDate = Calendar.getInstance().getTime();
        // Preferences are read through the global application context; the context passed in is
        // only used to build the inflater.
        appContext = Global.getContext();
        this.inflater = LayoutInflater.from(context);
        this.originalData=chaform;
        // Both fields start as the same list object, so until a filter publishes results the
        // adapter shows the caller's list and sees any later changes made to it.
        filteredData=chaform;
        // The stub, empty and error drawables cover loading, a null or empty URI and a failed
        // load. RGB_565 stores two bytes per pixel instead of four, and RoundedBitmapDisplayer
        // rounds the logo corners with a radius of 10 pixels.
        this.options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_stub) // resource or drawable
                .showImageForEmptyUri(R.drawable.ic_empty) // resource or drawable
                .showImageOnFail(R.drawable.ic_error) // resource or drawable
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new RoundedBitmapDisplayer(10)).build();
    }
    @Override
    public int getCount() {
        return filteredData.size();
    }

    @Override
    public Object getItem(int position) {
        return filteredData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position in the filtered list, so it changes whenever filtering
        // changes that list.
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        final ViewHolder1 holder;
        // A new row is inflated and its views are looked up once; a recycled row gets the same
        // holder back from its tag.
        if (view == null) {
            view = inflater.inflate(R.layout.item_list_image_gid, parent, false);
            holder = new ViewHolder1();
            holder.text = (TextView)view.findViewById(R.id.text_gid);
            holder.text1 = (TextView)view.findViewById(R.id.text_gid1);
            holder.image = (ImageView)view.findViewById(R.id.image_gid);
            holder.image1 = (ImageView)view.findViewById(R.id.imageView3);
            holder.image2 = (ImageView)view.findViewById(R.id.imageView4);
            view.setTag(holder);
        } else {
            holder = (ViewHolder1) view.getTag();
        }
        ChanelFormG ch=getChanelFormG(position);
        holder.text.setText(ch.cn_name);
        holder.text1.setText(ch.ch_start_end+" "+ch.ch_cur_prog);
        // The bar appears only for rows with a non-empty time span. Its two halves share a total
        // weight of 100, so ch_pro 30 gives the filled half weight 30 and the rest weight 70, each
        // 3 pixels high.
        if (!ch.ch_start_end.equals("")){
            LinearLayout.LayoutParams prm = (LinearLayout.LayoutParams) holder.image1.getLayoutParams();
            prm.weight=ch.ch_pro;
            prm.height=3;
            holder.image1.setLayoutParams(prm);
            LinearLayout.LayoutParams prm1 = (LinearLayout.LayoutParams) holder.image2.getLayoutParams();
            prm1.weight=100-ch.ch_pro;
            prm1.height=3;
            holder.image2.setLayoutParams(prm1);
        }
        else {
            // Heights are reset to 0 because a recycled row may still carry the 3-pixel height set
            // for an earlier channel.
            LinearLayout.LayoutParams prm = (LinearLayout.LayoutParams) holder.image1.getLayoutParams();
            prm.height=0;
            holder.image1.setLayoutParams(prm);
            LinearLayout.LayoutParams prm1 = (LinearLayout.LayoutParams) holder.image2.getLayoutParams();
            prm1.height=0;
            holder.image2.setLayoutParams(prm1);
        }
        // url_ver 1 or 2 picks one of two alternative logo hosts; any other value, including a
        // missing key, uses the main host. For example, url_ver 2 with ch_namef "abc" loads
        // abc.png from the second host.
        SharedPreferences sPref = appContext.getSharedPreferences("gid", Context.MODE_PRIVATE);
        String logoUrl="";
        if (sPref.getInt("url_ver",0)==1){
            logoUrl="http://logos-a.example/Png/";
        }
        else if(sPref.getInt("url_ver",0)==2) {
            logoUrl="http://logos-b.example/Png/";
        }
        else{
            logoUrl="http://logos-main.example/Png/";
        }
        logoUrl+=ch.ch_namef+".png";
        // The loader fills holder.image asynchronously, showing the stub drawable until the image
        // arrives or the error drawable if loading fails.
        ImageLoader.getInstance().displayImage(logoUrl, holder.image, options, animateFirstListener);
        return view;
    }

    private ChanelFormG getChanelFormG(int position) {
        return ((ChanelFormG) getItem(position));
    }
    /**
     * Each call builds a new Filter. Android runs performFiltering on a worker thread and
     * publishResults on the UI thread, so filteredData is only reassigned on the UI thread.
     */
    @Override
    public Filter getFilter() {
        /**
         * Через этот объект Фильтрации мы будем выполнять фильтрацию исходных данных и возвращать новые
         */
        Filter filter = new Filter() {
            /**
             * Главные метод, в котором мы собственно и фильтруем наши данные
             * @param constraint - та строка которая используется в качестве фильра, мы ее вводим в строке поиска
             */
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                /**
                 * Объект FilterResults содержит два поля
                 * count - тип int, количество найденных элементов
                 * values - найденные элементы
                 */
                FilterResults filterResults = new FilterResults();
                /**
                 * Если нет фильтра, то возвращаем все наши данные
                 */
                if (constraint == null || constraint.length() == 0) {
                    // An empty constraint returns the original list object itself rather than a
                    // copy.
                    filterResults.values = originalData;
                    filterResults.count = originalData.size();
                }
                else {
                    /**
                     * Если есть какие-то данные в фильтре, то ищем элементы с такими данными объекте originalData
                     */
                    ArrayList<ChanelFormG> filterResultsData = new ArrayList<ChanelFormG>();
                    /**
                     * проходим в цикле по всему обхекту исходных данных
                     */
                    for (int i = 0; i < originalData.size(); i ++) {
                        /**
                         * создаем промежуточный объект-строку и приводим ее к нижнему регистру
                         * с целью сравнения ее с фильтровой строкой (которая введена в строке поиска
                         * так же в нижнем регистре
                         */
                        String dataName = originalData.get(i).getName().toLowerCase();
                        /**
                         * сравниваем имя с фильтром
                         */
                        if (dataName.contains(constraint.toString().toLowerCase())) {
                            /**
                             * если нашли в строке совпадения с фильтром то добавляем копию элемента в промежуточный массив
                             */

                            filterResultsData.add(new ChanelFormG(originalData.get(i).cn_name,originalData.get(i).ch_idgid,originalData.get(i).ch_namef,originalData.get(i).ch_start_end,originalData.get(i).ch_cur_prog,originalData.get(i).ch_url,originalData.get(i).ch_pro));
                        }
                    }
                    /**
                     * обновляем значения нашего результата
                     */
                    filterResults.values = filterResultsData;
                    filterResults.count = filterResultsData.size();
                }
                return filterResults;
            }
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                /**
                 * получаем данный, возвращаем адаптеру с помощью метода нотифи
                 */
                filteredData = (ArrayList<ChanelFormG>) results.values;
                // notifyDataSetChanged makes the attached view call getCount and getView again
                // against the new list.
                notifyDataSetChanged();
            }
        };
        return filter;
    }
    /**
     * These getters take a position in the filtered list, so after a search a clicked position
     * maps to the matching channel rather than to its place in the original order.
     */
    public String getURL(int position) {
        return filteredData.get(position).getURL();
    }
    public String getName(int position) {
        return filteredData.get(position).getName();
    }
    public String getIdgid(int position) {
        return filteredData.get(position).getIdgid();
    }
    public String getNamef(int position) {
        return filteredData.get(position).getNamef();
    }
}
