/*
 * Settings screen for the action checkboxes, kept in the shared preferences file named by
 * R.string.sp_name, which stops the user from clearing the last of the five action options.
 */
package akai.wallpaper.one.piece.settings;

import akai.wallpaper.one.piece.R;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.widget.Toast;

public class ActionSettings extends PreferenceActivity {
	
	private SharedPreferences sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The file name must be set before the XML is inflated, so that the checkboxes read and
		// write that file and not the default one.
		getPreferenceManager().setSharedPreferencesName(
				getString(R.string.sp_name));
		addPreferencesFromResource(R.xml.action_settings);
		sp = getPreferenceManager().getSharedPreferences();
	}
	
	
	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
			Preference preference) {
		// keep at least one action checked
		if(preference.getKey()!=null&&
				preference.getKey().indexOf("action_")!=-1)
		{
			// The click has already toggled and stored the box, so sp holds its new state. If all
			// five keys are now false, the box just cleared is ticked again; this assumes any key
			// containing action_ belongs to a checkbox.
			if(!sp.getBoolean("action_crawl", false)
					&&!sp.getBoolean("action_eat", false)
					&&!sp.getBoolean("action_sit", false)
					&&!sp.getBoolean("action_stand", false)
					&&!sp.getBoolean("action_walk", false))
			{
				Toast.makeText(this,"至少选择一项",Toast.LENGTH_LONG).show();
				((CheckBoxPreference)preference).setChecked(true);
			}
		}
		
		return super.onPreferenceTreeClick(preferenceScreen, preference);
	}
	
	
}
