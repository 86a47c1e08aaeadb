/*
 * Lets the user choose between two sort modes stored as "sort" in the "TV" preferences, with
 * values 0 and 10. The radio button for the current mode is checked when the dialog opens.
 * Clicking the other button stores the new value, closes the dialog and restarts the host activity
 * with its own intent; clicking the button already in effect changes nothing.
 */
package am.gm.tv.gm_tv;

import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RadioButton;

public class DialogSort extends DialogFragment implements
		View.OnClickListener {
	SharedPreferences sPref;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		sPref = getActivity().getSharedPreferences("TV", Context.MODE_PRIVATE);
		if (sPref.getInt("ColorRad", 0) == 0) {
			getDialog().getWindow().setBackgroundDrawableResource(
					R.drawable.dial_long1);
		} else if (sPref.getInt("ColorRad", 0) == 1) {
			getDialog().getWindow().setBackgroundDrawableResource(
					R.drawable.dial_long2);
		}
		View v = inflater.inflate(R.layout.dialogsort, null);
		int radioSort = sPref.getInt("sort", 0);
		RadioButton radioS = (RadioButton) v.findViewById(R.id.radioSort);
		RadioButton radioS1 = (RadioButton) v.findViewById(R.id.radioSort2);
		// Any stored value above 1 checks the second button, so 10 shows radioSort2 and 0 or an
		// unset value shows radioSort.
		if (radioSort > 1) {
			radioS1.setChecked(true);
		} else {
			radioS.setChecked(true);
		}
		radioS.setOnClickListener(this);
		radioS1.setOnClickListener(this);
		return v;
	}

	@Override
	public void onClick(View v) {
		// Re-reads the preference at click time so the click is compared against the mode
		// currently in effect.
		sPref = getActivity().getSharedPreferences("TV", Context.MODE_PRIVATE);
		int radioSort = sPref.getInt("sort", 0);
		SharedPreferences.Editor ed;
		switch (v.getId()) {
		case R.id.radioSort:
			// Switches only from exactly 10 to 0 here and from exactly 0 to 10 below; any other
			// stored value makes these clicks do nothing.
			if (radioSort == 10) {
				ed = sPref.edit();
				ed.putInt("sort", 0);
				ed.commit();
				dismiss();
				getActivity().finish();
				startActivity(getActivity().getIntent());
			}
			break;
		case R.id.radioSort2:
			if (radioSort == 0) {
				ed = sPref.edit();
				ed.putInt("sort", 10);
				ed.commit();
				dismiss();
				getActivity().finish();
				startActivity(getActivity().getIntent());

			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
	}
}
