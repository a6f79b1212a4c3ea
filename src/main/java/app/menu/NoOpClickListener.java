/*
 * Click listener whose onClick does nothing; the constructor keeps nothing.
 */
package app.menu;

import android.view.View;

public class NoOpClickListener implements View.OnClickListener {

    public NoOpClickListener(TestPageFragment page) {}

    @Override
    public void onClick(View view) {}
}
