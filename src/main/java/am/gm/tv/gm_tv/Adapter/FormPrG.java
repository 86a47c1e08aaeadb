/*
 * Holds one schedule entry's time, title, description and category for AdapterGidPr. That adapter
 * calls equals on the description and category, so neither may be null.
 */
package am.gm.tv.gm_tv.Adapter;

public class FormPrG {

    String time_pr;
    String title_pr;
    String desc_pr;
    String cat_pr;

    public FormPrG(String time_pr, String title_pr, String desc_pr, String cat_pr){
        this.time_pr = time_pr;
        this.title_pr = title_pr;
        this.desc_pr = desc_pr;
        this.cat_pr = cat_pr;
    }

    public String getTime() { return time_pr; }
    public String getTitle() { return title_pr; }
    public String getDesc() { return desc_pr; }
    public String getCat() { return cat_pr; }
}
