/*
 * Toolbar navigation listener that LanguageFragment sets on tablets; a click is passed to the host
 * activity's back handling, just as on phones.
 */
package app.menu;

import android.view.View;

public class LanguageBackClickListenerAlt implements View.OnClickListener{

    public final LanguageFragment languageFragment;

    public LanguageBackClickListenerAlt(LanguageFragment languageFragment){
        this.languageFragment = languageFragment;
    }

    @Override
    public void onClick(View view) {
        languageFragment.getActivity().onBackPressed();
    }

}
