/*
 * Callback that receives a position, a numeric id and id_chanel.
 */
package am.gm.tv.gm_tv;

public interface AdapterUp {
    void up(int pos, int id, String id_chanel);
}
