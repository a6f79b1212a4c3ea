/*
 * Toolbar navigation listener that NewsContentFragment sets on tablets; a click runs the host
 * activity's back handling.
 */
package app.menu;

import android.view.View;

public class NewsBackClickListenerAlt implements View.OnClickListener{

    public final NewsContentFragment newsFragment;

    public NewsBackClickListenerAlt(NewsContentFragment newsFragment){
        this.newsFragment = newsFragment;
    }

    @Override
    public void onClick(View view) {
        newsFragment.getActivity().onBackPressed();
    }

}
