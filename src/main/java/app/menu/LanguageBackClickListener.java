/*
 * Toolbar navigation listener that passes a click to the host activity's back handling, which
 * BaseDrawerActivity overrides for drawers and the back stack.
 */
package app.menu;

import android.view.View;

public class LanguageBackClickListener implements View.OnClickListener{

    public final LanguageFragment languageFragment;

    public LanguageBackClickListener(LanguageFragment languageFragment){
        this.languageFragment = languageFragment;
    }

    @Override
    public void onClick(View view) {
        languageFragment.getActivity().onBackPressed();
    }

}
