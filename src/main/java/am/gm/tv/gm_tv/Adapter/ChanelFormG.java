/*
 * Holds one channel's name, idgid, namef, start-end text, current programme, url and pro value,
 * set once by the constructor and read back through getters.
 */
package am.gm.tv.gm_tv.Adapter;

public class ChanelFormG {

    String cn_name;
    String ch_idgid;
    String ch_namef;
    String ch_start_end;
    String ch_cur_prog;
    String ch_url;
    int ch_pro;

    /**
     * Arguments are stored without checks, so null values pass through to the getters unchanged.
     */
    public ChanelFormG(String cn_name, String ch_idgid, String ch_namef, String ch_start_end,
                       String ch_cur_prog, String ch_url, int ch_pro ){
        this.cn_name = cn_name;
        this.ch_idgid = ch_idgid;
        this.ch_namef = ch_namef;
        this.ch_start_end = ch_start_end;
        this.ch_cur_prog = ch_cur_prog;
        this.ch_url = ch_url;
        this.ch_pro = ch_pro;
    }

    public String getName() { return cn_name; }
    public String getNamef() { return ch_namef; }
    public String getIdgid() { return ch_idgid; }
    public String getStart_end() { return ch_start_end; }
    public String getCur_prog() { return ch_cur_prog; }
    public String getURL() { return ch_url; }
    public int getPr() { return ch_pro; }

}
