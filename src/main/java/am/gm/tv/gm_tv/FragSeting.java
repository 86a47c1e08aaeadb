/*
 * Builds the settings screen from three lists, one per settings group, and opens a dialog for each
 * tapped entry. Each list gets an adapter of resource strings. Its click listener maps the tapped
 * position to a dialog class, so the order of each string array must match the order of the
 * position checks. Every dialog goes into the shared st_dlg field and is shown through the
 * platform fragment manager. So each one must be a platform DialogFragment, as DialogVid is.
 */
package am.gm.tv.gm_tv;

import am.gm.tv.gm_tv.Set_Dial.Dial_Autostar;
import am.gm.tv.gm_tv.Set_Dial.Dial_Cache;
import am.gm.tv.gm_tv.Set_Dial.Dial_Gamma;
import am.gm.tv.gm_tv.Set_Dial.Dial_Player;
import am.gm.tv.gm_tv.Set_Dial.Dial_UDP;
import am.gm.tv.gm_tv.Set_Dial.Dial_lang;

import android.app.DialogFragment;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

public class FragSeting extends Fragment {

    /**
     * Holds only the most recently opened settings dialog; each tap replaces it.
     */
    DialogFragment st_dlg;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.frag_seting, container, false);

        ListView listSet1 = (ListView) v.findViewById(R.id.listSet1); // сама программа
        ListView listSet2 = (ListView) v.findViewById(R.id.listSet2); // плеер
        ListView listSet3 = (ListView) v.findViewById(R.id.listSet3); // кеш

        // Positions 0 to 3 of this array match the branches in the first listener: language,
        // gamma, action_settings and sort.
        String[] s1Items = {
                getResources().getString(R.string.st_langvich),
                getResources().getString(R.string.st_gamma),
                getResources().getString(R.string.action_settings),
                getResources().getString(R.string.sort)
        };
        String[] s2Items = {
                getResources().getString(R.string.st_player),
                getResources().getString(R.string.st_udp),
                getResources().getString(R.string.st_avtostart)
        };
        String[] s3Items = {
                getResources().getString(R.string.st_ckesh)
        };

        // Each adapter wraps a fixed array, so positions are stable as long as the arrays keep
        // their order.
        listSet1.setAdapter(new ArrayAdapter<>(getActivity(),
                android.R.layout.simple_list_item_1, s1Items));

        listSet1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                                    long arg3) {

                    // All dialogs share the tag "st_dlg"; a tap outside positions 0 to 3 opens
                    // nothing.
                    if (position == 0) {
                        st_dlg = new Dial_lang();
                        st_dlg.show(getFragmentManager(), "st_dlg");
                    }

                else if (position == 1) {
                    st_dlg =  new Dial_Gamma();
                    st_dlg.show(getFragmentManager(), "st_dlg");
                }

                else if (position == 2) {
                    // The action_settings entry opens the display-mode choice.
                    st_dlg = new DialogVid();
                    st_dlg.show(getFragmentManager(), "st_dlg");

                }
                else if (position == 3) {
                    st_dlg = new DialogSort();
                    st_dlg.show(getFragmentManager(), "st_dlg");

                }

            }
        });

        listSet2.setAdapter(new ArrayAdapter<>(getActivity(),
                android.R.layout.simple_list_item_1, s2Items));

        listSet2.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                                    long arg3) {

                    // Positions 0 to 2 follow the order of s2Items: player, udp and autostart.
                    if (position == 0) {
                        st_dlg = new Dial_Player();
                        st_dlg.show(getFragmentManager(), "st_dlg");
                    } else if (position == 1) {
                        st_dlg = new Dial_UDP();
                        st_dlg.show(getFragmentManager(), "st_dlg");
                    }
                else if (position == 2) {
                        st_dlg = new Dial_Autostar();
                        st_dlg.show(getFragmentManager(), "st_dlg");
                    }
                }

        });

        listSet3.setAdapter(new ArrayAdapter<>(getActivity(),
                android.R.layout.simple_list_item_1, s3Items));

        listSet3.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                                    long arg3) {

                // The cache list has a single entry, so the position is not checked.
                st_dlg = new Dial_Cache();
                st_dlg.show(getFragmentManager(), "st_dlg");

            }

        });

        return v;
    }
}
