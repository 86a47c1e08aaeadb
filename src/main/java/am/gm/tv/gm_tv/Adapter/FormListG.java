/*
 * Holds one list entry: name, url and description strings, the dbn number, three integers sv1 to
 * sv3 and a comment string. All are set by the constructor and read through getters.
 */
package am.gm.tv.gm_tv.Adapter;

public class FormListG {

    String name_l;
    String url_l;
    String desc_l;
    int dbn_l;
    int sv1;
    int sv2;
    int sv3;
    String coment;

    public FormListG(String name, String url, String desc, int dbn, int sv1, int sv2, int sv3, String coment){
        this.name_l = name;
        this.url_l = url;
        this.desc_l = desc;
        this.dbn_l = dbn;
        this.sv1 = sv1;
        this.sv2 = sv2;
        this.sv3 = sv3;
        this.coment = coment;
    }

    public String getName() { return name_l; }
    public String getUrl() { return url_l; }
    public String getDesc() { return desc_l; }
    public int getDbn() { return dbn_l; }
    public int getSv1() { return sv1; }
    public int getSv2() { return sv2; }
    public int getSv3() { return sv3; }
    public String getComent() { return coment; }
}
