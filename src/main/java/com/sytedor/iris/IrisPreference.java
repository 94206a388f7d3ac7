/*
 * Preference screen built from the preference_options resource whose PREF_CLEARFRIDAY entry logs
 * out the linked account by clearing the stored credentials and confirming with a toast.
 */
package com.sytedor.iris;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.widget.Toast;

public class IrisPreference extends PreferenceActivity 
{

        @Override
        protected void onCreate(Bundle savedInstanceState) 
        {
                super.onCreate(savedInstanceState);

                addPreferencesFromResource(R.xml.preference_options);
                PreferenceManager pref = getPreferenceManager();
                pref.findPreference("PREF_CLEARFRIDAY").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
						
									@Override
									public boolean onPreferenceClick(Preference preference) {
										FridayLoginOverlay.clearFriday(IrisPreference.this);
										Toast.makeText(IrisPreference.this, 
												"Logged out Friday",Toast.LENGTH_SHORT).show();
										// Returning true marks the click as handled.
										return true;
									}
								});
        }
}
