/*
 * Toolbar navigation listener that NewsContentFragment sets on phones; a click runs the host
 * activity's back handling.
 */
package app.menu;

import android.view.View;

public class NewsBackClickListener implements View.OnClickListener{

    public final NewsContentFragment newsFragment;

    public NewsBackClickListener(NewsContentFragment newsFragment){
        this.newsFragment = newsFragment;
    }

    @Override
    public void onClick(View view) {
        newsFragment.getActivity().onBackPressed();
    }

}
