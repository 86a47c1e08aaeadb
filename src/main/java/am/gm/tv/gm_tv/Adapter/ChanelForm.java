/*
 * Holds one channel entry, set once by the constructor and read through getters. ImageAdapter and
 * ImageAdapter1 copy it field by field when filtering.
 */
package am.gm.tv.gm_tv.Adapter;

public class ChanelForm {


    String ch_url;
    String ch_nameurl;
    String cn_name;
    String ch_idgid;
    int ch_activpozition;
    String ch_start_end;
    String ch_cur_prog;
    int ch_pro;
    String ch_tgN;

    /**
     * Parameter order differs from field order: name comes first, then url and nameurl. The
     * adapters treat pro as the filled share out of 100 of a progress bar and start_end as its
     * on/off switch.
     */
    public ChanelForm(String name, String url, String nameurl, int activ_pozition, String idgid, String start_end, String cur_pro, int pro, String tgN ){
        this.cn_name = name;
        this.ch_url = url;
        this.ch_nameurl = nameurl;
        this.ch_activpozition = activ_pozition;
        this.ch_idgid = idgid;
        this.ch_start_end = start_end;
        this.ch_cur_prog = cur_pro;
        this.ch_pro = pro;
        this.ch_tgN = tgN;
    }

    public String getURL() { return ch_url; }
    public String getName() { return cn_name; }
    public String getNameURL() { return ch_nameurl; }
    public int getActivPoz() { return ch_activpozition; }
    public String getIdgid() { return ch_idgid; }
    public String getStart_end() { return ch_start_end; }
    public String getCur_prog() { return ch_cur_prog; }
    public int getPr() { return ch_pro; }
    public String getTgN() { return ch_tgN; }

}
