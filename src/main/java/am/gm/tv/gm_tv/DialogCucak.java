/*
 * Lets the user pick a stored file entry and hand it on to DialogAddDb. onCreateView reads the
 * count kol and the entries file0 to file(kol-1) from the UpravSpiskami preferences and shows the
 * count. onActivityCreated then binds those entries to the ListView found in onCreateView, so it
 * needs listitems already filled. A tap scans the chosen entry with Skan and, if any URLs come
 * out, closes this dialog and opens DialogAddDb with that entry.
 */
package am.gm.tv.gm_tv;

import am.gm.tv.gm_tv.Finde.Skan;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

public class DialogCucak extends DialogFragment implements AdapterView.OnItemClickListener {
	String[] itemPrefCucak = {"Text1","Text2","Text3","Text4","Text5"};	
	String[] listitems;
	int argNoll;
	int kol;
	DialogFragment dlgAddDb;
	ListView mylist;
	SharedPreferences sPref;
	SharedPreferences sPref1;
	
	   @Override
	   public View onCreateView(LayoutInflater inflater, ViewGroup container,
	      Bundle savedInstanceState) {
	         getDialog().setTitle(getResources().getString(R.string.available_files));
	         sPref = getActivity().getSharedPreferences("TV",Context.MODE_PRIVATE); 
	      
	        
	      
	      if (sPref.getInt("ColorRad",0)==0) {getDialog().getWindow().setBackgroundDrawableResource(R.drawable.dialog11);}
			else if (sPref.getInt("ColorRad",0)==1) {getDialog().getWindow().setBackgroundDrawableResource(R.drawable.dialog12);}
			else if (sPref.getInt("ColorRad",0)==2) {getDialog().getWindow().setBackgroundDrawableResource(R.drawable.dialog13);}
	   
	      
	      TextView title = (TextView) getDialog().findViewById(android.R.id.title);
	      sPref1 = getActivity().getSharedPreferences("UpravSpiskami",Context.MODE_PRIVATE);
	      kol = sPref1.getInt("kol", 0);
	      

	      // With kol at 0 or unset the array is empty and the list shows nothing; an entry missing
	      // from the preferences shows as an empty string.
	      listitems = new String[kol]; 
	      for (int i=0; i<kol; i++)
	      {
	      listitems[i] = sPref1.getString("file"+i, "");
	      }
	      View v1 = inflater.inflate(R.layout.dialogcucak, null, false);
	     
	      TextView tvcucak_kol = (TextView) v1.findViewById(R.id.cucak_kol);
		      tvcucak_kol.setText(getResources().getString(R.string.kol)+kol);
			  
	      // Находим список
			  
	 		  mylist = (ListView) v1.findViewById(R.id.listCucak);
	      
	      return v1;
	   }
	   
	   @Override
	   public void onActivityCreated(Bundle arg0) {
	      super.onActivityCreated(arg0);
	      
	      ArrayAdapter adapter = new ArrayAdapter(getActivity(),android.R.layout.simple_list_item_1,listitems);
	      mylist.setAdapter(adapter);
	      mylist.setOnItemClickListener(this);
	      
	   }
	   
	   @Override
	   public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		   dlgAddDb = new DialogAddDb();
           Skan skan=new Skan();					
           int k = 0;
           String[] urls_list =null;
           // lineCount is what skan.kol returns for the entry; 0 stops here with a toast, and
           // nothing is read.
           int lineCount=skan.kol(listitems[position]);
		   if (lineCount==0)
		   {
				Toast.makeText(getActivity(),getResources().getString(R.string.list_empty), Toast.LENGTH_SHORT).show(); 
		   }
			else {
				// readLines takes that count, and asd_url turns the lines into the URL array whose
				// length decides the next step.
				String[] entries = skan.readLines(listitems[position], lineCount);
				urls_list = skan.asd_url(entries);
			
			k = urls_list.length;
			
			
	
			if (k>0) {

				
				
				// This dialog is dismissed before the next one opens; getArguments still returns
				// its bundle afterwards, so argNoll can be read after the dismiss.
				this.dismiss();
				argNoll = getArguments().getInt("argNoll");
				// tipe 1 and the chosen path under put go with argN, the argNoll value this dialog
				// received, to DialogAddDb.
				Bundle args = new Bundle();
				args.putString("put",listitems[position]);
				args.putInt("argN", argNoll);
				args.putInt("tipe", 1);
				
			
				dlgAddDb.setArguments(args);
				dlgAddDb.show(getFragmentManager(), "dlgAddDb");
			} else
				Toast.makeText(getActivity(),getResources().getString(R.string.non_url), Toast.LENGTH_SHORT).show(); 
			}
	   }   

		/**
		 * Only hands off to the base class; this dialog holds no database or other open resource
		 * to release.
		 */
		public void onDismiss(DialogInterface dialog) {
		      super.onDismiss(dialog);
		     
		   }
		   
		   public void onCancel(DialogInterface dialog) {
		      super.onCancel(dialog);
		   }	

}
